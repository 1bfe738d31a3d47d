/*
 * Tests image processing and converter rules against small files that ImageSamples writes into a
 * per-test temporary directory. The checks cover which processing class is picked for a file,
 * where a PDF mask lands, which compression each colour format gets, removal of a converted file
 * once it is handed to the cache, and reading TIFF annotation tags, page counts and page streams
 * through InziConverter. Each test builds its own inputs, so the tests share only the helper
 * methods.
 */
package com.selberia.webform.sform.streaming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.jaiimageio.plugins.tiff.TIFFField;
import com.github.jaiimageio.plugins.tiff.TIFFTag;
import com.quariro.server.converter.CompType;
import com.quariro.server.converter.ConversionContext;
import com.quariro.server.converter.FileFormat;
import com.quariro.server.converter.InziConverter;
import com.quariro.server.converter.ResultImageInfo;
import com.quariro.server.converter.processing.FileProcessingFactory;
import com.quariro.server.converter.processing.ImageFileProcessing;
import com.quariro.server.converter.processing.PDFFileProcessing;
import com.quariro.server.converter.processing.TiffFileProcessing;
import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.sform.annotation.embedding.Tiff.TiffTag;
import com.selberia.webform.sform.data.ImageProcessOption;
import com.selberia.webform.sform.model.SformFileConvertRequest;
import com.selberia.webform.sform.streaming.cache.SFromCacheManager;
import com.selberia.webform.sform.streaming.service.ImageProcessBizImpl;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.Mockito;
import org.springframework.test.util.ReflectionTestUtils;

/** 이미지 처리와 변환기 API 의 규칙: 형식별 처리 선택, PDF 마스크 좌표, 색 형식별 압축, TIFF 주석 태그 */
class ImageProcessRulesTest {
	@TempDir
	Path tmp;

	@Test
	void fileProcessingIsChosenByTheFileContent() throws Exception {
		// Each extension is deliberately wrong for its content (a TIFF named .jpg, a PDF named
		// .tif, a JPEG named .pdf), so these only pass if the factory inspects the bytes rather
		// than the file name.
		assertTrue(FileProcessingFactory.create(ImageSamples.tiff3(tmp.resolve("a.jpg")).toString()) instanceof TiffFileProcessing);
		assertTrue(FileProcessingFactory.create(ImageSamples.pdf(tmp.resolve("a.tif"), Color.RED).toString()) instanceof PDFFileProcessing);
		assertTrue(FileProcessingFactory.create(ImageSamples.jpg(tmp.resolve("a.pdf")).toString()) instanceof ImageFileProcessing);
		Files.write(tmp.resolve("a.txt"), "text".getBytes(StandardCharsets.UTF_8));
		// Plain text matches no supported format, so the factory must throw
		// UNSUPPORTED_TARGET_FILE_FORAMT rather than fall back to some processing class.
		ServiceException e = assertThrows(ServiceException.class, () -> FileProcessingFactory.create(tmp.resolve("a.txt").toString()));
		assertEquals(ServiceError.UNSUPPORTED_TARGET_FILE_FORAMT, e.getServiceError());
	}

	@Test
	void pdfMaskIsGivenIn108DpiPixelsFromTheTopLeft() throws Exception {
		ImageProcessOption option = new ImageProcessOption();
		option.setPageNo(1);
		option.setX(108);	// 108 dpi 픽셀 = 72 pt: 좌상단에서 (72, 36) pt 부터 72x36 pt
		option.setY(54);
		option.setWidth(108);
		option.setHeight(54);
		File masked = new PDFFileProcessing().mask(ImageSamples.pdf(tmp.resolve("m.pdf"), Color.WHITE).toFile(), Collections.singletonList(option));
		try (PDDocument doc = PDDocument.load(masked)) {
			// Rendering at 72 dpi makes one image pixel equal one point, so the mask should cover
			// pixels x 72 to 143 and y 36 to 71, counted from the top of the white page.
			BufferedImage page = new PDFRenderer(doc).renderImageWithDPI(0, 72);
			// These probes sit 2 px inside opposite corners of the expected box and must be
			// darkened by the mask.
			assertTrue(ImageSamples.dark(page, 74, 38) && ImageSamples.dark(page, 142, 70));
			// These probes sit 2 px outside the left, top, right and bottom edges and must stay
			// white, which pins down both the 2/3 scale and the top-left origin.
			assertFalse(ImageSamples.dark(page, 70, 38) || ImageSamples.dark(page, 74, 34) || ImageSamples.dark(page, 146, 70)
					|| ImageSamples.dark(page, 142, 74));
		} finally {
			// The masked file is removed in finally, so it is cleaned up even when an assertion
			// fails.
			masked.delete();
		}
	}

