/*
 * Base response body made of a numeric status code and a message; Jackson binds it and skips
 * unknown JSON properties. Subclasses add their own fields and inherit these two.
 */
package com.selberia.webform.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 모든 응답의 공통 부분 (statusCode, message)
 */
@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommonResponse {
	private int statusCode;
	private String message;

	/**
	 * Leaves statusCode at 0 and message null until a setter or setOk fills them.
	 */
	public CommonResponse() {

	}

	public CommonResponse(int statusCode, String message) {
		this.statusCode = statusCode;
		this.message = message;
	}

	/**
	 * Overwrites any earlier code and message with 200 and "OK".
	 */
	public void setOk() {
		this.statusCode = 200;
		this.message = "OK";
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "CommonResponse [statusCode=" + statusCode + ", message=" + message + "]";
	}
}
