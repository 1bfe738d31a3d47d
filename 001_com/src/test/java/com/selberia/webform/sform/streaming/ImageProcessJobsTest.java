/*
 * Exercises the image processing endpoints under /sform/image (process, mask, convert, compress,
 * sort and split) on TIFF, JPEG and PDF files written by ImageSamples into storage/proc of the
 * shared sample work folder. Each test makes its own files under distinct names, calls an endpoint
 * through MockMvc, then checks the result by streaming a page as PNG through /sform/streaming.wfm
 * or by reading the file with ImageSamples.tiffPages. The pixel positions and widths checked
 * depend on the pages ImageSamples produces.
 */
package com.selberia.webform.sform.streaming;

import static com.selberia.webform.sform.streaming.ImageSamples.dark;
import static com.selberia.webform.sform.streaming.ImageSamples.tiffPages;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selberia.webform.sform.streaming.service.ImageProcessBiz;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/** 저장된 문서의 이미지 처리 작업들 (/sform/image/*.wfm, 원본을 바꾼 뒤 스트리밍으로 확인) */
@SpringBootTest
@AutoConfigureMockMvc
class ImageProcessJobsTest {
	/**
	 * Inside the storage root, so file id proc/x names DIR/x.
	 */
	private static final Path DIR = SformSamples.WORK.resolve("storage/proc");

	@DynamicPropertySource
	static void service(DynamicPropertyRegistry registry) {
		registry.add("webform.service", () -> SformSamples.SERVICE);
	}

	@Autowired
	private MockMvc mvc;

	@Autowired
	private ImageProcessBiz imageProcessBiz;

	private ResultActions post_(String url, String json) throws Exception {
		return mvc.perform(post("/sform/image/" + url).contentType(MediaType.APPLICATION_JSON).content(json));
	}

	/** ImageProcessRequest: processingList = {command, pageNo, angle, x, y, width, height} 들 */
	private ResultActions process(String url, String fileId, int[]... options) throws Exception {
		StringBuilder list = new StringBuilder();
		for (int[] o : options) {
			// Each int[] is pageNo, angle, x, y, width, height in that order, and command is mask
			// for mask.wfm, rotate otherwise; { 2, 90, 0, 0, 0, 0 } on process.wfm becomes a
			// rotate of page 2 by 90 degrees.
			list.append(list.length() == 0 ? "" : ",").append(String.format("{\"command\":\"%s\",\"pageNo\":%d,\"angle\":%d,"
					+ "\"x\":%d,\"y\":%d,\"width\":%d,\"height\":%d}", url.startsWith("mask") ? "mask" : "rotate", o[0], o[1], o[2], o[3], o[4], o[5]));
		}
		return post_(url, "{\"fileId\":\"" + fileId + "\",\"processingList\":[" + list + "]}");
	}

	private BufferedImage stream(String fileId, int pageNo) throws Exception {
		byte[] data = mvc.perform(post("/sform/streaming.wfm").contentType(MediaType.APPLICATION_JSON)
				.content("{\"fileId\":\"" + fileId + "\",\"pageNo\":" + pageNo + ",\"fileFormat\":\"png\"}"))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray();
		// PNG keeps pixels lossless, so the dark and colour checks read exact values.
		return ImageIO.read(new ByteArrayInputStream(data));
	}