	@Test
	void compressionIsChosenByTheColourFormat() throws Exception {
		// 컬러 이미지 -> JPEG2000 파일, 흑백 이미지 -> JBIG2 파일
		File colour = new ImageFileProcessing().compress(ImageSamples.jpg(tmp.resolve("c.jpg")).toFile());
		assertTrue(colour.getName().endsWith(".jp2"), colour.getName());
		Path bw = tmp.resolve("bw.png");
		// BILEVEL is a 1-bit TYPE_BYTE_BINARY image, so compress receives a black-and-white source
		// and is expected to choose JBIG2.
		ImageIO.write(ImageSamples.page(ImageSamples.BILEVEL, Color.BLACK), "png", bw.toFile());
		File bilevel = new ImageFileProcessing().compress(bw.toFile());
		assertTrue(bilevel.getName().endsWith(".jb2"), bilevel.getName());
		colour.delete();
		bilevel.delete();
	}

	@Test
	void convertedFileIsGoneOnceStored() throws Exception {
		// getFile serves a real JPEG from tmp, and updateFile records the File passed as its
		// second argument and returns 0, so the test can check that file afterwards.
		SFromCacheManager cache = Mockito.mock(SFromCacheManager.class);
		File[] stored = new File[1];
		Mockito.when(cache.getFile("a.jpg")).thenReturn(ImageSamples.jpg(tmp.resolve("a.jpg")).toFile());
		Mockito.when(cache.updateFile(Mockito.eq("a.jpg"), Mockito.any(File.class))).thenAnswer(call -> {
			stored[0] = call.getArgument(1);
			return 0;
		});
		ImageProcessBizImpl biz = new ImageProcessBizImpl();
		// No Spring context is running, so the cache dependency is injected into the private field
		// directly.
		ReflectionTestUtils.setField(biz, "cacheManager", cache);
		SformFileConvertRequest request = new SformFileConvertRequest();
		request.setFileId("a.jpg");
		request.setFileFormat("png");
		// The expected 0 is the value the mocked updateFile returns.
		assertEquals(0, biz.convertFileFormat(request));
		// The non-null check proves updateFile was called; the existence check requires the
		// converted file to be deleted after it has been handed to the cache.
		assertTrue(stored[0] != null && !stored[0].exists(), String.valueOf(stored[0]));
	}

	@Test
	void converterApiReadsTiffWithAnnotationTagPdfAndJpeg() throws Exception {
		byte[] ann = "<annotation/>".getBytes(StandardCharsets.UTF_8);
		// Two private tags carry the annotation: its bytes as TIFF_UNDEFINED and its length as one
		// TIFF_LONG. The third TIFFTag argument is a bit mask of allowed data types, so 1 << type
		// allows exactly that type.
		TIFFField[] tags = { new TIFFField(new TIFFTag("Annotation", TiffTag.IFORM_ANNOT_NUM, 1 << TIFFTag.TIFF_UNDEFINED), TIFFTag.TIFF_UNDEFINED, ann.length, ann),
				new TIFFField(new TIFFTag("AnnotationLength", TiffTag.IFORM_ANNOT_LEN_NUM, 1 << TIFFTag.TIFF_LONG), TIFFTag.TIFF_LONG, 1, new long[] { ann.length }) };
		// One bilevel G4 page carries both tags, so this single file also serves as the one-page
		// TIFF case below.
		String tif = ImageSamples.tiff(tmp.resolve("a.tif"), new String[] { "CCITT T.6" }, tags, ImageSamples.page(ImageSamples.BILEVEL, Color.BLACK)).toString();
		InziConverter converter = new InziConverter();
		assertEquals("<annotation/>", converter.getAnnotation(tif, 1));
		// The same annotation must be readable from the raw file bytes as from the path.
		assertEquals("<annotation/>", converter.getAnnotation(Files.readAllBytes(Path.of(tif)), 1));
		String pdf = ImageSamples.pdf(tmp.resolve("a.pdf"), Color.BLUE, Color.GREEN).toString(), jpg = ImageSamples.jpg(tmp.resolve("a.jpg")).toString();
		// Each row holds the file, its expected page count (also used as the page requested, i.e.
		// the last page) and the format the converter should report.
		String[][] cases = { { tif, "1", "bmp" }, { pdf, "2", "png" }, { jpg, "1", "png" } };	// 흑백 페이지는 BMP 로
		for (String[] c : cases) {
			ResultImageInfo info = new ResultImageInfo();
			// A PNG result with unknown compression is requested; the converter fills info with
			// the format it actually used.
			byte[] page = converter.getPageStream(c[0], Integer.parseInt(c[1]), new ConversionContext(FileFormat.PNG, CompType.UNKNOWN, null, null), info);
			assertEquals(Integer.parseInt(c[1]), converter.getPageCount(c[0]));
			assertEquals(c[2], info.getFileFormat().getName());
			// c[0] == pdf compares references, which works because the row holds the same String
			// object. A6 is 105 mm, about 297.6 pt wide, and 297.6 × 108 / 72 ≈ 446 px; the other
			// files keep their 240 px width.
			assertEquals(c[0] == pdf ? 446 : 240, ImageIO.read(new ByteArrayInputStream(page)).getWidth());	// PDF: A6 을 108 dpi 로
		}
	}
}
