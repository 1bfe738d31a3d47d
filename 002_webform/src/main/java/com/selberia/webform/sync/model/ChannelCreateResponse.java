/*
 * Response to creating a sync channel, adding the channel id, the creating client's id, the pin
 * code others join with and the channel state to the inherited status code and message.
 */
package com.selberia.webform.sync.model;

import com.selberia.webform.common.model.CommonResponse;
import com.selberia.webform.sync.data.ChannelStatus;

public class ChannelCreateResponse extends CommonResponse {
	/** 방 식별자 **/
	private String channelId;
	/** 채널생성자(host) 식별자 **/
	private String clientId;
	/** 접속용 pinCode **/
	private String pinCode;
	/** 채널 상태 **/
	private ChannelStatus status;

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

	public String getPinCode() {
		return pinCode;
	}

	public void setPinCode(String pinCode) {
		this.pinCode = pinCode;
	}

	public ChannelStatus getStatus() {
		return status;
	}

	public void setStatus(ChannelStatus status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// Includes the pin code and statusCode but leaves out the inherited message.
		return new StringBuilder("ChannelCreateResponse [channelId=").append(channelId).append(", clientId=")
				.append(clientId).append(", pinCode=").append(pinCode).append(", status=").append(status)
				.append(", statusCode=").append(getStatusCode()).append("]").toString();
	}
}