	@Test
	void rotatesAWholeTiffAndAJpeg() throws Exception {
		Path tif = ImageSamples.tiff3(DIR.resolve("rot.tif"));
		ImageSamples.jpg(DIR.resolve("rot.jpg"));
		// Streaming page 2 first puts it in the cache; it is 240 wide before the rotation.
		assertEquals(240, stream("proc/rot.tif", 2).getWidth());	// 캐시에 든 페이지도 바뀌어야 한다
		process("process.wfm", "proc/rot.tif", new int[] { 2, 90, 0, 0, 0, 0 }).andExpect(jsonPath("$.statusCode").value(200));
		process("process.wfm", "proc/rot.jpg", new int[] { 0, 180, 0, 0, 0, 0 });
		BufferedImage p2 = stream("proc/rot.tif", 2), p1 = stream("proc/rot.tif", 1), jpg = stream("proc/rot.jpg", 1);
		// A 90 degree turn swaps the width from 240 to 160, and the dark block moves from the left
		// edge to the right.
		assertTrue(p2.getWidth() == 160 && dark(p2, 150, 5) && !dark(p2, 5, 5));	// 시계 방향: 좌상단 블록이 우상단으로
		// Page 1 was not the one named, yet its width changes too.
		assertEquals(160, p1.getWidth());	// 파일 전체가 돈다
		// 180 degrees: a dark pixel at the top left and a strongly red pixel near the opposite
		// corner.
		assertTrue(dark(jpg, 5, 5) && new Color(jpg.getRGB(235, 155)).getRed() > 200);
		// 회전이 없으면 원본 그대로
		byte[] before = Files.readAllBytes(tif);
		// A list with only a crop command must leave the file byte for byte unchanged.
		post_("process.wfm", "{\"fileId\":\"proc/rot.tif\",\"processingList\":[{\"command\":\"crop\",\"width\":9,\"height\":9}]}");
		assertArrayEquals(before, Files.readAllBytes(tif));
	}

	@Test
	void masksARectangleOnAJpegPage1OfATiffAndPage2OfAPdf() throws Exception {
		ImageSamples.jpg(DIR.resolve("mask.jpg"));
		ImageSamples.tiff3(DIR.resolve("mask.tif"));
		ImageSamples.pdf(DIR.resolve("mask.pdf"), Color.BLUE, Color.GREEN);
		// A 60x40 rectangle at 100,50, covering x 100 to 159 and y 50 to 89; the page number is
		// set per file in the loop.
		int[] rect = { 0, 0, 100, 50, 60, 40 };
		for (String id : new String[] { "proc/mask.jpg", "proc/mask.tif", "proc/mask.pdf" }) {
			rect[0] = id.endsWith("pdf") ? 2 : 1;
			process("mask.wfm", id, rect).andExpect(content().string("true"));
		}
		for (BufferedImage img : new BufferedImage[] { stream("proc/mask.jpg", 1), stream("proc/mask.tif", 1), stream("proc/mask.pdf", 2) }) {
			// Points just inside the rectangle (101,51 and 158,88) must be dark, points just
			// outside (97,48 and 163,93) not.
			assertTrue(dark(img, 101, 51) && dark(img, 158, 88) && !dark(img, 97, 48) && !dark(img, 163, 93));
		}
		// Only page 1 of the TIFF is masked, and page 1 of the PDF keeps its blue fill.
		assertFalse(dark(stream("proc/mask.tif", 2), 130, 70));
		assertEquals(Color.BLUE.getRGB(), stream("proc/mask.pdf", 1).getRGB(130, 70));
	}

