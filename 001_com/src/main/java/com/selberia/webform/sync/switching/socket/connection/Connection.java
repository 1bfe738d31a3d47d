/*
 * Wraps one TCP socket to a switching target at a fixed host and port, with buffered data streams
 * over it and the time of last use. The constructor connects at once, so a new instance is either
 * connected or has thrown. connect can be called again to reconnect: it first closes any existing
 * socket, then replaces the socket and both streams.
 */
package com.selberia.webform.sync.switching.socket.connection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 스위칭 대상 서버와의 소켓 접속 하나를 감싼다.
 */
public class Connection {
	private static final Logger logger = LoggerFactory.getLogger(Connection.class);

	private String host;
	private int port;
	private Socket socket;
	private DataInputStream inputStream;
	private DataOutputStream outputStream;
	private Calendar lastAccessTime = Calendar.getInstance();

	public Connection(String host, int port) throws IOException {
		this.host = host;
		this.port = port;
		connect();
	}

	public void connect() throws UnknownHostException, IOException {
		// Closing first keeps a reconnect from leaving the previous socket open.
		close();
		socket = new Socket(host, port);
		inputStream = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		outputStream = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		// A successful connect counts as an access.
		updateAccessTime();
	}

	public boolean isConnected() {
		return socket != null && socket.isConnected() && !socket.isClosed();
	}

	public void close() {
		if (socket == null) {
			return;
		}
		try {
			socket.close();
		} catch (IOException e) {
			logger.warn("connection close error. {}:{}", host, port, e);
		}
		// socket is set to null even when close throws, so isConnected reports false afterwards.
		// The stream fields keep their old objects.
		socket = null;
	}

	public void updateAccessTime() {
		lastAccessTime = Calendar.getInstance();
	}

	public Calendar getLastAccessTime() {
		return lastAccessTime;
	}

	public DataInputStream getInputStream() {
		return inputStream;
	}

	public DataOutputStream getOutputStream() {
		return outputStream;
	}

	public Socket getSocket() {
		return socket;
	}
}
