/*
 * Names compression schemes by numeric code and lowercase name, looking up either by a linear scan
 * of the constants and returning UNKNOWN on no match.
 */
package com.quariro.server.converter;

public enum CompType {
	UNKNOWN(0, "unknown"),
	NONE(1, "none"),
	RLE(2, "rle"),
	G3(3, "g3"),
	G4(4, "g4"),
	LZW(5, "lzw"),
	JPEG(7, "jpeg"),
	JPEG2000(34713,  "jpeg2000"), 
	/**
	 * Shares the name jpeg2000 with JPEG2000, so valueForName("jpeg2000") always returns JPEG2000,
	 * which is declared first.
	 */
	JPGE2000_OLD(34712, "jpeg2000"), 
	JBIG2(34663, "jbig2");

	private int code;
	private String name;
	private CompType(int code, String name) { 
		this.code = code; 
	    this.name = name;
	}
	
	public int getCode() {
		return code;
	}
	
	public boolean isUnknown() {
		if ( code == 0 ) {
			return true;
		}
		return false;
	}

	public String getName() {
		return name;
	}
	
	public static CompType valueFor(int code) {
		for(CompType ct : CompType.values()){
			if (ct.code == code) {
				return ct;
			}
		}
		return UNKNOWN;
	}

	public static CompType valueForName(String name) {
		for(CompType ct : CompType.values()){
			if (ct.name.equalsIgnoreCase(name)) {
				return ct;
			}
		}
		return UNKNOWN;
	}

}
