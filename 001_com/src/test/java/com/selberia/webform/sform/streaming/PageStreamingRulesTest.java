package com.selberia.webform.sform.streaming;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
	private static final String TIF = "sample/storage/scan/doc.tif", PDF = "sample/storage/scan/doc.pdf",
			JPG = "sample/storage/scan/photo.jpg";

	private final PageStreamingServer server = new PageStreamingServer();
	private final PageStreamingServer.ResultImageInfo info = server.new ResultImageInfo();

	private BufferedImage page(String path, int pageNo, String format, String comp, String value, String size) throws Exception {
		byte[] data = server.getPageStream(path, pageNo, format, comp, value, size, info);
		return ImageIO.read(new ByteArrayInputStream(data));
	}

	@Test
	void fileTypeAndPageCountPerFormat(@TempDir Path tmp) throws Exception {
		BufferedImage photo = ImageIO.read(new File(JPG));
		Object[][] cases = { { TIF, FileFormat.TIFF, 2 }, { PDF, FileFormat.PDF, 2 }, { JPG, FileFormat.JPEG, 1 },
				{ "png", FileFormat.PNG, 1 }, { "bmp", FileFormat.BMP, 1 }, { "gif", FileFormat.GIF, 1 } };
		for (Object[] c : cases) {
			String path = (String) c[0];
			if (!path.contains("/")) {
				path = tmp.resolve("photo." + path).toString();
				ImageIO.write(photo, (String) c[0], new File(path));
			}
			assertEquals(c[1], new FileFormatInfo().getFileFormat_File(path), path);
			assertEquals(c[2], server.getPageCount(path), path);
		}
		Path text = Files.write(tmp.resolve("note.tif"), "not an image".getBytes());
		assertEquals(FileFormat.UNKNOWN, new FileFormatInfo().getFileFormat_File(text.toString()));
		ServiceException e = assertThrows(ServiceException.class, () -> server.getPageCount(text.toString()));
		assertEquals(ServiceError.UNSUPPORTED_TARGET_FILE_FORAMT, e.getServiceError());
	}

	@Test
	void sizeOptionsScaleByPercentOrFitABoxWithoutEnlarging() throws Exception {
		BufferedImage half = page(TIF, 2, "png", null, null, "50%");
		assertEquals(100, half.getWidth());
		assertEquals(133, half.getHeight());
		BufferedImage boxed = page(PDF, 1, "jpg", "jpeg", "3", "200,200");
		assertEquals(200, boxed.getHeight());
		assertTrue(boxed.getWidth() < 200);
		assertEquals(266, page(TIF, 2, "jpg", "jpeg", "3", "1000,1000").getHeight());
	}

	@Test
	void formatAndCompressionOptions() throws Exception {
		page(TIF, 1, "jpg", "jpeg", "3", null); // 흑백 페이지: tif/bmp 가 아니면 BMP
		assertEquals("bmp", info.resultFileFormat);
		page(TIF, 1, "tif", "jpeg", "3", null); // TIFF 페이지를 TIFF 로: 페이지 자신의 압축
		assertEquals("g4", info.resultCompressFormat);
		int best = server.getPageStream(JPG, 1, "jpg", "jpeg", "1", null, info).length;
		assertTrue(best > server.getPageStream(JPG, 1, "jpg", "jpeg", "10", null, info).length);
		ServiceException e = assertThrows(ServiceException.class, () -> server.getPageStream(JPG, 1, "xyz", null, null, null, info));
		assertEquals(ServiceError.UNSUPPORTED_TARGET_FILE_FORAMT, e.getServiceError());
	}
}
