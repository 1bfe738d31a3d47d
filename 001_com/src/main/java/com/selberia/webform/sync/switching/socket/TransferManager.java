/*
 * Runs each request on a pooled connection with a time limit. transfer borrows a connection and
 * hands it, with the message, to a TransferWorker on a thread pool. It then waits at most
 * requestTimeout milliseconds for the response. Afterwards the connection goes back to the pool,
 * unless the wait timed out, in which case it is removed from the pool instead.
 */
package com.selberia.webform.sync.switching.socket;

import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.socket.message.RequestMessage;
import com.selberia.webform.socket.message.ResponseMessage;
import com.selberia.webform.sync.switching.socket.connection.Connection;
import com.selberia.webform.sync.switching.socket.connection.ConnectionPool;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransferManager  {
	
	private static final Logger logger=LoggerFactory.getLogger(TransferManager.class);
	
	private ConnectionPool connectionPool;
	private ExecutorService executor;
	/**
	 * Milliseconds to wait for one response. init replaces this default with the
	 * webform.socket.requestTimeout property, whose own fallback is also 5000; a non-numeric value
	 * throws NumberFormatException there.
	 */
	private int requestTimeout = 5000;

	public TransferManager(String host, int port, Properties properties) {
		init(host, port, properties);
	}

	public void init(String host, int port, Properties properties) {
		connectionPool = new ConnectionPool(host, port, properties);
		// A cached thread pool adds threads on demand, and each transfer submits one worker task
		// to it.
		executor = Executors.newCachedThreadPool();
		requestTimeout = Integer.parseInt(properties.getProperty("webform.socket.requestTimeout", "5000"));
	}
	
	public void shutdown() {
    	// Stops accepting new worker tasks before closing the connections those tasks would use.
    	executor.shutdown();
    	connectionPool.close();
    }
	
	public ResponseMessage transfer(RequestMessage reqMessage) throws ServiceException {
		logger.debug("trasfer requested.");
		ResponseMessage resMassage;
		Connection connection=null;
		Future<ResponseMessage> f;
		try {
			logger.debug("get connection.");
			// Every checked failure while borrowing is wrapped as INTERNAL_SERVER_ERROR. No
			// connection is held yet, so nothing needs releasing.
			connection = connectionPool.getConnection();
		} catch (InterruptedException e) {
			logger.error("transfer fail. getConnection interrupt error.");
			throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
		} catch (UnknownHostException e) {
			logger.error("transfer fail. getConnection unknownHost error.");
			throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
		} catch (IOException e) {
			logger.error("transfer fail. getConnection io error.");
			throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
		}
		
		try {
			TransferWorker worker = new TransferWorker(connection, reqMessage);
			f = executor.submit(worker);
			try {
				// A ServiceException thrown by the worker arrives wrapped in ExecutionException.
				// It is rethrown as INTERNAL_SERVER_ERROR with that exception as the cause.
				resMassage=f.get(requestTimeout, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				logger.error("transfer fail. Future get response interrupt error.");
				throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
			} catch (ExecutionException e) {
				logger.error("transfer fail. Future get response execution error.");
				throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
			} catch (TimeoutException e) {
				logger.error("transfer fail. Future get response timeout error.");
				// worker 가 아직 응답을 읽고 있는 접속은 풀에 돌려주지 않고 끊어서 버린다.
				f.cancel(true);
				connectionPool.removeConnection(connection);
				// Clearing the reference keeps the finally block from releasing the removed
				// connection back into the pool.
				connection = null;
				throw new ServiceException(ServiceError.REQUEST_TIMEOUT, e);
			}
			logger.debug("trasfer requested success.");
			return resMassage;
		} finally {
			// Runs after success and after an interrupt or execution failure, returning the
			// connection for reuse.
			if(connection!=null) {
				logger.debug("release connection.");
				connectionPool.releaseConnection(connection);
			}
		}
	}
	
}
