/*
 * Request body naming a single channel by its id; Jackson binds it, skips unknown properties, and
 * leaves channelId null if absent.
 */
package com.selberia.webform.sync.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChannelInfoRequest {
	private String channelId;

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	@Override
	public String toString() {
		return new StringBuilder("ChannelInfoRequest [channelId=").append(channelId).append("]").toString();
	}
}
