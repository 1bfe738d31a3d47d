/*
 * Names file formats by numeric code and short name, resolved through valueFor or valueForName
 * with UNKNOWN as the fallback.
 */
package com.quariro.server.converter;

public enum FileFormat {
	UNKNOWN(0, "unknown"),
	BMP(1, "bmp"),
	JPEG(2, "jpg"),
	JPEG2000(3, "jp2"),
	TIFF(4, "tif"),
	JBIG2(5, "jb2"),
	IZT(6, "izt"),
	GIF(7, "gif"),
	PNG(8, "png"),
	/**
	 * Codes skip 9 and 10, so valueFor(9) returns UNKNOWN.
	 */
	PDF(11, "pdf");

	private int code;
	private String name;
	private FileFormat(int code, String name) { 
		this.code = code; 
	    this.name = name;
	}
	
	public int getCode() {
		return code;
	}
	
	public String getName() {
		return name;
	}

	public boolean isUnknown() {
		if ( code == 0 ) {
			return true;
		}
		return false;
	}

	public static FileFormat valueFor(int code) {
		for(FileFormat ff : FileFormat.values()){
			if (ff.code == code) {
				return ff;
			}
		}
		return UNKNOWN;
	}

	public static FileFormat valueForName(String name) {
		for(FileFormat ff : FileFormat.values()){
			// Matching ignores case, so "PDF" resolves to PDF, while a null name matches nothing
			// and gives UNKNOWN.
			if (ff.name.equalsIgnoreCase(name)) {
				return ff;
			}
		}
		return UNKNOWN;
	}

}
