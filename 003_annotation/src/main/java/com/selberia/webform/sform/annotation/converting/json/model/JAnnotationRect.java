/*
 * Models a rectangle annotation on JAnnotation, and is the parent of the highlighter annotation.
 * Constructors build or parse the JSON object through JAnnotation, then call setAnnotType with the
 * rect name. The highlighter constructors follow this with their own name.
 */
package com.selberia.webform.sform.annotation.converting.json.model;

import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;
import com.selberia.webform.sform.annotation.converting.json.common.JContent;

import java.io.Reader;

import org.json.simple.JSONObject;

public class JAnnotationRect extends JAnnotation
{
	public JAnnotationRect() throws AnnotationException
	{
		super();
		setAnnotType(JContent.RECT.getName());
	}

	JAnnotationRect(boolean childAnnot) throws AnnotationException
	{
		super();
		// With childAnnot true, the type is left for a subclass to set.
		if (childAnnot == false)
		{
			setAnnotType(JContent.RECT.getName());
		}
	}

	public JAnnotationRect(JSONObject source)
	{
		super(source);
		setAnnotType(JContent.RECT.getName());
	}

	public JAnnotationRect(Reader source) throws AnnotationException
	{
		super(source);
		setAnnotType(JContent.RECT.getName());
	}

	public JAnnotationRect(String source) throws AnnotationException
	{
		super(source);
		setAnnotType(JContent.RECT.getName());
	}
}
