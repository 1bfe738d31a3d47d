/*
 * Maps integer color format codes to named types; valueFor scans the constants and falls back to
 * UNKNOWN when no code matches.
 */
package com.quariro.server.converter;

public enum ColorFormatType {
	UNKNOWN(0), 
	BW(1), 
	GRAY(2), 
	COLOR(3);

	private int code; 
	private ColorFormatType(int value) { this.code = value; }
	
	public int getCode() {
		return code;
	}

	public static ColorFormatType valueFor(int code) {
		for(ColorFormatType cf : ColorFormatType.values()){
			if (cf.code == code) {
				return cf;
			}
		}
		return UNKNOWN;
	}

}
