/*
 * Models a polycurve annotation directly on JAnnotation, adding no fields of its own. Constructors
 * build or parse the JSON object through JAnnotation, then call setAnnotType with the polycurve
 * name, even when a parsed source already held a type.
 */
package com.selberia.webform.sform.annotation.converting.json.model;

import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;
import com.selberia.webform.sform.annotation.converting.json.common.JContent;

import java.io.Reader;

import org.json.simple.JSONObject;

public class JAnnotationPolycurve extends JAnnotation
{
	public JAnnotationPolycurve() throws AnnotationException
	{
		super();
		setAnnotType(JContent.POLYCURVE.getName());
	}
	
	JAnnotationPolycurve(boolean childAnnot) throws AnnotationException
	{
		super();
		// With childAnnot true, the type is not set here, leaving it to a subclass constructor.
		if (childAnnot == false)
		{
			setAnnotType(JContent.POLYCURVE.getName());
		}
	}
	
	public JAnnotationPolycurve(JSONObject source)
	{
		super(source);
		setAnnotType(JContent.POLYCURVE.getName());
	}
	
	public JAnnotationPolycurve(Reader source) throws AnnotationException
	{
		super(source);
		setAnnotType(JContent.POLYCURVE.getName());
	}

	public JAnnotationPolycurve(String source) throws AnnotationException
	{
		super(source);
		setAnnotType(JContent.POLYCURVE.getName());
	}
}
