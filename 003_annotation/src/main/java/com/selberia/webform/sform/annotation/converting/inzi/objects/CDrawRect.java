/*
 * Holds a rectangle-style drawing object's shape code, corner roundness and two arrow settings,
 * and moves them to and from a binary stream in a fixed field order. Both read and write handle
 * the inherited drawObj block first, then shape, roundness, the two 4-byte arrow sizes and the two
 * 2-byte arrow codes. Each returns the number of bytes it consumed or produced, and the two must
 * keep the same field order.
 */
package com.selberia.webform.sform.annotation.converting.inzi.objects;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class CDrawRect extends CDraw {
	private short shape;
	private POINT	roundness = new POINT();
	
	private int leftArrowSize;
	private int rightArrowSize;
	
	private short leftArrow;
	private short rightArrow;

	/**
	 * These defaults apply only to objects built in code: roundness 16 by 16, both arrow sizes 8,
	 * left arrow code 0 and right arrow code 1. A call to read overwrites all of them.
	 */
	public CDrawRect() {
		this.className = "CDrawRect";
		this.roundness.setX(16);
		this.roundness.setY(16);
		this.leftArrowSize = 8;
		this.rightArrowSize = 8;
		this.leftArrow = 0;
		this.rightArrow = 1;
	}

	public short getShape() {
		return shape;
	}

	public void setShape(short shape) {
		this.shape = shape;
	}

	public POINT getRoundness() {
		return roundness;
	}

	public void setRoundness(POINT roundness) {
		this.roundness = roundness;
	}

	public int getLeftArrowSize() {
		return leftArrowSize;
	}

	public void setLeftArrowSize(int leftArrowSize) {
		this.leftArrowSize = leftArrowSize;
	}

	public int getRightArrowSize() {
		return rightArrowSize;
	}

	public void setRightArrowSize(int rightArrowSize) {
		this.rightArrowSize = rightArrowSize;
	}

	public short getLeftArrow() {
		return leftArrow;
	}

	public void setLeftArrow(short leftArrow) {
		this.leftArrow = leftArrow;
	}

	public short getRightArrow() {
		return rightArrow;
	}

	public void setRightArrow(short rightArrow) {
		this.rightArrow = rightArrow;
	}

	/**
	 * Returns the total bytes consumed. With a drawObj block of N bytes and a roundness of R
	 * bytes, the result is N + R + 14 (2 + 4 + 4 + 2 + 2).
	 */
	public int read(DataInput is) throws IOException {
		int readBytes = 0;
		readBytes += drawObj.read(is);
		
		this.shape = is.readShort();readBytes += 2;
		readBytes += roundness.read(is);
		
		this.leftArrowSize = is.readInt(); readBytes += 4;
		this.rightArrowSize = is.readInt(); readBytes += 4;
		this.leftArrow = is.readShort(); readBytes += 2;
		this.rightArrow = is.readShort(); readBytes += 2;
		
		return readBytes;
	}
	
	public int write(DataOutput os) throws IOException {
		int writedBytes = 0;
		writedBytes += drawObj.write(os);
		
		os.writeShort(shape);writedBytes += 2;
		writedBytes += roundness.write(os);
		
		os.writeInt(leftArrowSize);writedBytes += 4;
		os.writeInt(rightArrowSize);writedBytes += 4;
		os.writeShort(leftArrow);writedBytes += 2;
		os.writeShort(rightArrow);writedBytes += 2;
		
		return writedBytes;
	}

	@Override
	public String toString() {
		return String.format("{drawObj:%s, shape:%d, roundness:%s, leftArrowSize:%d, rightArrowSize:%d, leftArrow:%d, rightArrow:%d}",
							  drawObj.toString(), shape, roundness.toString(), leftArrowSize, rightArrowSize, leftArrow, rightArrow);
	}
	
}
