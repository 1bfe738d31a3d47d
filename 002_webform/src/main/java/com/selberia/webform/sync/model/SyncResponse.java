/*
 * Response payload built on CommonResponse that returns a channel status, an anchor time, the
 * controlling client and the same data, control and pen maps a SyncRequest carries. It is a plain
 * bean, and the anchor time passes through Jackson's Date serializer and deserializer, so its JSON
 * form follows the mapper's date settings.
 */
package com.selberia.webform.sync.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.deser.std.DateDeserializers.DateDeserializer;
import com.fasterxml.jackson.databind.ser.std.DateSerializer;
import com.selberia.webform.common.model.CommonResponse;
import com.selberia.webform.sync.data.ChannelStatus;

import java.util.Date;
import java.util.Map;

public class SyncResponse extends CommonResponse {
	private ChannelStatus status;
	/** 소켓 접속 시간 UTC기준 시간 */
	private Date anchorTime;
	/** 제어 클라이언트 식별자 */
	private String ctrlClient;
	/**
	 * Each map is stored and returned by reference, so a caller changing one changes this
	 * response.
	 */
	private Map<String, String> data;
	private Map<String, String> ctrl;
	private Map<String, String> pen;

	public ChannelStatus getStatus() {
		return status;
	}

	public void setStatus(ChannelStatus status) {
		this.status = status;
	}
	
	@JsonSerialize(using = DateSerializer.class)
	public Date getAnchorTime() {
		return anchorTime;
	}

	@JsonDeserialize(using = DateDeserializer.class)
	public void setAnchorTime(Date anchorTime) {
		this.anchorTime = anchorTime;
	}	

	public String getCtrlClient() {
		return ctrlClient;
	}

	public void setCtrlClient(String ctrlClient) {
		this.ctrlClient = ctrlClient;
	}

	public Map<String, String> getData() {
		return data;
	}

	public void setData(Map<String, String> data) {
		this.data = data;
	}

	public Map<String, String> getCtrl() {
		return ctrl;
	}

	public void setCtrl(Map<String, String> ctrl) {
		this.ctrl = ctrl;
	}

	public Map<String, String> getPen() {
		return pen;
	}

	public void setPen(Map<String, String> pen) {
		this.pen = pen;
	}

	@Override
	public String toString() {
		// Prints status, anchor time and the three maps, and ctrlClient does not appear in this
		// output.
		return new StringBuilder("SyncResponse [status=").append(status).append(", anchorTime=").append(anchorTime)
				.append(", data=").append(data).append(", ctrl=").append(ctrl).append(", pen=").append(pen).append("]")
				.toString();
	}
}
