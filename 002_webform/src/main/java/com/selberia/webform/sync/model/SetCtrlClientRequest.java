/*
 * Request body with two ids: the target channel and the client that is to take control. Jackson
 * binds it and ignores other JSON properties. Nothing is checked here, so either id is null when
 * the JSON omits it.
 */
package com.selberia.webform.sync.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * <pre>
 * 제어 클라이언트 변경 request
 * 
 * <b>Fields</b>
 * channelId - 대상 channel
 * clientId  - 제어권을 받을 클라이언트
 * </pre>
 */
@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
public class SetCtrlClientRequest {
	private String channelId;
	private String clientId;

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	@Override
	public String toString() {
		// Prints both ids in request order, channel first.
		return new StringBuilder("SetCtrlClientRequest [channelId=").append(channelId).append(", clientId=")
				.append(clientId).append("]").toString();
	}
}
