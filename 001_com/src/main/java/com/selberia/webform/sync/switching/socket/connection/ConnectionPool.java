package com.selberia.webform.sync.switching.socket.connection;

import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 스위칭 센터 서버에 접속 정보를 생성및 관리한다.
 */
public class ConnectionPool {
  private static final Logger logger = LoggerFactory.getLogger(ConnectionPool.class);

  private int MAX_CONNECTION_COUNT = 100;
  private int MIN_CONNECTION_COUNT = 1;
  private int CONNECTION_IDLE_TIME = 60000; // ms

  /*-
   * host
   * port
   */
  private String host;
  private int port;
  
  // 사용중인 connection을 관리한다.
  private BlockingQueue<Connection> activeQueue;
  private BlockingQueue<Connection> idleQueue;

  /**
   * 생성자
   * 
   * @param host
   * @param port
   * @param _props
   */
  public ConnectionPool(String host, int port, Properties _props) {
    // A null _props keeps the field defaults; a non-numeric property value makes Integer.parseInt
    // throw NumberFormatException.
    this.host = host;
    this.port = port;
    
    if (_props != null) {
      MAX_CONNECTION_COUNT = Integer.parseInt(_props.getProperty("webform.socket.maxConnectionCount", "100"));
      MIN_CONNECTION_COUNT = Integer.parseInt(_props.getProperty("webform.socket.minConnectionCount", "1"));
      CONNECTION_IDLE_TIME = Integer.parseInt(_props.getProperty("webform.socket.connectionIdleTime", "60000"));
    }
    // Both queues hold MAX_CONNECTION_COUNT, and createConnection keeps active plus idle at or
    // below that, so add() on either queue cannot fail for lack of space.
    this.activeQueue = new ArrayBlockingQueue<Connection>(MAX_CONNECTION_COUNT);
    this.idleQueue = new ArrayBlockingQueue<Connection>(MAX_CONNECTION_COUNT);

    logger.info(String.format("ConnectionPool is created. Server %s:%s", host, port));
  }

  /**
   * 접속을 종료한다.
   */
  public void close() {
    // The queues are not cleared, so closed connections stay in them after this returns.
    for (Connection connection : this.activeQueue) {
      connection.close();
    }

    for (Connection connection : this.idleQueue) {
      connection.close();
    }
  }

  /**
   * 접속과 접속하는 소켓(스위칭센터) 접속을 관리하는 객체를 제공한다.
   * 
   * @return
   * @throws IOException 
   * @throws UnknownHostException 
   * @throws InterruptedException 
   */
  public synchronized Connection getConnection() throws InterruptedException, UnknownHostException, IOException {
    logger.debug("getConnection.");
    Connection connection = null;

    // connection이 모두 사용중일때 새로운 connection을 생성한다.
    // 최대 수까지 모두 사용중이면 반납될 때까지 기다린다. (wait 는 monitor 를 놓으므로 반납할 수 있다.)
    while (this.idleQueue.isEmpty()) {
      // If the pool is already at its maximum, this adds nothing and the thread waits for
      // releaseConnection or removeConnection to notify.
      this.createConnection();
      if (this.idleQueue.isEmpty()) {
        this.wait();
      }
    }

    // connection을 사용한다.
    connection = this.idleQueue.take();
    if (connection.isConnected() == false) {
      // If connect throws, the connection is in neither queue and no longer counts toward the
      // maximum.
      connection.connect();
    }
    
    this.activeQueue.add(connection);

    logger.debug("return connection.");
    return connection;
  }

  /**
   * 사용한 접속을 반납한다.
   * 접속을 계속 생성해서 사용하기 위해서 지정된 시간 동안 사용하지 않는
   * connection에 대해서 접속을 제거 한다.
   * 
   * @param connection
   */
  public synchronized void releaseConnection(Connection connection) {
    logger.debug("releaseConnection.");
    // Only connections currently in activeQueue go back to idle, so releasing twice cannot put a
    // duplicate into idleQueue.
    if (this.activeQueue.remove(connection)) {
      connection.updateAccessTime();
      this.idleQueue.add(connection);
      this.notify();

      logger.debug("releaseConnection Ok.");
      // Trimming runs only on release, never while connections sit unused.
      this.checkIdleClose();
    } else {
      logger.warn("releaseConnection unknown connection.");
    }
  }

  /**
   * 응답을 기다리다 포기한 접속은 반납하지 않고 끊어서 버린다.
   * 
   * @param connection
   */
  public synchronized void removeConnection(Connection connection) {
    this.activeQueue.remove(connection);
    connection.close();
    // Removing frees one slot under the maximum, so a waiting getConnection can create a
    // replacement.
    this.notify();
  }

  /**
   * 최대 접속 수 미만일 때 새 connection을 생성해서 idle 큐에 넣는다.
   */
  private synchronized void createConnection() {
    // Active and idle connections both count, e.g. with a maximum of 100, 99 active and 1 idle
    // allow no new connection.
    if (this.activeQueue.size() + this.idleQueue.size() < MAX_CONNECTION_COUNT) {
      Connection connection;
      try {
        connection = new Connection(host, port);
        logger.debug("createConnection.");
        this.idleQueue.add(connection);
      } catch (UnknownHostException e) {
        logger.error("createConnection fail.", e);
        throw new ServiceException(ServiceError.SOCKET_CONNECTION_ERROR, e);
      } catch (IOException e) {
        logger.error("createConnection fail.", e);
        throw new ServiceException(ServiceError.SOCKET_CONNECTION_ERROR, e);
      }
    } else {
      logger.warn("createConnection fail. connection is Max.");
      logger.warn("active connection count : " + this.activeQueue.size());
      logger.warn("idle connection count : " + this.idleQueue.size());
    }
  }

  private int checkIdleClose() {
    logger.debug("Connection count : {}.", this.idleQueue.size());

    // 최소 접속 수 이상일 경우에만 idle 시간이 경과된 접속을 제거한다.
    if (this.idleQueue.size() > MIN_CONNECTION_COUNT) {
      logger.debug("checkIdleClose.");

      Calendar lastIdleTime = Calendar.getInstance();
      // Cutoff is now minus the idle time, e.g. 60000 ms closes connections last used over a
      // minute ago.
      lastIdleTime.add(Calendar.MILLISECOND, -CONNECTION_IDLE_TIME);

      int closeCount = 0;
      while (this.idleQueue.size() > MIN_CONNECTION_COUNT) {

        // 가장 오래 사용한 커넥션이 idle 시간이 경과가 되었는지 검사해서 지났다면
        // 접속을 끊고 접속을 제거한다.
        Connection connection = this.idleQueue.peek();
        // The scan stops at the first head that is still recent, so older connections further back
        // are not checked.
        if (connection.getLastAccessTime().before(lastIdleTime)) {
          synchronized (this.idleQueue) {
            if (this.idleQueue.remove(connection)) {
              connection.close();
              closeCount += 1;
              logger.debug("close idle connection.");
            }
          }
        } else {
          break;
        }
      }
      logger.debug("Connection closed : " + closeCount);

      return closeCount;
    } else {
      return 0;
    }
  }

}
