/*
 * Backend contract for one page's annotation, keyed by file key and page number, with the
 * annotation type and file extension passed through. isSupportAnnotation lets callers check
 * whether the backend handles annotations at all.
 */
package com.selberia.webform.sform.annotation.storage;

import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.sform.data.Annotation;

public interface AnnotationStorage {
	Annotation getAnnotation(String fileKey, int pageNo, String annotType, String fileExt) throws ServiceException;
	String saveAnnotation(String fileKey, String insourceId, int pageNo, String annotType, Annotation annotaion, String fileExt) throws ServiceException;
	/**
	 * Returns an int result; the local backend reports 1 on success and 0 otherwise.
	 */
	int updateAnnotation(String fileKey, String insourceId, int pageNo, String annotType, Annotation annotaion, String fileExt) throws ServiceException;
	boolean isSupportAnnotation();
}
