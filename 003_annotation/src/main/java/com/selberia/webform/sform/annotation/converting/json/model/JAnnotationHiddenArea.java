/*
 * Hidden-area annotation model that inherits all fields from JAnnotationRect and only writes its
 * own type name into the JSON object in each constructor.
 */
package com.selberia.webform.sform.annotation.converting.json.model;

import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;
import com.selberia.webform.sform.annotation.converting.json.common.JContent;

import java.io.Reader;

import org.json.simple.JSONObject;

public class JAnnotationHiddenArea extends JAnnotationRect {

	public JAnnotationHiddenArea() throws AnnotationException {
		setAnnotType(JContent.HIDDENAREA.getName());
	}

	/**
	 * With false it behaves like the no-argument constructor; with true the type field is left as
	 * the superclass constructor set it.
	 */
	JAnnotationHiddenArea(boolean childAnnot) throws AnnotationException {
		if (!childAnnot) {
			setAnnotType(JContent.HIDDENAREA.getName());
		}
	}

	public JAnnotationHiddenArea(JSONObject jsonObject) {
		super(jsonObject);
		setAnnotType(JContent.HIDDENAREA.getName());
	}

	public JAnnotationHiddenArea(Reader in) throws AnnotationException {
		super(in);
		setAnnotType(JContent.HIDDENAREA.getName());
	}

	public JAnnotationHiddenArea(String s) throws AnnotationException {
		super(s);
		setAnnotType(JContent.HIDDENAREA.getName());
	}

}
