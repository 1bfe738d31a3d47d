package com.selberia.webform.sform.annotation.converting.converter;

import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;
import com.selberia.webform.sform.annotation.converting.json.group.JDictionary;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * {@code JAnnotationConverter} Interface
 * 
 */
public interface JAnnotationConverter
{
    /**
     * Convert Annotation to JSON
     * @param is		Annotation input stream 
     * @param os	annotation output stream    
     */
	void convertToJAnnotation(InputStream is, OutputStream os) throws AnnotationException;

   
   /**
    * JSON to other annotation type
     * @param is		Annotation input stream 
     * @param os		annotation output stream    
    */
	void convertFromJAnnotation(InputStream is, OutputStream os) throws AnnotationException;
   
   /**
	 * Convert Annotation data to JSON
	 * @param annotationData    Annotation data
	 * @return {@code JDictionary}
	 */
	JDictionary convertToJAnnotation(byte[] annotationData) throws AnnotationException;

    /**
	 * Convert JSON to other Annotation type
	 * @param item {@code JDictionary}
	 * @param os		annotation output stream    
	 */
	void convertFromJAnnotation(JDictionary item, OutputStream os) throws AnnotationException; 
	
	
}
