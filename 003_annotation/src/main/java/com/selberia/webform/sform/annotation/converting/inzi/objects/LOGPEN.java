/*
 * Holds a pen record of a style code, a width point and a color, and reads or writes it in the
 * fixed order style, width, color. read and write must keep that same order, and each returns its
 * byte count so callers can track offsets.
 */
package com.selberia.webform.sform.annotation.converting.inzi.objects;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class LOGPEN implements DataReadWriter {
	private int lopnStyle;
	private POINT lopnWidth;
	private int lopnColor;
	
	public LOGPEN() {
		// A width of 2 by 2 is set up front, and read fills this same object in place rather than
		// replacing it.
		lopnWidth = new POINT();
		
		lopnWidth.setX(2);
		lopnWidth.setY(2);
	}
	
	public int getLopnStyle() {
		return lopnStyle;
	}
	
	public void setLopnStyle(int lopnStyle) {
		this.lopnStyle = lopnStyle;
	}
	
	public POINT getLopnWidth() {
		return lopnWidth;
	}
	
	public void setLopnWidth(POINT lopnWidth) {
		this.lopnWidth = lopnWidth;
	}
	
	public int getLopnColor() {
		return lopnColor;
	}
	
	public void setLopnColor(int lopnColor) {
		this.lopnColor = lopnColor;
	}
	
	@Override
	public int read(DataInput in) throws IOException {
		int readBytes = 0;
		
		lopnStyle = in.readInt();
		readBytes += 4;
		
		readBytes += lopnWidth.read(in);
		
		lopnColor = in.readInt();
		readBytes += 4;
		
		return readBytes;
	}

	@Override
	public int write(DataOutput out) throws IOException {
		int writedBytes = 0;
		
		out.writeInt(lopnStyle);
		writedBytes += 4;
		
		writedBytes += lopnWidth.write(out);
		
		out.writeInt(lopnColor);
		writedBytes += 4;
		
		return writedBytes;
	}

	@Override
	public String toString() {
		return String.format("{style:0x%08X, width:%s, color:0x%08X}", lopnStyle, lopnWidth.toString(), lopnColor);
	}
	
}
