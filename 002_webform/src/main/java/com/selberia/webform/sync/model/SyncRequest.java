/*
 * Request body that Jackson binds from JSON, naming a client, a channel and an anchor time, plus
 * three string-to-string maps for data, control and pen payloads. Unknown JSON properties are
 * skipped instead of failing the bind, and the class has no logic beyond getters, setters and
 * toString.
 */
package com.selberia.webform.sync.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.deser.std.DateDeserializers.DateDeserializer;
import com.fasterxml.jackson.databind.ser.std.DateSerializer;

import java.util.Date;
import java.util.Map;

/**
 * <pre>
 * <b>Fields</b>
 *   SyncRequest
 * 
 * 	- data  : Reserved.
 *  - ctrl  : 제어 
 *  - pen   : pen객체
 * </pre>
 */
@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
public class SyncRequest {
	private String clientId;
	private String channelId;
	private Date anchorTime;
	private Map<String, String> data;
	private Map<String, String> ctrl;
	private Map<String, String> pen;

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	/**
	 * Jackson's DateSerializer writes the date in the form the ObjectMapper's date settings
	 * choose, such as epoch milliseconds when timestamps are enabled.
	 */
	@JsonSerialize(using = DateSerializer.class)
	public Date getAnchorTime() {
		return anchorTime;
	}

	/**
	 * DateDeserializer turns the JSON value back into a Date, accepting a numeric timestamp or a
	 * date string the mapper can parse.
	 */
	@JsonDeserialize(using = DateDeserializer.class)
	public void setAnchorTime(Date anchorTime) {
		this.anchorTime = anchorTime;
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
		// Renders all six fields in declaration order, with each map printed through its own
		// toString.
		return new StringBuilder("SyncRequest [clientId=").append(clientId).append(", channelId=").append(channelId)
				.append(", anchorTime=").append(anchorTime).append(", data=").append(data).append(", ctrl=")
				.append(ctrl).append(", pen=").append(pen).append("]").toString();
	}

}
