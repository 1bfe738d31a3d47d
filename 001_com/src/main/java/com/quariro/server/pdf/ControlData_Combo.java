/*
 * Combo control record: SetAttributeEx sets the font data through the base class, then alignment,
 * data and background colour, and finally the default value.
 */
package com.quariro.server.pdf;

/**
 * 콤보 컨트롤 정보 
 *
 */
public class ControlData_Combo  extends ControlDataWithFont {	
	
	private String _defValue;
	
	public String backColor;

	public String getDefValue() {
		return _defValue;
	}

	public void setDefValue(String value) {
		this._defValue = value;
		// The default also becomes the current input, so both stay equal until inputvalue is
		// changed.
		this.inputvalue = value;
	}
	
	public ControlData_Combo(String id,String type) {
		super(id, type);
	}
	
	public void SetAttributeEx(String font,String fontSize, String halign,String valign,String data,
		 String fontColor,String backColor,String value){

		// Runs first, so an invalid font size throws before any combo field is set.
		super.SetAttributeEx(font, fontSize,  fontColor);

		this.halign = halign;
		this.valign = valign;
		this.data = data;
		this.backColor = backColor;
		this.setDefValue(value);
	}

	public String xmlvalue;
	public String halign;
	public String valign;
	public String data;
}
