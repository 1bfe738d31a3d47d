/*
 * Forwards sync API calls to another server over HTTP. init builds that server's base URL and
 * request timeout once, and each API method POSTs its request as JSON to a fixed path and reads
 * the JSON reply into the matching response type. A reply with status 400 or above is turned back
 * into a ServiceException carrying the remote error code and message, so callers see the same
 * exception type as for a failure on this server.
 */
package com.selberia.webform.sync.switching;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.common.model.CommonResponse;
import com.selberia.webform.common.model.ErrorResponse;
import com.selberia.webform.common.utils.MediaTypes;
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

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpSwitch implements Switch {

	private static final Logger logger = LoggerFactory.getLogger(HttpSwitch.class);
	
	private String serverId;
	private String serverUrl;
	/**
	 * Timeout in milliseconds for both connecting and reading; init replaces it with the
	 * configured value.
	 */
	private int requestTimeout = 5000;
	
	@Override
	public void init(String serverId, String url, String port, String context , Properties properties) {	
		this.serverId = serverId;
		
		if(url.startsWith("http")){
			serverUrl = url;
		}
		else{
			serverUrl = "http://" + url;
		}
		
		// Port 80 and an empty port are left out of the URL, since http uses port 80 by default.
		if(port.compareToIgnoreCase("80") != 0 && !port.isEmpty()){
			serverUrl += ":" + port;
		}
		
		// A null, empty or "/" context adds nothing, so the API paths are appended straight after
		// host and port.
		if(context != null && !context.isEmpty() && !context.equals("/")){
			serverUrl += context;
		}		
		// SocketSwitch 와 같은 요청 timeout 을 쓴다.
		requestTimeout = Integer.parseInt(properties.getProperty("webform.socket.requestTimeout", "5000"));
	}

	@Override
	public ChannelInfoResponse channelInfo(ChannelInfoRequest request) {		
		return sendRequest("/eform/sync/channel/info" , "POST",  request, MediaTypes.JOSN, ChannelInfoResponse.class);
	}

	@Override
	public ChannelCreateResponse channelCreate(ChannelCreateRequest request) {		
		return sendRequest("/eform/sync/channel/create" , "POST",  request, MediaTypes.JOSN, ChannelCreateResponse.class);
	}

	@Override
	public ChannelConnectResponse channelConnect(ChannelConnectRequest request) {		
		return sendRequest("/eform/sync/channel/connect" , "POST",  request, MediaTypes.JOSN, ChannelConnectResponse.class);
	}

	@Override
	public SyncStartResponse syncStart(SyncStartRequest request) {
		return sendRequest("/eform/sync/start" , "POST",  request, MediaTypes.JOSN, SyncStartResponse.class);
	}

	@Override
	public SyncResponse doSync(SyncRequest request) {
		return sendRequest("/eform/sync/process" , "POST",  request, MediaTypes.JOSN, SyncResponse.class);
	}

	@Override
	public SyncEndResponse syncEnd(SyncEndRequest request) {
		return sendRequest("/eform/sync/end" , "POST",  request, MediaTypes.JOSN, SyncEndResponse.class);
	}

	@Override
	public CommonResponse setCtrlClient(SetCtrlClientRequest request) {
		return sendRequest("/eform/sync/ctrl/set" , "POST",  request, MediaTypes.JOSN, CommonResponse.class);
	}
	
	private <T> T sendRequest(String path, String method , Object datas, MediaTypes mediaType, Class<T> retType)
			throws ServiceException {

		// Only POST, GET and PUT write a JSON body; every caller in this class uses POST.
		boolean hasoutbody = method.equals("POST") || method.equals("GET") || method.equals("PUT");

		// The ".wfm" suffix is added once, so "/eform/sync/start" becomes "/eform/sync/start.wfm",
		// and a path that already ends in ".wfm" is left as it is.
		if(!path.endsWith(".wfm")){
			path = path + ".wfm";	
		}

		try {
			logger.info("{} swithc to server {}." , path , serverId);
			ObjectMapper mapper = new ObjectMapper();
			URL url = new URL(serverUrl  + path);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod(method);
			conn.setUseCaches(false);
			conn.setDoInput(true);
			// Output must be enabled before connect() for the JSON body to be writable afterwards.
			conn.setDoOutput(hasoutbody);
			conn.addRequestProperty("Content-Type", mediaType.getMime());
			conn.setConnectTimeout(requestTimeout);
			conn.setReadTimeout(requestTimeout);
			conn.connect();

			if (hasoutbody) {
				mapper.writeValue(conn.getOutputStream(), datas);
			}
			// Reading the response code completes the request. An error reply must hold an
			// ErrorResponse body; if it does not, the parse failure ends up in the generic catch
			// below.
			if (conn.getResponseCode() >= 400) {
				ErrorResponse error = mapper.readValue(conn.getErrorStream(), ErrorResponse.class);
				throw new ServiceException(ServiceError.fromErrorCode(error.getErrorCode()), error.getMessage());
			}
			T result = mapper.readValue(conn.getInputStream(), retType);
			return result;

		} catch (ServiceException e) {
			// A ServiceException is rethrown unwrapped, so the remote error code survives the
			// generic catch below.
			throw e;
		} catch (Exception e) {
			// Everything else, such as connect or read timeouts, I/O errors and malformed JSON,
			// becomes INTERNAL_SERVER_ERROR, with the cause kept.
			logger.error("server {}. http forwardRequest error." , serverId,  e);
			throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
		}
	}
}
