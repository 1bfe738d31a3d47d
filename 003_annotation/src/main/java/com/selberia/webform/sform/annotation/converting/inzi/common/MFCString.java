package com.selberia.webform.sform.annotation.converting.inzi.common;

public class MFCString {
	private String text;
	private int binaryLength;
	
	public MFCString(String text, int binaryLength) {
		this.text = text;
		this.binaryLength = binaryLength;
	}
	
	public String getText() {
		return text;
	}
	
	/**
	 * MFC string이 차지한 전체 길이를 반환. 즉 문자열 길이 존재를 위해 사용된 1, 2, 4바이트와 문자열 길이를 모두 포함한 길이이다.
	 */
	public int getBinaryLength() {
		return binaryLength;
	}
}
