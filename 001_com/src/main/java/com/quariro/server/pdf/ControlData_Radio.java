/*
 * Radio control record: SetAttributeEx sets the font data through the base class, then the default
 * checked state, group number, shape, text and alignment.
 */
package com.quariro.server.pdf;

public class ControlData_Radio  extends ControlDataWithFont
{
	private String _defChecked;	
	
	public String getDefChecked() {
		return _defChecked;
	}

	public void setDefChecked(String value) {
		this._defChecked = value;
		// The default checked value also becomes the current input.
		this.inputvalue = _defChecked;
	}

	public ControlData_Radio(String id,String type) {
		super(id, type);
	}
	
	public void SetAttributeEx(String defChecked,String groupNo,  String shape,
			String font,String fontSize,String fontColor,
			String str, String hAlign,String vAlign){
		// Argument order differs from this method's own parameters, and the font size parsed here
		// may throw.
		super.SetAttributeEx(font, fontSize, fontColor); 
		this.setDefChecked(defChecked); 
		this.groupNo = groupNo;
		this.shape =shape; 
		this.str = str;
		this.hAlign = hAlign;
		this.vAlign = vAlign;
	}
	
	

	public String groupNo ;
	public String hAlign;
	public String vAlign;
	public String shape;
	public String str;
}
