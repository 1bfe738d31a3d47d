/*
 * Service contract for reading and writing the annotation on one page of a file. Callers may pass
 * no annotation id, and writes return either the id used or an int result.
 */
package com.selberia.webform.sform.annotation.service;

import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.sform.data.Annotation;

public interface AnnotationBiz {
	Annotation getPageAnnotation(String fileId, String annotationId, int pageNo) throws ServiceException;
	String setAnnotation(String fileId, String annotationId, int pageNo, Annotation jAnnotation) throws ServiceException;
	int updateAnnotation(String fileId, String annotationId, int pageNo, Annotation jAnnotation) throws ServiceException;
	String addAnnotation(String fileId, int pageNo, Annotation jAnnotation) throws ServiceException;
}
