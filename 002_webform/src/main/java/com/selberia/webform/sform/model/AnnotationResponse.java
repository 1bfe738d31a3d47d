/*
 * Holds the result of an annotation operation. Because of NON_NULL, a null fileId, annotationId or
 * annotation is left out of the JSON. The three-argument constructor never sets annotation, so its
 * responses omit that key. pageNo is an int and is always written.
 */
package com.selberia.webform.sform.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.selberia.webform.sform.annotation.converting.json.group.JAnnotationArray;

/**
 * 어노테이션 서비스의 응답 VO
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AnnotationResponse {
	private String fileId;
	private String annotationId;
	private int pageNo;
	private JAnnotationArray annotation;

	/**
	 * annotation stays null here, so the JSON has no "annotation" key unless setAnnotation is
	 * called later.
	 */
	public AnnotationResponse(String fileId, String annotationId, int pageNo) {
		this.fileId = fileId;
		this.annotationId = annotationId;
		this.pageNo = pageNo;
	}

	/**
	 * Passing a null annotArray gives the same output as the three-argument form.
	 */
	public AnnotationResponse(String fileId, String annotationId, int pageNo, JAnnotationArray annotArray) {
		this.fileId = fileId;
		this.annotationId = annotationId;
		this.pageNo = pageNo;
		this.annotation = annotArray;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getannotationId() {
		return annotationId;
	}

	public void setannotationId(String annotationId) {
		this.annotationId = annotationId;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public JAnnotationArray getAnnotation() {
		return annotation;
	}

	public void setAnnotation(JAnnotationArray annotArray) {
		this.annotation = annotArray;
	}

	/**
	 * Prints fileId, pageNo and annotation only; annotationId is not part of this text.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AnnotationResponse [fileId=");
		builder.append(fileId);
		builder.append(", pageNo=");
		builder.append(pageNo);
		builder.append(", annotation=");
		builder.append(annotation);
		builder.append("]");
		return builder.toString();
	}
}
