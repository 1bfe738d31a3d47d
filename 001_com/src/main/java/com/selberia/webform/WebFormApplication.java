/*
 * Starts the server with auto-configuration and scheduled tasks enabled. Beans come from the
 * imported classpath spring/context.xml, because this class declares no component scan of its own.
 */
package com.selberia.webform;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.context.annotation.ImportResource;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * WebForm 서버 시작점. 빈 구성은 spring/context.xml 이 맡는다 (component scan 포함).
 */
@SpringBootConfiguration
@EnableAutoConfiguration
@EnableScheduling
@ImportResource("classpath:spring/context.xml")
public class WebFormApplication {

	public static void main(String[] args) {
		SpringApplication.run(WebFormApplication.class, args);
	}
}
