/*
 * Reads and writes an image area record: a CDrawRect, a length-prefixed text, a size-prefixed
 * image, a LOGFONT and four ints. read and write visit the fields in the same order, and each
 * returns the bytes it consumed or produced so a caller can add them to its own total. Lengths
 * live apart from the arrays, so a caller that changes text or image through a setter must set
 * textLength or imageSize to match.
 */
package com.selberia.webform.sform.annotation.converting.inzi.objects;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * 이미지 영역 객체
 * CDrawRect | textLength | text(MS949) | imageSize | image(DIB) | LOGFONT | color | isAnnotation | isTransparent | alignment
 */
public class CDrawImageArea extends CDraw {
	/**
	 * Created up front so read can fill it in place and write works on a fresh object.
	 */
	private CDrawRect drawRect = new CDrawRect();

	private int textLength;
	/**
	 * Empty by default so a write with textLength 0 takes nothing from it.
	 */
	private byte[] text = new byte[0];
	private int imageSize;
	/**
	 * Null when the stored image size is 0 or less; write then skips it.
	 */
	private byte[] image;
	private LOGFONT logfont = new LOGFONT();
	private int color;
	private int isAnnotation;
	private int isTransparent;
	private int alignment;

	public CDrawImageArea() {
		this.className = "CDrawImageArea";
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

	public byte[] getText() {
		return text;
	}

	public void setText(byte[] text) {
		this.text = text;
	}

	public void setTextLength(int textLength) {
		this.textLength = textLength;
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

	public void setIsAnnotation(int isAnnotation) {
		this.isAnnotation = isAnnotation;
	}

	public int getIsTransparent() {
		return isTransparent;
	}

	public void setIsTransparent(int isTransparent) {
		this.isTransparent = isTransparent;
	}

	public int getAlignment() {
		return alignment;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	/**
	 * Rejects a negative length with IOException instead of letting the array allocation fail;
	 * readFully then reads all size bytes or throws EOFException.
	 */
	private static byte[] readData(DataInput is, int size) throws IOException {
		if (size < 0) {
			throw new IOException("Invalid CDrawImageArea length " + size);
		}
		byte[] buffer = new byte[size];
		is.readFully(buffer);
		return buffer;
	}

	@Override
	public int read(DataInput is) throws IOException {
		int readBytes = drawRect.read(is);
		// Example: a textLength of 5 adds 4 for the length field and 5 for the text, 9 bytes.
		textLength = is.readInt();readBytes += 4;
		text = readData(is, textLength);readBytes += textLength;
		imageSize = is.readInt();readBytes += 4;
		// A size of 0 or less reads no image bytes and leaves image null; Math.max keeps the count
		// from shrinking, so -1 adds 0.
		image = imageSize > 0 ? readData(is, imageSize) : null;readBytes += Math.max(imageSize, 0);
		readBytes += logfont.read(is);
		color = is.readInt();readBytes += 4;
		isAnnotation = is.readInt();readBytes += 4;
		isTransparent = is.readInt();readBytes += 4;
		alignment = is.readInt();readBytes += 4;
		return readBytes;
	}

	@Override
	public int write(DataOutput os) throws IOException {
		int writedBytes = drawRect.write(os);
		os.writeInt(textLength);writedBytes += 4;
		// Writes exactly textLength bytes, so text must hold at least that many or the write
		// throws.
		os.write(text, 0, textLength);writedBytes += textLength;
		os.writeInt(imageSize);writedBytes += 4;
		// Mirrors read: a size of 0 or less writes only the 4-byte size field.
		if (imageSize > 0) {
			os.write(image, 0, imageSize);writedBytes += imageSize;
		}
		writedBytes += logfont.write(os);
		os.writeInt(color);writedBytes += 4;
		os.writeInt(isAnnotation);writedBytes += 4;
		os.writeInt(isTransparent);writedBytes += 4;
		os.writeInt(alignment);writedBytes += 4;
		return writedBytes;
	}

	@Override
	public String toString() {
		// Shows the lengths but not the text or image bytes.
		return String.format("{drawRect:%s, textLength:%d, imageSize:%d, logfont:%s, color:%d, isAnnotation:%d, isTransparent:%d, alignment:%d}",
				drawRect, textLength, imageSize, logfont, color, isAnnotation, isTransparent, alignment);
	}
}
