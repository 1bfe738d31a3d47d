/*
 * Text label record: SetAttributeEx sets the font data through the base class, then stores
 * alignment, default value, length, entry, mask, colours, verification and the encrypt and gather
 * strings.
 */
package com.quariro.server.pdf;

public class ControlData_Label  extends ControlDataWithFont
{
	private String _defValue;
	public String getDefValue() {
		return _defValue;
	}

	public void setDefValue(String value) {
		this._defValue = value;
		// Copies the default into inputvalue so it is the initial input.
		this.inputvalue =_defValue;
	}
	public ControlData_Label(String id,String type) {
		super(id, type);
	}


	public void SetAttributeEx(String font,String fontSize, String halign,String valign,String defValue,int expNum,
			 String maxStrLen,String entry,String multiline,String tip,
			 String inputctrl,String mask,String maskexp,String fontColor,String backColor,  String verification
			 ,String encrypt ,String gather ){	
		// Font size is parsed here first, so a bad size throws before any label field changes.
		super.SetAttributeEx(font, fontSize,  fontColor);
		
		this.halign = halign;
		this.valign = valign;
		this.setDefValue(defValue);
		this.expNum = expNum;
		this.maxStrLen = maxStrLen;
		this.entry = entry;
		this.multiline = multiline;
		this.tip = tip;
		this.inputctrl = inputctrl;
		this.mask = mask;
		this.maskexp = maskexp;
		
		this.backColor = backColor;	
		this.verification = verification;
		
		this.encrypt = encrypt;		
		this.gather = gather;
	}

	public String halign;
	public String valign;
 
	public int expNum;
	
	/**
	 * Length, entry and multiline settings stay raw strings, and nothing here parses or checks
	 * them.
	 */
	public String maxStrLen;
	public String entry;
	public String multiline;
	public String tip;
	public String inputctrl;
	public String mask;
	public String maskexp; 

	public String backColor;
	
	public String xmlvalue;
	
	public String verification ;
	
	/**
	 * The empty-string defaults hold only until SetAttributeEx, which assigns the passed arguments
	 * even when they are null.
	 */
	public String encrypt = "";
	public String gather = "";
}
