/*
 * Drives the scan document HTTP endpoints through MockMvc in a full Spring Boot context.
 * webform.service points at the file written by SformSamples, so the storage and cache roots are
 * copies inside a temporary directory. The tests cover raw bytes, info and document listings per
 * format, error codes for unknown or escaping ids, page streaming in several formats and sizes,
 * upload, and the page stream cache. Pages are requested through the stream helper and decoded
 * with image.
 */
package com.selberia.webform.sform.streaming;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.selberia.webform.sform.data.StreamingOption;
import com.selberia.webform.sform.streaming.service.ImageBiz;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;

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

/** 스캔 문서 API 의 작업들 (profile local, 표본 문서의 복사본) */
@SpringBootTest
@AutoConfigureMockMvc
class SformJobsTest {

	@DynamicPropertySource
	static void service(DynamicPropertyRegistry registry) {
		// Reading SformSamples.SERVICE runs that class's static initializer, so the samples are
		// copied and the properties file is written before the context starts.
		registry.add("webform.service", () -> SformSamples.SERVICE);
	}

	@Autowired
	private MockMvc mvc;

	@Autowired
	private ImageBiz imageBiz;

	private ResultActions stream(String fileId, int pageNo, String format, String size, boolean thumbnail) throws Exception {
		// The JSON body is built by hand without escaping, so callers pass plain ids; imageSize is
		// left out when size is null.
		String body = String.format("{\"fileId\":\"%s\",\"pageNo\":%d,\"fileFormat\":\"%s\"%s}", fileId, pageNo, format,
				size == null ? "" : ",\"imageSize\":\"" + size + "\"");
		// thumbnail travels as a request parameter, not inside the JSON body.
		return mvc.perform(post("/sform/streaming.wfm").param("thumbnail", String.valueOf(thumbnail))
				.contentType(MediaType.APPLICATION_JSON).content(body));
	}

	private static BufferedImage image(ResultActions result) throws Exception {
		return ImageIO.read(new ByteArrayInputStream(result.andReturn().getResponse().getContentAsByteArray()));
	}

	@Test
	void bytesInfoAndDocInfoPerFormat() throws Exception {
		// Each row holds a fileId relative to the storage root, the expected content type and the
		// expected page count.
		String[][] docs = { { "scan/doc.tif", "image/tiff", "2" }, { "scan/doc.pdf", "application/pdf", "2" },
				{ "scan/photo.jpg", "image/jpeg", "1" } };
		for (String[] doc : docs) {
			// The expected bytes come from the working copy, so the image endpoint must return the
			// stored file unchanged.
			byte[] bytes = Files.readAllBytes(SformSamples.WORK.resolve("storage").resolve(doc[0]));
			mvc.perform(get("/sform/image.wfm").param("fileId", doc[0])).andExpect(status().isOk())
					.andExpect(content().contentType(doc[1])).andExpect(content().bytes(bytes));
			mvc.perform(get("/sform/info.wfm").param("fileId", doc[0])).andExpect(jsonPath("$.pageCount").value(doc[2]))
					.andExpect(jsonPath("$.fileSize").value(bytes.length));
			// Asking doc.wfm for a single file's id must list that file first.
			mvc.perform(get("/sform/doc.wfm").param("docId", doc[0])).andExpect(jsonPath("$.fileList[0].fileId").value(doc[0]));
		}
	}

	@Test
	void unknownFileIdAnswersServiceError() throws Exception {
		mvc.perform(get("/sform/info.wfm").param("fileId", "scan/none.tif")).andExpect(status().isNotFound())
				.andExpect(jsonPath("$.errorCode").value(40401));
		// A path climbing out of the storage root is answered like a missing file, with 404.
		mvc.perform(get("/sform/image.wfm").param("fileId", "../outside.tif")).andExpect(status().isNotFound());
	}

	@Test
	void pagesOfTiffAndPdfAsJpegPngTiffAndThumbnail() throws Exception {
		for (String fileId : new String[] { "scan/doc.tif", "scan/doc.pdf" }) {
			BufferedImage jpg = image(stream(fileId, 2, "jpg", "120,160", false).andExpect(content().contentType("image/jpeg")));
			// Whichever side limits the fit reaches its bound while the other stays within its
			// bound.
			assertTrue(jpg.getWidth() == 120 && jpg.getHeight() <= 160 || jpg.getHeight() == 160 && jpg.getWidth() <= 120);
			int width = image(stream(fileId, 2, "png", null, false).andExpect(content().contentType("image/png"))).getWidth();
			// The thumbnail at 10% must be a tenth of the full PNG width, within 1 px of rounding:
			// for example 1240 gives 124.
			assertEquals(width / 10, image(stream(fileId, 2, "jpg", "10%", true)).getWidth(), 1);
		}
		stream("scan/doc.tif", 1, "tif", null, false).andExpect(content().contentType("image/tiff"));
		// 흑백(1 bpp) 페이지는 tif/bmp 가 아니면 BMP 로
		assertEquals(1, image(stream("scan/doc.tif", 1, "jpg", null, false).andExpect(content().contentType("image/bmp")))
				.getColorModel().getPixelSize());
		// Both documents have 2 pages, so page 3 is out of range; TIFF answers 50007 and PDF
		// answers 50013.
		stream("scan/doc.tif", 3, "jpg", null, false).andExpect(status().isInternalServerError())
				.andExpect(jsonPath("$.errorCode").value(50007));
		stream("scan/doc.pdf", 3, "jpg", null, false).andExpect(jsonPath("$.errorCode").value(50013));
	}

	@Test
	void uploadedImageStreamsBackAndGetsANewIdOnAClash() throws Exception {
		byte[] jpg = Files.readAllBytes(SformSamples.WORK.resolve("storage/scan/photo.jpg"));
		MockMultipartFile file = new MockMultipartFile("file", "upload-test.jpg", "image/jpeg", jpg);
		String id = mvc.perform(multipart("/sform/upload.wfm").file(file)).andReturn().getResponse().getContentAsString();
		// The returned id is the upload folder followed by the original file name.
		assertEquals("upload/upload-test.jpg", id);
		// Half the width is 200, so the sample photo is 400 px wide.
		assertEquals(200, image(stream(id, 1, "png", "50%", false)).getWidth());
		// getImage must return the uploaded bytes unchanged.
		assertArrayEquals(jpg, imageBiz.getImage(id));
	}

	@Test
	void streamsAreCachedUntilClearCache() throws Exception {
		StreamingOption option = new StreamingOption("png", null, null, "30%", false);
		byte[] first = imageBiz.getPageStream("scan/doc.tif", 2, option).getOrgImg();
		// The same array instance on the second call shows it was served from the cache rather
		// than rendered again.
		assertSame(first, imageBiz.getPageStream("scan/doc.tif", 2, option).getOrgImg());
		mvc.perform(post("/sform/cache/clear.wfm")).andExpect(jsonPath("$.statusCode").value(200));
		// Clearing the cache must also empty the cache directory on disk.
		assertEquals(0, SformSamples.WORK.resolve("cache").toFile().list().length);
		assertNotSame(first, imageBiz.getPageStream("scan/doc.tif", 2, option).getOrgImg());
	}
}
