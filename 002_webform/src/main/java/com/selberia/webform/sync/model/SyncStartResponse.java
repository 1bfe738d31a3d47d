/*
 * Response sent when sync starts, adding only the channel state to the inherited status code and
 * message.
 */
package com.selberia.webform.sync.model;

import com.selberia.webform.common.model.CommonResponse;
import com.selberia.webform.sync.data.ChannelStatus;

public class SyncStartResponse extends CommonResponse {
	private ChannelStatus status;

	public ChannelStatus getStatus() {
		return status;
	}

	public void setStatus(ChannelStatus status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// Shows the state and statusCode but not the inherited message.
		return new StringBuilder("SyncStartResponse [status=").append(status).append(", statusCode=")
				.append(getStatusCode()).append("]").toString();
	}
}
