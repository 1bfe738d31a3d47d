/*
 * Pen record holding a colour, an opacity value and a list of stroke points.
 */
package com.quariro.server.pdf;

import java.util.ArrayList;

public class ControlData_RedPen extends ControlData
{
	public ControlData_RedPen(String id,String type) {
		super(id, type);
		
		// The list is created here, so points is empty rather than null after construction.
		points = new ArrayList<PenStrokeInfo>();
	}
	
	
	public void SetAttributeEx(String penColor, float alpha){		
		
		this.penColor = penColor;
		this.alpah = alpha;
	}

	/**
	 * Stays 1.0 unless SetAttributeEx is called.
	 */
	public float alpah = 1.0f;
	
	public String penColor; 
	
	public ArrayList<PenStrokeInfo> points;
}
