/*
 * Pairs a page number with that page's input values, held as a name-to-value map that Jackson
 * fills from JSON, skipping unknown properties.
 */
package com.selberia.webform.eform.streaming.data;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

/**
 * 페이지별 사용자 입력 데이터 (구버전 UserDataOld 의 pageList 항목)
 */
@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserDataPage {
	private int pageNo;
	/**
	 * Values are typed Object, so each holds whatever JSON type Jackson produced; null if the JSON
	 * has no data property.
	 */
	private Map<String, Object> data;

	public int getPageNo() {
		return pageNo;
	}
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}
	public Map<String, Object> getData() {
		return data;
	}
	public void setData(Map<String, Object> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "UserDataPage [pageNo=" + pageNo + ", data=" + data + "]";
	}
}
