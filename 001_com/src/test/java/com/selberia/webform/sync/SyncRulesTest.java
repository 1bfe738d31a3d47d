/*
 * Checks the rules sync depends on. PIN codes are four digits and carry the id of the server that
 * made them. A sync answer holds only data changed after the caller's anchor time, minus the keys
 * the caller just sent. Ctrl is taken only from the control client. Idle channels expire and lose
 * their PIN. A connection pool at its limit blocks until a connection is released.
 * PinCodeGenerator keeps static settings, so the PIN test restores them when it finishes.
 */
package com.selberia.webform.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberia.webform.sync.channel.ChannelManager;
import com.selberia.webform.sync.channel.SyncChannel;
import com.selberia.webform.sync.channel.SyncObject;
import com.selberia.webform.sync.data.ChannelStatus;
import com.selberia.webform.sync.switching.socket.connection.Connection;
import com.selberia.webform.sync.switching.socket.connection.ConnectionPool;
import com.selberia.webform.sync.utils.PinCodeGenerator;

import java.net.ServerSocket;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** 동기화가 기대는 규칙: PIN -> 서버, anchorTime 필터, 제어 client, 만료. */
class SyncRulesTest {

	@Test
	void pinCodeRoutesToItsServer() {
		try {
			// Server count and id are static and shared by every test in the JVM, so the finally
			// block puts both back to 1.
			PinCodeGenerator.setServerCount(3);
			for (int id = 1; id <= 3; id++) {
				PinCodeGenerator.setServerId(id);
				// Many draws for each id, so a mapping that fails only now and then still shows
				// up.
				for (int i = 0; i < 3000; i++) {
					String pin = PinCodeGenerator.newPincode();
					assertTrue(pin.matches("\\d{4}"), pin);
					// The id read back must be the one in force when the PIN was made; for
					// example, PINs made under id 2 give "2".
					assertEquals(String.valueOf(id), PinCodeGenerator.extractServerId(pin));
				}
			}
		} finally {
			PinCodeGenerator.setServerCount(1);
			PinCodeGenerator.setServerId(1);
		}
	}

	/**
	 * Host "H" and one guest "G" are added, then ready() and start() are called in that order, so
	 * the sync calls run on a started channel.
	 */
	private static SyncChannel activeChannel() {
		SyncChannel channel = new SyncChannel();
		channel.setHostId("H");
		channel.addClient("G");
		channel.ready();
		channel.start();
		return channel;
	}

	/**
	 * The third argument is always null here; a null data or ctrl map means that side sent
	 * nothing.
	 */
	private static SyncObject in(Map<String, String> data, Map<String, String> ctrl) {
		return new SyncObject(data, ctrl, null);
	}

	@Test
	void syncReturnsOnlyChangesAfterAnchorTimeAndNotOwnKeys() throws Exception {
		SyncChannel channel = activeChannel();
		channel.sync("H", null, in(Map.of("name", "Kim", "age", "30"), null));
		Date t1 = channel.getAnchorTime();
		// Date has millisecond resolution, so the wait keeps the second write's time after t1.
		Thread.sleep(5);
		channel.sync("H", t1, in(Map.of("name", "Lee"), null));

		// With a null anchor, G gets the full state: "name" overwritten to Lee, and "age" from the
		// first write.
		assertEquals(Map.of("name", "Lee", "age", "30"), channel.sync("G", null, in(null, null)).getData());
		// From t1 on, only "name" changed.
		assertEquals(Map.of("name", "Lee"), channel.sync("G", t1, in(null, null)).getData());
		// G sends "name" itself, and a caller's own keys are left out of its answer, so the result
		// is empty although "name" changed after t1.
		assertEquals(Map.of(), channel.sync("G", t1, in(Map.of("name", "Park"), null)).getData());
		// Nothing is newer than the current anchor time.
		assertEquals(Map.of(), channel.sync("G", channel.getAnchorTime(), in(null, null)).getData());
	}

	@Test
	void ctrlIsTakenOnlyFromControlClient() {
		SyncChannel channel = activeChannel();
		// G is not the control client yet, so its ctrl is dropped and H sees an empty map.
		channel.sync("G", null, in(null, Map.of("page", "9")));
		assertEquals(Map.of(), channel.sync("H", null, in(null, null)).getCtrl());

		channel.setCtrlClient("G");
		channel.sync("G", null, in(null, Map.of("page", "9")));
		assertEquals(Map.of("page", "9"), channel.sync("H", null, in(null, null)).getCtrl());
	}

	@Test
	void idleChannelsExpire() throws Exception {
		ChannelManager manager = new ChannelManager();
		SyncChannel channel = manager.createChannel();
		// A PIN is registered so the test can check that expiry removes the PIN-to-channel mapping
		// too.
		String pin = manager.genPinCode(channel.getChannelId());
		// With the default expire period, a fresh channel survives.
		manager.removeExpiredChannel();
		assertNotNull(manager.getChannel(channel.getChannelId()));

		// Expire period 1 plus a 10 ms wait must make the channel count as idle.
		manager.setExpirePeriod(1);
		Thread.sleep(10);
		manager.removeExpiredChannel();
		assertNull(manager.getChannel(channel.getChannelId()));
		assertNull(manager.getChannelId(pin));
		assertEquals(ChannelStatus.CLOSED, channel.getStatus());
	}

	@Test
	void connectionPoolGrowsToItsMaximumThenWaitsForARelease() throws Exception {
		Properties props = new Properties();
		props.setProperty("webform.socket.maxConnectionCount", "101");
		// Port 0 picks a free port; the backlog of 200 lets all 101 connects queue without any
		// accept().
		try (ServerSocket peer = new ServerSocket(0, 200)) {
			ConnectionPool pool = new ConnectionPool("127.0.0.1", peer.getLocalPort(), props);
			try {
				Connection first = pool.getConnection();
				// Takes connections 2 to 101, filling the pool.
				for (int i = 1; i < 101; i++) {
					pool.getConnection();
				}
				// The 102nd request is expected to block, so it runs on its own daemon thread.
				FutureTask<Connection> waiting = new FutureTask<>(pool::getConnection);
				Thread taker = new Thread(waiting);
				taker.setDaemon(true);
				taker.start();
				// Polls for up to 2 s (200 × 10 ms) until the taker is parked. Releasing earlier
				// would let the test pass without ever using the waiting path.
				for (int i = 0; i < 200 && taker.getState() != Thread.State.WAITING; i++) {
					Thread.sleep(10);
				}
				Thread releaser = new Thread(() -> pool.releaseConnection(first));
				releaser.setDaemon(true);
				releaser.start();
				// The waiter must receive the very connection that was released, within 2 s.
				assertSame(first, waiting.get(2, TimeUnit.SECONDS));
			} finally {
				pool.close();
			}
		}
	}
}
