/*
 * For each storage profile, starts a Spring context without a web server on SformSamples'
 * properties and runs the same document jobs through the wired ImageBiz. It reads the sample
 * TIFF's bytes, page count and a page, adds a JPEG and reads it back, then checks how the stored
 * file looks on disk. Each context is closed at the end of its row.
 */
package com.selberia.webform.sform.streaming;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberia.webform.WebFormApplication;
import com.selberia.webform.common.storage.FileStorage;
import com.selberia.webform.common.storage.cache.FileCacheManager;
import com.selberia.webform.sform.data.StreamingOption;
import com.selberia.webform.sform.streaming.service.ImageBiz;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/** 저장소 profile 마다: 문서 bytes, 페이지 수, 페이지 스트리밍, 새 이미지 추가 후 읽기, 캐시 비우기 (Spring 이 엮은 ImageBiz 로) */
class StorageProfileJobsTest {

	@ParameterizedTest
	@CsvSource({ "local, scan/doc.tif", "crypt, scan/doc.tif", "qa, SCAN0001", "ddims7, SCAN0001", "ddims7crypt, SCAN0001" })
	void documentJobsThroughEachStorage(String profile, String sampleId, @TempDir Path tmp) throws Exception {
		try (ConfigurableApplicationContext ctx = new SpringApplicationBuilder(WebFormApplication.class).profiles(profile)
				.web(WebApplicationType.NONE).properties("webform.service=" + SformSamples.SERVICE).run()) {
			ImageBiz biz = ctx.getBean(ImageBiz.class);
			// In every profile the fileStorage bean must be a FileCacheManager.
			assertInstanceOf(FileCacheManager.class, ctx.getBean("fileStorage", FileStorage.class));
			assertArrayEquals(Files.readAllBytes(new File("sample/storage/scan/doc.tif").toPath()), biz.getImage(sampleId));
			assertEquals(2, biz.getImageInfo(sampleId).getPageCount());
			assertTrue(biz.getPageStream(sampleId, 2, new StreamingOption("png", null, null, null, false)).getOrgImg().length > 0);

			Path upload = tmp.resolve(profile + ".jpg");
			Files.copy(new File("sample/storage/scan/photo.jpg").toPath(), upload);
			String id = biz.addImage(upload.toFile(), null);
			assertArrayEquals(Files.readAllBytes(upload), biz.getImage(id));
			assertEquals("jpg", biz.getPageStream(id, 1, new StreamingOption("jpg", null, null, "50%", true)).getFileFormat());
			byte[] stored = Files.readAllBytes(storedFile(profile, id));
			// Profiles whose names end in crypt must store the file on disk with the 4-byte QENC
			// prefix while getImage still returns the plain bytes; other profiles must not have
			// that prefix.
			assertEquals(profile.endsWith("crypt"), Arrays.equals("QENC".getBytes(), Arrays.copyOf(stored, 4)));
			biz.clearCache();
		}
	}

	/** 저장소가 새 파일을 둔 곳: local/crypt root/<id>, qa root/<id>/<이름>, ddims7 ECM 폴더 <key>/<이름> */
	private static Path storedFile(String profile, String id) throws Exception {
		switch (profile) {
		case "qa":
			return SformSamples.WORK.resolve("qa").resolve(id).resolve(new File(id).getName());
		case "ddims7":
		case "ddims7crypt":
			// The ECM folder for the id holds the file beside dot-named entries, so the first
			// entry not starting with a dot is taken.
			return Files.list(SformSamples.WORK.resolve("ecm").resolve(id)).filter(p -> !p.getFileName().toString().startsWith("."))
					.findFirst().get();
		default:
			return SformSamples.WORK.resolve("storage").resolve(id);
		}
	}
}
