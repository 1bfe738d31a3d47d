/*
 * Holds a sticky-note drawing object and converts it to and from a binary stream. read and write
 * walk the same fixed field order: the rectangle part, border flag, text, alignment, font and
 * color. Each returns the number of bytes it consumed or produced.
 */
package com.selberia.webform.sform.annotation.converting.inzi.objects;

import com.selberia.webform.sform.annotation.converting.inzi.common.MFCString;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class CDrawPostIt extends CDraw {
	private CDrawRect drawRect = new CDrawRect();
	
	private int hasBorder;
	private String text = "";
	private int alignment;
	
	private LOGFONT logfont = new LOGFONT();
	private int color;
	
	public CDrawPostIt() {
		this.className = "CDrawPostIt";
	}

	public CDrawRect getDrawRect() {
		return drawRect;
	}

	public void setDrawRect(CDrawRect drawRect) {
		this.drawRect = drawRect;
	}
	
	/**
	 * Delegates to the embedded rectangle, so replacing it through setDrawRect changes what this
	 * returns.
	 */
	public CDrawObj getDrawObj() {
		return drawRect.getDrawObj();
	}

	public int getHasBorder() {
		return hasBorder;
	}

	public void setHasBorder(int hasBorder) {
		this.hasBorder = hasBorder;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getAlignment() {
		return alignment;
	}

	public void setAlignment(int allignment) {
		this.alignment = allignment;
	}

	public LOGFONT getLogfont() {
		return logfont;
	}

	public void setLogfont(LOGFONT logfont) {
		this.logfont = logfont;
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
		this.hasBorder = is.readInt();readBytes += 4;
		MFCString mfcString = readMFCString(is);
		this.text = mfcString.getText();
		readBytes += mfcString.getBinaryLength();
		this.alignment = is.readInt();readBytes += 4;
		readBytes += logfont.read(is);
		this.color = is.readInt();readBytes += 4;
		return readBytes;
	}

	@Override
	public int write(DataOutput os) throws IOException {
		int writedBytes = 0;
		writedBytes += drawRect.write(os);
		os.writeInt(hasBorder);writedBytes += 4;
		writedBytes += writeMFCString(text, os);
		os.writeInt(alignment);writedBytes += 4;
		writedBytes += logfont.write(os);
		os.writeInt(color);writedBytes += 4;
		return writedBytes;
	}	
	
	@Override
	public String toString() {
		return String.format("{drawRect:%s, hasBorder:%d, text:\"%s\", alignment:%d, logfont:%s, color:0x%08X}",
							 this.drawRect.toString(),
							 this.hasBorder,
							 this.text,
							 this.alignment,
							 this.logfont.toString(),
							 this.color);
	}
}
