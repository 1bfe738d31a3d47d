/*
 * Runs the eform info and page endpoints against a context whose form catalogue is an in-memory H2
 * database seeded from the sample SQL files, while the form files come from a temporary copy of
 * the sample form. The property source builds that copy, renders its .izsv file and registers the
 * service settings before the context starts. The tests then read version, name and page count
 * through MockMvc and check which version and mode combinations answer with an error code instead.
 */
package com.selberia.webform.eform.streaming.formserver;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.selberia.eform.mfaic.MFAIConverter;
import com.selberia.webform.eform.streaming.EformSamples;

import java.nio.file.Path;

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

	// Runs before the Spring context is built, so the copied files and the rendered .izsv already
	// exist when the application reads storage.root.
	@DynamicPropertySource
	static void service(DynamicPropertyRegistry registry) throws Exception {
		// copy skips .izsv files, so the one this form needs is rendered from the sample PDF and
		// XML by the next call.
		Path work = EformSamples.copy("sample");
		Path form = work.resolve("storage/form/sample");
		MFAIConverter.convertPDF2SVG(form.resolve("sample.pdf").toString(), form.resolve("sample.xml").toString(),
				form.resolve("sample.izsv").toString(), 1.5f, true, false);
		EformSamples.service(registry, work);
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive while no connection is open,
		// so the schema and rows loaded at startup survive between requests.
		registry.add("spring.datasource.url", () -> "jdbc:h2:mem:formdb;MODE=MariaDB;DB_CLOSE_DELAY=-1");
		registry.add("spring.datasource.username", () -> "sa");
		registry.add("spring.datasource.password", () -> "");
		registry.add("spring.sql.init.schema-locations", () -> "file:sample/db/form-schema.sql");
		registry.add("spring.sql.init.data-locations", () -> "file:sample/db/form-data.sql");
	}

	@Autowired
	private MockMvc mvc;

	@Test
	void infoByVersionAndByModeAndUnknownCodes() throws Exception {
		mvc.perform(get("/eform/sample/1/info.wfm")).andExpect(jsonPath("$.version").value(1))
				.andExpect(jsonPath("$.name").value("전자서식 샘플 신청서 v1")).andExpect(jsonPath("$.pageCount").value(2));
		// Version 0 resolves to a different row depending on mode: 2 with no mode, 1 with mode T,
		// and none with mode D, as the seeded data decides.
		mvc.perform(get("/eform/sample/0/info.wfm")).andExpect(jsonPath("$.version").value(2));
		mvc.perform(get("/eform/sample/0/info.wfm").param("mode", "T")).andExpect(jsonPath("$.version").value(1));
		mvc.perform(get("/eform/sample/0/info.wfm").param("mode", "D")).andExpect(jsonPath("$.errorCode").value(40403));
		// An unknown form id gives HTTP 404 with the same error code, and sample has no version 3.
		mvc.perform(get("/eform/nope/0/info.wfm")).andExpect(status().isNotFound()).andExpect(jsonPath("$.errorCode").value(40403));
		mvc.perform(get("/eform/sample/3/info.wfm")).andExpect(jsonPath("$.errorCode").value(40403));
	}

	/** 페이지 키에는 mode 가 없다: version 0 의 페이지와 썸네일은 운영(A) 버전의 양식으로 읽는다 */
	@Test
	void pagesOfAVersion0FormComeFromTheActiveVersion() throws Exception {
		// length 2 asks for both pages at once, and the thumbnail of page 2 must also resolve
		// through version 0.
		mvc.perform(get("/eform/sample/0/page.wfm").param("length", "2")).andExpect(jsonPath("$.pageList.length()").value(2));
		mvc.perform(get("/eform/sample/0/page/2/thumbnail.wfm")).andExpect(status().isOk());
	}
}
