/*
 * Keeps annotation arrays in a JDictionary keyed by page number, and builds instances from JSON
 * text or a JSON file. Each factory creates a new instance, parses one page's array and stores it
 * under the given page. Parse and file failures are rethrown as ServiceException with a matching
 * ServiceError code. getJsonString reads a page back as JSON text.
 */
package com.selberia.webform.sform.data;

import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;
import com.selberia.webform.sform.annotation.converting.json.group.JAnnotationArray;
import com.selberia.webform.sform.annotation.converting.json.group.JDictionary;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * 어노테이션 서비스에 필요한 데이터 VO
 */
public class Annotation {
	/**
	 * Starts out empty, so the page-level getters and setters work without a prior
	 * setAnnotations(JDictionary) call.
	 */
	private JDictionary dictionary = new JDictionary();

	public JDictionary getAnnotations() {
		return dictionary;
	}

	public JAnnotationArray getAnnotations(int pageNo) {
		return dictionary.get(pageNo);
	}

	/**
	 * Replaces the whole dictionary, so pages added earlier through setAnnotations(int, ...) are
	 * no longer reachable from this instance.
	 */
	public void setAnnotations(JDictionary dictionary) {
		this.dictionary = dictionary;
	}

	public void setAnnotations(int pageNo, JAnnotationArray jAnnotArr) {
		dictionary.add(pageNo, jAnnotArr);
	}

	/**
	 * pageNo에 해당하는 JAnnotationArray객체의 JSON 문자열을 반환
	 * 
	 * @param pageNo
	 * @return pageNo에 해당하는 JAnnotationArray객체의 JSON 문자열, 없으면 빈 문자열
	 */
	public String getJsonString(int pageNo) {
		JAnnotationArray jaarr = getAnnotations(pageNo);
		if (jaarr == null)
			return "";

		return dictionary.get(pageNo).toJSONString();
	}

	/**
	 * 어노테이션 json문자열로부터 Annotation 객체 생성
	 * 
	 * @param pageNo
	 * @param memFile
	 * @return Annotation
	 * @see com.selberia.webform.sform.annotation.converting.exception.AnnotationException
	 */
	public static Annotation formJsonString(int pageNo, String memFile) {
		Annotation annot = new Annotation();
		JAnnotationArray jaarr = null;
		try {
			// A parse failure surfaces as a ServiceException with ANNOTATION_ERROR, so callers
			// handle only the service exception type.
			jaarr = new JAnnotationArray(memFile);
			annot.setAnnotations(pageNo, jaarr);
			return annot;
		} catch (AnnotationException e) {
			throw new ServiceException(ServiceError.ANNOTATION_ERROR, e);
		}
	}

	/**
	 * 어노테이션 json 파일로부터 Annotation 객체 생성
	 * 
	 * @param pageNo
	 * @param annotFile
	 * @return Annotation
	 */
	public static Annotation formJsonString(int pageNo, File annotFile) {
		Annotation annot = new Annotation();
		JAnnotationArray jaarr = null;
		// try-with-resources closes the reader on every path, including when parsing throws.
		try (FileReader fileReader = new FileReader(annotFile)) {
			jaarr = new JAnnotationArray(fileReader);
			annot.setAnnotations(pageNo, jaarr);
			return annot;
		} catch (FileNotFoundException e) {
			// This catch must precede the IOException one because FileNotFoundException is its
			// subclass. A missing file maps to FILE_NOT_EXIST, while other read or close failures
			// map to FILE_IO_ERROR.
			throw new ServiceException(ServiceError.FILE_NOT_EXIST, e);
		} catch (IOException e) {
			throw new ServiceException(ServiceError.FILE_IO_ERROR, e);
		} catch (AnnotationException e) {
			throw new ServiceException(ServiceError.ANNOTATION_ERROR, e);
		}
	}
}
