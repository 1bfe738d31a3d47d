/*
 * Gives each XML element name used in form data its exact spelling, returned by getValue. The
 * spellings are case-sensitive and mixed, so PENS is "RedPens" while FORM_DATA is "formdata".
 */
package com.selberia.webform.eform.streaming.pdf;

public enum NodeNames {
	FORM_DATAS("formdatas"),
	FORM_DATA("formdata"),
	FORM_NAME("formname"),
	FIELD("field"),

	VALUE("value"),
	FONT("font"),
	LINE_VALUE("linevalue"),
	CREATE_DATE("CreateDate"),
	PENS("RedPens"),
	PEN("RedPen"),
	STROKE("stroke"),
	ADDITIONAL("Additional"),
	PAGE("page"),
	PROPERTIES("properties"),
	PROPERTIES_EX("propertiesEx"),
	META_BODY("body"),
	;
	private String value;
	NodeNames(String value) {
		this.value = value;
	}
	public String getValue() {
		return value;
	}
}
