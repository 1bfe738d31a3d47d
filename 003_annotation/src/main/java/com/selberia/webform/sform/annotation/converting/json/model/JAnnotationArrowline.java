/*
 * Arrow-line annotation model built on JAnnotationLine: constructors write the arrow-line type
 * name into the JSON object, and two accessor pairs read and write the arrow shape size at each
 * end.
 */
package com.selberia.webform.sform.annotation.converting.json.model;

import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;
import com.selberia.webform.sform.annotation.converting.json.common.JContent;
import com.selberia.webform.sform.annotation.converting.json.common.JField;

import java.io.Reader;

import org.json.simple.JSONObject;

public class JAnnotationArrowline extends JAnnotationLine {

	public JAnnotationArrowline() throws AnnotationException {
		setAnnotType(JContent.ARROWLINE.getName());
	}

	JAnnotationArrowline(boolean childAnnot) throws AnnotationException {
		if (!childAnnot) {
			setAnnotType(JContent.ARROWLINE.getName());
		}
	}

	/**
	 * The type is written after the superclass constructor runs, so the arrow-line name replaces
	 * whatever type that constructor left.
	 */
	public JAnnotationArrowline(JSONObject jsonObject) {
		super(jsonObject);
		setAnnotType(JContent.ARROWLINE.getName());
	}

	public JAnnotationArrowline(Reader in) throws AnnotationException {
		super(in);
		setAnnotType(JContent.ARROWLINE.getName());
	}

	public JAnnotationArrowline(String s) throws AnnotationException {
		super(s);
		setAnnotType(JContent.ARROWLINE.getName());
	}

	/**
	 * Falls back to 8 when the key is absent or null; a stored non-integer number is truncated,
	 * e.g. 8.9 gives 8.
	 */
	public int getLeftArrowShapeSize() {
		return getIntValue(JField.LEFT_ARROW_SHAPE_SIZE, 8);
	}

	public void setLeftArrowShapeSize(int size) {
		jsonObj.put(JField.LEFT_ARROW_SHAPE_SIZE.getName(), size);
	}

	public int getRightArrowShapeSize() {
		return getIntValue(JField.RIGHT_ARROW_SHAPE_SIZE, 8);
	}

	public void setRightArrowShapeSize(int size) {
		jsonObj.put(JField.RIGHT_ARROW_SHAPE_SIZE.getName(), size);
	}

}
