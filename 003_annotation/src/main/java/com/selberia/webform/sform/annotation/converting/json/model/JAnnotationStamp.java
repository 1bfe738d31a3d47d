/*
 * Models a stamp as a text annotation that adds a style, a mode and an image reference to the
 * inherited JSON object. Constructors let JAnnotationText build or parse the object, then call
 * setAnnotType with the stamp name. Getters read entries back with 0 or an empty string as
 * fallback, and setters put values straight into the object.
 */
package com.selberia.webform.sform.annotation.converting.json.model;

import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;
import com.selberia.webform.sform.annotation.converting.json.common.JContent;
import com.selberia.webform.sform.annotation.converting.json.common.JField;

import java.io.Reader;

import org.json.simple.JSONObject;

public class JAnnotationStamp extends JAnnotationText
{
	public JAnnotationStamp() throws AnnotationException
	{
		super();
		setAnnotType(JContent.STAMP.getName());
	}
	
	JAnnotationStamp(boolean childAnnot) throws AnnotationException
	{
		super();
		if (childAnnot == false)
		{
			setAnnotType(JContent.STAMP.getName());
		}
	}
	
	public JAnnotationStamp(JSONObject source)
	{
		super(source);
		setAnnotType(JContent.STAMP.getName());
	}
	
	public JAnnotationStamp(Reader source) throws AnnotationException
	{
		super(source);
		setAnnotType(JContent.STAMP.getName());
	}

	public JAnnotationStamp(String source) throws AnnotationException
	{
		super(source);
		setAnnotType(JContent.STAMP.getName());
	}
	
	public int getStyle()
	{
		return getIntValue(JField.STAMP_STYLE, 0);
	}
	
	public void setStyle(int style)
	{
		jsonObj.put(JField.STAMP_STYLE.getName(), style);
	}

	public int getMode()
	{
		return getIntValue(JField.STAMP_MODE, 0);
	}
	
	public void setMode(int mode)
	{
		jsonObj.put(JField.STAMP_MODE.getName(), mode);
	}

	public String getImageHref()
	{
		// Uses the same IMAGE_HREF key as JAnnotationImageArea, so both keep the image reference
		// under one JSON name.
		return getStringValue(JField.IMAGE_HREF, "");
	}
	
	public void setImageHref(String image)
	{
		jsonObj.put(JField.IMAGE_HREF.getName(), image);
	}
}
