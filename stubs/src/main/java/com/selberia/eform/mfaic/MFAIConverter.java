/*
 * Stand-in for the maker's converter com.selberia.eform.mfaic.MFAIConverter (separate library, "PDF + meta XML
 * -> web container"), used by LocalFormStorage.registerForm. Writes the project's own .izsv (read only by the
 * SvgListReader stand-in): a ZIP of
 *   header.properties  pageCount, formInfo (FormEx JSON: gatherGroups by propertiesEx@gather, penSignEtcGatherGroups
 *                      of pen/image/sign fields; empty when there are none)
 *   page/N.svg         the page rendered by PDFBox at `scale` px/pt, as a PNG data URI inside an <svg>
 *   page/N.meta.html   <div class="eformMeta" style="... width: Wpx; height: Hpx;"> with one absolutely positioned
 *                      <div class="eformField" data-name data-type> per meta-XML field (body/page/field, properties
 *                      x/y/width/height in PDF points from the top left, scaled by `scale`)
 *   page/N.thumb.png   a 150 px wide rendering (only when `thumbnail` is true)
 * The container is written to a temporary file and moved over `outPath`, so a failed run leaves no partial file.
 */
package com.selberia.eform.mfaic;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selberia.eform.mfaic.exception.MFAICException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MFAIConverter {
	private static final Logger logger = LoggerFactory.getLogger(MFAIConverter.class);
	private static final int THUMB_WIDTH = 150;

	/**
	 * @param scale      px per PDF point of the page background and the meta HTML (the caller passes 1.5)
	 * @param thumbnail  write a thumbnail per page
	 * @param option     meaning unknown (the caller passes false); ignored
	 * @return page count
	 */
	public static int convertPDF2SVG(String pdfPath, String metaXmlPath, String outPath, float scale, boolean thumbnail, boolean option) throws MFAICException {
		Path out = new File(outPath).getAbsoluteFile().toPath();
		Path tmp = null;
		try (PDDocument doc = PDDocument.load(new File(pdfPath))) {
			Map<Integer, List<Element>> fields = readFields(metaXmlPath);
			Files.createDirectories(out.getParent());
			tmp = Files.createTempFile(out.getParent(), out.getFileName().toString(), ".tmp");
			PDFRenderer renderer = new PDFRenderer(doc);
			int pageCount = doc.getNumberOfPages();
			try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(tmp), StandardCharsets.UTF_8)) {
				Properties header = new Properties();
				header.setProperty("pageCount", String.valueOf(pageCount));
				header.setProperty("formInfo", formInfo(fields));
				StringWriter sw = new StringWriter();
				header.store(sw, null);
				put(zos, "header.properties", sw.toString().getBytes(StandardCharsets.UTF_8));
				for (int i = 0; i < pageCount; i++) {
					BufferedImage img = renderer.renderImage(i, scale);
					int w = img.getWidth(), h = img.getHeight();
					put(zos, "page/" + (i + 1) + ".svg", ("<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" width=\"" + w
							+ "\" height=\"" + h + "\" viewBox=\"0 0 " + w + " " + h + "\"><image width=\"" + w + "\" height=\"" + h
							+ "\" xlink:href=\"data:image/png;base64," + Base64.getEncoder().encodeToString(png(img)) + "\"/></svg>").getBytes(StandardCharsets.UTF_8));
					put(zos, "page/" + (i + 1) + ".meta.html", metaHtml(i + 1, w, h, scale, fields.get(i + 1)).getBytes(StandardCharsets.UTF_8));
					if (thumbnail) {
						put(zos, "page/" + (i + 1) + ".thumb.png", png(renderer.renderImage(i, scale * THUMB_WIDTH / w)));
					}
				}
			}
			Files.move(tmp, out, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			logger.info("izsv written: {} ({} pages)", outPath, pageCount);
			return pageCount;
		} catch (Exception e) {
			try {
				if (tmp != null) Files.deleteIfExists(tmp);
			} catch (IOException ignore) { }
			throw new MFAICException("convertPDF2SVG failed: " + pdfPath + ", " + metaXmlPath, e);
		}
	}

	/** field elements of each body/page, keyed by page no (page@no, else its position) */
	private static Map<Integer, List<Element>> readFields(String metaXmlPath) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = dbf.newDocumentBuilder().parse(new File(metaXmlPath));
		Map<Integer, List<Element>> result = new LinkedHashMap<>();
		int index = 0;
		for (Element body : children(doc.getDocumentElement(), "body")) {
			for (Element page : children(body, "page")) {
				String no = page.getAttribute("no");
				index++;
				result.put(no.isEmpty() ? index : Integer.parseInt(no.trim()), children(page, "field"));
			}
		}
		return result;
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getNodeName())) list.add((Element) n);
		}
		return list;
	}

	private static String attr(Element field, String child, String name) {
		List<Element> els = children(field, child);
		return els.isEmpty() ? "" : els.get(0).getAttribute(name);
	}

	private static String metaHtml(int pageNo, int w, int h, float scale, List<Element> fields) {
		StringBuilder sb = new StringBuilder("<div class=\"eformMeta\" data-page=\"").append(pageNo)
				.append("\" style=\"position: relative; width: ").append(w).append("px; height: ").append(h).append("px;\">");
		for (Element f : fields == null ? new ArrayList<Element>() : fields) {
			sb.append("<div class=\"eformField\" data-name=\"").append(esc(f.getAttribute("name"))).append("\" data-type=\"").append(esc(f.getAttribute("type")))
					.append("\" style=\"position: absolute; left: ").append(px(f, "x", scale)).append("px; top: ").append(px(f, "y", scale))
					.append("px; width: ").append(px(f, "width", scale)).append("px; height: ").append(px(f, "height", scale)).append("px;\"></div>");
		}
		return sb.append("</div>").toString();
	}

	private static long px(Element field, String name, float scale) {
		String v = attr(field, "properties", name);
		return v.isEmpty() ? 0 : Math.round(Float.parseFloat(v.trim()) * scale);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String formInfo(Map<Integer, List<Element>> fields) throws IOException {
		Map<String, List<Map<String, Object>>> gather = new LinkedHashMap<>();
		List<Map<String, Object>> penSign = new ArrayList<>();
		fields.forEach((pageNo, list) -> list.forEach(f -> {
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("pageNo", pageNo);
			item.put("name", f.getAttribute("name"));
			item.put("type", f.getAttribute("type"));
			String g = attr(f, "propertiesEx", "gather");
			if (!g.isEmpty()) gather.computeIfAbsent(g, k -> new ArrayList<>()).add(item);
			if (f.getAttribute("type").matches("pen|image|sign")) penSign.add(item);
		}));
		Map<String, Object> formEx = new LinkedHashMap<>();
		if (!gather.isEmpty()) formEx.put("gatherGroups", gather);
		if (!penSign.isEmpty()) formEx.put("penSignEtcGatherGroups", penSign);
		return formEx.isEmpty() ? "" : new ObjectMapper().writeValueAsString(formEx);
	}

	private static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bos);
		return bos.toByteArray();
	}

	private static void put(ZipOutputStream zos, String name, byte[] data) throws IOException {
		zos.putNextEntry(new ZipEntry(name));
		zos.write(data);
		zos.closeEntry();
	}
}
