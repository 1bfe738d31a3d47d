/*
 * Tests the result PDF rules without a Spring context, on files in a per-test temporary folder.
 * meta builds a one-page 600x800 meta XML from the field elements that field writes, DataXmlParser
 * writes and reads the data XML from UserData, and controls loads both through FrmManager in the
 * order LoadFrmInfo, LoadFrmControl, then LoadDataXML. Further tests render with PDFEditor.Make
 * and check that a failed attachImage leaves its source file as it was.
 */
package com.selberia.webform.eform.streaming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quariro.server.pdf.ControlData;
import com.quariro.server.pdf.ControlData_RedPen;
import com.quariro.server.pdf.FrmManager;
import com.quariro.server.pdf.PDFEditor;
import com.quariro.server.pdf.PDFEditorJNI;
import com.quariro.server.pdf.PDFEditor_ErrCode;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.eform.streaming.data.DataMap;
import com.selberia.webform.eform.streaming.data.Drowing;
import com.selberia.webform.eform.streaming.data.UserData;
import com.selberia.webform.eform.streaming.pdf.DataXmlParser;

import java.awt.Color;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** 결과 PDF 의 규칙: 데이터 XML 쓰기/읽기, 필드 형식 -> 컨트롤, 암호화된 edit 값, '/' 로 나뉘는 펜 획 */
class EformResultRulesTest {
	/**
	 * A fresh folder per test, so file names can repeat across tests.
	 */
	@TempDir
	Path dir;

