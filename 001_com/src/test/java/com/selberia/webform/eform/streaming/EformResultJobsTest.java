/*
 * Builds result PDFs through the e-form endpoints and checks them with PDFBox: page counts,
 * extracted text, image XObjects and rendered pixel colours. make posts a JSON body and returns
 * the dataId of the result, and result downloads that id again from result.wfm. Besides the
 * single-form make, tests cover concurrent makes of one form, a meta XML with line breaks, the old
 * user data format through PdfGenerator, merging two forms, attaching images, TIFF conversion read
 * back through the sform endpoints, and transaction info. work keeps the storage copy so tests can
 * add forms and files beside the application's own, and the last test runs the two PDFEditor main
 * classes in child JVMs.
 */
package com.selberia.webform.eform.streaming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selberia.webform.eform.streaming.data.UserDataOld;
import com.selberia.webform.eform.streaming.data.UserDataPage;
import com.selberia.webform.eform.streaming.pdf.PdfGenerator;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** 전자서식 결과 PDF 의 작업들: 생성, 병합, 이미지 첨부, TIFF 변환, 거래 정보, PDFEditor 의 main 들 (표본 양식의 임시 복사본) */
@SpringBootTest
@AutoConfigureMockMvc
class EformResultJobsTest {
	/**
	 * Static because the static property hook sets it; storage lives under work/storage, where
	 * both form folders and result ids resolve.
	 */
	static Path work;

	@DynamicPropertySource
	static void service(DynamicPropertyRegistry registry) throws Exception {
		// The path is kept before it is registered so tests can reach the same files the
		// application reads and writes.
		work = EformSamples.copy("");
		EformSamples.service(registry, work);
	}

	@Autowired
	private MockMvc mvc;

	@Autowired
	private PdfGenerator pdfGenerator;

	private final ObjectMapper json = new ObjectMapper();

	/**
	 * A solid colour, so any pixel of the decoded image shows it; EformResultRulesTest uses this
	 * helper too.
	 */
	static byte[] png(Color color, int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** 표본 양식의 입력: 한글 이름, 체크, 서명 이미지, 빨강/파랑 두 획 (마지막 획은 "/" 없이) */
	static Map<String, Object> sampleData(int pages) throws Exception {
		Map<String, String> p1 = new HashMap<>();
		p1.put("name", "홍길동");
		p1.put("agree", "true");
		// The signature is a 200x60 PNG data URI; its width of 200 is how the concurrency test
		// picks the signature out of the page images.
		p1.put("sign", "data:image/png;base64," + Base64.getEncoder().encodeToString(png(Color.GRAY, 200, 60)));
		Map<String, Object> data = new HashMap<>();
		// With pages 1 only the first page is sent, otherwise a second page carries memo. The
		// first page is a HashMap so callers can replace sign; the second, from Map.of, cannot
		// change.
		data.put("pageList", pages == 1 ? Arrays.asList(p1) : Arrays.asList(p1, Map.of("memo", "메모")));
		// Canvas 893x1263. Each stroke lists a colour, alpha 1, a value 4, then x,y pairs: red
		// from (100,700) to (500,700), then "/", then blue from (100,1000) to (500,1000).
		data.put("drowingList", Arrays.asList(Map.of("width", 893, "height", 1263, "points", Arrays.asList(
				"#FF0000", "1", "4", "100", "700", "500", "700", "/", "#0000FF", "1", "4", "100", "1000", "500", "1000"))));
		return data;
	}

	/**
	 * Returns the dataId field of the JSON answer, which later calls pass as pdfFileId; a missing
	 * field fails with a NullPointerException.
	 */
	private String make(String url, Object body) throws Exception {
		String answer = mvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(json.writeValueAsBytes(body)))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
		return json.readTree(answer).get("dataId").asText();
	}

	/**
	 * The caller owns the returned document and must close it, as each test does with
	 * try-with-resources.
	 */
	private PDDocument result(String pdfFileId) throws Exception {
		byte[] pdf = mvc.perform(get("/eform/result.wfm").param("pdfFileId", pdfFileId)).andExpect(status().isOk())
				.andExpect(content().contentType(MediaType.APPLICATION_PDF)).andReturn().getResponse().getContentAsByteArray();
		return PDDocument.load(pdf);
	}

