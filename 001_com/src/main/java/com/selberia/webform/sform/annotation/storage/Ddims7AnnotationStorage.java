/*
 * Keeps annotations as separate objects in a Ddims7Storage. It converts between the stored bytes
 * and a JDictionary using a JAnnotationConverter chosen by annotation type. Reads fetch the bytes
 * by key and convert them. Saves and updates write the converted bytes to a temporary file and
 * pass it to storage, which returns a new ID or a result count. The page number and file extension
 * are accepted but not used. The last-built converter and its type are kept in two fields shared
 * across calls.
 */
package com.selberia.webform.sform.annotation.storage;

import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.common.storage.Ddims7Storage;
import com.selberia.webform.sform.annotation.converting.common.AnnotationType;
import com.selberia.webform.sform.annotation.converting.converter.JAnnotationConverter;
import com.selberia.webform.sform.annotation.converting.converter.JAnnotationConverterFactory;
import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;
import com.selberia.webform.sform.annotation.converting.json.group.JDictionary;
import com.selberia.webform.sform.data.Annotation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class Ddims7AnnotationStorage implements AnnotationStorage {
	private Ddims7Storage storage;
	private JAnnotationConverter annotationConverter = null;
	private String annotationConverterType = null;

	public Ddims7Storage getStorage() {
		return storage;
	}

	public void setStorage(Ddims7Storage storage) {
		this.storage = storage;
	}

	@Override
	public Annotation getAnnotation(String fileKey, int pageNo, String annotType, String fileExt) throws ServiceException {
		// Here fileKey identifies the stored annotation object itself, and its bytes are converted
		// whole.
		byte[] data = storage.getAnnotation(fileKey);
		JDictionary dictionary;
		try {
			// When checkIdoc accepts the data, the "idoc" converter is used and annotType is
			// ignored.
			if(checkIdoc(data)) {
				dictionary = getAnnotationConverter("idoc").convertToJAnnotation(data);
			} else {
				dictionary = getAnnotationConverter(annotType).convertToJAnnotation(data);
			}
		} catch (AnnotationException e) {
			// Converter failures reach callers as ServiceException with ANNOTATION_ERROR.
			throw new ServiceException(ServiceError.ANNOTATION_ERROR, e);
		}
		Annotation annotaion = new Annotation();
		annotaion.setAnnotations(dictionary);
		return annotaion;
	}
	
	private boolean checkIdoc(byte[] data) {
		return false;
	}

	@Override
	public String saveAnnotation(String fileKey, String insourceId, int pageNo, String annotType, Annotation annotation, String fileExt) throws ServiceException {
		// A null annotation stores nothing, and the method returns null.
		String fileId = null;
		if(annotation != null) {
			File tempFile = null;
			try {
				// With a null suffix, createTempFile names the file with a ".tmp" ending in the
				// default temporary directory.
				tempFile = File.createTempFile("ecm", null);
				OutputStream out = new FileOutputStream(tempFile);
				getAnnotationConverter(annotType).convertFromJAnnotation(annotation.getAnnotations(), out);
				// The stream is closed before storage reads the file, so all converted bytes are
				// on disk.
				out.close();
			} catch (Exception e) {
				throw new ServiceException(ServiceError.ANNOTATION_ERROR, e);
			}
			// Storage is given the file and insourceId and returns the ID of the new annotation
			// object.
			fileId = storage.saveAnnotation(tempFile, insourceId);
			tempFile.delete();
		}
		return fileId;
	}

	@Override
	public int updateAnnotation(String fileKey, String insourceId, int pageNo, String annotType, Annotation annotation, String fileExt) throws ServiceException {
		// Stays 0 when the annotation is null. Otherwise it holds whatever
		// storage.updateAnnotation returns.
		int result = 0;
		if(annotation != null) {
			File tempFile = null;
			try {
				tempFile = File.createTempFile("ecm", null);
				OutputStream out = new FileOutputStream(tempFile);
				getAnnotationConverter(annotType).convertFromJAnnotation(annotation.getAnnotations(), out);
				out.close();
			} catch (Exception e) {
				throw new ServiceException(ServiceError.ANNOTATION_ERROR, e);
			}
			result = storage.updateAnnotation(fileKey, insourceId, tempFile);
			tempFile.delete();
		}
		return result;
	}

	@Override
	public boolean isSupportAnnotation() {
		return storage.isSupportAnnotation();
	}

	/**
	 * A new converter is built only when the type differs from the last one. For the calls "a",
	 * "a", "b", two converters are created. annotType must be non-null.
	 */
	private JAnnotationConverter getAnnotationConverter(String annotType) throws AnnotationException {
		if (annotationConverter == null || !annotType.equals(annotationConverterType)) {
			annotationConverter = JAnnotationConverterFactory.createConverter(AnnotationType.getAnnotationType(annotType));
			annotationConverterType = annotType;
		}
		return annotationConverter;
	}
}
