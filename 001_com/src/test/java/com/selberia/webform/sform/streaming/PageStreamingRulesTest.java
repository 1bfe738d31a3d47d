/*
 * Checks PageStreamingServer against the sample scan files, plus images written into a temporary
 * directory: format detection and page counts, the size options, the choice of target format and
 * compression, and the calls made without result info. Every call in a test instance shares one
 * server and one ResultImageInfo, so an assertion on info reads whatever the most recent
 * getPageStream call left there.
 */
package com.selberia.webform.sform.streaming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quariro.server.pagestreaming.PageStreamingServer;
import com.quariro.server.pagestreaming.fileformatinfo.FileFormatInfo;
import com.quariro.server.pagestreaming.fileformatinfo.FileFormatInfo.FileFormat;
import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** PageStreamingServer 의 규칙: 형식 판별, 페이지 수, 대상 형식/압축/크기 */
class PageStreamingRulesTest {
	/**
	 * These paths are relative to the working directory, so the tests expect to run from the
	 * directory that holds sample.
	 */
	private static final String TIF = "sample/storage/scan/doc.tif", PDF = "sample/storage/scan/doc.pdf",
			JPG = "sample/storage/scan/photo.jpg";

	private final PageStreamingServer server = new PageStreamingServer();
	/**
	 * ResultImageInfo is an inner class, so it is created through this server instance.
	 */
	private final PageStreamingServer.ResultImageInfo info = server.new ResultImageInfo();

	private BufferedImage page(String path, int pageNo, String format, String comp, String value, String size) throws Exception {
		byte[] data = server.getPageStream(path, pageNo, format, comp, value, size, info);
		// ImageIO.read returns null when no reader accepts the bytes, so an undecodable page fails
		// later, at the size assertions.
		return ImageIO.read(new ByteArrayInputStream(data));
	}

	@Test
	void fileTypeAndPageCountPerFormat(@TempDir Path tmp) throws Exception {
		BufferedImage photo = ImageIO.read(new File(JPG));
		Object[][] cases = { { TIF, FileFormat.TIFF, 2 }, { PDF, FileFormat.PDF, 2 }, { JPG, FileFormat.JPEG, 1 },
				{ "png", FileFormat.PNG, 1 }, { "bmp", FileFormat.BMP, 1 }, { "gif", FileFormat.GIF, 1 } };
		for (Object[] c : cases) {
			String path = (String) c[0];
			// Entries without a slash are format names: the sample photo is re-encoded into that
			// format under tmp, so one source image covers PNG, BMP and GIF.
			if (!path.contains("/")) {
				path = tmp.resolve("photo." + path).toString();
				ImageIO.write(photo, (String) c[0], new File(path));
			}
			assertEquals(c[1], new FileFormatInfo().getFileFormat_File(path), path);
			assertEquals(c[2], server.getPageCount(path), path);
		}
		// The file has a .tif name but text content, so detection must go by the content and
		// report UNKNOWN, and getPageCount must reject the file.
		Path text = Files.write(tmp.resolve("note.tif"), "not an image".getBytes());
		assertEquals(FileFormat.UNKNOWN, new FileFormatInfo().getFileFormat_File(text.toString()));
		ServiceException e = assertThrows(ServiceException.class, () -> server.getPageCount(text.toString()));
		assertEquals(ServiceError.UNSUPPORTED_TARGET_FILE_FORAMT, e.getServiceError());
	}

	@Test
	void sizeOptionsScaleByPercentOrFitABoxWithoutEnlarging() throws Exception {
		// Taken together, these assertions imply that page 2 of the TIFF is about 200x266 px: 50%
		// gives 100x133.
		BufferedImage half = page(TIF, 2, "png", null, null, "50%");
		assertEquals(100, half.getWidth());
		assertEquals(133, half.getHeight());
		// "200,200" is a box: the taller side, the height, is brought to 200 and the width shrinks
		// in proportion.
		BufferedImage boxed = page(PDF, 1, "jpg", "jpeg", "3", "200,200");
		assertEquals(200, boxed.getHeight());
		assertTrue(boxed.getWidth() < 200);
		// Fitting into a box larger than the page keeps the page's own height of 266, so a box
		// never enlarges the image.
		assertEquals(266, page(TIF, 2, "jpg", "jpeg", "3", "1000,1000").getHeight());
	}

	@Test
	void formatAndCompressionOptions(@TempDir Path tmp) throws Exception {
		page(TIF, 1, "jpg", "jpeg", "3", null); // 흑백 페이지: tif/bmp 가 아니면 BMP
		assertEquals("bmp", info.resultFileFormat);
		page(TIF, 1, "tif", null, null, null); // TIFF 로, 압축을 주지 않으면: 페이지 자신의 압축
		// The bilevel page 1 is stored with CCITT T.6, which is reported as g4.
		assertEquals("g4", info.resultCompressFormat);
		// TIFF 로, 압축을 주면 그 압축: LZW 페이지, PDF 페이지, PNG 파일
		Path png = tmp.resolve("photo.png");
		ImageIO.write(ImageIO.read(new File(JPG)), "png", png.toFile());
		// Each row holds the source, the page number and the requested TIFF compression.
		String[][] asked = { { TIF, "2", "jpeg" }, { PDF, "1", "lzw" }, { png.toString(), "1", "lzw" } };
		for (String[] c : asked) {
			Path out = Files.write(tmp.resolve("out.tif"), server.getPageStream(c[0], Integer.parseInt(c[1]), "tif", c[2], null, null, info));
			assertEquals(c[2], info.resultCompressFormat, c[0]);
			// The Compression tag of the written TIFF must match the request: 7 is JPEG and 5 is
			// LZW.
			assertEquals(c[2].equals("jpeg") ? 7 : 5, ImageSamples.tiffPages(out)[0][1], c[0]);
		}
		int best = server.getPageStream(JPG, 1, "jpg", "jpeg", "1", null, info).length;
		// The value "1" must produce a larger result than "10", so a higher value here means
		// stronger compression.
		assertTrue(best > server.getPageStream(JPG, 1, "jpg", "jpeg", "10", null, info).length);
		ServiceException e = assertThrows(ServiceException.class, () -> server.getPageStream(JPG, 1, "xyz", null, null, null, info));
		assertEquals(ServiceError.UNSUPPORTED_TARGET_FILE_FORAMT, e.getServiceError());
	}

	@Test
	void pageComesBackWithoutAResultInfo() throws Exception {
		// This covers the byte-array source, a null result info and the three-argument overload;
		// each must still return a decodable image.
		byte[][] pages = { server.getPageStream(Files.readAllBytes(Path.of(TIF)), 2, "png", null, null, null, null),
				server.getPageStream(TIF, 2, "png", null, null, null, null), server.getPageStream(TIF, 2, null),
				server.getPageStream(PDF, 1, null) };
		for (byte[] data : pages) {
			assertNotNull(ImageIO.read(new ByteArrayInputStream(data)));
		}
	}
}
