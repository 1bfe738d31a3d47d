/*
 * Holds one field definition read from meta xml: its name, FieldTypes type and display and encrpyt
 * flags. Only type and encrpyt have getters, so name and display can be set but not read back
 * through this class.
 */
package com.selberia.webform.eform.streaming.pdf;

/**
 * meta xml 의 field 정보 (DataXmlParser.read 에서 사용)
 */
public class MetaFormField {
	private String name;
	private FieldTypes type;
	private boolean display;
	private boolean encrpyt;

	public void setName(String name) {
		this.name = name;
	}

	public FieldTypes getType() {
		return type;
	}

	public void setType(FieldTypes type) {
		this.type = type;
	}

	public void setDisplay(boolean display) {
		this.display = display;
	}

	public boolean isEncrpyt() {
		return encrpyt;
	}

	public void setEncrpyt(boolean encrpyt) {
		this.encrpyt = encrpyt;
	}
}
