/*
 * Models a polyline annotation on JAnnotation, and is the parent of the pen and polygon
 * annotations. Constructors build or parse the JSON object through JAnnotation, then call
 * setAnnotType with the polyline name. The pen and polygon constructors follow this with their own
 * names.
 */
package com.selberia.webform.sform.annotation.converting.json.model;

import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;
import com.selberia.webform.sform.annotation.converting.json.common.JContent;

import java.io.Reader;

import org.json.simple.JSONObject;

public class JAnnotationPolyline extends JAnnotation
{
	public JAnnotationPolyline() throws AnnotationException
	{
		super();
		setAnnotType(JContent.POLYLINE.getName());
	}
	
	JAnnotationPolyline(boolean childAnnot) throws AnnotationException
	{
		super();
		// Skipped for childAnnot true, so a subclass can set its own type.
		if (childAnnot == false)
		{
			setAnnotType(JContent.POLYLINE.getName());
		}
	}
	
	public JAnnotationPolyline(JSONObject source)
	{
		super(source);
		setAnnotType(JContent.POLYLINE.getName());
	}
	
	public JAnnotationPolyline(Reader source) throws AnnotationException
	{
		super(source);
		setAnnotType(JContent.POLYLINE.getName());
	}

	public JAnnotationPolyline(String source) throws AnnotationException
	{
		super(source);
		setAnnotType(JContent.POLYLINE.getName());
	}	
}
