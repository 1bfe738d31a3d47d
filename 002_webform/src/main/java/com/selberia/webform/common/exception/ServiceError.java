/*
 * Catalogs the service's failure kinds. Each one pairs an HTTP status with a five-digit
 * application error code and a fixed English message. Most codes are the status times 100 plus a
 * sequence number within that status: NOT_FOUND_FORM is 404 * 100 + 3 = 40403. The fromErrorCode
 * method reverses this mapping by scanning every constant for a matching code.
 */
package com.selberia.webform.common.exception;

public enum ServiceError {
	
	// http bad request - 400
	BAD_REQUEST(400, 40000, "Bad Request"),
	/**
	 * The 400-range variants all report HTTP 400 but carry codes 40001 to 40005. Callers can tell
	 * the cause apart from the code while the status stays the same.
	 */
	INVALID_REQUEST_PARAMETER(400, 40001, "Invalid request parameter. Check parameter validation condition."),
	UNEXPECTED_CONTENT(400, 40002, "Unexpected contents."),
	PAGE_OUT_OF_RANGE(400, 40003, "Request page is out of range. Check max pageCount."),
	INVALID_URL_PARAMETER(400, 40004, "Invalid URL path parameter. Check parameter validation condition."),
	REQUEST_ALREADY_RUN(400, 40005, "Request already run."),
	
	
	// http unauthorized request - 401
	UNAUTHORIZED(401, 40100, "Unauthorized"),
	
	// http payment required request - 402
	PAYMENT_REQUIRED(402, 40200, "Payment Required"),
	
	// http forbidden request - 403
	FORBIDDEN(403, 40300, "Forbidden"),
	
	// http not found request - 404
	NOT_FOUND(404, 40400, "Not Found"),
	/**
	 * The specific not-found cases keep status 404 and number upward from 40401. The plain
	 * NOT_FOUND keeps the 00 suffix.
	 */
	NOT_FOUND_FILE(404, 40401, "File Not Found"),
	NOT_FOUND_ANNOTATION(404, 40402, "Annotation Not Found"),
	NOT_FOUND_FORM(404, 40403, "Form Not Found."),
	NOT_FOUND_ATTACHFILE(404, 40404, "AttachFile Not Found."),
	NOT_FOUND_TRANSACTION(404, 40405, "Transaction Data Not Found."),
	NOT_FOUND_CHANNEL(404, 40406, "Sync Channel Not Found."),
	
	
	// http not allowed request - 405
	METHOD_NOT_ALLOWED(405, 40500, "Method Not Allowed"),
	
	// http not acceptable request 406
	NOT_ACCEPTABLE(406, 40600, "Not Acceptable"),
	
	// http authentication required request - 407
	PROXY_AUTHENTICATION_REQUIRED(407, 40700, "Proxy Authentication Required"),
	
	// http request timeout
	REQUEST_TIMEOUT(408, 40800, "Request Timeout"),
	/**
	 * Reuses HTTP 408 with code 40801, so an expired transaction and a generic request timeout
	 * share a status but not a code.
	 */
	TRANSACTION_TIMEOUT(408, 40801, "Transaction data expired."),
	
	
	// http conflict 409 
	CONFLICT(409, 40900, "Conflict"),
	
	// http gone 410
	GONE(410, 41000, "Gone"),
	
	// http length required error 411
	LENGTH_REQUIRED(411, 41100, "Length Required"),
	
	// http precondition failed error 412
	PRECONDITION_FAILED(412, 41200, "Precondition Failed"),
	
	// http upload file form size exceed 413
	PAYLOAD_TOO_LARGE(413, 41300, "Payload Too Large"),
	
	// http uri too long 414 
	URI_TOO_LONG(414, 41400, "URI Too Long"), 
	
	// http unsupported media type
	UNSUPPORTED_MEDIA_TYPE(415, 41500, "Unsupported Media Type"),
	
	REQUESTED_RANGE_NOT_SATISFIABLE(416, 41600, "Requested range not satisfiable"),
	EXPECTATION_FAILED(417, 41700, "Expectation Failed"),
	
