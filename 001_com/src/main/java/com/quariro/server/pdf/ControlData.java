/*
 * Shared record for a form control: id, type, position, size, parent id, page number, current
 * input value and an image flag, filled by the constructor and SetAttribute.
 */
package com.quariro.server.pdf;

public class ControlData {
	public ControlData(String id,String type){
		this.id = id;
		this.type = type; 
		
		// Input starts as an empty string, not null, until a subclass stores a value.
		this.inputvalue = "";
	}

	public void SetAttribute(float x, float y, float wid, float hgt,String parentID, int pageNo ){
		this.x = x;
		this.y = y;
		this.wid = wid;
		this.hgt = hgt;
		
		this.parentID = parentID;
		this.pageNo = pageNo;
	}
	
	public String id;
    public String type;
    public float x;
    public float y;
    public float wid;
    public float hgt;
    public String parentID;
    public int pageNo;
    
    public String inputvalue; 
    
    public boolean imgFlag = false;
	public boolean isImgFlag() {
		return imgFlag;
	}

	public void setImgFlag(boolean imgFlag) {
		this.imgFlag = imgFlag;
	}
}
