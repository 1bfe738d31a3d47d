/*
 * Abstract base that adds a font name, numeric size and colour string to the control record.
 */
package com.quariro.server.pdf;

public abstract class  ControlDataWithFont extends ControlData
{
	public ControlDataWithFont(String id,String type) {
		super(id, type);
	}
	
	public void SetAttributeEx(String font,String fontSize,String fontColor){
		this.font = font;

		// An empty size falls back to 10, "12.5" becomes 12.5, and null or non-numeric text
		// throws.
		this.fontSize = fontSize.length() == 0 ? 10 : Float.parseFloat(fontSize);
		this.fontColor = fontColor;	
	}

	public String font;
	public float fontSize;
	public String fontColor;
}