	private File meta(String name, String fields) throws Exception {
		// Saved as name.xml; the same name prefixes side files such as the f.sign.png image.
		File file = dir.resolve(name + ".xml").toFile();
		Files.write(file.toPath(), ("<form version=\"1.0\"><body><page no=\"1\" width=\"600\" height=\"800\">" + fields + "</page></body></form>")
				.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** encrypt: 양식 meta XML 은 propertiesEx@encrypt 에 둔다 */
	private static String field(String name, String type, boolean encrypt) {
		// The attribute is written only when true; otherwise propertiesEx carries just fontSize.
		String enc = encrypt ? " encrypt=\"true\"" : "";
		// Every field gets the same box, x 10, y 100, 50 by 20, at font size 10.
		return "<field name=\"" + name + "\" type=\"" + type + "\""
				+ "><properties x=\"10\" y=\"100\" width=\"50\" height=\"20\"/><propertiesEx fontSize=\"10\"" + enc + "/></field>";
	}

	private static ArrayList<ControlData> controls(File meta, File data, int expected) {
		FrmManager frm = new FrmManager();
		ArrayList<ControlData> list = new ArrayList<ControlData>();
		// 0 means success. LoadFrmInfo must come first: it records the page heights that
		// LoadFrmControl uses to flip y.
		assertEquals(0, frm.LoadFrmInfo(meta.getPath()));
		assertEquals(0, frm.LoadFrmControl(meta.getPath(), list));
		if (data != null) {
			// Compared to expected rather than 0 so callers can assert an error code.
			assertEquals(expected, frm.LoadDataXML(data.getPath(), list));
		}
		return list;
	}

	@Test
	void dataXmlWrittenFromUserDataReadsBackWithEncryptedEditValue() throws Exception {
		// A plain edit, an encrypted edit, a check box and a pen field.
		File meta = meta("f", field("name", "edit", false) + field("rrn", "edit", true) + field("agree", "check", false) + field("sign", "pen", false));
		DataMap page = new DataMap();
		page.put("name", "홍길동");
		page.put("rrn", "900101-1234567");
		// Pen input is a 20x10 PNG data URI.
		page.put("sign", "data:image/png;base64," + Base64.getEncoder().encodeToString(EformResultJobsTest.png(Color.GRAY, 20, 10)));
		UserData data = new UserData();
		data.addPage(page);
		File xml = new DataXmlParser().write(meta, dir.resolve("d/data.xml").toFile(), data);
		String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
		// The encrypted rrn value must not appear as plain text in the data XML.
		assertFalse(text.contains("900101"), text);
		// The pen image is stored beside the XML as <meta name>.<field>.png.
		assertTrue(new File(xml.getParentFile(), "f.sign.png").isFile());

		DataMap read = new DataXmlParser().read(meta, xml);
		assertEquals("홍길동", read.get("name"));
		assertEquals("900101-1234567", read.get("rrn"));
		// agree had no input and reads back as "false".
		assertEquals("false", read.get("agree"));
		assertTrue(read.get("sign").startsWith("data:image/png;base64,"));
		// FrmManager decrypts the same value when it loads the data XML.
		ControlData rrn = controls(meta, xml, 0).stream().filter(c -> c.id.equals("rrn")).findFirst().get();
		assertEquals("900101-1234567", rrn.inputvalue);
	}

	@Test
	void fieldTypesBecomeControlsInPdfCoordinates() throws Exception {
		String[] types = { "edit", "label", "combo", "check", "radio", "image", "pen" };
		// One field per type in this order, named edit1, label1 and so on.
		File meta = meta("f", Arrays.stream(types).map(t -> field(t + "1", t, false)).collect(Collectors.joining()));
		List<ControlData> list = controls(meta, null, 0);
		assertEquals(Arrays.asList(types), list.stream().map(c -> c.type).collect(Collectors.toList()));
		// Index 4 is the radio field, loaded as its own subclass.
		assertEquals("ControlData_Radio", list.get(4).getClass().getSimpleName());
		assertEquals(680f, list.get(0).y); // 800 - 100 - 20
		// grid is not a known type, so loading controls fails with LoadControls_default.
		assertEquals(PDFEditor_ErrCode.LoadControls_default, new FrmManager().LoadFrmControl(meta("g", field("x", "grid", false)).getPath(), new ArrayList<ControlData>()));
		File old = dir.resolve("old.xml").toFile();
		// A data XML of version 2.0 is refused with LoadDataXML_FrmVersion.
		Files.write(old.toPath(), "<formdatas version=\"2.0\"/>".getBytes(StandardCharsets.UTF_8));
		controls(meta, old, PDFEditor_ErrCode.LoadDataXML_FrmVersion);
	}

	@Test
	void penStrokesSplitAtSlashEachWithItsColour() throws Exception {
		File meta = meta("f", field("name", "edit", false));
		Drowing drowing = new Drowing();
		drowing.setWidth(600);
		drowing.setHeight(800);
		// Two strokes split at "/": red, alpha 1, value 2, points (1,2) and (3,4); blue, alpha
		// 0.5, value 3, points (5,6) and (7,8).
		drowing.setPoints(Arrays.asList("#FF0000", "1", "2", "1", "2", "3", "4", "/", "#0000FF", "0.5", "3", "5", "6", "7", "8"));
		UserData data = new UserData();
		data.addPage(new DataMap());
		data.addDrowing(drowing);
		File xml = new DataXmlParser().write(meta, dir.resolve("data.xml").toFile(), data);
		// The blue stroke is written with its alpha, colour and point count 2, each point as "x y"
		// followed by the stroke's third value, 3.
		assertTrue(new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8).contains(
				"<stroke alpha=\"0.5\" color=\"#0000FF\" count=\"2\">5 6 3, 7 8 3, </stroke>"));
		List<ControlData_RedPen> pens = controls(meta, xml, 0).stream().filter(c -> c instanceof ControlData_RedPen)
				.map(c -> (ControlData_RedPen) c).collect(Collectors.toList());
		// One pen control per stroke, in input order.
		assertEquals(Arrays.asList("#FF0000", "#0000FF"), pens.stream().map(p -> p.penColor).collect(Collectors.toList()));
		assertEquals(0.5f, pens.get(1).alpah);
		// Two points plus one end marker, whose x is STROKE_END.
		assertEquals(3, pens.get(1).points.size());
		assertEquals(PDFEditorJNI.STROKE_END, pens.get(1).points.get(2).getX());
	}

	@Test
	void formThatFailedToLoadLeavesNoHeightsForTheFormBefore() throws Exception {
		File a = meta("a", field("name", "edit", false));
		File b = dir.resolve("b.xml").toFile();	// 페이지 높이도 PDF 파일 이름도 없다
		Files.write(b.toPath(), "<form version=\"1.0\"><body><page no=\"1\"/></body></form>".getBytes(StandardCharsets.UTF_8));
		FrmManager frm = new FrmManager();
		assertEquals(0, frm.LoadFrmInfo(a.getPath()));
		// b fails with LoadFrmInfo_PDFNULL after a has loaded.
		assertEquals(PDFEditor_ErrCode.LoadFrmInfo_PDFNULL, frm.LoadFrmInfo(b.getPath()));
		ArrayList<ControlData> list = new ArrayList<ControlData>();
		assertEquals(0, frm.LoadFrmControl(a.getPath(), list));
		// a still maps to 800 - 100 - 20 = 680, so b's failure did not disturb a's recorded
		// height.
		assertEquals(680f, list.get(0).y);
	}

	@Test
	void valueMarkedWithAtIsDrawnWrapped() throws Exception {
		// b moves to y 300 so its lines sort below a's.
		String fields = field("a", "edit", false) + field("b", "edit", false).replace("y=\"100\"", "y=\"300\"");
		File meta = meta("w", fields), pdf = dir.resolve("w.pdf").toFile(), xml = dir.resolve("wd.xml").toFile(),
				result = dir.resolve("r.pdf").toFile();
		// A blank 600x800 PDF serves as the background to draw on.
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage(new PDRectangle(600, 800)));
			doc.save(pdf);
		}
		// 높이 20, 글자 크기 10: 다섯 글자마다 줄을 바꾼다. '|' 도 줄을 나눈다
		Files.write(xml.toPath(), ("<formdatas version=\"1.0\"><formdata><field name=\"a\"><value>@abcdefgh</value><linevalue>@abcdefgh</linevalue></field>"
				+ "<field name=\"b\"><value>@ab|cd</value><linevalue>@ab|cd</linevalue></field></formdata></formdatas>").getBytes(StandardCharsets.UTF_8));
		// Make takes the meta, background PDF, data XML and output path, and returns 0 on success.
		assertEquals(0, new PDFEditor(new File("src/main/resources/pdfResource").getAbsolutePath(), "").Make(meta.getPath(), pdf.getPath(), xml.getPath(), result.getPath()));
		try (PDDocument doc = PDDocument.load(result)) {
			PDFTextStripper stripper = new PDFTextStripper();
			// Sorting by position gives the lines top to bottom, a before b.
			stripper.setSortByPosition(true);
			// Trace: "@abcdefgh" wraps after five characters into abcde and fgh, "@ab|cd" splits
			// at the bar into ab and cd, and the "@" itself is not drawn.
			assertEquals(Arrays.asList("abcde", "fgh", "ab", "cd"), Arrays.asList(stripper.getText(doc).trim().split("\\s+")));
		}
	}

	@Test
	void attachingToAPdfThatCannotBeMergedKeepsIt() throws Exception {
		// Starts with a PDF header but is cut off, so it cannot be merged.
		Path src = Files.write(dir.resolve("result.pdf"), "%PDF-1.4 cut off".getBytes(StandardCharsets.UTF_8));
		Path png = Files.write(dir.resolve("a.png"), EformResultJobsTest.png(Color.GRAY, 20, 10));
		PDFEditor editor = new PDFEditor(new File("src/main/resources/pdfResource").getAbsolutePath(), "");
		// The failure surfaces as ServiceException.
		assertThrows(ServiceException.class, () -> editor.attachImage(src.toString(), Arrays.asList(png.toString())));
		// The source keeps its exact bytes after the failed attach.
		assertEquals("%PDF-1.4 cut off", new String(Files.readAllBytes(src), StandardCharsets.UTF_8));
	}
}
