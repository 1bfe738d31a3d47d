/*
 * Models a text annotation whose state lives in the JSON object held by the superclass. Each
 * getter reads one named field through a typed helper, passing a default (empty text, font size
 * 12, colour "#000000", alignment 0). Each setter writes that field straight into the shared
 * jsonObj. Bold, italic and underline are kept as string flags, and clearing one deletes its key.
 * Every constructor goes through the matching superclass constructor and then marks the type as
 * text, except the child variant.
 */
package com.selberia.webform.sform.annotation.converting.json.model;

import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;
import com.selberia.webform.sform.annotation.converting.json.common.JContent;
import com.selberia.webform.sform.annotation.converting.json.common.JField;

import java.io.Reader;

import org.json.simple.JSONObject;

public class JAnnotationText extends JAnnotationRect
{
	private static final String FONT_BOLD = "bold";
	private static final String FONT_ITALIC = "italic";
	private static final String TEXT_UNDERLINE = "underline";
	
	private static final int ALIGN_LEFT = 0;
	private static final int ALIGN_CENTER = 1;
	private static final int ALIGN_RIGHT = 2;
	
	public JAnnotationText() throws AnnotationException
	{
		super();
		setAnnotType(JContent.TEXT.getName());
	}
	
	/**
	 * When childAnnot is true the type is left as the superclass constructor set it.
	 */
	JAnnotationText(boolean childAnnot) throws AnnotationException
	{
		super();
		if (childAnnot == false)
		{
			setAnnotType(JContent.TEXT.getName());
		}
	}
	
	public JAnnotationText(JSONObject source)
	{
		super(source);
		setAnnotType(JContent.TEXT.getName());
	}

	public JAnnotationText(Reader source) throws AnnotationException
	{
		super(source);
		setAnnotType(JContent.TEXT.getName());
	}

	public JAnnotationText(String source) throws AnnotationException
	{
		super(source);
		setAnnotType(JContent.TEXT.getName());
	}
	
	public String getText()
	{
		return getStringValue(JField.TEXT, "");
	}
	
	public void setText(String text)
	{
		jsonObj.put(JField.TEXT.getName(), text);
	}
	
	public String getFontName()
	{
		return getStringValue(JField.FONT_FAMILY, "");
	}
	
	public void setFontName(String fontName)
	{
		jsonObj.put(JField.FONT_FAMILY.getName(), fontName);
	}
	
	public float getFontSize()
	{
		// 12 is the default size passed for a missing font size field.
		return getFloatValue(JField.FONT_SIZE, 12f);
	}
	
	public void setFontSize(float fontSize)
	{
		jsonObj.put(JField.FONT_SIZE.getName(), fontSize);
	}
	
	public String getFontColor()
	{
		return getStringValue(JField.FONT_COLOR, "#000000");
	}
	
	public void setFontColor(String color)
	{
		jsonObj.put(JField.FONT_COLOR.getName(), color);
	}
	
	public boolean isBold()
	{
		String bold = getStringValue(JField.FONT_WEIGHT, "");
		// The comparison ignores case, so "Bold" or "BOLD" count as bold. The empty default, or
		// any other weight such as "700", gives false.
		if (bold.compareToIgnoreCase(FONT_BOLD) == 0)
		{
			return true;
		}
		return false;
	}
	
	public void setBold(boolean bold)
	{
		if (bold)
		{
			jsonObj.put(JField.FONT_WEIGHT.getName(), FONT_BOLD);
		}
		else
		{
			// Turning bold off removes the key rather than storing another value, so isBold later
			// reads the empty default and returns false. Italic and underline follow the same
			// pattern.
			jsonObj.remove(JField.FONT_WEIGHT.getName());
		}
	}
	
	public boolean isItalic()
	{
		String italic = getStringValue(JField.FONT_STYLE, "");
		if (italic.compareToIgnoreCase(FONT_ITALIC) == 0)
		{
			return true;
		}
		
		return false;
	}

	public void setItalic(boolean italic)
	{
		if (italic)
		{
			jsonObj.put(JField.FONT_STYLE.getName(), FONT_ITALIC);
		}
		else
		{
			jsonObj.remove(JField.FONT_STYLE.getName());
		}
	}
	
	public boolean isUnderline()
	{
		String underline = getStringValue(JField.TEXT_DECORATION, "");
		if (underline.compareToIgnoreCase(TEXT_UNDERLINE) == 0)
		{
			return true;
		}
		
		return false;
	}
	
	public void setUnderline(boolean underline)
	{
		if (underline)
		{
			jsonObj.put(JField.TEXT_DECORATION.getName(), TEXT_UNDERLINE);
		}
		else
		{
			jsonObj.remove(JField.TEXT_DECORATION.getName());
		}
	}
	
	public int getHorizontalAlignment()
	{
		// The alignment is stored and returned as a raw int with no range check.
		return getIntValue(JField.TEXT_HALIGN, 0);
	}
	
	public void setHorizontalAlignment(int hAlign)
	{
		jsonObj.put(JField.TEXT_HALIGN.getName(), hAlign);
	}
	
	public int getVerticalAlignment()
	{
		return getIntValue(JField.TEXT_VALIGN, 0);
	}
	
	public void setVerticalAlignment(int vAlign)
	{
		jsonObj.put(JField.TEXT_VALIGN.getName(), vAlign);
	}
	
	public String getLogFont()
	{
		return getStringValue(JField.LOG_FONT, "");
	}
	
	public void setLogFont(String logFont)
	{
		jsonObj.put(JField.LOG_FONT.getName(), logFont);
	}
}
