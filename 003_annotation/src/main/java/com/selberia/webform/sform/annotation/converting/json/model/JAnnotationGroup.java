/*
 * Represents a group annotation whose children are kept in a JAnnotationArray apart from the
 * group's own jsonObj. Parsing stores the whole top-level object in jsonObj as a side effect and
 * returns only its annotations array. The constructors wrap that array and then strip the key from
 * jsonObj. toJSONString writes the children back under the same key before serializing, so the
 * output matches the current child array.
 */
package com.selberia.webform.sform.annotation.converting.json.model;

import com.selberia.webform.sform.annotation.converting.exception.AnnotationError;
import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;
import com.selberia.webform.sform.annotation.converting.json.common.JContent;
import com.selberia.webform.sform.annotation.converting.json.common.JField;
import com.selberia.webform.sform.annotation.converting.json.common.JSONable;
import com.selberia.webform.sform.annotation.converting.json.group.JAnnotationArray;

import java.io.IOException;
import java.io.Reader;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

class JAnnotationGroup extends JAnnotationBase implements JSONable {
	private JAnnotationArray jArray;

	public JAnnotationGroup() {
		createArray(null);
		// Tags a new empty group with the GROUP content name as its type.
		setAnnotType(JContent.GROUP.getName());
	}

	public JAnnotationGroup(JSONObject jsonObject) {
		// A null argument keeps whatever jsonObj the base class holds. A missing annotations key
		// gives an empty child array. The key stays in jsonObj here, but it is overwritten on
		// output.
		if (jsonObject != null) {
			jsonObj = jsonObject;
		}
		JSONArray jsonArray = (JSONArray)jsonObj.get(JField.ANNOTATIONS.getName());
		createArray(jsonArray);
	}

	public JAnnotationGroup(Reader in) throws AnnotationException {
		// parse replaces jsonObj before returning, so the remove below acts on the freshly parsed
		// object.
		JSONArray jsonArray = (JSONArray)parse(in);
		createArray(jsonArray);
		jsonObj.remove(JField.ANNOTATIONS.getName());
	}

	public JAnnotationGroup(String s) throws AnnotationException {
		JSONArray jsonArray = (JSONArray)parse(s);
		createArray(jsonArray);
		jsonObj.remove(JField.ANNOTATIONS.getName());
	}

	@Override
	public String toJSONString() {
		// Changes jsonObj on each call, so the annotations key is present in jsonObj again after
		// the first serialization.
		jsonObj.put(JField.ANNOTATIONS.getName(), jArray.getJSONArray());
		
		return jsonObj.toJSONString();
	}

	@Override
	public Object parse(Reader in) throws AnnotationException {
		JSONArray jsonArray = null;
		
		try {
			JSONParser jsonParser = new JSONParser();
			jsonObj = (JSONObject)jsonParser.parse(in);
			// A non-object top level, or an annotations value that is not an array, fails its cast
			// and ends as UNKNOWN_ERROR.
			jsonArray = (JSONArray)jsonObj.get(JField.ANNOTATIONS.getName());
		} catch (IOException e) {
			throw new AnnotationException(AnnotationError.IO_EXCEPTION, e);
		} catch (ParseException e) {
			throw new AnnotationException(AnnotationError.PARSE_EXCEPTION, e);
		} catch (Exception e) {
			throw new AnnotationException(AnnotationError.UNKNOWN_ERROR, e);
		}
		
		return jsonArray;
	}

	@Override
	public Object parse(String s) throws AnnotationException {
		JSONArray jsonArray = null;
		try {
			JSONParser jsonParser = new JSONParser();
			jsonObj = (JSONObject)jsonParser.parse(s);
			jsonArray = (JSONArray)jsonObj.get(JField.ANNOTATIONS.getName());
		} catch (ParseException e) {
			throw new AnnotationException(AnnotationError.PARSE_EXCEPTION, e);
		} catch (Exception e) {
			throw new AnnotationException(AnnotationError.UNKNOWN_ERROR, e);
		}
		return jsonArray;
	}

	@Override
	public String toString() {
		return toJSONString();
	}

	
	public String getAnnotType() {
		// Unlike JAnnotation, this returns null when the type key is absent, because no default is
		// applied.
		return (String)jsonObj.get(JField.ANNTYPE.getName());
	}

	public JSONArray getJSONArray() {
		return jArray.getJSONArray();
	}

	public void addAnnotation(JSONable annotation) {
		jArray.add(annotation);
	}

	private void createArray(JSONArray annotations) {
		if (annotations == null) {
			jArray = new JAnnotationArray();
		} else {
			jArray = new JAnnotationArray(annotations);
		}
	}
}
