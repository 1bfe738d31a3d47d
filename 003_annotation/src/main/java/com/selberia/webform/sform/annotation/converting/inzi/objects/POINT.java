/*
 * Two 32-bit ints, x then y, in the byte order of the DataInput or DataOutput used. read and write
 * always report 8 bytes, so callers can total record sizes without measuring the stream.
 */
package com.selberia.webform.sform.annotation.converting.inzi.objects;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Win32 POINT (int32 x, int32 y)
 */
public class POINT implements DataReadWriter {
	private int x;
	private int y;

	public POINT() {
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	@Override
	public int read(DataInput in) throws IOException {
		x = in.readInt();
		y = in.readInt();
		return 8;
	}

	@Override
	public int write(DataOutput out) throws IOException {
		out.writeInt(x);
		out.writeInt(y);
		return 8;
	}

	@Override
	public String toString() {
		return String.format("{x:%d, y:%d}", x, y);
	}
}
