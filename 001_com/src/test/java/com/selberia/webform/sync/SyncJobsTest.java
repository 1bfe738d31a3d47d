/*
 * Starts the whole application on a random port with service-test.properties and checks the
 * channel sync protocol. It covers an HTTP host/guest session from create to end, error codes for
 * an unknown channel or pin, SocketSwitch and HttpSwitch forwarding to this server's socket
 * listener and HTTP API, and doSync answering with the anchor time of its own sync when another
 * client writes in between. It also checks that a socket reply arriving after a timeout is not
 * taken as the answer to the next request. The last two tests build SyncBizImpl, the channel and a
 * fake peer by hand instead of through Spring.
 */
package com.selberia.webform.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.socket.message.ResponseMessage;
import com.selberia.webform.socket.message.body.RequestBody;
import com.selberia.webform.socket.message.body.ResponseBody;
import com.selberia.webform.socket.message.header.MessageHeader;
import com.selberia.webform.sync.channel.ChannelManager;
import com.selberia.webform.sync.channel.SyncChannel;
import com.selberia.webform.sync.channel.SyncObject;
import com.selberia.webform.sync.data.ChannelStatus;
import com.selberia.webform.sync.model.ChannelConnectRequest;
import com.selberia.webform.sync.model.ChannelCreateRequest;
import com.selberia.webform.sync.model.ChannelCreateResponse;
import com.selberia.webform.sync.model.ChannelInfoRequest;
import com.selberia.webform.sync.model.ChannelInfoResponse;
import com.selberia.webform.sync.model.SyncRequest;
import com.selberia.webform.sync.model.SyncResponse;
import com.selberia.webform.sync.service.SyncBizImpl;
import com.selberia.webform.sync.switching.HttpSwitch;
import com.selberia.webform.sync.switching.ServerSwitchManager;
import com.selberia.webform.sync.switching.SocketSwitch;
import com.selberia.webform.sync.switching.Switch;
import com.selberia.webform.sync.switching.socket.SyncSocketListener;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.http.ResponseEntity;
import org.springframework.test.util.ReflectionTestUtils;

