/*
 * Builds a fresh converter for an AnnotationType: visual and iForm each get their own
 * implementation, and every other type, including TYPE_JANNOTATION, raises AnnotationException
 * with NOT_SUPPORTED_ANNOTATION.
 */
package com.selberia.webform.sform.annotation.converting.converter;

import com.selberia.webform.sform.annotation.converting.common.AnnotationType;
import com.selberia.webform.sform.annotation.converting.exception.AnnotationError;
import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;

public class JAnnotationConverterFactory {
	static public JAnnotationConverter createConverter(AnnotationType annoType) throws AnnotationException {		
		
		// A null annoType throws NullPointerException at this switch, not AnnotationException.
		switch(annoType)
		{
		case TYPE_VISUAL:			
			return new VisualJAnnotationConverter();
		case TYPE_IFORM:					
			return new IFormJAnnotationConverter();
		default:
			throw new AnnotationException(AnnotationError.NOT_SUPPORTED_ANNOTATION);
		}
	}
}
