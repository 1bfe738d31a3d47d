/*
 * REST endpoints under /eform/sync for sync channels: info, create, connect, start, process, end
 * and setting the control client. Each endpoint passes its request body unchanged to the matching
 * SyncBiz method and returns that method's response as is. Nothing here holds state or checks the
 * order of calls, so any rule on the sequence of channel and sync steps is left to SyncBiz.
 */
package com.selberia.webform.sync.controller;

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
import com.selberia.webform.sync.service.SyncBiz;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 동기화 채널 API. 브라우저와 다른 서버의 HttpSwitch 가 같은 URL 을 부른다.
 */
@RestController
@RequestMapping("/eform/sync")
public class SyncController {

	@Autowired
	private SyncBiz syncBiz;

	@PostMapping("/channel/info.wfm")
	public ChannelInfoResponse channelInfo(@RequestBody ChannelInfoRequest request) {
		return syncBiz.channelInfo(request);
	}

	@PostMapping("/channel/create.wfm")
	public ChannelCreateResponse channelCreate(@RequestBody ChannelCreateRequest request) {
		return syncBiz.channelCreate(request);
	}

	@PostMapping("/channel/connect.wfm")
	public ChannelConnectResponse channelConnect(@RequestBody ChannelConnectRequest request) {
		return syncBiz.channelConnect(request);
	}

	@PostMapping("/start.wfm")
	public SyncStartResponse syncStart(@RequestBody SyncStartRequest request) {
		return syncBiz.syncStart(request);
	}

	/**
	 * The URL process.wfm maps to doSync, so endpoint paths and method names do not match one to
	 * one.
	 */
	@PostMapping("/process.wfm")
	public SyncResponse doSync(@RequestBody SyncRequest request) {
		return syncBiz.doSync(request);
	}

	@PostMapping("/end.wfm")
	public SyncEndResponse syncEnd(@RequestBody SyncEndRequest request) {
		return syncBiz.syncEnd(request);
	}

	@PostMapping("/ctrl/set.wfm")
	public CommonResponse setCtrlClient(@RequestBody SetCtrlClientRequest request) {
		// Unlike the other endpoints, this one returns a plain CommonResponse built by SyncBiz.
		return syncBiz.setCtrlClient(request);
	}
}
