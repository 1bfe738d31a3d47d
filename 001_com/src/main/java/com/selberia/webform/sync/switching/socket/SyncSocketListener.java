/*
 * Serves sync requests that other servers send over TCP when server.api.type is SOCKET. start
 * binds the port chosen for this server and runs an accept loop on a cached thread pool, which
 * hands each connection to serve on a thread of its own. serve reads framed requests one after
 * another, dispatch turns each one into a SyncBiz call, and the reply goes back on the same
 * connection. stop closes the listening socket and every open connection so that all those threads
 * end.
 */
package com.selberia.webform.sync.switching.socket;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.socket.message.ResponseMessage;
import com.selberia.webform.socket.message.body.RequestBody;
import com.selberia.webform.socket.message.body.ResponseBody;
import com.selberia.webform.socket.message.header.MessageHeader;
import com.selberia.webform.socket.message.types.Command;
import com.selberia.webform.sync.model.ChannelConnectRequest;
import com.selberia.webform.sync.model.ChannelCreateRequest;
import com.selberia.webform.sync.model.ChannelInfoRequest;
import com.selberia.webform.sync.model.SetCtrlClientRequest;
import com.selberia.webform.sync.model.SyncEndRequest;
import com.selberia.webform.sync.model.SyncRequest;
import com.selberia.webform.sync.model.SyncStartRequest;
import com.selberia.webform.sync.service.SyncBiz;
import com.selberia.webform.sync.switching.ServerSwitchManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * SOCKET 모드에서 다른 서버의 SocketSwitch 요청(MLWF 프레임)을 받아 SyncBiz 로 처리하고 응답한다.
 * 자기 server.info.port 항목에서 대기한다.
 */
@Component
public class SyncSocketListener {

	private static final Logger logger = LoggerFactory.getLogger(SyncSocketListener.class);

	@Autowired
	private Properties service;

	@Autowired
	private ServerSwitchManager switchManager;

	@Autowired
	private SyncBiz syncBiz;

	/**
	 * Converts request JSON into the sync request model classes.
	 */
	private ObjectMapper mapper = new ObjectMapper();
	private ServerSocket serverSocket;
	private ExecutorService executor;
	// 받아 둔 접속. 멈출 때 닫아서 읽기에 묶인 thread 를 끝낸다.
	private Set<Socket> sockets = ConcurrentHashMap.newKeySet();

	/**
	 * Does nothing unless server.api.type is SOCKET, compared without regard to case; a missing
	 * setting counts as SOCKET.
	 */
	@PostConstruct
	public void start() throws IOException {
		if (!service.getProperty("server.api.type", "SOCKET").equalsIgnoreCase("SOCKET")) {
			return;
		}
		String[] portList = service.getProperty("server.info.port", "").split(",");
		// server.info.port lists one port per server, and the current server id, counted from 1,
		// picks the entry: with 9001,9002 and id 2 the port is 9002. An id outside the list or a
		// non-numeric value fails startup.
		int port = Integer.parseInt(portList[Integer.parseInt(switchManager.getCurrentServerId()) - 1].trim());
		serverSocket = new ServerSocket(port);
		executor = Executors.newCachedThreadPool();
		// The accept loop occupies one pool thread, and each connection takes another.
		executor.execute(this::accept);
		logger.info("Sync socket listener started. port : {}", serverSocket.getLocalPort());
	}

	/**
	 * Does nothing when start returned early, because serverSocket is then null.
	 */
	@PreDestroy
	public void stop() throws IOException {
		if (serverSocket != null) {
			// Closing the listener first makes the blocked accept fail while isClosed is already
			// true, so the loop exits without logging.
			serverSocket.close();
			for (Socket socket : sockets) {
				socket.close();
			}
			executor.shutdownNow();
		}
	}

