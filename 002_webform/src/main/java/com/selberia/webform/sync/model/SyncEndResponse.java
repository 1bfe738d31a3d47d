/*
 * Response holding only a channel status on top of the CommonResponse fields; the status stays
 * null until set.
 */
package com.selberia.webform.sync.model;

import com.selberia.webform.common.model.CommonResponse;
import com.selberia.webform.sync.data.ChannelStatus;

public class SyncEndResponse extends CommonResponse{
	private ChannelStatus status;

	public ChannelStatus getStatus() {
		return status;
	}

	public void setStatus(ChannelStatus status) {
		this.status = status;
	}
	
}
