/*
 * Stand-in for the maker's converter error com.selberia.eform.mfaic.exception.MFAICException (separate library),
 * thrown by the MFAIConverter stand-in and caught by LocalFormStorage.registerForm.
 */
package com.selberia.eform.mfaic.exception;

public class MFAICException extends Exception {
	private static final long serialVersionUID = 1L;

	public MFAICException(String message, Throwable cause) {
		super(message, cause);
	}
}
