/*
 * Performs one request/response exchange on a single pooled connection, as a Callable run by
 * TransferManager. transfer checks the socket, drops any bytes already waiting and writes the
 * serialized request. It then reads, in order from the one stream, a fixed-size header, a body of
 * the header's bodySize and as many files as the header's fileCount. A socket-level failure
 * triggers one reconnect and one more attempt, tracked by retryCount. The inner keepAliveWorker
 * reuses transfer to send a PING every 240 seconds.
 */
package com.selberia.webform.sync.switching.socket;

import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.socket.message.RequestMessage;
import com.selberia.webform.socket.message.ResponseMessage;
import com.selberia.webform.socket.message.body.FileData;
import com.selberia.webform.socket.message.body.ReceiveFileData;
import com.selberia.webform.socket.message.body.ResponseBody;
import com.selberia.webform.socket.message.header.MessageHeader;
import com.selberia.webform.socket.message.types.Command;
import com.selberia.webform.sync.switching.socket.connection.Connection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransferWorker implements Callable<ResponseMessage> {
	
	private static final Logger logger=LoggerFactory.getLogger(TransferManager.class);
	
	private Connection connection = null;
	private RequestMessage reqMessage = null;
	/**
	 * Counts reconnects already made by this worker. transfer retries only while it is 0, so each
	 * worker reconnects at most once.
	 */
	private int retryCount = 0;
	/**
	 * Largest chunk pulled from the stream by one read call.
	 */
	private static final int BUF_SIZE = 4096;
	
	public TransferWorker(Connection connection, RequestMessage reqMessage) {
		this.connection = connection;
		this.reqMessage = reqMessage;
	}
	
	@Override
	public ResponseMessage call() throws Exception {
		return transfer(this.reqMessage);
	}

	
	public ResponseMessage transfer(RequestMessage reqMessage) throws ServiceException {
		byte[] reqData = reqMessage.serialize();
		boolean retry = false;
		Exception lastError = null;
		try {
			if(checkSocketStatus()) {
				// Bytes already waiting on the stream belong to no request sent by this call, so
				// they are skipped before writing. Otherwise they would be parsed as this
				// response's header.
				discardGarbageInput();
				write(reqData);
				MessageHeader header=readHeader();
				ResponseBody body=readBody(header.getBodySize());
				ResponseMessage message=ResponseMessage.getBuilder().header(header).body(body).build();
				// Files follow the body on the same stream and are read one after another. A file
				// read failure is INTERNAL_SERVER_ERROR and is not retried.
				if (header.getFileCount()>0) {
					for (int i=0; i<header.getFileCount(); i++) {
						try {
							FileData fileData=readFile();
							message.addFileData(fileData);
						} catch (IOException e) {
							throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
						}
					}
				}
				return message;
			} else {
				retry = true;
			}
		} catch (ServiceException e) {
			lastError = e;
			// Only the two socket errors are retried. Other ServiceErrors, such as
			// INTERNAL_SERVER_ERROR from a file read, go straight to the final throw.
			if(e.getServiceError()!=null &&
					(e.getServiceError() == ServiceError.SOCKET_CONNECTION_ERROR
					|| e.getServiceError() == ServiceError.SOCKET_IO_ERROR)) {
				retry = true;
			}
		} catch (IOException e) {
			lastError = e;
			retry = true;
		}

		// The interrupt check stops a retry after TransferManager cancels a timed-out worker with
		// interruption. Example: the first write fails with SOCKET_IO_ERROR, retryCount goes from
		// 0 to 1, the connection reconnects and transfer runs again. A second socket failure then
		// finds retryCount at 1 and falls through to the INTERNAL_SERVER_ERROR below.
		if(retry && retryCount == 0 && !Thread.currentThread().isInterrupted()) {
			retryCount++;
			logger.info("Retry after connect.");
			try {
				// A failed reconnect ends the worker at once with the matching socket error, not
				// with the earlier lastError.
				connection.connect();
			} catch (UnknownHostException e) {
				throw new ServiceException(ServiceError.SOCKET_CONNECTION_ERROR, e);
			} catch (IOException e) {
				throw new ServiceException(ServiceError.SOCKET_IO_ERROR, e);
			}
			return transfer(reqMessage);
		}

		// Every failed attempt that is not retried ends here as INTERNAL_SERVER_ERROR, keeping the
		// last cause when one was caught.
		if(lastError!=null) {
			throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, lastError);
		} else {
			throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, "retry count over.");
		}
	}
	
	/**
	 * stream 에 도착한 데이터 중 불필요한 garbage (partial data) 를 버린다.
	 * @throws IOException
	 */
	private void discardGarbageInput() throws IOException {
		try {
			DataInputStream dis = connection.getInputStream();
			// available() counts only bytes readable without blocking, so this never waits for the
			// server. Any failure is reported as SOCKET_IO_ERROR, which transfer treats as
			// retryable.
			int garbageSize = dis.available();
			if(garbageSize > 0) {
				dis.skipBytes(garbageSize);
			}
		} catch (Exception e) {
			throw new ServiceException(ServiceError.SOCKET_IO_ERROR, "discardGarbageInput error.");
		}
	}
	
	public MessageHeader readHeader() {
		ByteBuffer headerBuffer=read(MessageHeader.HEADER_SIZE);
		// Filling the buffer leaves its position at the end, and rewind moves it back to 0 so
		// deserialization starts at the first byte.
		headerBuffer.rewind();
		MessageHeader header=MessageHeader.getBuilder().deserialize(headerBuffer);
		return header;
	}
	
	public ResponseBody readBody(int size) {
		ByteBuffer bodyBuffer=read(size);
		bodyBuffer.rewind();
		ResponseBody body=ResponseBody.getBuilder().deserialize(bodyBuffer);
		return body;
	}
	
	public FileData readFile() throws IOException {
		FileData fileData = new ReceiveFileData(connection.getInputStream());
		return fileData;
	}
	
	protected void write(RequestMessage reqMsg) throws ServiceException {
		if(checkSocketStatus()) {
			DataOutputStream dos = connection.getOutputStream();
			try {
				reqMsg.serialize(dos);
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
				throw new ServiceException(ServiceError.SOCKET_IO_ERROR, e.getMessage());
			} finally {
				// The flush runs whether or not serialize failed, and flush errors are printed
				// rather than rethrown.
				try {
					dos.flush();
				}catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			logger.error("Socket is closed");
			throw new ServiceException(ServiceError.SOCKET_CONNECTION_ERROR, "Socket is closed");
		}
	}

	protected void write(byte[] data) throws ServiceException {
		if(checkSocketStatus()) {
			DataOutputStream dos = connection.getOutputStream();
			try {
				dos.write(data);
				// Flushing at once pushes the whole request out before the caller starts blocking
				// on the reply.
				dos.flush();
			} catch (IOException e) {
				throw new ServiceException(ServiceError.SOCKET_IO_ERROR, e.getMessage());
			}
		} else {
			throw new ServiceException(ServiceError.SOCKET_CONNECTION_ERROR, "Socket is closed");
		}
	}

	protected int readInt() throws ServiceException {
		int len = -1;
		if(checkSocketStatus()) {
			DataInputStream dis = connection.getInputStream();
			try {
				// DataInputStream reads four bytes as a big-endian int, and an end of stream
				// becomes SOCKET_IO_ERROR.
				len = dis.readInt();
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
				throw new ServiceException(ServiceError.SOCKET_IO_ERROR, e.getMessage());
			}
		}
		return len;
	}

	protected ByteBuffer read(int dataLen) throws ServiceException {
		ByteBuffer readBytes=null;
		// A length of zero or less reads nothing and returns null.
		if(checkSocketStatus() && dataLen > 0) {
			DataInputStream dis = connection.getInputStream();
			try {
				byte[] buf = new byte[BUF_SIZE];
				int readLen = -1;
				int remainLen = dataLen;
				boolean isComplete = false;
				readBytes = ByteBuffer.allocate(dataLen);
				while(!isComplete) {
					// Each read is capped at the bytes still owed, so it never consumes bytes of
					// the next frame. Example: a dataLen of 10000 asks for 4096, then 4096, then
					// 1808 when each read returns a full chunk; shorter reads just loop more
					// times.
					if(remainLen < BUF_SIZE) {
						readLen = dis.read(buf, 0, remainLen);
					} else {
						readLen = dis.read(buf, 0, BUF_SIZE);
					}
					if (readLen > 0) {
						readBytes.put(buf, 0, readLen);
						remainLen -= readLen;
						if(remainLen <= 0) {
							isComplete = true;
						}
					} else {
						// A read result of 0 or -1 means the stream ended before the frame was
						// complete. It becomes SOCKET_IO_ERROR, which allows the one retry.
						throw new EOFException("stream closed. " + remainLen + " of " + dataLen + " bytes not read.");
					}
				}
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
				throw new ServiceException(ServiceError.SOCKET_IO_ERROR, e.getMessage());
			} catch (RuntimeException e) {
				logger.error(e.getMessage(), e);
				throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e.getMessage());
			}
		}
		return readBytes;
	}
	
	/**
	 * Returns true or throws SOCKET_CONNECTION_ERROR. A missing socket, a disconnected connection
	 * or either direction shut down all count as unusable.
	 */
	private boolean checkSocketStatus() throws ServiceException {
		boolean status;
		Socket socket = connection.getSocket();
		if(socket!=null && connection.isConnected()) {
			if(!socket.isInputShutdown() && !socket.isOutputShutdown()) {
				status = true;
			} else {
				logger.error("checkSocketStatus failed. Socket stream is closed.");
				throw new ServiceException(ServiceError.SOCKET_CONNECTION_ERROR, "Socket stream is shutdown.");
			}
		} else {
			logger.error("checkSocketStatus failed. Socket is not connected.");
			throw new ServiceException(ServiceError.SOCKET_CONNECTION_ERROR, "Socket is not connected.");
		}
		return status;
	}

	/**
	 * Pings the server through this worker's connection, sleeping 240000 ms (four minutes) before
	 * each ping. The loop ends on an interrupt or on the first ServiceException.
	 */
	class keepAliveWorker implements Runnable {
		private static final int SLEEP_TIME = 240000;
		@Override
		public void run() {
			while(!Thread.interrupted()) {
				try {
					Thread.sleep(SLEEP_TIME);
					logger.debug("Send PingMessage");
					RequestMessage pingMessage = makePingMessage();
					ResponseMessage pongMessage = transfer(pingMessage);
					if(checkPongMessage(pongMessage)) {
						logger.debug("Receive PongMessage");
					} else {
						logger.error("PingPong failed. Receive PongMessage is invalid.");
					}
					
				}catch(InterruptedException e) {
					logger.info("KeepConnectionWorker is end.");
					break;
				}catch (ServiceException e) {
					logger.error(e.getMessage(), e);
					break;
				}
			}
		}
		private RequestMessage  makePingMessage() {
			// A ping is only a header: totalSize equals HEADER_SIZE and no body is attached.
			MessageHeader header = MessageHeader.getBuilder()
					.command(Command.PING)
					.totalSize(MessageHeader.HEADER_SIZE)
					.build();
			return RequestMessage.getBuilder().header(header).build();
		}
		private boolean checkPongMessage(ResponseMessage pongMessage) {
			ResponseBody body = pongMessage.getBody();
			// Only status code 200 counts as a valid pong. Reaching this check already means the
			// exchange itself completed without an exception.
			if (body.getStatusCode() == 200) {
				return true;
			}
			return false;
		}
	}
}
