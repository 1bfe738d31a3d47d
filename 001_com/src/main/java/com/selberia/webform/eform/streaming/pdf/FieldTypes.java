/*
 * Lists the field kinds a form may hold, each with its lowercase name.
 */
package com.selberia.webform.eform.streaming.pdf;

public enum FieldTypes {
	LABEL("label"),
	PEN("pen"),
	SIGN("sign"),
	IMAGE("image"),
	CHECK("check"),
	RADIO("radio"),
	EDIT("edit"),
	COMBO("combo");
	
	private String value;
	FieldTypes(String value) {
		this.value = value;
	}
	public String getValue() {
		return value;
	}
	
	/**
	 * Upper-cases the name, so "check" gives CHECK. An unknown name throws
	 * IllegalArgumentException, and null throws NullPointerException.
	 */
	public static FieldTypes getByValue(String value) {
		return FieldTypes.valueOf(value.toUpperCase());
	}
}
