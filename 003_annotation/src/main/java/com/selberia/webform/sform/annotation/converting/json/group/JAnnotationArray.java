/*
 * Builds and holds a group of annotation model objects inside a json-simple JSONArray, and turns
 * the group back into JSON text. Either parse method reads JSON text whose top level is an array.
 * generateAnnotation then walks each element, picks a model class from the element's anntype
 * through JContent, and appends the built object to the jsonArray field via add. The Reader and
 * String constructors run parse at once, while the JSONArray constructor adopts a ready array
 * instead. Jackson uses the serializer and deserializer named on the class rather than bean
 * introspection.
 */
package com.selberia.webform.sform.annotation.converting.json.group;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.selberia.webform.sform.annotation.converting.exception.AnnotationError;
import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;
import com.selberia.webform.sform.annotation.converting.json.common.JContent;
import com.selberia.webform.sform.annotation.converting.json.common.JField;
import com.selberia.webform.sform.annotation.converting.json.common.JSONable;
import com.selberia.webform.sform.annotation.converting.json.jackson.JAnnotationArrayDeserializer;
import com.selberia.webform.sform.annotation.converting.json.jackson.JAnnotationArraySerializer;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationArc;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationArrowline;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationCheckmark;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationEllipse;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationHiddenArea;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationHighlighter;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationImageArea;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationLine;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationMemo;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationMemopad;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationPen;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationPolycurve;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationPolygon;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationPolyline;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationProtractor;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationRect;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationStamp;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotationText;

import java.io.IOException;
import java.io.Reader;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

@JsonSerialize (using = JAnnotationArraySerializer.class)
@JsonDeserialize (using = JAnnotationArrayDeserializer.class)
public class JAnnotationArray implements JSONable {
	// Shared by every method. parse appends to it rather than replacing it, so parsing twice into
	// one instance keeps the results of the first parse.
	private JSONArray jsonArray = new JSONArray();
	
	public JAnnotationArray () {}
	public JAnnotationArray (Reader reader) throws AnnotationException {
		parse (reader);
	}
	public JAnnotationArray (String json) throws AnnotationException {
		parse (json);
	}

	// Adopts the given array by reference, so later changes made through the caller's reference
	// show here too; no element is checked or converted.
	public JAnnotationArray (JSONArray jsonArray) {
		this.jsonArray = jsonArray;
	}
	
	public String toJSONString () {
		return jsonArray.toJSONString();
	}
	// The locally parsed array holds raw JSONObjects and is only read. The returned value is the
	// field, which holds the converted model objects. IO and syntax errors map to their own
	// AnnotationError codes. Anything else, such as a ClassCastException when the top level is not
	// an array or an element is not an object, becomes UNKNOWN_ERROR.
	public Object parse (Reader reader) throws AnnotationException {
		JSONArray jsonArray = null;
		try {
			JSONParser jsonParser = new JSONParser ();
			jsonArray = (JSONArray) jsonParser.parse (reader);
			
			generateAnnotation (jsonArray);
		} catch (IOException e) {
			throw new AnnotationException (AnnotationError.IO_EXCEPTION, e);
		} catch (ParseException e) {
			throw new AnnotationException (AnnotationError.PARSE_EXCEPTION, e);
		} catch (Exception e) {
			throw new AnnotationException (AnnotationError.UNKNOWN_ERROR, e); 
		}
		
		return this.jsonArray;
	}
	// Same flow as the Reader version. Parsing a String needs no IOException branch, so only
	// syntax errors and other exceptions are mapped.
	public Object parse (String json) throws AnnotationException {
		JSONArray jsonArray = null;
		try {
			JSONParser jsonParser = new JSONParser ();
			jsonArray = (JSONArray) jsonParser.parse (json);
	
			generateAnnotation (jsonArray);
		} catch (ParseException e) {
			throw new AnnotationException (AnnotationError.PARSE_EXCEPTION, e);
		} catch (Exception e) {
			throw new AnnotationException (AnnotationError.UNKNOWN_ERROR, e);
		}
		
		return this.jsonArray;
	}
	
	@Override
	public String toString () {
		return this.toJSONString();
	}
	
	public String getAnnotType () {
		return "";
	}
	
	// Returns the live array, not a copy, so callers that change it change this group.
	public JSONArray getJSONArray () {
		return this.jsonArray;
	}
	
	// Accepts any JSONable, not only the model types built during parsing, so the array may hold
	// mixed kinds.
	public void add (JSONable annotation) {
		this.jsonArray.add (annotation);		//add JAnnotation Object to JSONArray 
	}
	
	public boolean isEmpty () {
		return (jsonArray.size () == 0);
	}

	private void generateAnnotation (JSONArray jsonArray) throws AnnotationException {
		JSONObject jsonObj;	
		
		/* For each Object of JSON */
		for (Object object : jsonArray) {
			// convert base Object into JSONObject
			jsonObj = (JSONObject) object;
			// A missing anntype key falls back to an empty string before the lookup; an anntype
			// value that is not a String fails this cast.
			JContent content = JContent.get ((String) jsonObj.getOrDefault (JField.ANNTYPE.getName (), ""));
			// Needed before the switch, since switching on a null enum value throws
			// NullPointerException.
			if (content == null)
				continue;	// 없거나 모르는 anntype 은 default 처럼 건너뛴다
			
			//check TYPE and insert annotation Object
			switch (content) {
			case TEXT:
				add (new JAnnotationText (jsonObj));
				break;
			case RECT:
				add (new JAnnotationRect (jsonObj));
				break;
			case ELLIPSE:
				add (new JAnnotationEllipse (jsonObj));
				break;
			case LINE:
				add (new JAnnotationLine (jsonObj));
				break;
			case ARROWLINE:
				add (new JAnnotationArrowline (jsonObj));
				break;
			case POLYGON:
				add (new JAnnotationPolygon (jsonObj));
				break;
			case POLYLINE:
				add (new JAnnotationPolyline (jsonObj));
				break;
			case PEN:
				add (new JAnnotationPen (jsonObj));
				break;
			case HIGHLIGHTER:
				add (new JAnnotationHighlighter (jsonObj));
				break;
			case MEMO:
				add (new JAnnotationMemo (jsonObj));
				break;
			case MEMOPAD:
				add (new JAnnotationMemopad (jsonObj));
				break;
			case STAMP:
				add (new JAnnotationStamp (jsonObj));
				break;
			case CHECKMARK:
				add (new JAnnotationCheckmark (jsonObj));
				break;
			case ARC:
				add (new JAnnotationArc (jsonObj));
				break;
			case POLYCURVE:
				add (new JAnnotationPolycurve (jsonObj));
				break;
			case PROTRACTOR:
				add (new JAnnotationProtractor (jsonObj));
				break;
			case HIDDENAREA:
				add (new JAnnotationHiddenArea (jsonObj));
				break;
			case IMAGEAREA:
				add (new JAnnotationImageArea (jsonObj));
				break;
			// JContent constants not listed above add nothing, so such an element is dropped
			// silently.
			default:
	        }
		}
	}
}
