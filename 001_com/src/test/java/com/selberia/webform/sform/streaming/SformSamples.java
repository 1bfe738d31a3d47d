/*
 * Its static initializer copies the sample storage, QA and ECM folders into one temporary
 * directory that is deleted when the JVM exits. It then writes a service.properties file that
 * points the storage, QA, cache and ECM roots there. SERVICE holds that file's URI for
 * webform.service. The initializer runs once per JVM, on first use, so every test that uses these
 * samples shares one working copy.
 */
package com.selberia.webform.sform.streaming;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

/** 표본 문서(001_com/sample)를 복사한 임시 저장소들과, 그 경로를 담은 service 설정 파일 (webform.service 로 준다) */
final class SformSamples {
	static final Path WORK;
	static final String SERVICE;

	static {
		try {
			WORK = Files.createTempDirectory("sform");
			FileUtils.forceDeleteOnExit(WORK.toFile());
			FileUtils.copyDirectory(new File("sample/storage/scan"), WORK.resolve("storage/scan").toFile());
			FileUtils.copyDirectory(new File("sample/qa/SCAN0001"), WORK.resolve("qa/SCAN0001").toFile());
			FileUtils.copyDirectory(new File("sample/ecm/SCAN0001"), WORK.resolve("ecm/SCAN0001").toFile());
			Properties p = new Properties();
			p.setProperty("server.info.port", "0");
			p.setProperty("storage.root", WORK.resolve("storage").toString());
			p.setProperty("storage.qa.root", WORK.resolve("qa").toString());
			p.setProperty("storage.cache.root", WORK.resolve("cache").toString());
			p.setProperty("ecm.api.root", WORK.resolve("ecm").toString());
			p.setProperty("counter.enabled", "true");
			Path file = WORK.resolve("service.properties");
			try (OutputStream out = Files.newOutputStream(file)) {
				p.store(out, null);
			}
			SERVICE = file.toUri().toString();
		} catch (IOException e) {
			// A static initializer cannot throw a checked exception; the wrapped failure surfaces
			// as ExceptionInInitializerError when the class is first used.
			throw new UncheckedIOException(e);
		}
	}

	private SformSamples() {
	}
}
