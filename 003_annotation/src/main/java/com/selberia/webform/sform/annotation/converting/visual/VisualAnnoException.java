/*
 * Unchecked exception that passes message and cause straight to RuntimeException through its four
 * constructors, so callers need not declare it.
 */
package com.selberia.webform.sform.annotation.converting.visual;

public class VisualAnnoException extends RuntimeException {

	private static final long serialVersionUID = -2551038878112057591L;

	public VisualAnnoException() {
		super();
	}
	
	public VisualAnnoException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public VisualAnnoException(String message) {
		super(message);
	}

	public VisualAnnoException(Throwable cause) {
		super(cause);
	}
}
