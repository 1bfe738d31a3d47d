/*
 * Turns every ServiceException thrown from a controller into a JSON error body, filling in the
 * internal-server-error status and code when the exception carries no ServiceError.
 */
package com.selberia.webform.common.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

import com.selberia.webform.common.model.ErrorResponse;

/**
 * ServiceException 을 ErrorResponse(JSON) 와 ServiceError 의 HTTP 상태(없으면 500)로 응답한다.
 */
@RestControllerAdvice
public class ServiceExceptionHandler {
	private static Logger logger = LoggerFactory.getLogger(ServiceExceptionHandler.class);

	@ExceptionHandler(ServiceException.class)
	public ResponseEntity<ErrorResponse> handleServiceException(ServiceException e) {
		ErrorResponse response = new ErrorResponse(e);
		// The ErrorResponse constructor sets no status or error code when the ServiceError is
		// missing, so both are taken from INTERNAL_SERVER_ERROR here.
		if(e.getServiceError() == null) {
			response.setStatusCode(ServiceError.INTERNAL_SERVER_ERROR.getStatus());
			response.setErrorCode(ServiceError.INTERNAL_SERVER_ERROR.getErrorCode());
		}
		// Statuses of 500 and above are logged as errors with the stack trace; lower statuses get
		// only a warning line built from the response's toString.
		if(response.getStatusCode() >= 500) {
			logger.error("ServiceException : " + response, e);
		} else {
			logger.warn("ServiceException : " + response);
		}
		return ResponseEntity.status(response.getStatusCode()).body(response);
	}
}
