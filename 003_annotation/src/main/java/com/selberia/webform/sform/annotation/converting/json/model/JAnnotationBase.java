/*
 * Wraps a json-simple JSONObject and offers typed get and set accessors over it, keyed by JField
 * names. Subclasses share the protected jsonObj and add their own fields through the same helpers,
 * whose getters return a caller-given default when a key is missing.
 */
package com.selberia.webform.sform.annotation.converting.json.model;

import com.selberia.webform.sform.annotation.converting.json.common.JField;

import org.json.simple.JSONObject;

class JAnnotationBase {
	protected JSONObject jsonObj = new JSONObject();
	
	public JAnnotationBase() {
	}

	/**
	 * Keeps the given object itself, not a copy, so later setters change the caller's map too.
	 */
	public JAnnotationBase(JSONObject jsonObj) {
		this.jsonObj = jsonObj;
	}

	public void setAnnotType(String annotType) {
		jsonObj.put(JField.ANNTYPE.getName(), annotType);
	}

	public String getTrasnform() {
		return getStringValue(JField.TRANSFORM, "");
	}

	public void setTrasnform(String transform) {
		jsonObj.put(JField.TRANSFORM.getName(), transform);
	}

	public int getPageIndex() {
		return getIntValue(JField.PAGE_INDEX, 0);
	}

	public void setPageIndex(int pageIndex) {
		jsonObj.put(JField.PAGE_INDEX.getName(), pageIndex);
	}

	public int getDummy() {
		return getIntValue(JField.DUMMY, 0);
	}

	public void setDummy(int dummy) {
		jsonObj.put(JField.DUMMY.getName(), dummy);
	}

	public JSONObject getJSONObject() {
		return jsonObj;
	}

	public void setJSONObject(JSONObject jsonObj) {
		this.jsonObj = jsonObj;
	}

	/**
	 * True even when the key maps to null, while the typed getters treat a null value like a
	 * missing key and return the default.
	 */
	public boolean hasField(JField field) {
		return jsonObj.containsKey(field.getName());
	}
	
	
	protected float getFloatValue(JField field, float defaultValue) {
		Number value = null;
		if ((value = (Number)jsonObj.get(field.getName())) != null) {
			return value.floatValue();
		}
		return defaultValue;
	}
	
	/**
	 * A non-Number value throws ClassCastException; a fractional value such as 3.7 truncates to 3.
	 */
	protected int getIntValue(JField field, int defaultValue) {
		Number value = null;
		if ((value = (Number)jsonObj.get(field.getName())) != null) {
			return value.intValue();
		}
		return defaultValue;
	}
	
	protected String getStringValue(JField field, String defaultValue) {
		Object value = null;
		if ((value = jsonObj.get(field.getName())) != null) {
			return (String)value;
		}
		return defaultValue;
	}

}
