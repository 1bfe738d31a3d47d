package com.quariro.server.license;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 라이선스 체크를 위한 JAVA native 래퍼
 * 
 */

public class QuariroServerLicense {

	private static final Logger logger = LoggerFactory.getLogger(QuariroServerLicense.class);

	private static String m_productName = "com.quariro.server.license";
	private static String m_productVersion = "1.0.0.3";

	static {

		logger.debug("Product name = " + m_productName);
		logger.debug("Product version = " + m_productVersion);

		logger.debug("java.version = " + System.getProperty("java.version"));
		logger.debug("java.vm.name = " + System.getProperty("java.vm.name"));
		logger.debug("java.vm.version = " + System.getProperty("java.vm.version"));
		logger.debug("java.vm.vendor = " + System.getProperty("java.vm.vendor"));
		logger.debug("java.vm.info = " + System.getProperty("java.vm.info"));

		logger.debug("os.name = " + System.getProperty("os.name"));
		logger.debug("os.arch = " + System.getProperty("os.arch"));

		logger.debug("sun.arch.data.model = " + System.getProperty("sun.arch.data.model"));

		try {
			String osName = System.getProperty("os.name");

			if (osName.toLowerCase().contains("window")) {
				logger.debug("license check :  unsupported OS({})", osName);
			} else {
				String strDataModel = System.getProperty("sun.arch.data.model");

				if (strDataModel.equals("32")) {

					/*
					 * JVM: 32bit
					 */
					System.loadLibrary("InziSLC32");

					logger.debug("InziSLC32 library loaded.");

				}
				/*
				 * JVM: 64bit
				 */
				else if (strDataModel.equals("64")) {
					System.loadLibrary("InziSLC64");

					logger.debug("InziSLC64 library loaded.");
				} else {
					logger.debug("JVM의 Data Model(32 64)을 알 수 없습니다.");
					logger.debug("Can't load the license checking library.");
				}

			}

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

	}

	/**
	 * native 라이브러리에서 라이선스를 체크 후 결과값을 반환
	 * 
	 * @param productName
	 *            검증하고자 하는 pid
	 * @param productVersion
	 *            검증하고자 하는 pver
	 * @return 라이선스 유효 시 true, 아니면 false
	 */
	private native boolean checkNative(String productName, String productVersion);

	/**
	 * native 라이브러리를 호출해 라이선스를 체크 후 결과값을 반환
	 * 
	 * @param productName
	 *            검증하고자 하는 pid
	 * @param productVersion
	 *            검증하고자 하는 pver
	 * @return 라이선스 유효 시 true, 아니면 false
	 */
	public boolean check(String productName, String productVersion) {
		return checkNative(productName, productVersion);
	}

	public String getProductName() {
		return m_productName;
	}

	public String getProductVersion() {
		return m_productVersion;
	}
}
