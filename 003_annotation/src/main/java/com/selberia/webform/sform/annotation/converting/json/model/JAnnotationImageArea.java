/*
 * Models an image area as a text annotation that also stores an image opacity and an image
 * reference in the inherited JSON object. Each constructor lets JAnnotationText build or parse the
 * object, then calls setAnnotType with the image-area name.
 */
package com.selberia.webform.sform.annotation.converting.json.model;

import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;
import com.selberia.webform.sform.annotation.converting.json.common.JContent;
import com.selberia.webform.sform.annotation.converting.json.common.JField;

import java.io.Reader;

import org.json.simple.JSONObject;

public class JAnnotationImageArea extends JAnnotationText
{
	public JAnnotationImageArea() throws AnnotationException
	{
		super();
		setAnnotType(JContent.IMAGEAREA.getName());
	}
	
	JAnnotationImageArea(boolean childAnnot) throws AnnotationException
	{
		super();
		if (childAnnot == false)
		{
			setAnnotType(JContent.IMAGEAREA.getName());
		}
	}
	
	public JAnnotationImageArea(JSONObject source)
	{
		super(source);
		// setAnnotType runs after parsing, whatever type the source object held.
		setAnnotType(JContent.IMAGEAREA.getName());
	}
	
	public JAnnotationImageArea(Reader source) throws AnnotationException
	{
		super(source);
		setAnnotType(JContent.IMAGEAREA.getName());
	}

	public JAnnotationImageArea(String source) throws AnnotationException
	{
		super(source);
		setAnnotType(JContent.IMAGEAREA.getName());
	}
	
	public int getImageOpacity()
	{
		// Passes 0 as the fallback for an absent opacity.
		return getIntValue(JField.IMAGE_OPACITY, 0);
	}
	
	public void setImageOpacity(int opacity)
	{
		// Writes straight into the shared JSON object under the IMAGE_OPACITY key.
		jsonObj.put(JField.IMAGE_OPACITY.getName(), opacity);
	}
	
	public String getImageHref()
	{
		return getStringValue(JField.IMAGE_HREF, "");
	}
	
	public void setImageHref(String image)
	{
		jsonObj.put(JField.IMAGE_HREF.getName(), image);
	}
}
