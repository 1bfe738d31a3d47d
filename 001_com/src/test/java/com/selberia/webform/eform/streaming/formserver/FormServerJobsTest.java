/*
 * Runs the eform info, page, make and result endpoints with form information served over HTTP by a
 * FormInfoServer that reads sample/formserver/forms.json, and form files copied from every sample
 * form into a temporary folder. The property source starts that server before the context and
 * passes its actual port as formServer.port, and @AfterAll stops it. The main test fills a form,
 * takes the dataId from the make response and downloads the produced PDF to check that the entered
 * text is in it.
 */
package com.selberia.webform.eform.streaming.formserver;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selberia.formserver.FormInfoServer;
import com.selberia.webform.eform.streaming.EformSamples;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Path;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

/** profile formserver: 양식 정보는 form server stand-in (빈 port, 표본 목록 sample/formserver/forms.json), 파일은 표본 양식의 임시 복사본 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles({ "local", "formserver" })
class FormServerJobsTest {
	// Static because it is set in the static property source and stopped in the static @AfterAll
	// method.
	static HttpServer formServer;

	@DynamicPropertySource
	static void service(DynamicPropertyRegistry registry) throws Exception {
		// An empty form name copies all sample forms, still without their .izsv files.
		Path work = EformSamples.copy("");
		// Port 0 lets the operating system pick a free port; the port it picked is read back from
		// getAddress on the next line.
		formServer = FormInfoServer.start(0, new File("sample/formserver/forms.json"), work.resolve("storage").toFile());
		EformSamples.service(registry, work, "formServer.port", String.valueOf(formServer.getAddress().getPort()));
	}

	@AfterAll
	static void stop() {
		// A delay of 0 stops the server without waiting for exchanges still in progress.
		formServer.stop(0);
	}

	@Autowired
	private MockMvc mvc;

	@Test
	void infoPagesAndResultPdfOfAListedForm() throws Exception {
		// Version 0 resolves to version 1 from the listed data.
		mvc.perform(get("/eform/sample/0/info.wfm")).andExpect(jsonPath("$.version").value(1))
				.andExpect(jsonPath("$.name").value("전자서식 샘플 신청서")).andExpect(jsonPath("$.pageCount").value(2));
		mvc.perform(get("/eform/loan/2/info.wfm")).andExpect(jsonPath("$.name").value("대출 신청서"));
		// Page 2's meta must mention memo, the field filled on page 2 in the make request below.
		mvc.perform(get("/eform/sample/1/page.wfm").param("length", "2")).andExpect(jsonPath("$.pageList.length()").value(2))
				.andExpect(jsonPath("$.pageList[1].meta").value(org.hamcrest.Matchers.containsString("memo")));
		// pageList entries map to pages in order: name goes to page 1 and memo to page 2.
		String made = mvc.perform(post("/eform/sample/1/make.wfm").contentType(MediaType.APPLICATION_JSON)
				.content("{\"pageList\":[{\"name\":\"홍길동\"},{\"memo\":\"메모\"}]}")).andExpect(status().isOk())
				.andReturn().getResponse().getContentAsString();
		// The dataId field of the make response is sent as pdfFileId to fetch the resulting PDF
		// bytes.
		byte[] pdf = mvc.perform(get("/eform/result.wfm").param("pdfFileId", new ObjectMapper().readTree(made).get("dataId").asText()))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray();
		// PDFTextStripper pulls text from every page, so finding the name proves the value was
		// written into the PDF.
		try (PDDocument doc = PDDocument.load(pdf)) {
			assertTrue(new PDFTextStripper().getText(doc).contains("홍길동"));
		}
	}

	@Test
	void formNotListedOrVersionNotListedIsNotFound() throws Exception {
		mvc.perform(get("/eform/nope/0/info.wfm")).andExpect(status().isNotFound()).andExpect(jsonPath("$.errorCode").value(40403));
		// loan is listed but not at version 1, so the page request answers with the same error
		// code.
		mvc.perform(get("/eform/loan/1/page.wfm")).andExpect(jsonPath("$.errorCode").value(40403));
	}
}
