package com.selberia.webform.sync.utils;

import com.selberia.webform.common.exception.ServiceException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Host/Guest/Channel ID 를 생성한다.
 * <pre>
 * 사용법 : ID 를 만들기 위해서 먼저 ServerId 를 설정한다.
 *   IdGenerator.setServerId(_serverId);
 * 
 *   IdGenerator.newHostId();
 * </pre>
 */
public class IdGenerator {
  private static final Logger logger = LoggerFactory.getLogger(IdGenerator.class);

  /*-
   * ID 구성 규칙
   * 
   * ID = [gubun][serverId][yyyyMMddHHmmss][base36 sequence 3자리]
   * gubun 을 첫 글자로 해서 Host/Guest/Channel 을 구분한다.
   *		H(Host)/G(Guest)/C(Channel)
   * 같은 시간(초) 안에서는 sequence 가 증가하고, 시간이 바뀌면 1부터 다시 시작한다.
   * 0,1,2,3,4,5,6,7,8,9,A,B,C,D.....X,Y,Z 총 36개
   * [36^3] = 46,656
   */

  private static DateFormat sdFormat = new SimpleDateFormat("yyyyMMddHHmmss");
  /**
   * This is 36^3, the count of three-digit base36 values.
   */
  private static int MAX_ID_NUM = 46656;
  private static final char[] digits = { '0', '1', '2', '3', '4', '5', '6',
    '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K',
    'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y',
    'Z',};

  private Integer idSeq = 0;
  private String preStrDate = "";
  private String gubun;

  /**
   * 구분 문자 없이 Id 를 만들기 위한 생성자.
   */
  private IdGenerator() {
    this.gubun = "";
  }

  /**
   * 구분 문자를 지정해서 Id 를 만들기 위한 생성자
   * 
   * @param gubun
   */
  private IdGenerator(String gubun) {
    this.gubun = gubun;
  }

  /**
   * 구분 문자, 서버 아이디, 현재 시간, base36 으로 부호화된 sequence(3자리)로 Id 를 만든다.
   * 
   * @param serverId
   * @return
   */
  private String getId(String serverId) {
    StringBuilder sb = new StringBuilder();
    try {
      sb.append(gubun);
      sb.append(serverId);

      String nowStrDate;

      int seq = 0;
      // sdFormat 은 세 생성기가 같이 쓰고 thread-safe 하지 않으므로 그 객체로 잠근다.
      synchronized (sdFormat) {
        nowStrDate = sdFormat.format(new Date());
        this.idSeq += 1;
        // Keeps the sequence within 1..46655, which always fits three base36 digits ("ZZZ" is
        // 46655).
        if (this.idSeq >= MAX_ID_NUM)
          this.idSeq = 1;
        if (!nowStrDate.equals(this.preStrDate)) {
          this.preStrDate = nowStrDate;
          // Reset follows the increment, so the first ID in each second gets sequence 001.
          this.idSeq = 1;
        }
        seq = this.idSeq;
      }

      sb.append(nowStrDate);

      int i = 2;
      char[] strRet = new char[] {'0','0','0'};
      // Fills from the right, leaving leading zeros, e.g. 37 = 1*36+1 gives "011".
      for (; seq > 0 && i >= 0; seq /= 36)
        strRet[i--] = digits[seq % 36];

      sb.append(strRet);

    } catch (RuntimeException e) {
      logger.error(e.getMessage(), e);
      throw new ServiceException("IdGenerator error.", e);
    }

    return sb.toString();
  }

  // Static 한 정의부
  private static IdGenerator hostIdGen = new IdGenerator("H");
  private static IdGenerator guestIdGen = new IdGenerator("G");
  private static IdGenerator channelIdGen = new IdGenerator("C");
  /**
   * One value shared by all three generators.
   */
  private static String _serverId = "1";

  /**
   * Id 에 들어갈 서버 아이디를 설정한다.
   * 
   * @param serverId
   */
  public static void setServerId(String serverId) {
    _serverId = serverId;
  }
  
  
  /**
   * @return Host Id
   */
  public static String newHostId() {
    return hostIdGen.getId(_serverId);
  }

  /**
   * newHostId() 와 동일한 기준으로 구성한다.
   *
   * @return Guest Id
   */
  public static String newGuestId() {
    return guestIdGen.getId(_serverId);
  }

  /**
   * @return Channel Id
   */
  public static String newChannelId() {
    return channelIdGen.getId(_serverId);
  }

  /**
   * Id 에서 Server Id 값을 분석해 낸다.
   * 
   * @param id
   * @return server Id
   */
  public static String extractServerId(String id) {
    // Returns only the single character after the prefix, which matches the whole server ID only
    // when it is one character long, like the default "1".
    return id.substring(1, 2);
  }

  /**
   * Id 에서 날짜(yyyyMMdd) 8자를 추출한다.
   * 
   * @param id
   * @return id 가 null 이거나 길이가 10 이하이면 null
   */
  public static String extactDateString(String id) {
    if (id == null || id.length() <= 10)
      return null;
    
    // Indices 2 to 10 are yyyyMMdd only for a one-character prefix plus a one-character server ID.
    return id.substring(2, 10);
  }
}
