/*
 * Plain mutable holder that groups one annotation's id, page number, type string, Annotation
 * object and file extension, filled through setters and read back through getters; it defines no
 * equals or hashCode, so two instances compare only by identity.
 */
package com.selberia.webform.sform.streaming.cache;

import com.selberia.webform.sform.data.Annotation;

public class AnnotationInfo {

	private String annotationId;
	private int    pageNo;
	private String annotType;
	private Annotation annotation;
	private String fileExt;

	public String getAnnoatationId() {
		return annotationId;
	}

	public void setAnnoatationId(String annotationId) {
		this.annotationId = annotationId;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public String getAnnotType() {
		return annotType;
	}

	public void setAnnotType(String annotType) {
		this.annotType = annotType;
	}

	public Annotation getAnnotation() {
		return annotation;
	}

	public void setAnnotation(Annotation annotation) {
		this.annotation = annotation;
	}

	public String getFileExt() {
		return fileExt;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	/**
	 * Prints every field, including the nested Annotation through its own toString, so the output
	 * is only as detailed as that class makes it.
	 */
	@Override
	public String toString() {
		return "AnnotationInfo [annotationId=" + annotationId + ", pageNo="
				+ pageNo + ", annotType=" + annotType + ", annotation="
				+ annotation + ", fileExt=" + fileExt + "]";
	}


}
