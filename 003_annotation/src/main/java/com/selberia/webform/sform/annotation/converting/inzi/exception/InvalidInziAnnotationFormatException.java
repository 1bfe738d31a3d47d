package com.selberia.webform.sform.annotation.converting.inzi.exception;

/**
 * Inzi로 인코딩된 데이터를 디코딩 하지 못한 경우 발생하는 유효하지 못한 annotation 형식을
 * 의미한다.
 * 
 *
 */
public class InvalidInziAnnotationFormatException extends Exception {
	private static final long serialVersionUID = 3751847366078803437L;

	public InvalidInziAnnotationFormatException() {
		super();
	}

	public InvalidInziAnnotationFormatException(String message) {
		super(message);
	}

	public InvalidInziAnnotationFormatException(String message,
			Throwable cause) {
		super(message, cause);
	}

	public InvalidInziAnnotationFormatException(Throwable cause) {
		super(cause);
	}
}
