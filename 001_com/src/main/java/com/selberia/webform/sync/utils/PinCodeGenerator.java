package com.selberia.webform.sync.utils;

import java.security.SecureRandom;

public class PinCodeGenerator {

  private static SecureRandom sran = new SecureRandom();

  private static int PINCODE_SIZE = 4;
  private static int serverCount = 1;
  
  private static int serverId = 1;

  /**
   * strong random 값을 제공한다.
   * 1/10000에 대해서 중복 가능성이 존재
   * @return PinCode
   */
  public static String newPincode() {
    int randomValue = Math.abs(sran.nextInt()) % (maxSize() - serverCount); // + serverId 가 4자리를 넘지 않도록
    int calcPinCode = randomValue - (randomValue % serverCount) + serverId;
    return String.format(new StringBuilder("%0").append(PINCODE_SIZE).append("d").toString(), calcPinCode);
  }

  public static int maxSize() {
    return (int) Math.pow(10, PINCODE_SIZE); // 0 ~ maxSize - 1 값을 가진다.
  }

  /**
   * Server Count 를 설정
   * @param serverCount
   */
  public static void setServerCount(int serverCount) {
    PinCodeGenerator.serverCount = serverCount;
  }

  public static void setServerId(int serverId) {
    PinCodeGenerator.serverId = serverId;
  }

  public static int getServerId() {
    return serverId;
  }

  /**
   * PinCode 의 ServerId를 추출한다.
   * @param pinCode
   * @return serverId
   */
  public static String extractServerId(String pinCode) {
    int numPinCode = Integer.parseInt(pinCode);
    int serverId = (numPinCode % serverCount == 0) ? serverCount : numPinCode % serverCount;
    return new StringBuilder().append(serverId).toString();
  }

  public static void main(String[] args) {

    // 검사 tool. 아래 값들에 대한 설정이 필요 .
    serverCount = 3;
    serverId = 3;
    for (int i = 0; i < 100; i++) {
        String pinCode = PinCodeGenerator.newPincode();
        System.out.println(new StringBuilder("newPinCode : ").append(pinCode).toString());
        if (serverId != Integer.parseInt(PinCodeGenerator.extractServerId(pinCode)))
            System.out.println(new StringBuilder("serverid not matched : ").append(pinCode).toString());
    }
  }
}
