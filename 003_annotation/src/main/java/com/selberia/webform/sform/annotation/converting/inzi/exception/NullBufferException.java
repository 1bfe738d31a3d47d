package com.selberia.webform.sform.annotation.converting.inzi.exception;

/**
 * 버퍼에 할당된 메모리가 없는 경우 발생한다.
 */
public class NullBufferException extends Exception {
	private static final long serialVersionUID = -6327018466250370914L;

	public NullBufferException(String message) {
		super(message);
	}
}
