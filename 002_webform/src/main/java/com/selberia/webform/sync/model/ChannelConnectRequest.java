package com.selberia.webform.sync.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * <pre>
 * 
 *  channel 접속 request
 *  READY 상태에서 사용 
 * 
 * <b>Fields</b>
 * pinCode  - 접속하고자 하는 channel의 pinCode
 * txId     - 접속하고자 하는 channel의 txId
 * </pre>
 */
@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChannelConnectRequest {
	private String pinCode;
	private String txId;

	public String getPinCode() {
		return pinCode;
	}

	public void setPinCode(String pinCode) {
		this.pinCode = pinCode;
	}

	public String getTxId() {
		return txId;
	}

	public void setTxId(String txId) {
		this.txId = txId;
	}

	@Override
	public String toString() {
		return new StringBuilder("ChannelConnectRequest [pinCode=").append(pinCode).append(", txId=").append(txId)
				.append("]").toString();
	}
}
