/*
 * Carries an optional ServiceError next to the usual message and cause of an unchecked exception.
 * Constructors that take a ServiceError use its description as the message unless a message is
 * passed in. The other three leave the error null, so callers of getServiceError must handle null.
 */
package com.selberia.webform.common.exception;

/**
 * 서비스 처리 중 발생하는 예외. ServiceError가 있으면 HTTP 상태와 에러코드를 결정한다.
 */
public class ServiceException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Null whenever the exception was built without a ServiceError.
	 */
	private final ServiceError serviceError;

	public ServiceException(ServiceError serviceError) {
		// The argument must be non-null, since getDescription is called on it before the field is
		// assigned.
		super(serviceError.getDescription());
		this.serviceError = serviceError;
	}

	public ServiceException(ServiceError serviceError, String message) {
		super(message);
		this.serviceError = serviceError;
	}

	public ServiceException(ServiceError serviceError, Throwable cause) {
		super(serviceError.getDescription(), cause);
		this.serviceError = serviceError;
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
		this.serviceError = null;
	}

	public ServiceException(String message) {
		super(message);
		this.serviceError = null;
	}

	public ServiceException(Throwable cause) {
		super(cause);
		this.serviceError = null;
	}

	public ServiceError getServiceError() {
		return serviceError;
	}
}
