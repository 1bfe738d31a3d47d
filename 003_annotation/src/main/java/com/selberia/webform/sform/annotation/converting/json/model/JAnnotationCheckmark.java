/*
 * Checkmark annotation model that reuses everything from JAnnotationText and differs only in the
 * type name each constructor writes into the JSON object.
 */
package com.selberia.webform.sform.annotation.converting.json.model;

import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;
import com.selberia.webform.sform.annotation.converting.json.common.JContent;

import java.io.Reader;

import org.json.simple.JSONObject;

public class JAnnotationCheckmark extends JAnnotationText {

	public JAnnotationCheckmark() throws AnnotationException {
		setAnnotType(JContent.CHECKMARK.getName());
	}

	/**
	 * If childAnnot is true no type is written, so a subclass in this package can set its own.
	 */
	JAnnotationCheckmark(boolean childAnnot) throws AnnotationException {
		if (!childAnnot) {
			setAnnotType(JContent.CHECKMARK.getName());
		}
	}

	/**
	 * The checkmark type overwrites any type set during superclass construction.
	 */
	public JAnnotationCheckmark(JSONObject jsonObject) {
		super(jsonObject);
		setAnnotType(JContent.CHECKMARK.getName());
	}

	public JAnnotationCheckmark(Reader in) throws AnnotationException {
		super(in);
		setAnnotType(JContent.CHECKMARK.getName());
	}

	public JAnnotationCheckmark(String s) throws AnnotationException {
		super(s);
		setAnnotType(JContent.CHECKMARK.getName());
	}

}
