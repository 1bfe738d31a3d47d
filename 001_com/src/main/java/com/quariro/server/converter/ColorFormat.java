/*
 * Holds an image's color format as a ColorFormatType plus bits per pixel, built either directly or
 * from an int array.
 */
package com.quariro.server.converter;

public class ColorFormat {
	private ColorFormatType type;				// Color Format Type
	private int bitPerPixel;					// Bits per pixel
	
	public ColorFormat(ColorFormatType type, int bitPerPixel) {
		this.type = type;
		this.bitPerPixel = bitPerPixel;
	}
	
	/**
	 * Expects {type code, bits per pixel}; any other length leaves type null and bitPerPixel 0,
	 * and an unmatched code becomes UNKNOWN.
	 */
	public ColorFormat(int[] cf) {
		if ( cf.length == 2 ) {
			this.type = ColorFormatType.valueFor(cf[0]);
			this.bitPerPixel = cf[1];
		}
	}
	
	public ColorFormatType getType() {
		return type;
	}
	
	public void setType(ColorFormatType type) {
		this.type = type;
	}
	
	public int getBitPerPixel() {
		return bitPerPixel;
	}
	
	public void setBitPerPixel(int bitPerPixel) {
		this.bitPerPixel = bitPerPixel;
	}
	
}
