/*
 * Tests LocalFormStorage and EFormCacheManager directly, without Spring, on a copy of the sample
 * forms in a per-test temporary root. setUp wires them by hand: the storage gets its form folder
 * and version file name before afterPropertiesSet, and the cache gets the form manager and file
 * storage before init. Tests cover page sizes taken from meta HTML, caching per media type and
 * clearing, form code checks, versioned and default file ids, and upload, read-back and delete of
 * a form.
 */
package com.selberia.webform.eform.streaming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.common.storage.LocalStorage;
import com.selberia.webform.common.utils.MediaTypes;
import com.selberia.webform.eform.streaming.cache.EFormCacheKey;
import com.selberia.webform.eform.streaming.cache.EFormCacheManager;
import com.selberia.webform.eform.streaming.data.Form;
import com.selberia.webform.eform.streaming.data.Page;
import com.selberia.webform.eform.streaming.formserver.LocalFormStorage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** LocalFormStorage + EFormCacheManager 의 규칙 (표본 양식의 임시 복사본 위에서) */
class EformRulesTest {
	@TempDir
	Path root;

	private LocalFormStorage forms;
	private EFormCacheManager cache;

	@BeforeEach
	void setUp() throws Exception {
		// .izsv containers are left out of the copy; the sized test writes its own, and the upload
		// test checks that one is created.
		FileUtils.copyDirectory(EformJobsTest.FORMS, root.resolve("form").toFile(), f -> !f.getName().endsWith(".izsv"));
		LocalStorage storage = new LocalStorage(root.toString());
		forms = new LocalFormStorage(storage);
		forms.setInsource("form");
		forms.setVersionFileName("forms.xml");
		// Called by hand because no Spring container runs here; the setters above must come first.
		forms.afterPropertiesSet();
		cache = new EFormCacheManager();
		cache.setFormManager(forms);
		cache.setFileStorage(storage);
		// init comes last, once both dependencies are set.
		cache.init();
	}

