/*
 * Serves the sync API for shared channels: a host creates a channel and gets a pin code, guests
 * join with that pin code, then the channel is started, synced and ended. Each call except create
 * first works out which server owns the channel, from the channel id or, on connect, from the pin
 * code. When that is not this server it forwards the whole request through that server's Switch
 * and returns its reply. Otherwise the channel is looked up in the ChannelManager, and a missing
 * one raises NOT_FOUND_CHANNEL. Connect moves a CREATED channel to READY, syncStart moves READY to
 * ACTIVE, doSync exchanges data only while ACTIVE, and syncEnd calls end() in any state.
 */
package com.selberia.webform.sync.service;

import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.common.model.CommonResponse;
import com.selberia.webform.sync.channel.ChannelManager;
import com.selberia.webform.sync.channel.SyncChannel;
import com.selberia.webform.sync.channel.SyncObject;
import com.selberia.webform.sync.data.ChannelStatus;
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
import com.selberia.webform.sync.switching.ServerSwitchManager;
import com.selberia.webform.sync.switching.Switch;
import com.selberia.webform.sync.utils.IdGenerator;
import com.selberia.webform.sync.utils.PinCodeGenerator;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class SyncBizImpl implements SyncBiz {

	private static final Logger logger = LoggerFactory.getLogger(SyncBizImpl.class);
	
	@Autowired
	private ChannelManager channelManager;
	
	@Autowired
	private ServerSwitchManager switchManager;
	
	@Value("#{service['sync.server.id']}")
	private String serverId;

	@Override
	public ChannelInfoResponse channelInfo(ChannelInfoRequest request) {
		logger.info("channelInfo reqeust : " + request);	
		ChannelInfoResponse response = new ChannelInfoResponse();
		
		String channelId = request.getChannelId();
		// The owning server is read out of the channel id. When it is another server, that
		// server's response is returned as is and nothing below runs here.
		String serverId = IdGenerator.extractServerId(channelId);
		if(switchManager.needSwith(serverId)){			
			logger.info("channelInfo switch to {} server." , serverId);
			Switch s = switchManager.getSwitch(serverId);
			return s.channelInfo(request);
		}
		
		// Only a channel held by this server's ChannelManager can be reported; an unknown id ends
		// in NOT_FOUND_CHANNEL rather than an empty response.
		SyncChannel channel = channelManager.getChannel(request.getChannelId());
		if(channel == null){
			logger.error("Channel not found. channleId : {}" , channelId);
			throw new ServiceException(ServiceError.NOT_FOUND_CHANNEL, String.format("Channel not found. channleId : %s", channelId));
		}
						
		response.setChannelId(channelId);
		response.setHostId(channel.getHostId());
		response.setLastClientId(channel.getLastClientId());
		response.setAnchorTime(channel.getAnchorTime());
		response.setTxId(channel.getTxId());
		response.setStatus(channel.getStatus());
		response.setClientList(channel.getClientList());
		response.setCtrlClient(channel.getCtrlClient());
		
		response.setOk();	
		
		logger.info("channelInfo response : " + response);
		return response;
	}

	@Override
	public ChannelCreateResponse channelCreate(ChannelCreateRequest request) {		
		logger.info("channelCreate request : " + request);
		
		ChannelCreateResponse response= new ChannelCreateResponse();	
		
		// Creation is never forwarded, so the channel is always made on the server that received
		// the request.
		SyncChannel channel = channelManager.createChannel();	
		String channelId = channel.getChannelId();
		logger.info("channelCreate channel created : " + channelId);
		
		// Guests later hand this pin code to channelConnect, which maps it back to the channel id
		// through getChannelId.
		String pinCode =  channelManager.genPinCode(channelId);
		logger.info("channelCreate pincode generated : " + pinCode );		
				
		// add host
		String clientId =  IdGenerator.newHostId();		
		// The host id is only stored as the channel's host; unlike guests, it is not added through
		// addClient.
		channel.setHostId(clientId);
		
		response.setChannelId(channelId);
		response.setClientId(clientId);
		response.setPinCode(pinCode);
		response.setStatus(channel.getStatus());
		response.setOk();
		
		logger.info("channelCreate response : " + response);
		return response;
	}

	@Override
	public ChannelConnectResponse channelConnect(ChannelConnectRequest request) {
		logger.info("channelConnect request : " + request);
		ChannelConnectResponse response = new ChannelConnectResponse();
		
		String pinCode = request.getPinCode();
		// A connecting guest has no channel id yet, so the owning server is taken from the pin
		// code instead.
		String serverId = PinCodeGenerator.extractServerId(pinCode);		
		if(switchManager.needSwith(serverId)){			
			logger.info("channelConnect switch to {} server." , serverId);
			Switch s = switchManager.getSwitch(serverId);
			return s.channelConnect(request);
		}
		
		// A null result means no channel is mapped to this pin code on this server.
		String channelId = channelManager.getChannelId(request.getPinCode());
		if(channelId == null){
			logger.error("ChannelId not found. pinCode : {}", pinCode);
			throw new ServiceException(ServiceError.NOT_FOUND_CHANNEL, String.format("ChannelId not found. pinCode : %s", pinCode));
		}
		logger.info("{} pincode to channelId {}" , request.getPinCode() ,channelId);
		
		// The pin code can map to an id whose channel is gone, and that case ends in the same
		// NOT_FOUND_CHANNEL error.
		SyncChannel channel  = channelManager.getChannel(channelId);
		if(channel == null){
			logger.error("Channel not found. channleId : {}", channelId);
			throw new ServiceException(ServiceError.NOT_FOUND_CHANNEL, String.format("Channel not found. channleId : %s", channelId));
		}
		
		// add guest to channel
		String clientId = IdGenerator.newGuestId();	
		// Every call adds a fresh guest id, whatever the channel's status, so two connects with
		// one pin code give two distinct guests.
		channel.addClient(clientId);	
		logger.info("{} join to channel {}", clientId, channelId);		
		
		// first time connect, set txId
		if(channel.getStatus() == ChannelStatus.CREATED  &&  request.getTxId() != null && !request.getTxId().isEmpty()) {			
			channel.setTxId(request.getTxId());
			logger.info("txId set {}", request.getTxId());
						
			channel.ready();
			logger.info("{} channle state change to {}", channelId , channel.getStatus());
			// The pin code is released only on this CREATED-to-READY step; in every other case it
			// stays registered.
			channelManager.releasePincode(pinCode);	
			logger.info("{} pinCode released.", pinCode);
		}
				
		response.setChannelId(channelId);
		response.setClientId(clientId);
		// The txId returned is the channel's, so guests that join after the first one learn the
		// txId it set.
		response.setTxId(channel.getTxId());
		response.setStatus(channel.getStatus());
		
		response.setOk();		
		
		logger.info("channelConnect response : " + response);
		return response;
	}

	@Override
	public SyncStartResponse syncStart(SyncStartRequest request) {
		logger.info("syncStart reqeust : " + request);		
		SyncStartResponse response = new SyncStartResponse();
		
		String channelId = request.getChannelId();
		String serverId = IdGenerator.extractServerId(channelId);
		if(switchManager.needSwith(serverId)){			
			logger.info("syncStart switch to {} server." , serverId);
			Switch s = switchManager.getSwitch(serverId);
			return s.syncStart(request);
		}

		SyncChannel channel = channelManager.getChannel(request.getChannelId());
		if(channel == null){
			logger.error("Channel not found. channleId : {}", channelId);
			throw new ServiceException(ServiceError.NOT_FOUND_CHANNEL, String.format("Channel not found. channleId : %s", channelId));
		}
		
		// The channel only starts from READY. For example, a channel still CREATED because no
		// guest sent a txId stays CREATED, and the call still answers OK.
		if(channel.getStatus() == ChannelStatus.READY){	
			channel.start();	
			logger.info("{} channle state change to {}", channelId , channel.getStatus());
		}	
		else{
			logger.info("{} channle not READY : {}", channelId , channel.getStatus());
		}	
		// The status goes back in both branches, so the caller tells from it whether the start
		// took effect.
		response.setStatus(channel.getStatus());		
		response.setOk();
		
		logger.info("syncStart response : " + response);
		return response;
	}

	@Override
	public SyncResponse doSync(SyncRequest request) {
		logger.info("doSync reqeust : " + request);		
		SyncResponse response = new SyncResponse();
		
		
		String channelId = request.getChannelId();
		String serverId = IdGenerator.extractServerId(channelId);
		if(switchManager.needSwith(serverId)){			
			logger.info("doSync switch to {} server." , serverId);
			Switch s = switchManager.getSwitch(serverId);
			return s.doSync(request);
		}
		
		SyncChannel channel = channelManager.getChannel(request.getChannelId());
		if(channel == null){
			logger.error("Channel not found. channleId : {}", channelId);
			throw new ServiceException(ServiceError.NOT_FOUND_CHANNEL,  String.format("Channel not found. channleId : %s", channelId));
		}
		
		// Data is exchanged only while ACTIVE. In any other state the response carries no data or
		// anchor time, only the control client and the status.
		if(channel.getStatus() == ChannelStatus.ACTIVE){	
			String clientId = request.getClientId();	
			
			Date anchorTime = request.getAnchorTime();
			
			// Data, control and pen input from this client are bundled into one SyncObject, which
			// the channel hands back as the sync result.
			SyncObject syncObj = new SyncObject(request.getData() , request.getCtrl() , request.getPen());			
			// 다른 client 의 sync 가 끼어들지 않도록 sync 결과와 그 anchorTime 을 같은 잠금 안에서 읽는다.
			synchronized(channel){
				// The channel is given the client id and the anchor time the client sent along
				// with its input.
				SyncObject output = channel.sync(clientId , anchorTime, syncObj);
				// 그 사이 채널이 끝났으면 (ACTIVE 아님) null 이 온다.
				if(output != null){
					response.setData(output.getData());
					response.setCtrl(output.getCtrl());
					response.setPen(output.getPen());
					
					response.setAnchorTime(channel.getAnchorTime());
				}
			}
		}	
		else{
			logger.info("{} channle not ACTIVE : {}", channelId , channel.getStatus());
		}				
		
		// The control client and the status are read after the lock is released, and in every
		// branch, including a null sync result and a channel that is not ACTIVE.
		response.setCtrlClient(channel.getCtrlClient());		
		response.setStatus(channel.getStatus());				
		response.setOk();				
		
		logger.info("doSync response : " + response);
		return response;
	}

	@Override
	public SyncEndResponse syncEnd(SyncEndRequest request) {
		logger.info("syncEnd reqeust : " + request);		
		SyncEndResponse response = new SyncEndResponse();
		
		String channelId = request.getChannelId();
		String serverId = IdGenerator.extractServerId(channelId);
		if(switchManager.needSwith(serverId)){			
			logger.info("syncEnd switch to {} server." , serverId);
			Switch s = switchManager.getSwitch(serverId);
			return s.syncEnd(request);
		}

		SyncChannel channel = channelManager.getChannel(request.getChannelId());
		if(channel == null){
			logger.error("Channel not found. channleId : {}", channelId);
			throw new ServiceException(ServiceError.NOT_FOUND_CHANNEL, String.format("Channel not found. channleId : %s", channelId));
		}
		
		// end() is called whatever the current status, and the response reports the status the
		// channel holds afterwards.
		channel.end();
		
		response.setStatus(channel.getStatus());
		response.setOk();		
		
		logger.info("syncEnd response : " + response);
		return response;
	}

	@Override
	public CommonResponse setCtrlClient(SetCtrlClientRequest request) {
		logger.info("setCtrlClient reqeust : " + request);		
		CommonResponse response = new CommonResponse();
		

		String channelId = request.getChannelId();
		String serverId = IdGenerator.extractServerId(channelId);
		if(switchManager.needSwith(serverId)){			
			logger.info("setCtrlClient switch to {} server." , serverId);
			Switch s = switchManager.getSwitch(serverId);
			return s.setCtrlClient(request);
		}		
		
		SyncChannel channel = channelManager.getChannel(request.getChannelId());
		if(channel == null){
			logger.error("Channel not found. channleId : {}", channelId);
			throw new ServiceException(ServiceError.NOT_FOUND_CHANNEL, String.format("Channel not found. channleId : %s", channelId));
		}
		
		// The client id from the request is stored as given; the response carries only the OK
		// result.
		channel.setCtrlClient(request.getClientId());
		
		response.setOk();
		
		logger.info("setCtrlClient response : " + response);
		return response;
	}
}
