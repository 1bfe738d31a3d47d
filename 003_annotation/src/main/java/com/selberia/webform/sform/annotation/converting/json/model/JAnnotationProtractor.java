/*
 * Models a protractor annotation on JAnnotation with no fields of its own. Every constructor
 * builds or parses the JSON object through JAnnotation, then calls setAnnotType with the
 * protractor name, even when a parsed source already held a type.
 */
package com.selberia.webform.sform.annotation.converting.json.model;

import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;
import com.selberia.webform.sform.annotation.converting.json.common.JContent;

import java.io.Reader;

import org.json.simple.JSONObject;

public class JAnnotationProtractor extends JAnnotation
{
	public JAnnotationProtractor() throws AnnotationException
	{
		super();
		setAnnotType(JContent.PROTRACTOR.getName());
	}

	JAnnotationProtractor(boolean childAnnot) throws AnnotationException
	{
		super();
		// With childAnnot true, the type is left for a subclass to fill in.
		if (childAnnot == false)
		{
			setAnnotType(JContent.PROTRACTOR.getName());
		}
	}

	public JAnnotationProtractor(JSONObject source)
	{
		super(source);
		setAnnotType(JContent.PROTRACTOR.getName());
	}

	public JAnnotationProtractor(Reader source) throws AnnotationException
	{
		super(source);
		setAnnotType(JContent.PROTRACTOR.getName());
	}

	public JAnnotationProtractor(String source) throws AnnotationException
	{
		super(source);
		setAnnotType(JContent.PROTRACTOR.getName());
	}
}
