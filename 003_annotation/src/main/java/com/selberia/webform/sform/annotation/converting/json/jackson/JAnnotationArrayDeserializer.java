/*
 * Turns a JSON value from a Jackson stream into a JAnnotationArray by reading it whole as a tree,
 * writing that tree back out as a JSON string and letting the JAnnotationArray constructor parse
 * the string.
 */
package com.selberia.webform.sform.annotation.converting.json.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;
import com.selberia.webform.sform.annotation.converting.json.group.JAnnotationArray;

import java.io.IOException;

public class JAnnotationArrayDeserializer extends JsonDeserializer<JAnnotationArray> {

	@Override
	public JAnnotationArray deserialize (JsonParser parser, DeserializationContext context) throws IOException, JsonProcessingException {
		JAnnotationArray jAnnotationArray = null;
		// Reads the whole current value, nested parts included, so the parser ends up past it as
		// Jackson expects.
		JsonNode node = parser.readValueAsTree ();
		String json = node.toString ();

		try {
			jAnnotationArray = new JAnnotationArray (json);
		} catch (AnnotationException e) {
			throw new IOException ("AnnotationException occured", e);
		}
		
		return jAnnotationArray;

	}
}