/** 서버를 띄워 HTTP 동기화 흐름, 오류 응답, socket listener / HTTP 로의 switch 전달을 확인한다. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
		properties = "webform.service=classpath:properties/service-test.properties")
class SyncJobsTest {

	@Autowired
	private TestRestTemplate rest;

	@Autowired
	private SyncSocketListener listener;

	/**
	 * The service Properties bean is handed to the switches' init.
	 */
	@Autowired
	private Properties service;

	@LocalServerPort
	private int port;

	@SuppressWarnings("unchecked")
	private Map<String, Object> post(String path, Object body) {
		// Every sync endpoint is under /eform/sync, and responses are read as untyped maps.
		return rest.postForObject("/eform/sync" + path, body, Map.class);
	}

	@Test
	void hostAndGuestSyncOverHttp() throws Exception {
		Map<String, Object> created = post("/channel/create.wfm", Map.of());
		assertEquals("CREATED", created.get("status"));
		String ch = (String) created.get("channelId"), host = (String) created.get("clientId");
		// The guest joins by the host's pin; the txId it brings is stored on the channel and
		// returned by info.
		Map<String, Object> guest = post("/channel/connect.wfm", Map.of("pinCode", created.get("pinCode"), "txId", "TX-1"));
		assertEquals("READY", guest.get("status"));
		assertEquals("TX-1", post("/channel/info.wfm", Map.of("channelId", ch)).get("txId"));
		assertEquals("ACTIVE", post("/start.wfm", Map.of("channelId", ch)).get("status"));

		Map<String, Object> h = post("/process.wfm", Map.of("channelId", ch, "clientId", host,
				"data", Map.of("name", "Kim"), "ctrl", Map.of("page", "2"), "pen", Map.of("p", "1,2")));
		// A guest that sends no anchorTime receives everything the host pushed so far.
		Map<String, Object> g = post("/process.wfm", Map.of("channelId", ch, "clientId", guest.get("clientId")));
		assertEquals(Map.of("name", "Kim"), g.get("data"));
		assertEquals(Map.of("page", "2"), g.get("ctrl"));
		assertEquals(Map.of("p", "1,2"), g.get("pen"));
		assertEquals(h.get("anchorTime"), g.get("anchorTime")); // epoch millis
		// The pause gives the guest's next write a millisecond timestamp later than the anchor
		// both clients hold.
		Thread.sleep(5);
		post("/process.wfm", Map.of("channelId", ch, "clientId", guest.get("clientId"), "anchorTime", g.get("anchorTime"),
				"data", Map.of("phone", "010")));
		// The host sends its earlier anchor and receives only what changed after it: the guest's
		// phone, not its own name.
		assertEquals(Map.of("phone", "010"),
				post("/process.wfm", Map.of("channelId", ch, "clientId", host, "anchorTime", h.get("anchorTime"))).get("data"));

		assertEquals(200, post("/ctrl/set.wfm", Map.of("channelId", ch, "clientId", guest.get("clientId"))).get("statusCode"));
		// After the guest sets control, info names it as ctrlClient.
		assertEquals(guest.get("clientId"), post("/channel/info.wfm", Map.of("channelId", ch)).get("ctrlClient"));
		assertEquals("END", post("/end.wfm", Map.of("channelId", ch)).get("status"));
	}

	@Test
	void unknownChannelOrPinAnswersServiceError() {
		// postForEntity is used so that the HTTP status can be read alongside the error body.
		ResponseEntity<Map> info = rest.postForEntity("/eform/sync/channel/info.wfm", Map.of("channelId", "C1NONE"), Map.class);
		assertEquals(404, info.getStatusCodeValue());
		assertEquals(40406, info.getBody().get("errorCode"));
		ResponseEntity<Map> connect = rest.postForEntity("/eform/sync/channel/connect.wfm", Map.of("pinCode", "0000"), Map.class);
		assertEquals(404, connect.getStatusCodeValue());
	}

	@Test
	void switchesForwardToListenerAndHttp() {
		Switch socket = new SocketSwitch(), http = new HttpSwitch();
		// The socket switch targets the port the listener actually bound, read from its private
		// serverSocket field.
		socket.init("1", "127.0.0.1", String.valueOf(((ServerSocket) ReflectionTestUtils.getField(listener, "serverSocket")).getLocalPort()), "/", service);
		http.init("1", "127.0.0.1", String.valueOf(port), "/", service);
		try {
			ChannelCreateResponse created = socket.channelCreate(new ChannelCreateRequest());
			ChannelConnectRequest connect = new ChannelConnectRequest();
			connect.setPinCode(created.getPinCode());
			connect.setTxId("TX-2");
			assertEquals(ChannelStatus.READY, socket.channelConnect(connect).getStatus());
			ChannelInfoRequest info = new ChannelInfoRequest();
			info.setChannelId(created.getChannelId());
			// The channel was created over the socket switch and is then read over HTTP; both
			// reach the same server, so they see the same channel.
			assertEquals("TX-2", http.channelInfo(info).getTxId());

			info.setChannelId("C1NONE");
			for (Switch s : new Switch[] {socket, http}) {
				// Both switches must turn the remote NOT_FOUND_CHANNEL into a ServiceException
				// carrying the same error.
				assertEquals(ServiceError.NOT_FOUND_CHANNEL, assertThrows(ServiceException.class, () -> s.channelInfo(info)).getServiceError());
			}
		} finally {
			((SocketSwitch) socket).shutdown();
		}
	}

	@Test
	void processAnswersTheAnchorTimeOfItsOwnSync() throws Exception {
		// host 의 sync 바로 뒤, 응답이 만들어지기 전에 guest 가 입력한다.
		var channel = new SyncChannel() {
			Thread guest;

			@Override
			public SyncObject sync(String clientId, Date anchorTime, SyncObject input) {
				SyncObject output = super.sync(clientId, anchorTime, input);
				if (guest == null) {
					long hostTime = getAnchorTime().getTime();
					guest = new Thread(() -> {
						// Spinning until the clock passes the host's anchor millisecond stamps the
						// guest's change strictly after that anchor.
						while (System.currentTimeMillis() <= hostTime) {
							Thread.onSpinWait();
						}
						sync("G", null, new SyncObject(Map.of("phone", "010"), null, null));
					});
					guest.start();
					try {
						guest.join(500);
					} catch (InterruptedException e) {
						throw new IllegalStateException(e);
					}
				}
				return output;
			}
		};
		channel.setHostId("H");
		channel.addClient("G");
		channel.ready();
		// Host H, guest G, then ready and start put the channel into the state where syncs are
		// accepted.
		channel.start();
		ServerSwitchManager switches = new ServerSwitchManager();
		// With no Spring context, the switch manager gets its current server id by reflection, and
		// the channel manager returns this channel for every id, so doSync stays local.
		ReflectionTestUtils.setField(switches, "currentServerId", "1");
		SyncBizImpl biz = new SyncBizImpl();
		ReflectionTestUtils.setField(biz, "switchManager", switches);
		ReflectionTestUtils.setField(biz, "channelManager", new ChannelManager() {
			@Override
			public SyncChannel getChannel(String channelId) {
				return channel;
			}
		});

		SyncRequest host = new SyncRequest();
		host.setChannelId("C1");
		host.setClientId("H");
		host.setData(Map.of("name", "Kim"));
		SyncResponse first = biz.doSync(host);
		// Waiting for the guest thread ensures its change is in the channel before the host syncs
		// again.
		channel.guest.join();
		host.setData(null);
		host.setAnchorTime(first.getAnchorTime());
		// The host must receive the guest's phone, which only holds if the first response carried
		// the anchor of the host's own sync rather than a time taken after the guest wrote.
		assertEquals(Map.of("phone", "010"), biz.doSync(host).getData());
	}

	@Test
	void lateSocketReplyDoesNotReachTheNextRequest() throws Exception {
		try (ServerSocket peer = new ServerSocket(0)) {
			// The fake peer accepts connections on an ephemeral port and serves each on its own
			// thread until the server socket is closed.
			new Thread(() -> {
				try {
					while (true) {
						Socket s = peer.accept();
						new Thread(() -> answerTxIdAsChannelId(s)).start();
					}
				} catch (IOException e) {
					// peer 닫힘
				}
			}).start();
			Properties props = new Properties();
			// The 300 ms request timeout is shorter than the peer's 1 s delay for "slow".
			props.setProperty("webform.socket.requestTimeout", "300");
			SocketSwitch socket = new SocketSwitch();
			socket.init("2", "127.0.0.1", String.valueOf(peer.getLocalPort()), "/", props);
			try {
				ChannelInfoRequest info = new ChannelInfoRequest();
				info.setChannelId("slow");
				assertEquals(ServiceError.REQUEST_TIMEOUT, assertThrows(ServiceException.class, () -> socket.channelInfo(info)).getServiceError());
				info.setChannelId("fast");
				// The "slow" reply arrives late on the same peer; this answer must still be
				// "fast", so the late reply must not be matched to this request.
				assertEquals("fast", socket.channelInfo(info).getTxId());
			} finally {
				socket.shutdown();
			}
		}
	}

	/** 상대 서버 흉내: channelId 를 txId 로 돌려준다. "slow" 는 1초 늦게 답한다. */
	private static void answerTxIdAsChannelId(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			while (true) {
				byte[] head = new byte[MessageHeader.HEADER_SIZE];
				in.readFully(head);
				MessageHeader header = MessageHeader.getBuilder().deserialize(ByteBuffer.wrap(head));
				byte[] body = new byte[header.getBodySize()];
				in.readFully(body);
				ChannelInfoResponse res = new ChannelInfoResponse();
				res.setTxId(new ObjectMapper().readValue(RequestBody.getBuilder().deserialize(ByteBuffer.wrap(body)).getData(), ChannelInfoRequest.class).getChannelId());
				if ("slow".equals(res.getTxId())) {
					// Only "slow" is delayed, so that it overruns the switch's 300 ms timeout.
					Thread.sleep(1000);
				}
				ResponseMessage.getBuilder().command(header.getCommand()).body(ResponseBody.getBuilder().setOk().dataJson(res).build()).build().serialize(out);
				out.flush();
			}
		} catch (Exception e) {
			// 접속 끝
		}
	}
}
