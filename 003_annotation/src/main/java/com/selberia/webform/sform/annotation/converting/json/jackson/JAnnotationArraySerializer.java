/*
 * Writes a JAnnotationArray as a JSON array with one object per JAnnotation, copying each key and
 * value of that annotation's JSONObject into the Jackson generator.
 */
package com.selberia.webform.sform.annotation.converting.json.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.selberia.webform.sform.annotation.converting.json.group.JAnnotationArray;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotation;

import java.io.IOException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class JAnnotationArraySerializer extends JsonSerializer <JAnnotationArray> {
	
	@Override
	public void serialize (JAnnotationArray value, JsonGenerator gen, SerializerProvider serializers) throws IOException, JsonProcessingException {
		JSONArray jsonArray = value.getJSONArray ();
		
		gen.writeStartArray ();
		
		for (Object object : jsonArray) {
			// Every element must be a JAnnotation; any other type fails here with a
			// ClassCastException.
			JAnnotation jAnnotation = (JAnnotation) object;
			JSONObject jsonObj = jAnnotation.getJSONObject ();
			
			gen.writeStartObject ();
			// Fields are written in the map's iteration order, so their order in the output is not
			// fixed.
			for (Object obj : jsonObj.keySet ()) {
				String strKey = (String) obj;

				Object objVal = jsonObj.get (strKey);
				// Each value is passed to Jackson's own serializers, so nested maps, lists,
				// strings and numbers come out as JSON.
				gen.writeObjectField (strKey, objVal);
			}
			gen.writeEndObject ();
		}
		
		gen.writeEndArray ();
	}
}