	private void accept() {
		// Accept errors raised while the listener is still open are logged, and the loop keeps
		// going.
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				// The socket is registered before its thread starts, so stop can close it even
				// before serve runs.
				sockets.add(socket);
				executor.execute(() -> serve(socket));
			} catch (IOException e) {
				if (!serverSocket.isClosed()) {
					logger.error("accept error.", e);
				}
			}
		}
	}

	// 접속 하나에서 요청/응답을 차례로 처리한다. 상대가 끊으면 끝낸다.
	private void serve(Socket socket) {
		// try-with-resources closes the connection whenever serve returns.
		try (Socket s = socket) {
			DataInputStream dis = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			while (true) {
				byte[] headerBytes = new byte[MessageHeader.HEADER_SIZE];
				try {
					// End of stream exactly at a header boundary ends the connection quietly; a
					// stream that ends inside a body makes a later read throw, and that is logged.
					dis.readFully(headerBytes);
				} catch (EOFException e) {
					return;
				}
				MessageHeader header = MessageHeader.getBuilder().deserialize(ByteBuffer.wrap(headerBytes));
				byte[] bodyBytes = new byte[header.getBodySize()];
				dis.readFully(bodyBytes);
				// sync 요청에는 파일이 없다. 남은 부분은 버린다.
				dis.skipNBytes(header.getTotalSize() - MessageHeader.HEADER_SIZE - header.getBodySize());
				// An empty body gives null; every command except PING then fails in dispatch and
				// gets an invalid-parameter reply.
				RequestBody body = bodyBytes.length == 0 ? null : RequestBody.getBuilder().deserialize(ByteBuffer.wrap(bodyBytes));
				// The reply echoes the request's command, and the flush is needed because the
				// output stream is buffered.
				ResponseMessage.getBuilder().command(header.getCommand()).body(dispatch(header.getCommand(), body)).build().serialize(dos);
				dos.flush();
			}
		} catch (IOException | RuntimeException e) {
			// 멈출 때 stop 이 닫은 접속은 오류가 아니다.
			if (!serverSocket.isClosed()) {
				logger.error("socket request error. {}", socket.getRemoteSocketAddress(), e);
			}
		} finally {
			// Runs on every exit, so the set holds only connections that are still being served.
			sockets.remove(socket);
		}
	}

	/**
	 * Maps one command to a SyncBiz call and wraps the result as JSON in an OK response; PING
	 * answers OK with no data. Failures become error responses rather than exceptions, so one bad
	 * request does not close the connection.
	 */
	private ResponseBody dispatch(Command command, RequestBody body) {
		try {
			Object response;
			switch (command) {
			case PING:
				return ResponseBody.getBuilder().setOk().build();
			case SYNC_CHANNEL_INFO:
				response = syncBiz.channelInfo(mapper.readValue(body.getData(), ChannelInfoRequest.class));
				break;
			case SYNC_CHANNEL_CREATE:
				response = syncBiz.channelCreate(mapper.readValue(body.getData(), ChannelCreateRequest.class));
				break;
			case SYNC_CHANNEL_CONNECT:
				response = syncBiz.channelConnect(mapper.readValue(body.getData(), ChannelConnectRequest.class));
				break;
			case SYNC_START:
				response = syncBiz.syncStart(mapper.readValue(body.getData(), SyncStartRequest.class));
				break;
			case SYNC_PROCESS:
				response = syncBiz.doSync(mapper.readValue(body.getData(), SyncRequest.class));
				break;
			case SYNC_END:
				response = syncBiz.syncEnd(mapper.readValue(body.getData(), SyncEndRequest.class));
				break;
			case SYNC_SET_CTRL_CLIENT:
				response = syncBiz.setCtrlClient(mapper.readValue(body.getData(), SetCtrlClientRequest.class));
				break;
			default:
				// An unknown command goes through the ServiceException branch below, carrying
				// BAD_REQUEST.
				throw new ServiceException(ServiceError.BAD_REQUEST, "Unsupported command : " + command);
			}
			return ResponseBody.getBuilder().setOk().dataJson(response).build();
		} catch (ServiceException e) {
			logger.error("{} request error.", command, e);
			return ResponseBody.getBuilder().setError(e).build();
		} catch (IOException | RuntimeException e) {
			logger.error("{} request error.", command, e);
			return ResponseBody.getBuilder().setServiceError(ServiceError.INVALID_REQUEST_PARAMETER, String.valueOf(e.getMessage())).build();
		}
	}
}