	@Test
	void convertsTiffsAndImagesWithResizeAndQualityButNotPdfs() throws Exception {
		Path tif = ImageSamples.tiff3(DIR.resolve("conv.tif")), jpg = ImageSamples.jpg(DIR.resolve("conv.jpg"));
		ImageSamples.tiff(DIR.resolve("conv1.tif"), new String[] { "LZW" }, null, ImageSamples.page(ImageSamples.COLOR, Color.RED));
		ImageSamples.pdf(DIR.resolve("conv.pdf"), Color.BLUE);
		// JPEG compression at quality 3 answers 0, after which every TIFF page reports 7 as its
		// second entry.
		post_("convert.wfm", "{\"fileId\":\"proc/conv.tif\",\"fileFormat\":\"tif\",\"compressFormat\":\"jpeg\",\"qualityLevel\":3}")
				.andExpect(content().string("0"));
		for (int[] page : tiffPages(tif)) {
			assertEquals(7, page[1]);
		}
		post_("convert.wfm", "{\"fileId\":\"proc/conv.jpg\",\"fileFormat\":\"tif\",\"compressFormat\":\"lzw\",\"resizePercent\":50}");
		// The JPEG becomes an LZW TIFF at 50 percent: its first page reports 24 and 5, and it
		// streams 120 wide.
		assertArrayEquals(new int[] { 24, 5 }, tiffPages(jpg)[0]);
		assertEquals(120, stream("proc/conv.jpg", 1).getWidth());
		post_("convert.wfm", "{\"fileId\":\"proc/conv1.tif\",\"fileFormat\":\"jpg\",\"qualityLevel\":5,\"resizeWidth\":120,\"resizeHeight\":80}");
		// The file keeps its .tif name yet is read as a 120x80 image after the resize.
		BufferedImage converted = ImageIO.read(DIR.resolve("conv1.tif").toFile());	// 한 페이지 TIFF 는 JPEG 가 된다
		assertTrue(converted.getWidth() == 120 && converted.getHeight() == 80);
		// PDF input is refused with 501.
		post_("convert.wfm", "{\"fileId\":\"proc/conv.pdf\",\"fileFormat\":\"tif\"}").andExpect(status().isNotImplemented());
	}

	@Test
	void compressesTiffPagesAndAColourJpegKeepingTheirColours() throws Exception {
		Path tif = ImageSamples.tiff3(DIR.resolve("comp.tif"));
		ImageSamples.jpg(DIR.resolve("comp.jpg"));
		for (String id : new String[] { "proc/comp.tif", "proc/comp.jpg" }) {
			// compress takes the file id as a request parameter, not a JSON body.
			mvc.perform(post("/sform/image/compress.wfm").param("fileId", id)).andExpect(content().string("true"));
		}
		int[][] pages = tiffPages(tif);
		// Each page keeps its own first entry, 24, 1 and 8.
		assertArrayEquals(new int[] { 24, 1, 8 }, new int[] { pages[0][0], pages[1][0], pages[2][0] });
		Color block = new Color(stream("proc/comp.jpg", 1).getRGB(20, 20));	// JPEG2000 이 된 빨간 블록
		assertTrue(block.getRed() > 200 && block.getGreen() < 60, block.toString());
	}

	@Test
	void sortsTiffPagesDroppingTheUnlisted() throws Exception {
		Path tif = ImageSamples.tiff3(DIR.resolve("sort.tif"));
		// orders 3,1 keeps page 3 then page 1; page 2 is not listed and is dropped, leaving two
		// pages.
		mvc.perform(post("/sform/image/sort.wfm").param("fileId", "proc/sort.tif").param("orders", "3,1"))
				.andExpect(content().string("true"));
		assertArrayEquals(new int[][] { { 8, 5 }, { 24, 5 } }, tiffPages(tif));
		ImageSamples.jpg(DIR.resolve("sort.jpg"));
		// Called on the service directly: a JPEG is not sorted and gives false.
		assertFalse(imageProcessBiz.sortPage("proc/sort.jpg", Arrays.asList(1)));	// TIFF 만
	}

	@Test
	void splitsATiffIntoSinglePageFilesThatStream() throws Exception {
		ImageSamples.tiff3(DIR.resolve("split.tif"));
		// The response is a JSON list of the new single-page file ids.
		List<?> ids = new ObjectMapper().readValue(mvc.perform(post("/sform/image/split.wfm").param("fileId", "proc/split.tif"))
				.andReturn().getResponse().getContentAsString(), List.class);
		assertEquals(3, ids.size());
		int[] bits = { 24, 1, 8 };
		for (int i = 0; i < 3; i++) {
			// Each id sits under upload/, and its only page streams with the pixel size of the
			// matching original page.
			assertTrue(((String) ids.get(i)).startsWith("upload/"));
			assertEquals(bits[i], stream((String) ids.get(i), 1).getColorModel().getPixelSize());
		}
	}
}
