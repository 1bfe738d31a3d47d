/*
 * Drives the e-form HTTP endpoints through MockMvc inside one Spring Boot context, whose storage
 * settings come from a copy of the sample forms registered before the context starts. Requests go
 * to the info, page, background image, thumbnail, upload, delete and cache-clear URLs, and the
 * tests check JSON fields, status codes and decoded images. Tests that write use their own form
 * codes, up1 to up3, so the copied sample and loan forms stay as they are. The last test calls the
 * FormsVersion entry point directly and captures what it prints.
 */
package com.selberia.webform.eform.streaming;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.startsWith;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.selberia.webform.eform.streaming.formserver.versions.FormsVersion;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/** 전자서식 API 의 작업들 (profile local, 표본 양식 001_com/sample/storage/form 의 임시 복사본) */
@SpringBootTest
@AutoConfigureMockMvc
class EformJobsTest {
	/**
	 * Relative path, so it resolves against the process working directory, which must be the
	 * 001_com module; EformRulesTest copies from this same folder.
	 */
	static final File FORMS = new File("sample/storage/form");

	/**
	 * Runs before the context is built, so the storage properties already point at the copy when
	 * the application beans start.
	 */
	@DynamicPropertySource
	static void service(DynamicPropertyRegistry registry) throws Exception {
		EformSamples.service(registry, EformSamples.copy(""));
	}

	@Autowired
	private MockMvc mvc;

	/**
	 * Reads from the source samples, not from the application's copy; name is a path under FORMS
	 * such as "sample/sample.pdf".
	 */
	private static byte[] sample(String name) throws Exception {
		return Files.readAllBytes(new File(FORMS, name).toPath());
	}

	/**
	 * The 200 check comes first, because ImageIO.read returns null for a body it cannot decode and
	 * the caller would then fail with a less clear error.
	 */
	private static BufferedImage image(ResultActions result) throws Exception {
		return ImageIO.read(new ByteArrayInputStream(result.andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray()));
	}

	/**
	 * Parts named "pdf" and "xml" carry the two files; sending an existing formCode again replaces
	 * that form, which clearCacheReadsAChangedFormAnew relies on.
	 */
	private ResultActions upload(String code, String pdf, String xml) throws Exception {
		return mvc.perform(multipart("/eform/upload.wfm").file(new MockMultipartFile("pdf", "a.pdf", null, sample(pdf)))
				.file(new MockMultipartFile("xml", "b.xml", null, sample(xml))).param("formCode", code));
	}

	@Test
	void formInfoOfDefaultAndVersionedForms() throws Exception {
		// Version 0 asks for the default sample form: two pages, a name equal to its code, and two
		// entries in the customer gather group.
		mvc.perform(get("/eform/sample/0/info.wfm")).andExpect(jsonPath("$.formCode").value("sample"))
				.andExpect(jsonPath("$.version").value(0)).andExpect(jsonPath("$.pageCount").value(2))
				.andExpect(jsonPath("$.name").value("sample")).andExpect(jsonPath("$.formEx.gatherGroups.customer.length()").value(2));
		mvc.perform(get("/eform/loan/2/info.wfm")).andExpect(jsonPath("$.version").value(2))
				.andExpect(jsonPath("$.name").value("대출 신청서")).andExpect(jsonPath("$.pageCount").value(1));
	}

	@Test
	void infoListAndUnknownOrInvalidCodes() throws Exception {
		// Answers keep request order: index 0 is sample with its two pages, index 1 is loan at
		// version 2.
		mvc.perform(post("/eform/info/list.wfm").contentType(MediaType.APPLICATION_JSON)
				.content("{\"formList\":[{\"formCode\":\"sample\"},{\"formCode\":\"loan\",\"version\":2}]}"))
				.andExpect(jsonPath("$[0].pageCount").value(2)).andExpect(jsonPath("$[1].version").value(2));
		// An unknown code answers 404 with error code 40403, the same code the delete test expects
		// afterwards.
		mvc.perform(get("/eform/nope/0/info.wfm")).andExpect(status().isNotFound()).andExpect(jsonPath("$.errorCode").value(40403));
	}

