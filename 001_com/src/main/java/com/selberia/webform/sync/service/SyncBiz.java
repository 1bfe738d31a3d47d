/*
 * Declares the service operations of the channel sync feature: channel info, create and connect,
 * sync start, a sync step, sync end and setting the control client. Each operation takes one
 * request model and returns one response model, and setCtrlClient alone returns the shared
 * CommonResponse type. The interface itself fixes no call order or state; implementations supply
 * both.
 */
package com.selberia.webform.sync.service;

import com.selberia.webform.common.model.CommonResponse;
import com.selberia.webform.sync.model.ChannelConnectRequest;
import com.selberia.webform.sync.model.ChannelConnectResponse;
import com.selberia.webform.sync.model.ChannelCreateRequest;
import com.selberia.webform.sync.model.ChannelCreateResponse;
import com.selberia.webform.sync.model.ChannelInfoRequest;
import com.selberia.webform.sync.model.ChannelInfoResponse;
import com.selberia.webform.sync.model.SetCtrlClientRequest;
import com.selberia.webform.sync.model.SyncEndRequest;
import com.selberia.webform.sync.model.SyncEndResponse;
import com.selberia.webform.sync.model.SyncRequest;
import com.selberia.webform.sync.model.SyncResponse;
import com.selberia.webform.sync.model.SyncStartRequest;
import com.selberia.webform.sync.model.SyncStartResponse;

public interface SyncBiz
{
	ChannelInfoResponse channelInfo(ChannelInfoRequest request);
	
	ChannelCreateResponse channelCreate(ChannelCreateRequest request);
	
	ChannelConnectResponse channelConnect(ChannelConnectRequest request);
	
	SyncStartResponse syncStart(SyncStartRequest request);
	
	SyncResponse doSync(SyncRequest request);
	
	SyncEndResponse syncEnd(SyncEndRequest request);
	
	CommonResponse setCtrlClient(SetCtrlClientRequest request);
}
