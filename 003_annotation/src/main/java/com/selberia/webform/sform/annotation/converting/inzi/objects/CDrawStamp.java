/*
 * Holds a stamp drawing object with styled text and an optional embedded image, and converts it to
 * and from a binary stream. read and write share one field order, which differs from the sticky
 * note's: the font comes before the color, and the text follows the alignment. Image bytes appear
 * only when the stored size is positive. Both methods return the byte total they handled.
 */
package com.selberia.webform.sform.annotation.converting.inzi.objects;

import com.selberia.webform.sform.annotation.converting.inzi.common.MFCString;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class CDrawStamp extends CDraw {
	private CDrawRect drawRect = new CDrawRect();
	
	private int stampStyle;
	private int hasBorder;
	private LOGFONT logfont = new LOGFONT();
	private int color;
	
	private int alignment;
	private String text;
	
	private int mode;
	private int imageSize;
	/**
	 * Stays null after read when imageSize is zero or negative, since no image bytes are read in
	 * that case.
	 */
	private byte[] image;
	
	public CDrawStamp() {
		this.className = "CDrawStemp";
	}

	public CDrawRect getDrawRect() {
		return drawRect;
	}

	public void setDrawRect(CDrawRect drawRect) {
		this.drawRect = drawRect;
	}

	public CDrawObj getDrawObj() {
		return drawRect.getDrawObj();
	}
	public int getStempStyle() {
		return stampStyle;
	}

	public void setStempStyle(int stempStyle) {
		this.stampStyle = stempStyle;
	}

	public int getHasBorder() {
		return hasBorder;
	}

	public void setHasBorder(int hasBorder) {
		this.hasBorder = hasBorder;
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

	public int getAlignment() {
		return alignment;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getImageSize() {
		return imageSize;
	}

	public void setImageSize(int imageSize) {
		this.imageSize = imageSize;
	}

	public byte[] getImage() {
		return image;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

	@Override
	public int read(DataInput is) throws IOException {
		int readBytes = 0;
		readBytes += drawRect.read(is);
		this.stampStyle = is.readInt();readBytes += 4;
		this.hasBorder = is.readInt();readBytes += 4;
		readBytes += logfont.read(is);
		this.color = is.readInt();readBytes += 4;
		
		this.alignment = is.readInt();readBytes += 4;
		
		MFCString mfcString = readMFCString(is);
		this.text = mfcString.getText();
		readBytes += mfcString.getBinaryLength();
		
		this.mode = is.readInt();readBytes += 4;
		this.imageSize = is.readInt();readBytes += 4;
		// A size of zero or less means no image follows, so the next data starts right after the
		// size field.
		if(imageSize > 0) {
			this.image = readImage(is, imageSize);
			readBytes += imageSize;
		}
		return readBytes;
	}

	/**
	 * Reads exactly size bytes in pieces of at most 8192; for example, 20000 bytes arrive as 8192,
	 * 8192 and 3616. The output grows only as data arrives, so a corrupt large size ends in an
	 * EOFException from readFully instead of one huge allocation up front.
	 */
	private static byte[] readImage(DataInput is, int size) throws IOException {
		byte[] chunk = new byte[Math.min(size, 8192)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
		int remaining = size;
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			is.readFully(chunk, 0, n);
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	@Override
	public int write(DataOutput os) throws IOException {
		int writedBytes = 0;
		writedBytes += drawRect.write(os);
		
		os.writeInt(stampStyle);writedBytes += 4;
		os.writeInt(hasBorder);writedBytes += 4;
		writedBytes += logfont.write(os);
		
		os.writeInt(color);writedBytes += 4;
		os.writeInt(alignment);writedBytes += 4;
		writedBytes += writeMFCString(text, os);
		
		os.writeInt(mode);writedBytes += 4;
		os.writeInt(imageSize);writedBytes += 4;
		// image must hold at least imageSize bytes, and only the first imageSize of them are
		// written, so any longer array is cut to the declared size.
		if(imageSize > 0) {
			os.write(image, 0,imageSize);
			writedBytes += imageSize;
		}
		
		return writedBytes;
	}
	
	@Override
	public String toString() {
		return String.format("{drawRect:%s, stampStyle:%d, hasBorder:%d, "
						   + "logfont:%s, color:%d, "
						   + "alignment:%d, text:\"%s\", "
						   + "mode:%d, "
						   + "imageSize:%d"
						   + "}",
							this.drawRect.toString(),
							this.stampStyle,
							this.hasBorder,
							this.logfont.toString(),
							this.color,
							this.alignment,
							this.text,
							this.mode,
							this.imageSize);
	}
}
