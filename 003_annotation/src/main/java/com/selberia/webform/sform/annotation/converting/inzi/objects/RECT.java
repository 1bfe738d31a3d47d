/*
 * Four 32-bit ints read and written in the order left, top, right, bottom, with byte order set by
 * the stream in use. Both methods always return 16, which the drawing objects add into their byte
 * counts. Nothing ties right to left or bottom to top, so any four values pass through unchanged.
 */
package com.selberia.webform.sform.annotation.converting.inzi.objects;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Win32 RECT (int32 left, top, right, bottom)
 */
public class RECT implements DataReadWriter {
	private int left;
	private int top;
	private int right;
	private int bottom;

	public RECT() {
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getRight() {
		return right;
	}

	public void setRight(int right) {
		this.right = right;
	}

	public int getBottom() {
		return bottom;
	}

	public void setBottom(int bottom) {
		this.bottom = bottom;
	}

	@Override
	public int read(DataInput in) throws IOException {
		left = in.readInt();
		top = in.readInt();
		right = in.readInt();
		bottom = in.readInt();
		return 16;
	}

	@Override
	public int write(DataOutput out) throws IOException {
		out.writeInt(left);
		out.writeInt(top);
		out.writeInt(right);
		out.writeInt(bottom);
		return 16;
	}

	@Override
	public String toString() {
		return String.format("{left:%d, top:%d, right:%d, bottom:%d}", left, top, right, bottom);
	}
}
