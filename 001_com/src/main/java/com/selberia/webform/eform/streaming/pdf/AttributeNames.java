/*
 * Gives each attribute name used in the form markup its exact spelling, returned by getValue.
 * Constant names and written names differ, so PAGE_NO is "no" and POS_X is "x".
 */
package com.selberia.webform.eform.streaming.pdf;

public enum AttributeNames {
	ENCODING("encoding"),
	VERSION("version"),
	DISPLAY("display"),
	NAME("name"),
	TYPE("type"),
	ENCRYPT("encrypt"),
	COUNT("count"),
	COLOR("color"),
	ALPHA("alpha"),
	PAGE_NO("no"),
	HEIGHT("height"),
	WIDTH("width"),
	POS_X("x"),
	POS_Y("y"),
	GUIDELINE("guidLine"),
	LETTER_SPACING("letterSpacing"),
	LETTER_WIDTH("letterWidth"),
	IS_ADDITIONAL("additional"),
	FONT_COLOR("fontColor"),
	FONT_SIZE("fontSize"),
	M_LINE("mLine"),
	V_ALIGN("valign"),
	H_ALIGN("halign"),
	FONT("font"),
	;
	private String value;
	AttributeNames(String value) {
		this.value = value;
	}
	public String getValue() {
		return value;
	}
	
}
