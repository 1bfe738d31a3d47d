package com.selberia.webform.common.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceExceptionHandler {
	private static Logger logger = LoggerFactory.getLogger(ServiceExceptionHandler.class);

}