	@Test
	void pagesPerMediaTypeBackgroundImageAndThumbnail() throws Exception {
		// Each row pairs a mediaType with the start of page 2's background: inline SVG markup, the
		// bgimg URL of that page, or a PNG data URI.
		String[][] types = { { "svg", "<svg" }, { "url", "/eform/sample/0/page/2/bgimg.wfm" }, { "png", "data:image/png;base64," } };
		for (String[] type : types) {
			// startPageNo 1 with length 2 spans both pages of the sample, so pageList[1] is page
			// 2, 892 wide.
			mvc.perform(get("/eform/sample/0/page.wfm").param("startPageNo", "1").param("length", "2").param("mediaType", type[0]))
					.andExpect(jsonPath("$.pageCount").value(2)).andExpect(jsonPath("$.pageList[1].pageNo").value(2))
					.andExpect(jsonPath("$.pageList[1].width").value(892)).andExpect(jsonPath("$.pageList[1].background").value(startsWith(type[1])))
					.andExpect(jsonPath("$.pageList[1].meta").value(startsWith("<div class=\"eformMeta\"")));
		}
		// The background image has the same 892 pixel width as the page JSON, with height 1262.
		BufferedImage bg = image(mvc.perform(get("/eform/sample/0/page/2/bgimg.wfm")));
		assertEquals(892, bg.getWidth());
		assertEquals(1262, bg.getHeight());
		assertEquals(150, image(mvc.perform(get("/eform/sample/0/page/1/thumbnail.wfm"))).getWidth());
		// Start 2 plus length 2 would reach page 3 of a two-page form, which is refused with 400
		// and error code 40003.
		mvc.perform(get("/eform/sample/0/page.wfm").param("startPageNo", "2").param("length", "2"))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.errorCode").value(40003));
	}

	@Test
	void uploadPdfXmlAndEfdStreamAndDelete() throws Exception {
		upload("up1", "sample/sample.pdf", "sample/sample.xml").andExpect(status().isOk());
		// Builds an efd package in memory: a zip holding the loan version 2 PDF and meta XML under
		// their sample paths.
		ByteArrayOutputStream efd = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(efd)) {
			for (String name : new String[] { "loan/loan_v2.pdf", "loan/loan_v2.xml" }) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(sample(name));
			}
		}
		// The single "efd" part takes the place of the pdf and xml parts that upload sends.
		mvc.perform(multipart("/eform/upload.wfm").file(new MockMultipartFile("efd", "x.efd", null, efd.toByteArray())).param("formCode", "up2"))
				.andExpect(status().isOk());
		mvc.perform(get("/eform/up1/0/page.wfm").param("length", "2")).andExpect(jsonPath("$.pageList.length()").value(2));
		// up2 was made from the loan files, so its first page meta carries the amount field.
		mvc.perform(get("/eform/up2/0/page.wfm")).andExpect(jsonPath("$.pageList[0].meta").value(containsString("amount")));
		// Deleting answers statusCode 200, after which the code is unknown again.
		for (String code : new String[] { "up1", "up2" }) {
			mvc.perform(post("/eform/" + code + "/delete.wfm")).andExpect(jsonPath("$.statusCode").value(200));
			mvc.perform(get("/eform/" + code + "/0/info.wfm")).andExpect(jsonPath("$.errorCode").value(40403));
		}
	}

	@Test
	void clearCacheReadsAChangedFormAnew() throws Exception {
		// Trace: up3 first holds the sample form, and reading page 1 caches that page with its
		// photo field.
		upload("up3", "sample/sample.pdf", "sample/sample.xml");
		mvc.perform(get("/eform/up3/0/page.wfm")).andExpect(jsonPath("$.pageList[0].meta").value(containsString("photo")));
		// Replacing up3 with the loan files does not change the answer yet: the cached page with
		// photo is still served.
		upload("up3", "loan/loan_v2.pdf", "loan/loan_v2.xml");
		mvc.perform(get("/eform/up3/0/page.wfm")).andExpect(jsonPath("$.pageList[0].meta").value(containsString("photo")));
		// Once the cache is cleared, the next read loads the new files and finds amount.
		mvc.perform(post("/eform/cache/clear.wfm")).andExpect(jsonPath("$.statusCode").value(200));
		mvc.perform(get("/eform/up3/0/page.wfm")).andExpect(jsonPath("$.pageList[0].meta").value(containsString("amount")));
	}

	@Test
	void formsVersionMainPrintsTheSampleVersions() throws Exception {
		// System.out is swapped for a buffer and restored in finally, so later tests print
		// normally even if main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush with UTF-8, so the Korean form name decodes intact from the captured bytes.
		System.setOut(new PrintStream(bytes, true, "UTF-8"));
		try {
			FormsVersion.main(new String[] { new File(FORMS, "forms/forms.xml").getPath() });
		} finally {
			System.setOut(out);
		}
		// The loan entry shows version 2, its Korean name and the versioned PDF file name read
		// from forms.xml.
		assertTrue(bytes.toString("UTF-8").contains("loan=EdocVersion [no=loan, versionNumber=2, nm=대출 신청서, pdffileName=loan/loan_v2.pdf"));
	}
}
