/*
 * Models a polygon as a polyline annotation with its own type name. Each constructor runs the
 * matching JAnnotationPolyline constructor, which calls setAnnotType with the polyline name, and
 * then calls it again with the polygon name.
 */
package com.selberia.webform.sform.annotation.converting.json.model;

import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;
import com.selberia.webform.sform.annotation.converting.json.common.JContent;

import java.io.Reader;

import org.json.simple.JSONObject;

public class JAnnotationPolygon extends JAnnotationPolyline
{
	public JAnnotationPolygon() throws AnnotationException
	{
		super();
		setAnnotType(JContent.POLYGON.getName());
	}
	
	JAnnotationPolygon(boolean childAnnot) throws AnnotationException
	{
		super();
		// With childAnnot true, only the polyline name from super() is applied.
		if (childAnnot == false)
		{
			setAnnotType(JContent.POLYGON.getName());
		}
	}
	
	public JAnnotationPolygon(JSONObject source)
	{
		super(source);
		setAnnotType(JContent.POLYGON.getName());
	}

	public JAnnotationPolygon(Reader source) throws AnnotationException
	{
		super(source);
		setAnnotType(JContent.POLYGON.getName());
	}

	public JAnnotationPolygon(String source) throws AnnotationException
	{
		super(source);
		setAnnotType(JContent.POLYGON.getName());
	}
}
