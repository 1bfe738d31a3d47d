/*
 * Adapts the Switch sync operations to a request/response socket protocol. init must run first,
 * because it builds the TransferManager that every request and shutdown uses. Each public
 * operation names a Command and an expected response class. It then passes through three
 * sendRequest overloads, which turn the request object into a JSON body, wrap it in a header and
 * hand the message to the TransferManager. The generic overload converts a failed response into a
 * ServiceException, or maps the response data onto the requested class with Jackson.
 */
package com.selberia.webform.sync.switching;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.common.model.CommonResponse;
import com.selberia.webform.socket.message.RequestMessage;
import com.selberia.webform.socket.message.ResponseMessage;
import com.selberia.webform.socket.message.body.RequestBody;
import com.selberia.webform.socket.message.body.ResponseBody;
import com.selberia.webform.socket.message.header.MessageHeader;
import com.selberia.webform.socket.message.types.Command;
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
import com.selberia.webform.sync.switching.socket.TransferManager;

import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocketSwitch implements Switch {
	
	private static final Logger logger=LoggerFactory.getLogger(SocketSwitch.class);
	
	/**
	 * Created in init and null until then, so calling shutdown or any operation before init fails.
	 */
	private TransferManager transferManager;
	/**
	 * Used only to tag error log lines with this server's id alongside the command.
	 */
	private String serverId;

	public SocketSwitch(){}
	
	@Override
	public void init(String serverId, String url, String port, String context, Properties properties) {
		this.serverId=serverId;
		// A non-numeric port throws NumberFormatException here, before any TransferManager exists.
		int portNum = Integer.parseInt(port);
		transferManager = new TransferManager(url, portNum, properties);
	}
	
	public void shutdown() {
		transferManager.shutdown();
	}
	
	@Override
	public ChannelInfoResponse channelInfo(ChannelInfoRequest request) {
		return sendRequest(Command.SYNC_CHANNEL_INFO, request, ChannelInfoResponse.class);
	}
	
	@Override
	public ChannelCreateResponse channelCreate(ChannelCreateRequest request) {
		return sendRequest(Command.SYNC_CHANNEL_CREATE, request, ChannelCreateResponse.class);
	}
	
	@Override
	public ChannelConnectResponse channelConnect(ChannelConnectRequest request) {
		return sendRequest(Command.SYNC_CHANNEL_CONNECT, request, ChannelConnectResponse.class);
	}
	
	@Override
	public SyncStartResponse syncStart(SyncStartRequest request) {
		return sendRequest(Command.SYNC_START, request, SyncStartResponse.class);
	}
	
	@Override
	public SyncResponse doSync(SyncRequest request) {
		return sendRequest(Command.SYNC_PROCESS, request, SyncResponse.class);
	}
	
	@Override
	public SyncEndResponse syncEnd(SyncEndRequest request) {
		return sendRequest(Command.SYNC_END, request, SyncEndResponse.class);
	}

	@Override
	public CommonResponse setCtrlClient(SetCtrlClientRequest request) {
		return sendRequest(Command.SYNC_SET_CTRL_CLIENT, request, CommonResponse.class);
	}
	
	private <T> T sendRequest(Command command, Object reqData, Class<T> returnType) {
		ResponseMessage resMessage = sendRequest(command, reqData);
		ResponseBody resBody = resMessage.getBody();
		// A failed response never reaches Jackson: its error code is mapped to a ServiceError, and
		// the server's message becomes the exception text.
		if(!resBody.isSuccess()) {
			throw new ServiceException(ServiceError.fromErrorCode(resBody.getErrorCode()), resBody.getMessage());
		}
        // A new mapper is made per call, and the response data is read as JSON into returnType's
        // properties.
        ObjectMapper mapper = new ObjectMapper();
        try {
			T ret = mapper.readValue(resBody.getData(), returnType);
			return ret;
		} catch (JsonParseException e) {
	        logger.error(serverId+" : "+command+" sendRequest error.", e);
			throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
		} catch (JsonMappingException e) {
	        logger.error(serverId+" : "+command+" sendRequest error.", e);
			throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
		} catch (IOException e) {
	        logger.error(serverId+" : "+command+" sendRequest error.", e);
			throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
		}
	}
	
	private ResponseMessage sendRequest(Command command, Object reqData) {
		//make messageBody
		RequestBody body = null;
		try {
			// The body builder serializes the request object to JSON. A serialization failure is
			// reported as INTERNAL_SERVER_ERROR before anything is sent.
			body = RequestBody.getBuilder().dataJson(reqData).build();
		} catch (JsonProcessingException e) {
			throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
		}
		return sendRequest(command, body);
	}
	
	private ResponseMessage sendRequest(Command command, RequestBody body) {
		// totalSize counts header plus body, so a 120-byte body gives HEADER_SIZE + 120. bodySize
		// repeats the body length, matching how TransferWorker reads a response: a fixed-size
		// header, then exactly bodySize bytes.
		int totalSize = MessageHeader.HEADER_SIZE+body.getSize();
		// requests carry no files.
		int fileCount = 0;
		//make messageHeader
		MessageHeader header = MessageHeader.getBuilder()
				.totalSize(totalSize)
				.command(command)
				.isResponse(false)
				.bodySize(body.getSize())
				.fileCount(fileCount)
				.build();
		ResponseMessage response = transfer(header, body);
		return response;
	}
	
	private ResponseMessage transfer(MessageHeader header, RequestBody body) throws ServiceException {
		RequestMessage reqMessage = RequestMessage.getBuilder()
				.header(header)
				.body(body)
				.build();
		// Blocks until the TransferManager returns a response or throws. Timeouts and socket
		// failures surface here as ServiceException.
		ResponseMessage resMessage = transferManager.transfer(reqMessage);
		return resMessage;
	}
	
}
