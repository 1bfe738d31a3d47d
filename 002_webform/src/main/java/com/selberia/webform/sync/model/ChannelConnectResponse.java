/*
 * Response to a client joining a sync channel, adding the channel id, the joining client's id, the
 * document id and the channel state to the inherited status code and message.
 */
package com.selberia.webform.sync.model;

import com.selberia.webform.common.model.CommonResponse;
import com.selberia.webform.sync.data.ChannelStatus;

public class ChannelConnectResponse extends CommonResponse {
	/** 방 식별자 **/
	private String channelId;
	/** 접속한 클라이언트(guest) 식별자 **/
	private String clientId;
	/** 문서 식별자 **/
	private String txId;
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

	public String getTxId() {
		return txId;
	}

	public void setTxId(String txId) {
		this.txId = txId;
	}

	public ChannelStatus getStatus() {
		return status;
	}

	public void setStatus(ChannelStatus status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// Prints statusCode through the inherited getter but leaves out the inherited message.
		return new StringBuilder("ChannelConnectResponse [channelId=").append(channelId).append(", clientId=")
				.append(clientId).append(", txId=").append(txId).append(", status=").append(status)
				.append(", statusCode=").append(getStatusCode()).append("]").toString();
	}
}