	// http internal server error 500
	INTERNAL_SERVER_ERROR(500, 50000, "Internal Server Error"),
	/**
	 * These server-side causes all map to HTTP 500 and are told apart only by codes 50001 onward.
	 */
	INVALID_METHOD_PARAMETER(500, 50001, "Invalid method parameter."),
	FILE_NOT_EXIST(500, 50002, "File not exist."),
	FILE_READ_FAIL(500, 50003, "File exist but read fail."),
	FIAL_CONVERT_FORMAT(500, 50004, "Fail convert format."),
	UNSUPPORTED_TARGET_FILE_FORAMT(500, 50005, "Unsupported target file format."),
	UNSUPPORTED_TARGET_COMPRESS_FORAMT(500, 50006, "Unsupported target compress format."),
	FAIL_GET_TIF_BINARY(500, 50007, "Could't get tif file binary."),
	FAIL_GET_PDF_BINARY(500, 50008, "Could't get pdf file binary."),
	
	DATABASE_ACCESS_ERROR(500, 50009, "Db Access error."),
	/**
	 * Codes in the 500 block do not follow declaration order. DDIMS_ERROR is 50026 and
	 * PDF_EDITOR_ERROR is 50027, while their neighbours are 50009 and 50012. A new code must be
	 * checked against all existing ones, because fromErrorCode returns the first constant that
	 * matches.
	 */
	DDIMS_ERROR(500, 50026, "Ddims error."),
	
	CACHE_LOADING_ERROR(500, 50010, "Cache loading error."),
	CACHE_DELETE_ERROR(500, 50011, "Cache delete error."),
	
	PDF_CONVERT_ERROR(500, 50012, "Error ocured when convert to pdf."),
	PDF_EDITOR_ERROR(500, 50027, "Error ocured from pdf editor."),
	PAGE_EXTRACT_ERROR(500, 50013, "Error ocured when extract page."),
	STORAGE_NOT_SUPPORT_ANNOTATION(500, 50014, "File storage not support annotation."),
	FILE_ENCRYPT_ERROR(500, 50015, "File encrypt error."),
	FILE_DECRYPT_ERROR(500, 50016, "File decrypt error."),
	
	TSA_SIGN_ERROR(500, 50017, "PDF tsa sign error."),
	
	
	MALFORMED_ANNOTATION(500, 50018, "Malformed annotation format, check annotation format."),
	SOCKET_CONNECTION_ERROR(500, 50019, "Socket connnection error."),
	SOCKET_IO_ERROR(500, 50020, "Socket io error."),
	ANNOTATION_ERROR(500, 50021, "Failed to convert or parse annotations."),
	IMAGE_PROCESSING_ERROR(500, 50022, "Failed to process a image."),
	FILE_IO_ERROR(500, 50023, "File io error."),
	FORM_LOAD_ERROR(500, 50024, "Form load error."),
	IMAGE_COPNVERT_ERROR(500, 50025, "Failed convert to target file format."),
	
	// http not implemented - 501
	NOT_IMPLEMENTED(501, 50100, "Not Implemented"),
	
	// http bad gateway - 502
	BAD_GATEWAY(502, 50200, "Bad Gateway"),
	
	// http serveice unavailable - 503
	SERVICE_UNAVAILABLE(503, 50300, "Service Unavailable");
	
	
	
	private final int status;
	/**
	 * Stored boxed although the constructor takes an int. It is therefore never null.
	 */
	private final Integer errorCode;
	private final String description;
	
	private ServiceError(int status, int errorCode, String description) {
		this.status = status;
		this.errorCode = errorCode;
		this.description = description;
	}
	
	public int getStatus() {
		return status;
	}

	public Integer getErrorCode() {
		return errorCode;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Walks values() in declaration order and returns the constant whose code equals the argument.
	 * For example, 40403 gives NOT_FOUND_FORM. All codes declared here are distinct, so at most
	 * one constant can match.
	 */
	public static ServiceError fromErrorCode(int errorCode) {
		for(ServiceError error : values()) {
			// The boxed field is unboxed against the int parameter. The test therefore compares
			// numbers, not Integer references.
			if(error.errorCode == errorCode)
				return error;
		}
		// Any code not declared here, such as 40099 or 0, yields null, so callers must check
		// before using the result.
		return null;
	}
}
