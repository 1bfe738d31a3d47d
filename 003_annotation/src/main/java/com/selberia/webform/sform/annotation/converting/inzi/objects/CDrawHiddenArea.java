/*
 * Holds a covering area made of a rectangle plus an int color, stored as the rectangle's bytes
 * followed by four color bytes.
 */
package com.selberia.webform.sform.annotation.converting.inzi.objects;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * 가리개 객체를 관리하는 객체
 * 
 *
 */
public class CDrawHiddenArea extends CDraw {
	private CDrawRect drawRect;
	private int color;
	
	public CDrawHiddenArea() {
		// The rectangle is created here so that read can fill it at once.
		drawRect = new CDrawRect();
		this.className = "CDrawHiddenArea";
	}
	
	public CDrawRect getDrawRect() {
		return drawRect;
	}
	
	public void setDrawRect(CDrawRect drawRect) {
		this.drawRect = drawRect;
	}

	/**
	 * Gives back the inner rectangle's draw object, so callers see the rectangle's header.
	 */
	@Override
	public CDrawObj getDrawObj() {
		return drawRect.getDrawObj();
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	@Override
	public int read(DataInput is) throws IOException {
		int readBytes = 0;
		
		readBytes += drawRect.read(is);
		
		color = is.readInt();
		readBytes += 4;
		
		return readBytes;
	}

	@Override
	public int write(DataOutput os) throws IOException {
		int writedBytes = 0;
		
		writedBytes += drawRect.write(os);
		
		os.writeInt(color);
		writedBytes += 4;
		
		return writedBytes;
	}
	
	@Override
	public String toString() {
		return String.format("{drawRect:%s, color:0x%08X}",
				this.drawRect.toString(),
				this.color);
	}
}
