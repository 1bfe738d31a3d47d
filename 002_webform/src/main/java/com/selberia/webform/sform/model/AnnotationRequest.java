/*
 * Holds the input for an annotation operation: a file id, an annotation id, a page number and a
 * JAnnotationArray payload. Jackson fills it through the default constructor and setters and
 * ignores unknown properties. Strings or the array missing from the JSON stay null.
 */
package com.selberia.webform.sform.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selberia.webform.sform.annotation.converting.json.group.JAnnotationArray;

/**
 * 어노테이션 서비스에서 사용하는 매개변수를 가지는 VO
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AnnotationRequest {
	private String fileId;
	private String annotationId;
	/**
	 * A primitive int, so a missing pageNo reads as 0 and cannot be told apart from an explicit 0.
	 */
	private int pageNo;
	private JAnnotationArray annotation;

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getAnnotationId() {
		return annotationId;
	}

	public void setAnnotationId(String annotationId) {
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

	public void setAnnotation(JAnnotationArray annotation) {
		this.annotation = annotation;
	}

	/**
	 * The annotation prints through JAnnotationArray's own toString, or as null when absent.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AnnotationRequest [fileId=");
		builder.append(fileId);
		builder.append(", annotationId=");
		builder.append(annotationId);
		builder.append(", pageNo=");
		builder.append(pageNo);
		builder.append(", annotation=");
		builder.append(annotation);
		builder.append("]");
		return builder.toString();
	}
}
