package com.selberia.webform.sform.annotation.converting.converter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberia.webform.sform.annotation.converting.editor.IFormAnnotationEditor;
import com.selberia.webform.sform.annotation.converting.editor.VisualAnnotationEditor;
import com.selberia.webform.sform.annotation.converting.exception.AnnotationError;
import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;
import com.selberia.webform.sform.annotation.converting.json.common.JPoint;
import com.selberia.webform.sform.annotation.converting.json.group.JDictionary;
import com.selberia.webform.sform.annotation.converting.json.model.JAnnotation;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import javax.imageio.ImageIO;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.jupiter.api.Test;

class AnnotationConverterTest {

	static String inziJson() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
		String href = "\"data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray()) + "\"";
		String font = ",\"font-family\":\"Gulim\",\"font-size\":12";
		return "[{\"anntype\":\"rect\",\"x\":10,\"y\":20,\"width\":30,\"height\":40,\"stroke-width\":2,\"fill\":\"#00ff00\"},"
				+ "{\"anntype\":\"ellipse\",\"cx\":100,\"cy\":100,\"rx\":20,\"ry\":10,\"stroke-width\":1},"
				+ "{\"anntype\":\"line\",\"x1\":1,\"y1\":2,\"x2\":50,\"y2\":60,\"stroke-width\":3,\"stroke-dashstyle\":2},"
				+ "{\"anntype\":\"arrowline\",\"x1\":5,\"y1\":5,\"x2\":80,\"y2\":90,\"stroke-width\":2,\"las-size\":12,\"ras-size\":20},"
				+ "{\"anntype\":\"highlighter\",\"x\":200,\"y\":210,\"width\":100,\"height\":20,\"fill\":\"#ffff00\"},"
				+ "{\"anntype\":\"pen\",\"stroke-width\":2,\"path\":\"M10 10 L20 25 M50 50 L60 70\"},"
				+ "{\"anntype\":\"text\",\"x\":300,\"y\":300,\"width\":120,\"height\":30,\"text\":\"hello 안녕\"" + font + "},"
				+ "{\"anntype\":\"memo\",\"x\":310,\"y\":350,\"width\":100,\"height\":50,\"text\":\"memo\"" + font + "},"
				+ "{\"anntype\":\"memopad\",\"x\":320,\"y\":420,\"width\":90,\"height\":60,\"text\":\"pad\"" + font + "},"
				+ "{\"anntype\":\"checkmark\",\"x\":400,\"y\":20,\"width\":16,\"height\":16,\"text\":\"v\"" + font + "},"
				+ "{\"anntype\":\"polygon\",\"stroke-width\":1,\"points\":[{\"x\":1,\"y\":2},{\"x\":30,\"y\":4},{\"x\":20,\"y\":40}]},"
				+ "{\"anntype\":\"stamp\",\"x\":500,\"y\":500,\"width\":60,\"height\":60,\"text\":\"OK\",\"image-href\":" + href + font + "},"
				+ "{\"anntype\":\"hiddenarea\",\"x\":600,\"y\":100,\"width\":80,\"height\":30},"
				+ "{\"anntype\":\"imagearea\",\"x\":650,\"y\":200,\"width\":40,\"height\":30,\"text\":\"이미지\",\"image-href\":" + href + font + "}]";
	}

	static byte[] toInzi(IFormJAnnotationConverter converter, JDictionary dictionary) throws AnnotationException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		converter.convertFromJAnnotation(dictionary, out);
		return out.toByteArray();
	}

	@Test
	void inziRoundTripIsStableAfterOnePass() throws Exception {
		IFormJAnnotationConverter converter = new IFormJAnnotationConverter();
		ByteArrayOutputStream first = new ByteArrayOutputStream();
		converter.convertFromJAnnotation(new ByteArrayInputStream(inziJson().getBytes(StandardCharsets.UTF_8)), first);

		byte[] second = toInzi(converter, converter.convertToJAnnotation(first.toByteArray()));
		JDictionary loaded = converter.convertToJAnnotation(second);
		assertArrayEquals(second, toInzi(converter, loaded));

		JSONArray annotations = (JSONArray) JSONValue.parse(loaded.toJSONString());
		assertEquals(Arrays.asList("rect", "ellipse", "line", "arrowline", "highlighter", "pen", "memo", "memo", "memopad",
				"checkmark", "polygon", "stamp", "hiddenarea", "imagearea"),
				Arrays.asList(annotations.stream().map(o -> ((JSONObject) o).get("anntype")).toArray()));
		JSONObject arrow = (JSONObject) annotations.get(3);
		assertEquals(12L, arrow.get("las-size"));
		assertEquals(20L, arrow.get("ras-size"));
	}

	/** JSON 을 iForm 바이너리로 쓰고 다시 JSON 배열로 읽는다 */
	private static JSONArray throughIForm(String json) throws Exception {
		IFormJAnnotationConverter converter = new IFormJAnnotationConverter();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		converter.convertFromJAnnotation(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), out);
		return (JSONArray) JSONValue.parse(converter.convertToJAnnotation(out.toByteArray()).toJSONString());
	}

	@Test
	void textAnnotationIsSavedAsMemo() throws Exception {
		JSONObject memo = (JSONObject) throughIForm("[{\"anntype\":\"text\",\"x\":1,\"y\":2,\"width\":90,\"height\":20,\"text\":\"안녕 text\"}]").get(0);
		assertEquals("memo", memo.get("anntype"));
		assertEquals("안녕 text", memo.get("text"));
	}

	@Test
	void malformedInziFailsWithAnnotationException() throws Exception {
		IFormJAnnotationConverter converter = new IFormJAnnotationConverter();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		converter.convertFromJAnnotation(new ByteArrayInputStream("[{\"anntype\":\"rect\",\"width\":5,\"height\":5}]".getBytes()), out);
		byte[] valid = out.toByteArray();
		// 1. 잘린 파일, 2. 구조를 알 수 없는 객체(CDrawInk)
		String text = new String(valid, StandardCharsets.ISO_8859_1).replace("\u0009\u0000CDrawRect", "\u0008\u0000CDrawInk");
		for (byte[] bad : new byte[][] { Arrays.copyOf(valid, valid.length - 20), text.getBytes(StandardCharsets.ISO_8859_1) }) {
			AnnotationException e = assertThrows(AnnotationException.class, () -> converter.convertToJAnnotation(bad));
			assertEquals(AnnotationError.INVALID_INZI_ANNOTATION_FORMAT_EXCEPTION, e.getAnnotationError());
		}
	}

	@Test
	void visualRoundTripIsByteIdentical() throws Exception {
		String pts = ",\"points\":[{\"x\":10,\"y\":40},{\"x\":50,\"y\":40.5},{\"x\":50,\"y\":10}]";
		String json = "[{\"anntype\":\"rect\",\"x\":10,\"y\":20,\"width\":30,\"height\":40,\"stroke-width\":2,\"fill\":\"#00ff00\"},"
				+ "{\"anntype\":\"line\",\"x1\":1,\"y1\":2,\"x2\":50,\"y2\":60,\"stroke-dashstyle\":2},"
				+ "{\"anntype\":\"polyline\",\"width\":50,\"height\":50" + pts + "},"
				+ "{\"anntype\":\"pen\",\"width\":50,\"height\":50,\"page-index\":1" + pts + "},"
				+ "{\"anntype\":\"arc\",\"x\":10,\"y\":10,\"width\":40,\"height\":30,\"page-index\":1" + pts + "},"
				+ "{\"anntype\":\"polycurve\",\"width\":50,\"height\":50,\"page-index\":1" + pts + "},"
				+ "{\"anntype\":\"protractor\",\"width\":50,\"height\":50,\"page-index\":2" + pts + "},"
				+ "{\"anntype\":\"text\",\"x\":300,\"y\":300,\"width\":120,\"height\":30,\"text\":\"안녕\",\"font-family\":\"굴림\",\"page-index\":2},"
				+ "{\"anntype\":\"rect\",\"x\":100,\"y\":50,\"width\":30,\"height\":20,\"angle\":90,\"page-index\":2}]";
		VisualJAnnotationConverter converter = new VisualJAnnotationConverter();
		ByteArrayOutputStream first = new ByteArrayOutputStream();
		converter.convertFromJAnnotation(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), first);

		JDictionary dictionary = converter.convertToJAnnotation(first.toByteArray());
		assertEquals(3, dictionary.getDictionary().size());
		ByteArrayOutputStream second = new ByteArrayOutputStream();
		converter.convertFromJAnnotation(dictionary, second);
		assertArrayEquals(first.toByteArray(), second.toByteArray());
	}

	@Test
	void visualPointsTurnWithTheSnappedAngle() throws Exception {
		String pts = ",\"x\":100,\"y\":100,\"width\":40,\"height\":20,\"points\":[{\"x\":100,\"y\":100},{\"x\":140,\"y\":120}]}";
		String json = "[{\"anntype\":\"polyline\",\"angle\":30" + pts + ",{\"anntype\":\"polyline\",\"angle\":100" + pts + "]";
		VisualJAnnotationConverter converter = new VisualJAnnotationConverter();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		converter.convertFromJAnnotation(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), out);

		for (Object annotation : converter.convertToJAnnotation(out.toByteArray()).get(1).getJSONArray()) {
			List<JPoint> points = ((JAnnotation) annotation).getPoints();
			assertEquals(100, points.get(0).getX(), 0.01);
			assertEquals(100, points.get(0).getY(), 0.01);
			assertEquals(140, points.get(1).getX(), 0.01);
			assertEquals(120, points.get(1).getY(), 0.01);
		}
	}

	@Test
	void unknownAnnotationTypeIsSkipped() throws Exception {
		JSONArray annotations = throughIForm("[{\"anntype\":\"circle\",\"x\":1},{\"x\":2},{\"anntype\":\"rect\",\"x\":10,\"y\":20,\"width\":30,\"height\":40}]");
		assertEquals(1, annotations.size());
		assertEquals("rect", ((JSONObject) annotations.get(0)).get("anntype"));
	}

	@Test
	void jsonStreamHoldsEveryPageAndReadsBack() throws Exception {
		String json = "[{\"anntype\":\"rect\",\"x\":10,\"y\":20,\"width\":30,\"height\":40},"
				+ "{\"anntype\":\"rect\",\"x\":1,\"y\":2,\"width\":3,\"height\":4,\"page-index\":1}]";
		VisualJAnnotationConverter visual = new VisualJAnnotationConverter();
		ByteArrayOutputStream first = new ByteArrayOutputStream();
		visual.convertFromJAnnotation(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), first);
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		visual.convertToJAnnotation(new ByteArrayInputStream(first.toByteArray()), text);
		ByteArrayOutputStream second = new ByteArrayOutputStream();
		visual.convertFromJAnnotation(new ByteArrayInputStream(text.toByteArray()), second);
		assertArrayEquals(first.toByteArray(), second.toByteArray());

		IFormJAnnotationConverter iform = new IFormJAnnotationConverter();
		ByteArrayOutputStream empty = new ByteArrayOutputStream();
		iform.convertFromJAnnotation(new ByteArrayInputStream("[]".getBytes(StandardCharsets.UTF_8)), empty);
		text.reset();
		iform.convertToJAnnotation(new ByteArrayInputStream(empty.toByteArray()), text);
		assertEquals("[]", text.toString("UTF-8"));
	}

	@Test
	void iFormRotationKeepsFlatShapesAndOddBitmaps() throws Exception {
		// 16 비트 RGB444 BMP (ImageIO 가 TYPE_CUSTOM 으로 읽는다)
		ByteBuffer bmp = ByteBuffer.allocate(74).order(ByteOrder.LITTLE_ENDIAN);
		bmp.put((byte) 'B').put((byte) 'M').putInt(74).putInt(0).putInt(66);
		bmp.putInt(40).putInt(2).putInt(2).putShort((short) 1).putShort((short) 16).putInt(3).putInt(8).putLong(0).putLong(0);
		bmp.putInt(0x0F00).putInt(0x00F0).putInt(0x000F);
		String href = "\"data:image/bmp;base64," + Base64.getEncoder().encodeToString(bmp.array()) + "\"";
		String json = "[{\"anntype\":\"polygon\",\"x\":10,\"y\":50,\"width\":40,\"height\":0,\"points\":[{\"x\":10,\"y\":50},{\"x\":30,\"y\":50},{\"x\":50,\"y\":50}]},"
				+ "{\"anntype\":\"stamp\",\"x\":500,\"y\":500,\"width\":60,\"height\":60,\"text\":\"OK\",\"image-href\":" + href + "}]";
		IFormJAnnotationConverter converter = new IFormJAnnotationConverter();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		converter.convertFromJAnnotation(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), out);

		IFormAnnotationEditor editor = new IFormAnnotationEditor();
		editor.open(out.toByteArray());
		editor.rotate(0, 90, 600, 800);
		out.reset();
		editor.save(out);

		// 가로선 (10..50, 50) 은 600x800 페이지를 오른쪽으로 돌리면 세로선 (750, 10..50)
		List<JPoint> points = ((JAnnotation) converter.convertToJAnnotation(out.toByteArray()).get(1).getJSONArray().get(0)).getPoints();
		assertEquals(Arrays.asList("750,10", "750,30", "750,50"),
				Arrays.asList(points.stream().map(p -> (int) p.getX() + "," + (int) p.getY()).toArray()));
	}

	@Test
	void visualRotationKeepsFlatShapesFinite() throws Exception {
		String json = "[{\"anntype\":\"polyline\",\"x\":10,\"y\":50,\"width\":40,\"height\":0,\"points\":[{\"x\":10,\"y\":50},{\"x\":50,\"y\":50}]}]";
		VisualJAnnotationConverter converter = new VisualJAnnotationConverter();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		converter.convertFromJAnnotation(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), out);

		VisualAnnotationEditor editor = new VisualAnnotationEditor();
		editor.open(out.toByteArray());
		editor.rotate(-1, 90, 600, 800);
		out.reset();
		editor.save(out);

		for (JPoint point : ((JAnnotation) converter.convertToJAnnotation(out.toByteArray()).get(1).getJSONArray().get(0)).getPoints()) {
			assertTrue(Float.isFinite(point.getX()) && Float.isFinite(point.getY()), point.getX() + "," + point.getY());
		}
	}
}
