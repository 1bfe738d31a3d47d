package com.selberia.webform.eform.streaming.data;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 여러 양식을 하나의 결과 PDF로 만들 때의 양식 한 건 (양식코드, 버전, 입력 데이터).
 */
@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
public class FormData {
	private String formCode;
	private int version;
	private UserData data;

	public String getFormCode() {
		return formCode;
	}
	public void setFormCode(String formCode) {
		this.formCode = formCode;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public UserData getData() {
		return data;
	}
	public void setData(UserData data) {
		this.data = data;
	}
}