	/**
	 * Counts image XObjects in the page resources and skips form XObjects; it counts resources,
	 * not how often each is drawn.
	 */
	private static int images(PDPage page) throws Exception {
		int count = 0;
		for (org.apache.pdfbox.cos.COSName name : page.getResources().getXObjectNames()) {
			count += page.getResources().getXObject(name) instanceof PDImageXObject ? 1 : 0;
		}
		return count;
	}

	private String jsonOf(MockHttpServletRequestBuilder request) throws Exception {
		return mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
	}

	@Test
	void makeResultPdfFillsEachFieldAndPenStroke() throws Exception {
		// Result ids are storage-relative paths under result/.
		String id = make("/eform/sample/0/make.wfm", sampleData(2));
		assertTrue(id.startsWith("result/eform_pdf_"), id);
		try (PDDocument doc = result(id)) {
			assertEquals(2, doc.getNumberOfPages());
			String text = new PDFTextStripper().getText(doc);
			assertTrue(text.contains("홍길동") && text.contains("메모"), text);
			assertEquals(2, images(doc.getPage(0))); // 체크 표시, 서명
			// renderImage(0) draws at 72 dpi, one pixel per point on the 595x842 pt A4 page.
			// Midpoint x 300 of 893 maps to 300×595/893 ≈ 200; y 700 of 1263 maps to 700×842/1263
			// ≈ 466.7 and y 1000 to ≈ 666.7, the pixels sampled below.
			BufferedImage page = new PDFRenderer(doc).renderImage(0);
			// 획: 기기 893x1263 -> A4 pt, (300,700) 과 (300,1000)
			Color red = new Color(page.getRGB(200, 466)), blue = new Color(page.getRGB(200, 666));
			// The thresholds leave room for anti-aliased edges instead of demanding pure colours.
			assertTrue(red.getRed() > 200 && red.getBlue() < 80, red.toString());
			assertTrue(blue.getBlue() > 200 && blue.getRed() < 80, blue.toString());
		}
	}

	/** 같은 양식을 동시에 만들어도 결과마다 제 서명 이미지가 들어간다 */
	@Test
	@SuppressWarnings("unchecked")
	void concurrentMakesOfOneFormKeepTheirOwnSignatures() throws Exception {
		// One pool thread per colour, so all four makes of the same form can run at once.
		Color[] colors = { Color.RED, Color.BLUE, Color.GREEN, Color.MAGENTA };
		ExecutorService pool = Executors.newFixedThreadPool(colors.length);
		List<Future<String>> ids = new ArrayList<>();
		for (Color color : colors) {
			// Each task gets its own data map; only page 0 is changed, and that page is a mutable
			// HashMap.
			Map<String, Object> data = sampleData(2);
			((Map<String, String>) ((List<?>) data.get("pageList")).get(0)).put("sign",
					"data:image/png;base64," + Base64.getEncoder().encodeToString(png(color, 200, 60)));
			ids.add(pool.submit(() -> make("/eform/sample/0/make.wfm", data)));
		}
		// shutdown still lets the four submitted makes finish; get below waits for each.
		pool.shutdown();
		// Futures are in submission order, so ids.get(i) belongs to colors[i].
		for (int i = 0; i < colors.length; i++) {
			try (PDDocument doc = result(ids.get(i).get())) {
				PDResources res = doc.getPage(0).getResources();
				int signs = 0;
				for (org.apache.pdfbox.cos.COSName name : res.getXObjectNames()) {
					BufferedImage sign = ((PDImageXObject) res.getXObject(name)).getImage();
					// Only the 200 pixel wide image is the signature; other images on the page are
					// skipped.
					if (sign.getWidth() == 200) {
						// OR with 0xff000000 forces the alpha byte to opaque so it matches
						// Color.getRGB; (100,30) is the centre of the 200x60 image.
						assertEquals(colors[i].getRGB(), sign.getRGB(100, 30) | 0xff000000, colors[i].toString());
						signs++;
					}
				}
				// Exactly one signature per result, in that result's own colour.
				assertEquals(1, signs);
			}
		}
	}

