/*
 * Holds a pair of ints, cx and cy, and reads or writes them as two consecutive 4-byte ints in that
 * order.
 */
package com.selberia.webform.sform.annotation.converting.inzi.objects;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class SIZE implements DataReadWriter {
	private int cx;
	private int cy;
	
	public SIZE() {
		
	}
	
	public int getCx() {
		return cx;
	}
	
	public void setCx(int cx) {
		this.cx = cx;
	}
	
	public int getCy() {
		return cy;
	}
	
	public void setCy(int cy) {
		this.cy = cy;
	}

	@Override
	public int read(DataInput in) throws IOException {
		int readBytes = 0;
		
		cx = in.readInt(); readBytes += 4;
		cy = in.readInt(); readBytes += 4;
		
		return readBytes;
	}

	@Override
	public int write(DataOutput out) throws IOException {
		out.writeInt(cx);
		out.writeInt(cy);
		
		// Two ints of 4 bytes each, which matches the 8 bytes that read counts.
		return 8;
	}
	
	@Override
	public String toString() {
		return String.format("{cx:%d, cy:%d}", cx, cy);
	}
}