	@Test
	void pageSizeComesFromTheMetaHtmlElseA4() throws Exception {
		Path dir = Files.createDirectories(root.resolve("form/sized"));
		// Empty PDF and XML files; only the hand-built container supplies the pages.
		Files.createFile(dir.resolve("sized.pdf"));
		Files.createFile(dir.resolve("sized.xml"));
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(dir.resolve("sized.izsv")))) {
			// The header says two pages. Page 1 meta states 400.5 by 300 pixels; page 2 meta has
			// no size.
			String[][] entries = { { "header.properties", "pageCount=2" }, { "page/1.svg", "<svg/>" },
					{ "page/1.meta.html", "<div class=\"eformMeta\" style=\"width: 400.5px; height: 300px;\"></div>" },
					{ "page/2.svg", "<svg/>" }, { "page/2.meta.html", "<div class=\"other\"></div>" } };
			for (String[] entry : entries) {
				zip.putNextEntry(new ZipEntry(entry[0]));
				zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
			}
		}
		Page page = cache.getPage("sized", 0, 1, MediaTypes.SVG);
		// 400.5 comes back as 400: the fraction is dropped.
		assertEquals(400, page.getWidth());
		assertEquals(300, page.getHeight());
		page = cache.getPage("sized", 0, 2, MediaTypes.SVG);
		// With no size in its meta, page 2 falls back to 892x1262.
		assertEquals(892, page.getWidth());
		assertEquals(1262, page.getHeight());
	}

	@Test
	void pagesAreCachedPerMediaType() {
		Page svg = cache.getPage("sample", 0, 1, MediaTypes.SVG);
		Page url = cache.getPage("sample", 0, 1, MediaTypes.URL);
		// A repeat request with the same key returns the same cached object.
		assertSame(svg, cache.getPage("sample", 0, 1, MediaTypes.SVG));
		assertNotSame(svg, url);
		// Media type is part of the key, so SVG and URL pages are cached apart.
		assertNotEquals(new EFormCacheKey("sample", 0, 1, MediaTypes.SVG), new EFormCacheKey("sample", 0, 1, MediaTypes.URL));
		assertTrue(svg.getBackground().startsWith("<svg"));
		assertEquals("/eform/sample/0/page/1/bgimg.wfm", url.getBackground());
		cache.clearCache();
		// After clearCache the page is built again as a new object.
		assertNotSame(svg, cache.getPage("sample", 0, 1, MediaTypes.SVG));
	}

	@Test
	void formCodeMustBeOneFileName() {
		File pdf = EformJobsTest.FORMS.toPath().resolve("sample/sample.pdf").toFile();
		// A slash, a backslash with a parent reference, a bare parent reference and a NUL
		// character; get, upload and delete each refuse all four as NOT_FOUND_FORM.
		for (String code : new String[] { "a/b", "..\\sample", "..", "a\0b" }) {
			assertEquals(ServiceError.NOT_FOUND_FORM, assertThrows(ServiceException.class, () -> forms.getForm(code, 0)).getServiceError());
			assertEquals(ServiceError.NOT_FOUND_FORM, assertThrows(ServiceException.class, () -> forms.upload(code, code, pdf, pdf)).getServiceError());
			assertEquals(ServiceError.NOT_FOUND_FORM, assertThrows(ServiceException.class, () -> forms.delete(code)).getServiceError());
		}
		// An unknown but well-formed code gives the same error.
		assertEquals(ServiceError.NOT_FOUND_FORM, assertThrows(ServiceException.class, () -> cache.getForm("none", 0)).getServiceError());
	}

	@Test
	void versionedFormUsesItsEdocFilesDefaultFormItsCode() {
		// Asking for loan at version 0 returns version 2 with its name and loan_v2 files from
		// forms.xml.
		Form loan = cache.getForm("loan", 0);
		assertEquals(2, loan.getVersion());
		assertEquals("대출 신청서", loan.getName());
		assertEquals("form/loan/loan_v2.pdf", loan.getOriginalFileId());
		assertEquals("form/loan/loan_v2.xml", loan.getMetaFileId());
		assertEquals(1, loan.getPageCount());
		// Pages of that form are requested at version 2.
		assertTrue(cache.getPage("loan", 2, 1, MediaTypes.SVG).getMetaHtml().contains("data-name=\"amount\""));
		// sample has no version entry: version 0, its code as name, and files named after the
		// code.
		Form sample = cache.getForm("sample", 0);
		assertEquals(0, sample.getVersion());
		assertEquals("sample", sample.getName());
		assertEquals("form/sample/sample.pdf", sample.getOriginalFileId());
		assertEquals("form/sample/sample.izsv", sample.getContainerFileId());
		assertEquals(2, sample.getPageCount());
	}

	@Test
	void uploadedContainerIsReadBackPageByPage() throws Exception {
		// Source file names play no part; the stored files are named after the code.
		Path pdf = Files.copy(EformJobsTest.FORMS.toPath().resolve("sample/sample.pdf"), root.resolve("any name.pdf"));
		Path xml = Files.copy(EformJobsTest.FORMS.toPath().resolve("sample/sample.xml"), root.resolve("other.xml"));
		// upload takes a name, the code, the PDF and the XML, and returns the code.
		assertEquals("up", forms.upload("업로드", "up", pdf.toFile(), xml.toFile()));
		assertTrue(Files.exists(root.resolve("form/up/up.pdf")) && Files.exists(root.resolve("form/up/up.izsv")));
		assertEquals(2, cache.getForm("up", 0).getPageCount());
		assertTrue(cache.getPage("up", 0, 2, MediaTypes.SVG).getMetaHtml().contains("data-name=\"memo\""));
		// A thumbnail of page 2 can be made from the uploaded form.
		assertTrue(cache.getThumbnail("up", 0, 2).length > 0);
		forms.delete("up");
		// Delete removes the container as well.
		assertFalse(Files.exists(root.resolve("form/up/up.izsv")));
	}
}
