package com.selberia.webform.sync.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * channel 생성 request. 필드 없음 (@JsonAutoDetect 로 빈 객체도 {} 로 직렬화된다)
 */
@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChannelCreateRequest {

	/**
	 * There are no fields, so the text is always the same.
	 */
	@Override
	public String toString() {
		return "ChannelCreateRequest []";
	}
}
