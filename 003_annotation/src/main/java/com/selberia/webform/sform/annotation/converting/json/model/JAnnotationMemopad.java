/*
 * Models a memopad as a memo with its own type name and no extra fields. Each constructor runs the
 * matching JAnnotationMemo constructor, which calls setAnnotType with the memo name, and then
 * calls it again with the memopad name.
 */
package com.selberia.webform.sform.annotation.converting.json.model;

import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;
import com.selberia.webform.sform.annotation.converting.json.common.JContent;

import java.io.Reader;

import org.json.simple.JSONObject;

public class JAnnotationMemopad extends JAnnotationMemo
{
	public JAnnotationMemopad() throws AnnotationException
	{
		super();
		setAnnotType(JContent.MEMOPAD.getName());
	}
	
	JAnnotationMemopad(boolean childAnnot) throws AnnotationException
	{
		super();
		// With childAnnot true, only the memo name from super() is applied.
		if (childAnnot == false)
		{
			setAnnotType(JContent.MEMOPAD.getName());
		}
	}
	
	public JAnnotationMemopad(JSONObject source)
	{
		super(source);
		setAnnotType(JContent.MEMOPAD.getName());
	}

	public JAnnotationMemopad(Reader source) throws AnnotationException
	{
		super(source);
		setAnnotType(JContent.MEMOPAD.getName());
	}

	public JAnnotationMemopad(String source) throws AnnotationException
	{
		super(source);
		setAnnotType(JContent.MEMOPAD.getName());
	}
}
