/*
 * Finds which annotation id belongs to a file page, then reads or writes that page's annotation
 * through cacheManager using the configured annotType. After each write, it records the id it used
 * back through the optional mapper. When no mapper bean exists, the lookup falls back to fileId
 * and nothing is recorded, so the file id itself acts as the annotation id.
 */
package com.selberia.webform.sform.annotation.service;

import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.sform.data.Annotation;
import com.selberia.webform.sform.streaming.cache.AnnotationInfo;
import com.selberia.webform.sform.streaming.cache.SFromCacheManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class AnnotationBizImpl implements AnnotationBiz {
	@Autowired
	private SFromCacheManager cacheManager;
	/**
	 * Not required, so the service still starts without a mapper bean; both private helpers check
	 * for null before using it.
	 */
	@Autowired(required=false)
	private FileAnnotationMapper fileAnnotationMapper;

	/**
	 * Read from the 'service' properties bean at key annotation.type and passed unchanged to every
	 * cacheManager call.
	 */
	@Value("#{service['annotation.type']}")
	private String annotType;

	@Override
	public Annotation getPageAnnotation(String fileId, String annotationId, int pageNo) throws ServiceException {
		// A null or empty id, or one equal to fileId, counts as not given. For example, "" with no
		// mapper becomes fileId, while with a mapper it becomes whatever id is recorded for that
		// page.
		if(annotationId == null || annotationId.isEmpty() || fileId.equals(annotationId)) {
			annotationId = getAnnotaionId(fileId, pageNo);
		}
		// The mapper may have no id recorded for this page, in which case null is returned without
		// calling the cache manager.
		if(annotationId != null) {
			AnnotationInfo annotInfo = cacheManager.getAnnotationInfo(fileId, annotationId, pageNo, annotType);
			return annotInfo.getAnnotation();
		}
		return null;
	}

	@Override
	@Deprecated
	public String setAnnotation(String fileId, String annotationId, int pageNo, Annotation annotation) throws ServiceException {
		if(annotationId == null || annotationId.isEmpty() || fileId.equals(annotationId)) {
			annotationId = getAnnotaionId(fileId, pageNo);
		}
		String result = cacheManager.saveAnnotation(fileId, annotationId, pageNo, annotType, annotation);
		updateAnnotationId(fileId, pageNo, result);
		return result;
	}

	@Override
	public int updateAnnotation(String fileId, String annotationId, int pageNo, Annotation annotation) throws ServiceException {
		if(annotationId == null || annotationId.isEmpty() || fileId.equals(annotationId)) {
			annotationId = getAnnotaionId(fileId, pageNo);
		}
		int result = 0;
		// No id after the lookup means the page has no annotation yet, so save creates one. Its
		// returned id is kept for the write-back, and the result is reported as 1.
		if(annotationId == null || annotationId.isEmpty()) {
			annotationId = cacheManager.saveAnnotation(fileId, annotationId, pageNo, annotType, annotation);
			result = 1;
		} else {
			result = cacheManager.updateAnnotation(fileId, annotationId, pageNo, annotType, annotation);
		}
		// Writing the id back after either branch keeps the mapper's page-to-id record matching
		// the id the cache manager used.
		updateAnnotationId(fileId, pageNo, annotationId);
		return result;
	}

	@Override
	public String addAnnotation(String fileId, int pageNo, Annotation annotation) throws ServiceException {
		// Any id the caller holds is ignored here; the page's recorded id decides between creating
		// and updating.
		String annotationId = getAnnotaionId(fileId, pageNo);
		if(annotationId == null || annotationId.isEmpty()) {
			annotationId = cacheManager.saveAnnotation(fileId, annotationId, pageNo, annotType, annotation);
		} else {
			cacheManager.updateAnnotation(fileId, annotationId, pageNo, annotType, annotation);
		}
		updateAnnotationId(fileId, pageNo, annotationId);
		return annotationId;
	}

	/**
	 * With a mapper, this may return null for an unrecorded page; without one, it returns fileId.
	 */
	private String getAnnotaionId(String fileId, int pageNo) {
		if(fileAnnotationMapper!=null) {
			return fileAnnotationMapper.getAnnotaionId(fileId, pageNo);
		}
		return fileId;
	}
	
	/**
	 * With no mapper this does nothing, so ids created by save are not remembered anywhere by this
	 * class.
	 */
	private void updateAnnotationId(String fileId, int pageNo, String annotaionId) {
		if(fileAnnotationMapper!=null) {
			fileAnnotationMapper.updateAnnotationId(fileId, pageNo, annotaionId);
		}
	}
}
