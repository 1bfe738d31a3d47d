/*
 * Response payload built on CommonResponse that describes one sync channel: its identifier, host,
 * last client to join, anchor time, document identifier, status, connected clients and the client
 * in control. It is a plain mutable bean with no validation or derived values, and each field
 * stays null until its setter runs.
 */
package com.selberia.webform.sync.model;

import com.selberia.webform.common.model.CommonResponse;
import com.selberia.webform.sync.data.ChannelStatus;

import java.util.Date;
import java.util.List;

public class ChannelInfoResponse extends CommonResponse {
	/** 방 식별자 **/
	private String channelId;
	/** 채널생성자 식별자 **/
	private String hostId;
	/** 채널접속 마지막 클라이언트 식별자 **/
	private String lastClientId;
	/** 소켓 접속 시간 서버 UTC기준 시간 **/
	private Date anchorTime;
	/** 문서 식별자 **/
	private String txId;
	/** 채널 상태 **/
	private ChannelStatus status;
	/** 접속한 클라이언트 리스트 **/
	private List<String> clientList;
	/** 제어 클라이언트 **/
	private String ctrlClient;

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	public String getLastClientId() {
		return lastClientId;
	}

	public void setLastClientId(String lastClientId) {
		this.lastClientId = lastClientId;
	}

	public Date getAnchorTime() {
		return anchorTime;
	}

	public void setAnchorTime(Date anchorTime) {
		this.anchorTime = anchorTime;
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

	/**
	 * Returns the stored list itself, so changes a caller makes to it show in this response.
	 */
	public List<String> getClientList() {
		return clientList;
	}

	/**
	 * Keeps the given reference without copying it, and a null list is stored as null.
	 */
	public void setClientList(List<String> clientList) {
		this.clientList = clientList;
	}

	public String getCtrlClient() {
		return ctrlClient;
	}

	public void setCtrlClient(String ctrlClient) {
		this.ctrlClient = ctrlClient;
	}

	@Override
	public String toString() {
		// Renders all eight fields in declaration order, and null fields print as "null" through
		// StringBuilder.append.
		return new StringBuilder("ChannelInfoResponse [channelId=").append(channelId).append(", hostId=").append(hostId)
				.append(", lastClientId=").append(lastClientId).append(", anchorTime=").append(anchorTime)
				.append(", txId=").append(txId).append(", status=").append(status).append(", clientList=")
				.append(clientList).append(", ctrlClient=").append(ctrlClient).append("]").toString();
	}
}
