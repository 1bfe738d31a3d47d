/*
 * Contract for annotation objects that report their type, serialize themselves to JSON text, and
 * parse from either a Reader or a String.
 */
package com.selberia.webform.sform.annotation.converting.json.common;

import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;

import java.io.Reader;

public interface JSONable {
	String getAnnotType();
	String toJSONString();

	Object parse(Reader reader) throws AnnotationException;
	Object parse(String jsonString) throws AnnotationException;
}
