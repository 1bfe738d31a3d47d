/*
 * Defines the two custom TIFF tags that carry an annotation, giving each its tag number, its name
 * and its TIFF field type.
 */
package com.selberia.webform.sform.annotation.embedding.Tiff;

public enum TiffTag {
	
	/**
	 * As TIFF field types, 1 is BYTE for the payload and 4 is LONG for its length.
	 */
	IFORM_ANNOT(	308,	"iformAnnot",  		1),
	IFORM_ANNOT_LEN(	309,	"iformAnnotLen",	4),
	;
	
	private int 	number;
	private String 	name;
	private int 	dataTypes;

	/**
	 * These repeat the enum numbers as compile-time constants, so they must change together with
	 * them.
	 */
	public static final int IFORM_ANNOT_NUM = 308;
	public static final int IFORM_ANNOT_LEN_NUM = 309;
	
	private TiffTag( int number, String name, int dataTypes ) {

		this.number = number;
		this.name = name;
		this.dataTypes = dataTypes;		
		
	}

	public int getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

	public int getDataTypes() {
		return dataTypes;
	}

}
