/*
 * Models a highlighter annotation as a rectangle annotation with its own type name. Every
 * constructor runs the matching JAnnotationRect constructor, which calls setAnnotType with the
 * rect name, and then calls setAnnotType again with the highlighter name.
 */
package com.selberia.webform.sform.annotation.converting.json.model;

import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;
import com.selberia.webform.sform.annotation.converting.json.common.JContent;

import java.io.Reader;

import org.json.simple.JSONObject;

public class JAnnotationHighlighter extends JAnnotationRect
{
	public JAnnotationHighlighter() throws AnnotationException
	{
		super();
		setAnnotType(JContent.HIGHLIGHTER.getName());
	}
	
	JAnnotationHighlighter(boolean childAnnot) throws AnnotationException
	{
		super();
		// With childAnnot true, only the rect name passed by super() is applied, leaving the type
		// for a subclass to set.
		if (childAnnot == false)
		{
			setAnnotType(JContent.HIGHLIGHTER.getName());
		}
	}

	public JAnnotationHighlighter(JSONObject source)
	{
		super(source);
		setAnnotType(JContent.HIGHLIGHTER.getName());
	}

	public JAnnotationHighlighter(Reader source) throws AnnotationException
	{
		super(source);
		setAnnotType(JContent.HIGHLIGHTER.getName());
	}

	public JAnnotationHighlighter(String source) throws AnnotationException
	{
		super(source);
		setAnnotType(JContent.HIGHLIGHTER.getName());
	}
}
