/*
 * Models a straight-line annotation by storing two end points, (X1, Y1) and (X2, Y2), as float
 * entries in the inherited JSON object. Constructors build or parse the object through
 * JAnnotation, then call setAnnotType with the line name. Getters read each coordinate back with 0
 * as fallback, and setters write straight into the object.
 */
package com.selberia.webform.sform.annotation.converting.json.model;

import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;
import com.selberia.webform.sform.annotation.converting.json.common.JContent;
import com.selberia.webform.sform.annotation.converting.json.common.JField;

import java.io.Reader;

import org.json.simple.JSONObject;

public class JAnnotationLine extends JAnnotation
{
	public JAnnotationLine() throws AnnotationException
	{
		super();
		setAnnotType(JContent.LINE.getName());
	}
	
	JAnnotationLine(boolean childAnnot) throws AnnotationException
	{
		super();
		// With childAnnot true, setAnnotType is not called here, so a subclass can supply its own
		// type.
		if (childAnnot == false)
		{
			setAnnotType(JContent.LINE.getName());
		}
	}
	
	public JAnnotationLine(JSONObject source)
	{
		super(source);
		setAnnotType(JContent.LINE.getName());
	}
	
	public JAnnotationLine(Reader source) throws AnnotationException
	{
		super(source);
		setAnnotType(JContent.LINE.getName());
	}

	public JAnnotationLine(String source) throws AnnotationException
	{
		super(source);
		setAnnotType(JContent.LINE.getName());
	}
	
	public float getX1()
	{
		return getFloatValue(JField.X1, 0f);
	}
	
	public void setX1(float x)
	{
		jsonObj.put(JField.X1.getName(), x);
	}

	public float getY1()
	{
		return getFloatValue(JField.Y1, 0f);
	}
	
	public void setY1(float y)
	{
		jsonObj.put(JField.Y1.getName(), y);
	}

	public float getX2()
	{
		return getFloatValue(JField.X2, 0f);
	}
	
	public void setX2(float x)
	{
		jsonObj.put(JField.X2.getName(), x);
	}

	public float getY2()
	{
		return getFloatValue(JField.Y2, 0f);
	}
	
	public void setY2(float y)
	{
		jsonObj.put(JField.Y2.getName(), y);
	}
}
