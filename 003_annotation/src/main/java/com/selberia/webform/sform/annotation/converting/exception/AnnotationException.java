package com.selberia.webform.sform.annotation.converting.exception;

/**
 * Converting 변환시에 발생할 수 있는 오류는 AnnotationException으로 처리한다.
 * 
 *
 */
public class AnnotationException extends Exception {

	private static final long serialVersionUID = -3811802657756104586L;

	private AnnotationError annotationError;

	public AnnotationException(String pString) {
		super(pString);
	}

	public AnnotationException(String pString, Throwable pThrowable) {
		super(pString, pThrowable);

	}

	public AnnotationException(AnnotationError annotationError) {
		super(annotationError.getDescription());
		this.annotationError = annotationError;
	}

	public AnnotationException(AnnotationError annotationError, String message) {
		super(annotationError.getDescription() + "(" + message + ")");
		this.annotationError = annotationError;
	}

	public AnnotationException(AnnotationError annotationError, String message, Throwable pThrowable) {
		super(annotationError.getDescription() + "(" + message + ")", pThrowable);
		this.annotationError = annotationError;
	}

	public AnnotationException(AnnotationError annotationError, Throwable pThrowable) {
		super(annotationError.getDescription(), pThrowable);
		this.annotationError = annotationError;
	}

	public AnnotationError getAnnotationError() {
		return annotationError;
	}
}
