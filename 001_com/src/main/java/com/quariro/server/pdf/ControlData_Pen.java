/*
 * Pen control record that extends ControlData directly, so it keeps its own font, alignment and
 * pen fields, plus stroke lists and org_ coordinates set outside SetAttributeEx.
 */
package com.quariro.server.pdf;

import java.util.ArrayList;

public class ControlData_Pen extends ControlData  
{
	public ControlData_Pen(String id,String type) {
		super(id, type); 
	}
	
	
	public void SetAttributeEx(String font,String fontSize, String halign,String valign,String value, String penWidth, String penColor){
		
		this.font = font;
		// Size is parsed as an int: empty gives 10, and "12.5" throws NumberFormatException.
		this.fontSize = fontSize.length() == 0 ? 10 :  Integer.parseInt(fontSize);	
		this.halign =halign;
		this.valign = valign;
		// Stored in its own field, so inputvalue stays empty.
		this.value = value; 
		this.penWidth = penWidth;
		this.penColor = penColor;
	}

	public String font;
	public int fontSize;
	public String halign;
	public String valign;
	public String value;
	public String penWidth;
	public String penColor;
	 
	/**
	 * Not created here, so it is null until assigned.
	 */
	public ArrayList<PenStrokeInfo[]> points;
	
	public float org_X;
	public float org_Y;
	public float org_W;
	public float org_H; 

}
