package com.selberia.webform.eform.streaming;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.springframework.test.context.DynamicPropertyRegistry;

/** 표본 양식(001_com/sample/storage/form, .izsv 제외)을 복사한 임시 저장소와, 그 경로를 담은 service 설정 파일 (webform.service 로 준다) */
public final class EformSamples {

	private EformSamples() {
	}

	/** 양식 폴더 form ("" 이면 전부) 을 새 임시 폴더의 storage/form 아래로 복사한다 */
	public static Path copy(String form) throws IOException {
		Path work = Files.createTempDirectory("eform");
		// forceDeleteOnExit only registers the directory, so the copy happens afterwards. Every
		// test that calls copy gets a fresh temporary root.
		FileUtils.forceDeleteOnExit(work.toFile());
		// The source is relative to the working directory (the 001_com module). An empty form
		// copies every form folder. .izsv files are left out, so a test needing them must generate
		// its own.
		FileUtils.copyDirectory(new File("sample/storage/form", form), work.resolve("storage/form").resolve(form).toFile(),
				f -> !f.getName().endsWith(".izsv"));
		return work;
	}

	/** work 의 storage, cache 에 설정 extra (이름, 값, ...) 를 더한 service 설정을 webform.service 로 준다 */
	public static void service(DynamicPropertyRegistry registry, Path work, String... extra) throws IOException {
		Properties p = new Properties();
		p.setProperty("server.info.port", "0");
		p.setProperty("storage.root", work.resolve("storage").toString());
		p.setProperty("storage.cache.root", work.resolve("cache").toString());
		// extra is read as name/value pairs. An odd count throws ArrayIndexOutOfBoundsException on
		// the last name.
		for (int i = 0; i < extra.length; i += 2) {
			p.setProperty(extra[i], extra[i + 1]);
		}
		Path file = work.resolve("service.properties");
		try (OutputStream out = Files.newOutputStream(file)) {
			p.store(out, null);
		}
		// The supplier runs after the file is written and closed, so the context always reads the
		// finished properties file.
		registry.add("webform.service", () -> file.toUri().toString());
	}
}
