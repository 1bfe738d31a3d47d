/*
 * Checks each annotation storage back end by running one round trip of add, get, update, cache
 * clear and get through AnnotationController, once per Spring profile: the outer class uses the
 * default, and the nested classes switch to tiff, pdf with visual annotations, qa and ddims7. All
 * contexts share one temporary root created when the class loads, holding the service property
 * files and the sample TIFF, PDF and copies written in @BeforeAll. Each nested instance points the
 * outer helper methods at its own context through an autowired setter.
 */
package com.selberia.webform.sform.annotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selberia.webform.sform.annotation.controller.AnnotationController;
import com.selberia.webform.common.storage.LocalStorage;
import com.selberia.webform.sform.annotation.embedding.Tiff.TiffDataReader;
import com.selberia.webform.sform.annotation.storage.AnnotationStorage;
import com.selberia.webform.sform.annotation.storage.TiffAnnotationStorage;
import com.selberia.webform.sform.data.Annotation;
import com.selberia.webform.sform.annotation.service.FileAnnotationMapper;
import com.selberia.webform.sform.model.AnnotationRequest;
import com.selberia.webform.sform.model.AnnotationResponse;
import com.selberia.webform.sform.streaming.cache.SFromCacheManager;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.TestPropertySource;
import org.springframework.util.FileSystemUtils;

