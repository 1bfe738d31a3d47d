/*
 * Holds a brush's style, color and hatch as three ints and moves them to and from a stream as a
 * fixed 12-byte big-endian record, always in style, color, hatch order.
 */
package com.selberia.webform.sform.annotation.converting.inzi.objects;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class LOGBRUSH implements DataReadWriter {
	private int lbStyle;
	/**
	 * Stays white, 0xFFFFFF, until read or setLbColor replaces it.
	 */
	private int lbColor = 0xFFFFFF;
	private int lbHatch;

	public int getLbStyle() {
		return lbStyle;
	}

	public void setLbStyle(int lbStyle) {
		this.lbStyle = lbStyle;
	}

	public int getLbColor() {
		return lbColor;
	}

	public void setLbColor(int lbColor) {
		this.lbColor = lbColor;
	}

	public int getLbHatch() {
		return lbHatch;
	}

	public void setLbHatch(int lbHatch) {
		this.lbHatch = lbHatch;
	}

	public int read(DataInput is) throws IOException {
		lbStyle = is.readInt();
		lbColor = is.readInt();
		lbHatch = is.readInt();
		return 4 * 3;
	}

	public int write(DataOutput os) throws IOException {
		os.writeInt(lbStyle);
		os.writeInt(lbColor);
		os.writeInt(lbHatch);
		return 4 * 3;
	}

	@Override
	public String toString() {
		// Each value prints as eight hex digits, so the default color shows as 0x00FFFFFF.
		return String.format("{style:0x%08X, color:0x%08X, hatch:0x%08X}", lbStyle, lbColor, lbHatch);
	}
}
