/*
 * Models a memo as a text annotation that adds one string entry, the text edit position, to the
 * inherited JSON object. Constructors let JAnnotationText build or parse the object, then call
 * setAnnotType with the memo name. JAnnotationMemopad later calls it again with its own name.
 */
package com.selberia.webform.sform.annotation.converting.json.model;

import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;
import com.selberia.webform.sform.annotation.converting.json.common.JContent;
import com.selberia.webform.sform.annotation.converting.json.common.JField;

import java.io.Reader;

import org.json.simple.JSONObject;

public class JAnnotationMemo extends JAnnotationText
{
	public JAnnotationMemo() throws AnnotationException
	{
		super();
		setAnnotType(JContent.MEMO.getName());
	}
	
	JAnnotationMemo(boolean childAnnot) throws AnnotationException
	{
		super();
		// With childAnnot true, only the type applied by JAnnotationText's constructor is used.
		if (childAnnot == false)
		{
			setAnnotType(JContent.MEMO.getName());
		}
	}
	
	public JAnnotationMemo(JSONObject source)
	{
		super(source);
		setAnnotType(JContent.MEMO.getName());
	}
	
	public JAnnotationMemo(Reader source) throws AnnotationException
	{
		super(source);
		setAnnotType(JContent.MEMO.getName());
	}

	public JAnnotationMemo(String source) throws AnnotationException
	{
		super(source);
		setAnnotType(JContent.MEMO.getName());
	}

	public String getTextEditPos()
	{
		// Passes an empty string as the fallback when the entry is absent.
		return getStringValue(JField.TEXT_EDIT_POS, "");
	}
	
	public void setTextEditPos(String textEditPos)
	{
		jsonObj.put(JField.TEXT_EDIT_POS.getName(), textEditPos);
	}
}