	@Test
	void makeResultPdfOfAMetaXmlWithLineBreaksBetweenFields() throws Exception {
		// A new default form named pretty, whose files follow the code: pretty/pretty.pdf and
		// pretty/pretty.xml.
		Path dir = Files.createDirectories(work.resolve("storage/form/pretty"));
		Files.copy(work.resolve("storage/form/sample/sample.pdf"), dir.resolve("pretty.pdf"));
		String meta = new String(Files.readAllBytes(work.resolve("storage/form/sample/sample.xml")), StandardCharsets.UTF_8);
		// A newline and tab before each field element put whitespace text between fields, which
		// the make has to read past.
		Files.write(dir.resolve("pretty.xml"), meta.replace("<field ", "\n\t<field ").getBytes(StandardCharsets.UTF_8));
		try (PDDocument doc = result(make("/eform/pretty/0/make.wfm", sampleData(2)))) {
			assertTrue(new PDFTextStripper().getText(doc).contains("홍길동"));
		}
	}

	@Test
	void makeFromTheOldUserData() throws Exception {
		// Old format: one UserDataPage per form page, each holding one field.
		UserDataOld old = new UserDataOld();
		for (String[] field : new String[][] { { "name", "홍길동" }, { "memo", "메모" } }) {
			UserDataPage page = new UserDataPage();
			page.setData(Map.<String, Object>of(field[0], field[1]));
			old.addPage(page);
		}
		Path form = work.resolve("storage/form/sample");
		// Calls the generator with file paths, bypassing HTTP; the returned file is deleted only
		// once the assertions pass.
		File pdf = pdfGenerator.make(form.resolve("sample.pdf").toString(), form.resolve("sample.xml").toString(), old);
		try (PDDocument doc = PDDocument.load(pdf)) {
			String text = new PDFTextStripper().getText(doc);
			assertTrue(text.contains("홍길동") && text.contains("메모"), text);
		}
		pdf.delete();
	}

	@Test
	void mergedPdfOfTwoForms() throws Exception {
		// Two entries: the two-page sample with sampleData, and loan version 2 with amount and
		// confirmed.
		List<Object> forms = Arrays.asList(Map.of("formCode", "sample", "version", 0, "data", sampleData(2)),
				Map.of("formCode", "loan", "version", 2, "data", Map.of("pageList", Arrays.asList(Map.of("amount", "1500000", "confirmed", "true")))));
		// reqId shows up in the id, which takes the form result/REQ1/..._merge.pdf.
		String id = make("/eform/make.wfm?reqId=REQ1", forms);
		assertTrue(id.startsWith("result/REQ1/") && id.endsWith("_merge.pdf"), id);
		try (PDDocument doc = result(id)) {
			// Two sample pages plus one loan page make 3.
			assertEquals(3, doc.getNumberOfPages());
			PDFTextStripper stripper = new PDFTextStripper();
			// Page 3 is the loan page, where 1500000 is drawn with grouping commas as 1,500,000.
			stripper.setStartPage(3);
			assertTrue(stripper.getText(doc).contains("1,500,000"));
		}
	}

	@Test
	void attachTwoImagesAddsTwoPages() throws Exception {
		String id = make("/eform/sample/0/make.wfm", sampleData(2));
		// Both images share the part name "files"; each becomes its own page holding one image.
		mvc.perform(multipart("/eform/attach.wfm").file(new MockMultipartFile("files", "a.png", null, png(Color.ORANGE, 400, 300)))
				.file(new MockMultipartFile("files", "b.png", null, png(Color.CYAN, 300, 400))).param("pdfFileId", id))
				.andExpect(jsonPath("$.statusCode").value(200));
		try (PDDocument doc = result(id)) {
			// The 2 form pages plus 2 image pages make 4, with the images on pages 3 and 4.
			assertEquals(4, doc.getNumberOfPages());
			assertEquals(1, images(doc.getPage(2)));
			assertEquals(1, images(doc.getPage(3)));
		}
	}

