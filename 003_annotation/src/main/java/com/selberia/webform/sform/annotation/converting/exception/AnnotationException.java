/*
 * Checked exception for conversion failures that can carry an AnnotationError. The error's
 * description becomes the message, and any extra text is appended in parentheses.
 */
package com.selberia.webform.sform.annotation.converting.exception;

/**
 * Converting 변환시에 발생할 수 있는 오류는 AnnotationException으로 처리한다.
 * 
 *
 */
public class AnnotationException extends Exception {

	private static final long serialVersionUID = -3811802657756104586L;

	/**
	 * Stays null when built from the plain message constructors, so getAnnotationError can return
	 * null.
	 */
	private AnnotationError annotationError;

	public AnnotationException(String message) {
		super(message);
	}

	public AnnotationException(String message, Throwable cause) {
		super(message, cause);

	}

	public AnnotationException(AnnotationError annotationError) {
		super(annotationError.getDescription());
		this.annotationError = annotationError;
	}

	public AnnotationException(AnnotationError annotationError, String message) {
		// For example, an error described as "Bad" with message "x" gives the message "Bad(x)".
		super(annotationError.getDescription() + "(" + message + ")");
		this.annotationError = annotationError;
	}

	public AnnotationException(AnnotationError annotationError, String message, Throwable cause) {
		super(annotationError.getDescription() + "(" + message + ")", cause);
		this.annotationError = annotationError;
	}

	public AnnotationException(AnnotationError annotationError, Throwable cause) {
		super(annotationError.getDescription(), cause);
		this.annotationError = annotationError;
	}

	public AnnotationError getAnnotationError() {
		return annotationError;
	}
}
