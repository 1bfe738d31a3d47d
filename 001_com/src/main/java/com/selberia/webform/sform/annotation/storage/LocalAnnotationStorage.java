/*
 * Stores annotations in LocalStorage, which must be injected through setStorage before any call.
 * Only fileKey, pageNo and the annotation reach LocalStorage; insourceId, annotType and fileExt
 * are ignored, and the file key doubles as the annotation id.
 */
package com.selberia.webform.sform.annotation.storage;

import com.selberia.webform.common.data.FileInfo;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.common.storage.LocalStorage;
import com.selberia.webform.sform.data.Annotation;

public class LocalAnnotationStorage implements AnnotationStorage {
	private LocalStorage storage;

	public LocalStorage getStorage() {
		return storage;
	}

	public void setStorage(LocalStorage storage) {
		this.storage = storage;
	}

	@Override
	public Annotation getAnnotation(String fileKey, int pageNo, String annotType, String fileExt) throws ServiceException {
		Annotation annotation = storage.getAnnotation(fileKey, pageNo);
		// Never returns null: a page with nothing stored yields a new empty Annotation, so callers
		// need no null check.
		return annotation != null ? annotation : new Annotation();
	}

	@Override
	public String saveAnnotation(String fileKey, String insourceId, int pageNo, String annotType, Annotation annotaion, String fileExt) throws ServiceException {
		storage.saveAnnotation(fileKey, pageNo, annotaion);
		// The file key is returned as the id, the same value the service's id lookup falls back to
		// when there is no mapper.
		return fileKey;
	}

	@Override
	public int updateAnnotation(String fileKey, String insourceId, int pageNo, String annotType, Annotation annotaion, String fileExt) throws ServiceException {
		// The boolean save result becomes 1 for success or 0 for failure.
		return storage.saveAnnotation(fileKey, pageNo, annotaion) ? 1 : 0;
	}

	@Override
	public boolean isSupportAnnotation() {
		return true;
	}

	/**
	 * pageNo and annotType are unused; every page of a file maps to the file's own id.
	 */
	public String getAnnotationIdFromFileInfo(FileInfo fileInfo, int pageNo, String annotType) throws ServiceException {
		return fileInfo.getFileId();
	}

}