/**
 * 어노테이션 저장소마다 AnnotationController 로 add / get / update / clearCache 후 get / set 을 돌린다 (profile 마다 context 하나;
 * @Nested context 에는 HTTP 서버가 뜨지 않아 controller bean 을 부른다. 오류 응답만 HTTP 로).
 * 바깥 class 는 기본 profile(local): 파일 옆 JSON. 자료와 설정 파일은 임시 폴더에 만든다.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
		properties = "webform.service=file:${annotation.test.root}/service.properties")
class AnnotationJobsTest {
	/**
	 * Set when the class loads, before the property source and the webform.service placeholder are
	 * resolved, so the service files exist when any context reads them.
	 */
	static final Path ROOT = root();
	/**
	 * P1 puts two shapes on page 1 and P2 one on page 2 so reads can tell the pages apart;
	 * P1_UPDATED replaces page 1 with a single rect whose x is 11.
	 */
	static final String P1 = "[{\"anntype\":\"rect\",\"x\":10,\"y\":20,\"width\":30,\"height\":40},{\"anntype\":\"line\",\"x1\":1,\"y1\":2,\"x2\":50,\"y2\":60}]";
	static final String P2 = "[{\"anntype\":\"line\",\"x1\":5,\"y1\":5,\"x2\":80,\"y2\":90}]";
	static final String P1_UPDATED = "[{\"anntype\":\"rect\",\"x\":11,\"y\":22,\"width\":33,\"height\":44}]";

	static final ObjectMapper JSON = new ObjectMapper();

	@Autowired
	TestRestTemplate rest;

	@Autowired
	ApplicationContext context;

	/** 저장소 root 들을 담은 임시 폴더와 그 설정 파일 (service-visual: annotation.type=visual) */
	static Path root() {
		// Wraps IOException because a static field initializer cannot throw a checked exception.
		try {
			Path root = Files.createTempDirectory("annotation-test");
			// Each storage kind gets its own subfolder: storage for the local, tiff and pdf
			// profiles, qa and ecm for the other two, plus cache.
			String service = "server.info.port=0\nstorage.root=" + root.resolve("storage") + "\nstorage.qa.root=" + root.resolve("qa")
					+ "\necm.api.root=" + root.resolve("ecm") + "\nstorage.cache.root=" + root.resolve("cache") + "\n";
			Files.writeString(root.resolve("service.properties"), service);
			// The same settings plus annotation.type=visual, used only by PdfVisual through its
			// @TestPropertySource.
			Files.writeString(root.resolve("service-visual.properties"), service + "annotation.type=visual\n");
			return root;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@DynamicPropertySource
	static void root(DynamicPropertyRegistry registry) {
		// Supplies the ${annotation.test.root} placeholder used in webform.service.
		registry.add("annotation.test.root", ROOT::toString);
	}

	@AfterAll
	static void clean() {
		FileSystemUtils.deleteRecursively(ROOT.toFile());
	}

	@BeforeAll
	static void data() throws Exception {
		// A two-page TIFF whose pages differ in size and colour type (64x48 gray, 32x24 RGB), so
		// page counts can be checked after annotations are written into it.
		Path tif = Files.createDirectories(ROOT.resolve("storage/scan")).resolve("doc.tif");
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(tif.toFile())) {
			writer.setOutput(out);
			// The sequence calls produce a multi-page file; a single write would store one image.
			writer.prepareWriteSequence(null);
			writer.writeToSequence(new IIOImage(new BufferedImage(64, 48, BufferedImage.TYPE_BYTE_GRAY), null, null), null);
			writer.writeToSequence(new IIOImage(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), null, null), null);
			writer.endWriteSequence();
		}
		// Separate copies keep tests from sharing one file: local.tif for the JSON store,
		// types.tif for direct storage calls, and the SCAN0001 folders for the qa and ddims7
		// profiles.
		for (String copy : new String[] {"storage/scan/local.tif", "storage/scan/types.tif", "qa/SCAN0001/doc.tif", "ecm/SCAN0001/doc.tif"}) {
			Files.createDirectories(ROOT.resolve(copy).getParent());
			Files.copy(tif, ROOT.resolve(copy));
		}
		// An empty two-page PDF for the pdf profile.
		try (PDDocument pdf = new PDDocument()) {
			pdf.addPage(new PDPage());
			pdf.addPage(new PDPage());
			pdf.save(ROOT.resolve("storage/scan/doc.pdf").toFile());
		}
	}

	static String body(String fileId, int page, String annotation) {
		// With annotation null the key is left out, as a get request needs; the annotation text is
		// inserted as raw JSON, not as a quoted string.
		return "{\"fileId\":\"" + fileId + "\",\"pageNo\":" + page + (annotation == null ? "" : ",\"annotation\":" + annotation) + "}";
	}

	/** 이 context 의 AnnotationController 에 JSON 본문을 그대로 (Jackson 으로) 넘기고 응답을 JSON 으로 돌려 읽는다 */
	@SuppressWarnings("unchecked")
	Map<String, Object> post(String op, String fileId, int page, String annotation) throws Exception {
		// Looked up on each call rather than injected, so it follows the context field that nested
		// classes overwrite.
		AnnotationController controller = context.getBean(AnnotationController.class);
		AnnotationRequest request = JSON.readValue(body(fileId, page, annotation), AnnotationRequest.class);
		// Any op other than get, add or update falls through to set.
		AnnotationResponse response = op.equals("get") ? controller.get(request) : op.equals("add") ? controller.add(request)
				: op.equals("update") ? controller.update(request) : controller.set(request);
		// Writing and reading back turns the response into plain maps and lists, so tests compare
		// JSON values whatever Java types the response holds.
		return JSON.readValue(JSON.writeValueAsString(response), Map.class);
	}

	@SuppressWarnings("unchecked")
	List<Map<String, Object>> get(String fileId, int page) throws Exception {
		return (List<Map<String, Object>>) post("get", fileId, page, null).get("annotation");
	}

	static List<Object> kinds(List<Map<String, Object>> annotations) {
		return annotations.stream().map(a -> a.get("anntype")).collect(Collectors.toList());
	}

	/** 두 페이지에 다른 어노테이션을 넣고 읽고, 1 페이지를 고친 뒤 캐시를 비우고 다시 읽는다. 끝의 1 페이지를 준다 */
	List<Map<String, Object>> roundTrip(String fileId) throws Exception {
		assertEquals(List.of(), get(fileId, 1)); // 아직 없는 페이지는 빈 배열, 첫 저장도 된다
		post("add", fileId, 1, P1);
		post("add", fileId, 2, P2);
		assertEquals(List.of("rect", "line"), kinds(get(fileId, 1)));
		assertEquals(List.of("line"), kinds(get(fileId, 2)));
		post("update", fileId, 1, P1_UPDATED);
		// Emptying the cache makes the next read go to storage, so the update must have been
		// persisted, not just cached.
		context.getBean(SFromCacheManager.class).clearCache();
		List<Map<String, Object>> page1 = get(fileId, 1);
		assertEquals(List.of("rect"), kinds(page1));
		// Compared through Number because Jackson may read the number as Integer or Long; 11 is
		// P1_UPDATED's x.
		assertEquals(11, ((Number) page1.get(0).get("x")).intValue());
		assertEquals(List.of("line"), kinds(get(fileId, 2)));
		return page1;
	}

	/**
	 * Returns null when the entry is not a symbolic link or has vanished, so the descriptor scan
	 * just skips it.
	 */
	static Path link(Path fd) {
		try {
			return Files.readSymbolicLink(fd);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * read(1) decodes the second page and fails if there is none; getNumImages(true) then scans
	 * the whole file for its count.
	 */
	static int tiffPages(Path tif) throws Exception {
		try (ImageInputStream in = ImageIO.createImageInputStream(tif.toFile())) {
			ImageReader reader = ImageIO.getImageReaders(in).next();
			reader.setInput(in);
			reader.read(1);
			return reader.getNumImages(true);
		}
	}

	@Test
	void localKeepsJsonBesideTheFile() throws Exception {
		roundTrip("scan/local.tif");
		// Page 2 of local.tif is kept in local_p2.svg next to it and holds P2's x2 of 80.
		assertTrue(Files.readString(ROOT.resolve("storage/scan/local_p2.svg")).contains("\"x2\":80"));
	}

	@Test
	@SuppressWarnings("rawtypes")
	void malformedAnnotationAnswersErrorJson() {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		// "[1]" is an array whose item is not an object, which must give status 500 and error code
		// 50018.
		ResponseEntity<Map> bad = rest.postForEntity("/sform/annotation/update.wfm",
				new HttpEntity<>(body("scan/local.tif", 1, "[1]"), headers), Map.class);
		assertEquals(500, bad.getStatusCodeValue());
		assertEquals(50018, bad.getBody().get("errorCode")); // MALFORMED_ANNOTATION
	}

	/** @Nested 의 context (다른 profile). 도움 메서드는 바깥 instance 의 context 를 쓰므로 이 context 로 바꿔 둔다 */
	abstract class OtherProfile {
		/**
		 * Spring calls this setter after the nested context is built, so every helper used in the
		 * nested tests works on that profile's context.
		 */
		@Autowired
		void use(ApplicationContext context) {
			AnnotationJobsTest.this.context = context;
		}
	}

	@Nested
	@ActiveProfiles({"local", "tiff"})
	class Tiff extends OtherProfile {
		@Test
		void iformTagOnEachPageAndTheTiffKeepsItsPages() throws Exception {
			// The security-level key marks the iform type on the page-1 entry that roundTrip
			// returns.
			assertTrue(roundTrip("scan/doc.tif").get(0).containsKey("security-level")); // iform (annotation.type)
			Path tif = ROOT.resolve("storage/scan/doc.tif");
			// Writing annotations into the TIFF must neither drop nor add pages.
			assertEquals(2, tiffPages(tif));
			TiffDataReader reader = new TiffDataReader();
			try (InputStream in = Files.newInputStream(tif)) {
				reader.setInput(in);
				// The first four bytes of page 1's iform block must read as the text INZI.
				assertEquals("INZI", new String(reader.getIFormAnnotation(1), 0, 4));
			}
		}

		/** 저장소 하나를 두 형식으로 쓰고, 읽은 뒤 파일을 열어 두지 않는다 */
		@Test
		void eachCallUsesItsAnnotationTypeAndClosesTheTiff() throws Exception {
			// Built outside Spring on the storage folder, so the annotation type is a parameter of
			// each call rather than a setting.
			TiffAnnotationStorage tiff = new TiffAnnotationStorage(new LocalStorage(ROOT.resolve("storage").toString()));
			tiff.saveAnnotation("scan/types.tif", null, 1, "iform", Annotation.formJsonString(1, P1), "tif");
			tiff.saveAnnotation("scan/types.tif", null, 2, "visual", Annotation.formJsonString(2, P2), "tif");
			// A second instance shares no memory with the first, so this read must come from the
			// file.
			AnnotationStorage fresh = new TiffAnnotationStorage(new LocalStorage(ROOT.resolve("storage").toString()));
			assertTrue(fresh.getAnnotation("scan/types.tif", 2, "visual", "tif").getJsonString(2).contains("page-index"));
			// Repeated reads would leave several open handles if any read kept the file open.
			for (int i = 0; i < 5; i++) {
				tiff.getAnnotation("scan/types.tif", 1, "iform", "tif");
			}
			// toRealPath resolves links so it matches the targets of /proc/self/fd entries; this
			// check relies on Linux procfs.
			Path tif = ROOT.resolve("storage/scan/types.tif").toRealPath();
			try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
				assertEquals(0, fds.filter(fd -> tif.equals(link(fd))).count());
			}
		}
	}

	@Nested
	@ActiveProfiles({"local", "pdf"})
	@TestPropertySource(properties = "webform.service=file:${annotation.test.root}/service-visual.properties")
	class PdfVisual extends OtherProfile {
		@Test
		void visualInsideThePdf() throws Exception {
			// The page-index key marks the visual type set by service-visual.properties.
			assertTrue(roundTrip("scan/doc.pdf").get(0).containsKey("page-index")); // visual (annotation.type)
			try (PDDocument pdf = PDDocument.load(ROOT.resolve("storage/scan/doc.pdf").toFile())) {
				// Annotations stored inside the PDF must not change its page count.
				assertEquals(2, pdf.getNumberOfPages());
			}
		}
	}

	@Nested
	@ActiveProfiles("qa")
	class Qa extends OtherProfile {
		@Test
		void tifAnnotationGoesIntoTheTiff() throws Exception {
			roundTrip("SCAN0001");
			// No separate SCAN0001.idx may appear: the annotation goes into the TIFF, which still
			// has two pages.
			assertFalse(Files.exists(ROOT.resolve("qa/SCAN0001/SCAN0001.idx")));
			assertEquals(2, tiffPages(ROOT.resolve("qa/SCAN0001/doc.tif")));
		}
	}

	@Nested
	@ActiveProfiles("ddims7")
	class Ddims7 extends OtherProfile {
		@Autowired
		FileAnnotationMapper mapper;

		@Test
		void pagesMapToEcmDocumentsAndSetStoresTheNewId() throws Exception {
			roundTrip("SCAN0001");
			// After the round trip each page maps to its own annotation id.
			String before = mapper.getAnnotaionId("SCAN0001", 2);
			assertNotEquals(mapper.getAnnotaionId("SCAN0001", 1), before);
			// set must create a new id for page 2, the mapper must return it, and get must read
			// P2's line back through it.
			String created = (String) post("set", "SCAN0001", 2, P2).get("annotationId");
			assertNotEquals(before, created);
			assertEquals(created, mapper.getAnnotaionId("SCAN0001", 2));
			assertEquals(List.of("line"), kinds(get("SCAN0001", 2)));
		}
	}
}
