/*
 * Ellipse annotation model on top of JAnnotation: besides writing the ellipse type name, it reads
 * and writes the cx, cy, rx and ry values as floats in the shared JSON object.
 */
package com.selberia.webform.sform.annotation.converting.json.model;

import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;
import com.selberia.webform.sform.annotation.converting.json.common.JContent;
import com.selberia.webform.sform.annotation.converting.json.common.JField;

import java.io.Reader;

import org.json.simple.JSONObject;

public class JAnnotationEllipse extends JAnnotation {

	public JAnnotationEllipse() throws AnnotationException {
		setAnnotType(JContent.ELLIPSE.getName());
	}

	JAnnotationEllipse(boolean childAnnot) throws AnnotationException {
		if (!childAnnot) {
			setAnnotType(JContent.ELLIPSE.getName());
		}
	}

	public JAnnotationEllipse(JSONObject jsonObject) {
		super(jsonObject);
		setAnnotType(JContent.ELLIPSE.getName());
	}

	public JAnnotationEllipse(Reader in) throws AnnotationException {
		super(in);
		setAnnotType(JContent.ELLIPSE.getName());
	}

	public JAnnotationEllipse(String s) throws AnnotationException {
		super(s);
		setAnnotType(JContent.ELLIPSE.getName());
	}

	/**
	 * Returns 0 when the key is missing; a whole number from parsed input, e.g. 12, comes back as
	 * 12.0f, since any Number is converted with floatValue.
	 */
	public float getCx() {
		return getFloatValue(JField.CX, 0);
	}

	/**
	 * Stores a boxed Float, which getCx reads back unchanged through the Number cast.
	 */
	public void setCx(float x) {
		jsonObj.put(JField.CX.getName(), x);
	}

	public float getCy() {
		return getFloatValue(JField.CY, 0);
	}

	public void setCy(float y) {
		jsonObj.put(JField.CY.getName(), y);
	}

	public float getRx() {
		return getFloatValue(JField.RX, 0);
	}

	public void setRx(float x) {
		jsonObj.put(JField.RX.getName(), x);
	}

	public float getRy() {
		return getFloatValue(JField.RY, 0);
	}

	public void setRy(float y) {
		jsonObj.put(JField.RY.getName(), y);
	}

}
