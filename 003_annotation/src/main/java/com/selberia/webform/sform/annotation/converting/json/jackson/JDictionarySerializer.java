/*
 * Jackson serializer that writes a JDictionary as one flat JSON array of every page's annotations,
 * without page indices, using the same flattening as JDictionary.toJSONString.
 */
package com.selberia.webform.sform.annotation.converting.json.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.selberia.webform.sform.annotation.converting.json.group.JAnnotationArray;
import com.selberia.webform.sform.annotation.converting.json.group.JDictionary;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotation;

import java.io.IOException;
import java.util.Map;

public class JDictionarySerializer extends JsonSerializer<JDictionary> {
	
	@Override
	public void serialize (JDictionary value, JsonGenerator gen, SerializerProvider serializers) throws IOException, JsonProcessingException {
		Map<Integer, JAnnotationArray> dictionary = value.getDictionary ();
		
		gen.writeStartArray ();
		// Pages come out in HashMap key order.
		for (Integer key : dictionary.keySet ()) {
			JAnnotationArray jAnntationArray = dictionary.get (key);
			
			for (Object object : jAnntationArray.getJSONArray ()) {
				// Every element must be a JAnnotation, or this cast throws ClassCastException.
				// writeObject hands the model's JSONObject to the generator's codec.
				gen.writeObject (((JAnnotation) object).getJSONObject ());
			}
		}
		gen.writeEndArray ();
	}

}
