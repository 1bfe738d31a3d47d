/*
 * Models a pen stroke as a polyline annotation with its own type name and no extra fields. Each
 * constructor lets JAnnotationPolyline build or parse the object with the polyline name, then
 * calls setAnnotType with the pen name.
 */
package com.selberia.webform.sform.annotation.converting.json.model;

import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;
import com.selberia.webform.sform.annotation.converting.json.common.JContent;

import java.io.Reader;

import org.json.simple.JSONObject;

public class JAnnotationPen extends JAnnotationPolyline
{
	public JAnnotationPen() throws AnnotationException
	{
		super();
		setAnnotType(JContent.PEN.getName());
	}
	
	JAnnotationPen(boolean childAnnot) throws AnnotationException
	{
		super();
		// With childAnnot true, only the polyline name from super() is applied.
		if (childAnnot == false)
		{
			setAnnotType(JContent.PEN.getName());
		}
	}
	
	public JAnnotationPen(JSONObject source)
	{
		super(source);
		setAnnotType(JContent.PEN.getName());
	}
	
	public JAnnotationPen(Reader source) throws AnnotationException
	{
		super(source);
		setAnnotType(JContent.PEN.getName());
	}

	public JAnnotationPen(String source) throws AnnotationException
	{
		super(source);
		setAnnotType(JContent.PEN.getName());
	}	
}
