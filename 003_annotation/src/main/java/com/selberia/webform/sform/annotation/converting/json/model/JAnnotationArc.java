/*
 * Arc annotation model that adds no fields of its own: each constructor writes the arc type name
 * into the wrapped JSON object, and all other data comes from JAnnotation.
 */
package com.selberia.webform.sform.annotation.converting.json.model;

import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;
import com.selberia.webform.sform.annotation.converting.json.common.JContent;

import java.io.Reader;

import org.json.simple.JSONObject;

public class JAnnotationArc extends JAnnotation {

	public JAnnotationArc() throws AnnotationException {
		setAnnotType(JContent.ARC.getName());
	}

	/**
	 * When childAnnot is true the type is left unset, so a subclass in this package can write its
	 * own type instead.
	 */
	JAnnotationArc(boolean childAnnot) throws AnnotationException {
		if (!childAnnot) {
			setAnnotType(JContent.ARC.getName());
		}
	}

	public JAnnotationArc(JSONObject jsonObject) {
		super(jsonObject);
		setAnnotType(JContent.ARC.getName());
	}

	public JAnnotationArc(Reader in) throws AnnotationException {
		super(in);
		setAnnotType(JContent.ARC.getName());
	}

	public JAnnotationArc(String s) throws AnnotationException {
		super(s);
		setAnnotType(JContent.ARC.getName());
	}

}
