/*
 * Error body that adds a numeric error code to CommonResponse, built either from a ServiceError or
 * from a ServiceException.
 */
package com.selberia.webform.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;

@JsonAutoDetect
public class ErrorResponse extends CommonResponse {
	private int errorCode;
	
	public ErrorResponse() {

	}
	
	public ErrorResponse(ServiceError error) {
		super(error.getStatus(), error.getDescription());
		this.errorCode = error.getErrorCode();
	}
	
	public ErrorResponse(ServiceException exception) {
		ServiceError error = exception.getServiceError();
		
		// With no ServiceError, status and error code are left unset here, and
		// ServiceExceptionHandler fills them in.
		if(error != null) {
			setStatusCode(error.getStatus());
			setMessage(error.getDescription());
			errorCode = error.getErrorCode();
		}
		
		// Runs whether or not a ServiceError exists, so the exception's message always replaces
		// the description set above.
		setMessage(exception.getMessage());
		
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public String toString() {
		return "ErrorResponse [errorCode=" + errorCode + ", getStatusCode()=" + getStatusCode() + ", getMessage()="
				+ getMessage() + "]";
	}
	
	

}
