package com.selberia.webform.eform.streaming.formserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.selberia.eform.mfaic.MFAIConverter;
import com.selberia.webform.eform.streaming.db.dto.FormDto;
import com.selberia.webform.eform.streaming.db.mapper.FormMapper;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

/** profile formdb: 양식 DB 는 H2 (MODE=MariaDB) 에 sample/db 의 스키마와 표본 데이터, 파일은 표본 양식의 임시 복사본 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles({ "local", "formdb" })
class FormDbJobsTest {

	@DynamicPropertySource
	static void service(DynamicPropertyRegistry registry) throws Exception {
		Path work = Files.createTempDirectory("formdb");
		FileUtils.forceDeleteOnExit(work.toFile());
		Path form = work.resolve("storage/form/sample");
		FileUtils.copyDirectory(new File("sample/storage/form/sample"), form.toFile(), f -> !f.getName().endsWith(".izsv"));
		MFAIConverter.convertPDF2SVG(form.resolve("sample.pdf").toString(), form.resolve("sample.xml").toString(),
				form.resolve("sample.izsv").toString(), 1.5f, true, false);
		Properties p = new Properties();
		p.setProperty("server.info.port", "0");
		p.setProperty("storage.root", work.resolve("storage").toString());
		p.setProperty("storage.cache.root", work.resolve("cache").toString());
		Path file = work.resolve("service.properties");
		try (OutputStream out = Files.newOutputStream(file)) {
			p.store(out, null);
		}
		registry.add("webform.service", () -> file.toUri().toString());
		registry.add("spring.datasource.url", () -> "jdbc:h2:mem:formdb;MODE=MariaDB;DB_CLOSE_DELAY=-1");
		registry.add("spring.datasource.username", () -> "sa");
		registry.add("spring.datasource.password", () -> "");
		registry.add("spring.sql.init.schema-locations", () -> "file:sample/db/form-schema.sql");
		registry.add("spring.sql.init.data-locations", () -> "file:sample/db/form-data.sql");
	}

	@Autowired
	private MockMvc mvc;

	@Autowired
	private FormMapper formMapper;

	@Test
	void infoByVersionAndByModeAndUnknownCodes() throws Exception {
		mvc.perform(get("/eform/sample/1/info.wfm")).andExpect(jsonPath("$.version").value(1))
				.andExpect(jsonPath("$.name").value("전자서식 샘플 신청서 v1")).andExpect(jsonPath("$.pageCount").value(2));
		mvc.perform(get("/eform/sample/0/info.wfm")).andExpect(jsonPath("$.version").value(2));
		mvc.perform(get("/eform/sample/0/info.wfm").param("mode", "T")).andExpect(jsonPath("$.version").value(1));
		mvc.perform(get("/eform/sample/0/info.wfm").param("mode", "D")).andExpect(jsonPath("$.errorCode").value(40403));
		mvc.perform(get("/eform/nope/0/info.wfm")).andExpect(status().isNotFound()).andExpect(jsonPath("$.errorCode").value(40403));
		mvc.perform(get("/eform/sample/3/info.wfm")).andExpect(jsonPath("$.errorCode").value(40403));
	}

	/** 페이지 키에는 mode 가 없다: version 0 의 페이지와 썸네일은 운영(A) 버전의 양식으로 읽는다 */
	@Test
	void pagesOfAVersion0FormComeFromTheActiveVersion() throws Exception {
		mvc.perform(get("/eform/sample/0/page.wfm").param("length", "2")).andExpect(jsonPath("$.pageList.length()").value(2));
		mvc.perform(get("/eform/sample/0/page/2/thumbnail.wfm")).andExpect(status().isOk());
	}

	@Test
	void mapperQueriesFillEveryColumn() {
		FormDto v2 = formMapper.getFormByMode("sample", "A");
		assertEquals(2, v2.getFormVsn());
		assertEquals("form/sample/sample.izsv form/sample/sample.xml form/sample/sample.pdf 20261211000000",
				String.join(" ", v2.getWebId(), v2.getXmlId(), v2.getPdfId(), v2.getModDt()));
		assertEquals("sample", formMapper.getFormByVersion("sample", 1).getFormId());
		assertNull(formMapper.getFormByMode("sample", null));
	}
}