	@Test
	void convertTiffWholeAndSplitStreamsThroughSform() throws Exception {
		String id = make("/eform/sample/0/make.wfm", sampleData(2));
		// Without a splitter the whole PDF becomes one TIFF id.
		String whole = jsonOf(post("/eform/convert.wfm").contentType(MediaType.APPLICATION_JSON).content("{\"pdfFileId\":\"" + id + "\"}"));
		// With reqId REQ2 and splitter [1,0] the answer has two ids, stored under copy/REQ2/ with
		// numbered suffixes.
		String split = jsonOf(post("/eform/convert.wfm").contentType(MediaType.APPLICATION_JSON)
				.content("{\"reqId\":\"REQ2\",\"pdfFileId\":\"" + id + "\",\"splitter\":[1,0]}"));
		List<String> wholeIds = Arrays.asList(json.readValue(json.readTree(whole).get("tiffFileIdList").toString(), String[].class));
		List<String> splitIds = Arrays.asList(json.readValue(json.readTree(split).get("tiffFileIdList").toString(), String[].class));
		assertEquals(1, wholeIds.size());
		assertEquals(2, splitIds.size());
		assertTrue(splitIds.get(1).startsWith("copy/REQ2/") && splitIds.get(1).endsWith("_02.tif"), splitIds.toString());
		// sform reads the TIFFs back: the whole one has both pages, the second split part has one.
		mvc.perform(get("/sform/info.wfm").param("fileId", wholeIds.get(0))).andExpect(jsonPath("$.pageCount").value(2));
		mvc.perform(get("/sform/info.wfm").param("fileId", splitIds.get(1))).andExpect(jsonPath("$.pageCount").value(1));
		// Page 2 of the whole TIFF streams as PNG resized to 400x566.
		byte[] page = mvc.perform(post("/sform/streaming.wfm").contentType(MediaType.APPLICATION_JSON)
				.content("{\"fileId\":\"" + wholeIds.get(0) + "\",\"pageNo\":2,\"fileFormat\":\"png\",\"imageSize\":\"400,566\"}"))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray();
		assertEquals(400, ImageIO.read(new java.io.ByteArrayInputStream(page)).getWidth());
	}

	@Test
	void txInfoAnswersTheSampleInputData() throws Exception {
		// The answer lists sample first, with its stored input values for name and agree.
		mvc.perform(get("/eform/tx/TX1.wfm")).andExpect(jsonPath("$.formCodeList[0]").value("sample"))
				.andExpect(jsonPath("$.inputDataMap.sample.name").value("홍길동")).andExpect(jsonPath("$.inputDataMap.sample.agree").value("true"));
	}

	/** 두 main 은 Windows 경로를 쓴다: Linux 에서는 작업 폴더의 파일 이름 하나 */
	@Test
	void pdfEditorMainsWorkOnTheFilesTheyName() throws Exception {
		Path dir = Files.createDirectories(work.resolve("mains"));
		String pdf = make("/eform/sample/0/make.wfm", sampleData(2));
		// pdf is a path relative to work/storage. On Linux the backslashes are plain characters,
		// so each Windows path becomes a single file name inside mains, which the child JVM finds
		// relative to its working directory.
		Files.copy(work.resolve("storage").resolve(pdf), dir.resolve("D:\\home\\test\\sample.pdf"));
		for (String name : new String[] { "Hydrangeas", "Jellyfish", "Koala" }) {
			// Three JPEG files, re-encoded from a small PNG, under the same kind of Windows path
			// names.
			ImageIO.write(ImageIO.read(new java.io.ByteArrayInputStream(png(Color.GREEN, 40, 30))), "jpg", dir.resolve("D:\\home\\test\\" + name + ".jpg").toFile());
		}
		Path xml = dir.resolve("C:\\Users\\devuser\\Desktop\\새 폴더\\새 폴더\\01.001_Form_mask_data.xml");
		// Data XML whose field 텍스트필드1 has an empty linevalue.
		Files.write(xml, ("<formdatas version=\"1.0\"><formdata><field name=\"텍스트필드1\"><value/><linevalue><![CDATA[]]></linevalue>"
				+ "</field></formdata></formdatas>").getBytes(StandardCharsets.UTF_8));
		for (String main : new String[] { "com.quariro.server.pdf.PDFEditor", "com.quariro.server.pdf.editortest.PDFEditorTest" }) {
			// Each main runs in its own JVM on this test's classpath with mains as working
			// directory; its output goes to out.log, which each run overwrites.
			Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), main)
					.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.log").toFile()).start();
			// Each main in turn must exit with code 0.
			assertEquals(0, process.waitFor(), main);
		}
		try (PDDocument doc = PDDocument.load(dir.resolve("D:\\home\\test\\sample.pdf").toFile())) {
			// The 2 result pages plus the 3 image pages make 5.
			assertEquals(5, doc.getNumberOfPages());
		}
		// After the runs the data XML holds a filled linevalue in place of the empty one.
		assertTrue(new String(Files.readAllBytes(xml), StandardCharsets.UTF_8).contains("<linevalue><![CDATA[123456-1234567]]></linevalue>"));
	}
}
