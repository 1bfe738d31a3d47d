/*
 * Image control record holding scale, tip, data and the initial input value, plus org_ coordinates
 * and halign, which are assigned outside SetAttributeEx.
 */
package com.quariro.server.pdf;

public class ControlData_Image extends ControlData 
{ 

	public ControlData_Image(String id,String type) {
		super(id, type);
	}
	
	
	public void SetAttributeEx(String scale,String inputctrl,String tip,String value,  String data){
		
		// Parsed first: "1.5" gives 1.5, while null or non-numeric text throws and leaves every
		// other field unset.
		this.scale = Double.parseDouble( scale ); 
		this.inputctrl = inputctrl;
		this.tip = tip;
		this.data = data;
		
		this.inputvalue = value;
	}

	public double scale;
	public String inputctrl;
	public String tip;
	public String data; 
	
	public float org_X;
	public float org_Y;
	public float org_W;
	public float org_H; 

	public String halign;

}
