/*
 * Maps each body-data kind of a socket message to a two-character code and a MediaTypes value, and
 * resolves a kind back from either. Both lookups scan values() in declaration order, return the
 * first match and fall back to UNKNOWN.
 */
package com.selberia.webform.socket.message.types;

import com.selberia.webform.common.utils.MediaTypes;

public enum BodyDataTypes {
	UNKNOWN("00", MediaTypes.DEFAULT),
	STRING("01", MediaTypes.TXT),
	INT("02", MediaTypes.TXT),	
	JSON("10", MediaTypes.JOSN),
	JPG("20", MediaTypes.JPG),
	GIF("21", MediaTypes.GIF),
	BMP("22", MediaTypes.BMP),
	TIF("23", MediaTypes.TIF),
	TIFF("24", MediaTypes.TIFF),
	PNG("25", MediaTypes.PNG),
	PDF("26", MediaTypes.PDF),
	SVG("27", MediaTypes.SVG),	
	EMPTY("99", MediaTypes.DEFAULT);
	
	private String code;
	private MediaTypes mediaType;
	
	private BodyDataTypes(String code, MediaTypes mediaType) {
		this.code = code;
		this.mediaType = mediaType;
	}	

	public String getCode() {
		return code;
	}	

	public MediaTypes getMediaType() {
		return mediaType;
	}

	public String getName() {
		return this.name();
	}	

	/**
	 * True only for the image, PDF and SVG kinds, whose codes run from 20 to 27.
	 */
	public boolean isFile() {
		switch (this) {			
		case JPG:
		case GIF:
		case BMP:
		case TIF:
		case TIFF:
		case PNG:
		case PDF:
		case SVG:
			return true;
		case UNKNOWN:
		case STRING:
		case INT:
		case JSON:
		case EMPTY:
		default:
			return false;
		}		
	}
	
	public static BodyDataTypes fromCode(String code) {
		BodyDataTypes[] types = BodyDataTypes.values();
		for (BodyDataTypes type : types) {
			// Matches by suffix, so a one-character code also resolves: "5" finds PNG through its
			// code "25".
			if (type.getCode().endsWith(code)) {
				return type;
			}
		}
		return UNKNOWN;
	}

	public static BodyDataTypes fromMediaType(MediaTypes mediaType) {
		BodyDataTypes[] types = BodyDataTypes.values();
		for (BodyDataTypes type : types) {
			// STRING and INT share TXT, so TXT yields STRING; DEFAULT yields UNKNOWN and never
			// EMPTY.
			if (type.getMediaType() == mediaType) {
				return type;
			}
		}
		return UNKNOWN;
	}
}
