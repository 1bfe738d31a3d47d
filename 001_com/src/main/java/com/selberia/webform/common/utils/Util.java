/*
 * Formats the current time in the JVM default time zone as a fourteen-digit yyyyMMddHHmmss string.
 */
package com.selberia.webform.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {

	/**
	 * 현재 일시
	 * @return yyyyMMddHHmmss
	 */
	public static String getDateTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
}
