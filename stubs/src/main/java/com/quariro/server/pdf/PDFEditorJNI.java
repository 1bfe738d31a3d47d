/*
 * Stand-in for the vendor's native PDF editor (Quariro/Inzi PDFEditorJNI, a JNI library), used by
 * com.quariro.server.pdf.PDFEditor (e-form result PDFs: text, check/signature images, pen strokes, image pages,
 * merge) and com.quariro.server.converter.processing.PDFFileProcessing (masking). Done through PDFBox 2.0.
 * openDocument gives a document handle (> 0) that the callers pass around; createImageFromFile an image handle
 * (> 0, 0 = error) of that document. Pages are 1-based. Coordinates are PDF points of the page, origin bottom
 * left; (x, y) is the lower-left corner of the box. Results: 1 = done, <= 0 = failure.
 *
 * Limits of this stand-in:
 * - Fonts need TrueType outlines (PDFBox 2.0 cannot embed CFF/OTF). A face index >= 0 picks a face of a real
 *   .ttc collection; a plain TTF (also under a .ttc name) is used as it is. Characters the font lacks are left out.
 * - addText's 14th argument (always 0 in the callers, meaning unknown) is taken as extra character spacing in
 *   points; its font mode and addPen's mode (always 1) are ignored. Page /Rotate is not applied.
 * - Masking overlays an image: the content underneath stays in the file (no true redaction).
 */
package com.quariro.server.pdf;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.apache.fontbox.ttf.TrueTypeCollection;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.util.Matrix;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PDFEditorJNI {
	private static final Logger logger = LoggerFactory.getLogger(PDFEditorJNI.class);

	/** a point triple (x, y, width) of this value ends a stroke in addPen */
	public static final float STROKE_END = -9999f;

	private static final AtomicInteger seq = new AtomicInteger();
	private static final Map<Integer, Doc> docs = new ConcurrentHashMap<>();

	private static class Img {
		PDImageXObject x;
		int dpiX, dpiY;
	}

	private static class Doc {
		PDDocument pd;
		Map<Integer, Img> images = new HashMap<>();
		Map<String, PDFont> fonts = new HashMap<>();
		Map<Integer, PDPageContentStream> streams = new HashMap<>();
		List<Closeable> closeables = new ArrayList<>();
	}

	public static int openDocument(String path) {
		try {
			Doc d = new Doc();
			d.pd = PDDocument.load(Files.readAllBytes(new File(path).toPath()));
			d.pd.setAllSecurityToBeRemoved(true);
			int h = seq.incrementAndGet();
			docs.put(h, d);
			return h;
		} catch (Exception e) {
			logger.error("openDocument {} : {}", path, e.toString());
			return -1;
		}
	}

	public static int countPages(int doc) {
		Doc d = docs.get(doc);
		return d == null ? -1 : d.pd.getNumberOfPages();
	}

	public static float getPageWid(int doc, int page) {
		PDPage p = page(doc, page);
		return p == null ? 0 : p.getMediaBox().getWidth();
	}

	public static float getPageHgt(int doc, int page) {
		PDPage p = page(doc, page);
		return p == null ? 0 : p.getMediaBox().getHeight();
	}

	public static int createImageFromFile(int doc, String path) {
		Doc d = docs.get(doc);
		if (d == null) return 0;
		try {
			Img img = new Img();
			img.x = PDImageXObject.createFromFile(path, d.pd);
			int[] dpi = readDpi(new File(path));
			img.dpiX = dpi[0];
			img.dpiY = dpi[1];
			synchronized (d) {
				int h = seq.incrementAndGet();
				d.images.put(h, img);
				return h;
			}
		} catch (Exception e) {
			logger.error("createImageFromFile {} : {}", path, e.toString());
			return 0;
		}
	}

	public static int getImageDpiX(int doc, int img) {
		Img i = image(doc, img);
		return i == null ? 0 : i.dpiX;
	}

	public static int getImageDpiY(int doc, int img) {
		Img i = image(doc, img);
		return i == null ? 0 : i.dpiY;
	}

	public static int getImageWid(int doc, int img) {
		Img i = image(doc, img);
		return i == null ? 0 : i.x.getWidth();
	}

	public static int getImageHgt(int doc, int img) {
		Img i = image(doc, img);
		return i == null ? 0 : i.x.getHeight();
	}

	public static int addImage(int doc, int page, int img, float x, float y, float w, float h) {
		Img i = image(doc, img);
		try {
			PDPageContentStream cs = stream(doc, page);
			if (cs == null || i == null) return -1;
			cs.saveGraphicsState();
			cs.drawImage(i.x, x, y, w, h);
			cs.restoreGraphicsState();
			return 1;
		} catch (Exception e) {
			logger.error("addImage : {}", e.toString());
			return -2;
		}
	}

	/** text: lines split at '\n'; hAlign 1 left, 2 center, 3 right; vAlign 1 top, 2 middle, 3 bottom; hScale in percent */
	public static int addText(int doc, int page, String text, float x, float y, float w, float h, int hAlign, int vAlign,
			int fontMode, String fontFile, int faceIndex, float size, int charSpace, float hScale, float r, float g, float b,
			float alpha) {
		try {
			PDPageContentStream cs = stream(doc, page);
			if (cs == null) return -1;
			if (text == null || text.isEmpty()) return 1;
			PDFont font = font(docs.get(doc), fontFile, faceIndex);
			String[] lines = text.split("\r?\n");
			float sc = hScale > 0 ? hScale / 100f : 1f;
			float asc = font.getFontDescriptor().getAscent() / 1000f * size;
			float desc = -font.getFontDescriptor().getDescent() / 1000f * size;
			float lineH = Math.max(size * 1.2f, asc + desc);
			float blockH = lineH * lines.length;
			float top = vAlign == 1 ? y + h : vAlign == 3 ? y + blockH : y + (h + blockH) / 2;
			cs.saveGraphicsState();
			cs.setNonStrokingColor(r, g, b);
			if (alpha < 1f) {
				PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
				gs.setNonStrokingAlphaConstant(alpha);
				cs.setGraphicsStateParameters(gs);
			}
			cs.beginText();
			cs.setFont(font, size);
			cs.setHorizontalScaling(sc * 100f);
			if (charSpace != 0) cs.setCharacterSpacing(charSpace);
			for (int i = 0; i < lines.length; i++) {
				String s = drawable(font, lines[i]);
				float tw = (font.getStringWidth(s) / 1000f * size + charSpace * s.codePointCount(0, s.length())) * sc;
				float lx = hAlign == 1 ? x : hAlign == 3 ? x + w - tw : x + (w - tw) / 2;
				float base = top - lineH * i - (lineH - asc - desc) / 2 - asc;
				cs.setTextMatrix(Matrix.getTranslateInstance(lx, base));
				cs.showText(s);
			}
			cs.endText();
			cs.restoreGraphicsState();
			return 1;
		} catch (Exception e) {
			logger.error("addText {} : {}", fontFile, e.toString());
			return -2;
		}
	}

	/** xyz: point triples (x, y, pen width); an all-STROKE_END triple ends a stroke */
	public static int addPen(int doc, int page, float[] xyz, int mode, float r, float g, float b, float alpha) {
		try {
			PDPageContentStream cs = stream(doc, page);
			if (cs == null || xyz == null) return -1;
			cs.saveGraphicsState();
			cs.setStrokingColor(r, g, b);
			if (alpha < 1f) {
				PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
				gs.setStrokingAlphaConstant(alpha);
				cs.setGraphicsStateParameters(gs);
			}
			cs.setLineCapStyle(1);
			cs.setLineJoinStyle(1);
			int n = 0; // points of the current path
			float px = 0, py = 0, pw = -1;
			for (int i = 0; i + 2 < xyz.length; i += 3) {
				float x = xyz[i], y = xyz[i + 1], z = xyz[i + 2] > 0 ? xyz[i + 2] : 1f;
				if (x == STROKE_END) {
					if (n > 0) endPath(cs, n, px, py);
					n = 0;
					continue;
				}
				if (n > 0 && z == pw) {
					cs.lineTo(x, y);
					n++;
				} else { // new stroke, or the width changes: go on from the last point
					if (n > 0) endPath(cs, n, px, py);
					if (z != pw) cs.setLineWidth(pw = z);
					cs.moveTo(n > 0 ? px : x, n > 0 ? py : y);
					if (n > 0) cs.lineTo(x, y);
					n = n > 0 ? 2 : 1;
				}
				px = x;
				py = y;
			}
			if (n > 0) endPath(cs, n, px, py);
			cs.restoreGraphicsState();
			return 1;
		} catch (Exception e) {
			logger.error("addPen : {}", e.toString());
			return -2;
		}
	}

	public static int saveDocument(int doc, String path) {
		Doc d = docs.get(doc);
		if (d == null) return -1;
		try {
			closeStreams(d);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			d.pd.save(out);
			Files.write(new File(path).toPath(), out.toByteArray());
			return 1;
		} catch (Exception e) {
			logger.error("saveDocument {} : {}", path, e.toString());
			return -2;
		}
	}

	public static int closeDocument(int doc) {
		Doc d = docs.remove(doc);
		if (d == null) return -1;
		try {
			closeStreams(d);
		} catch (IOException ignore) {
		}
		d.closeables.add(d.pd);
		for (Closeable c : d.closeables) {
			try {
				c.close();
			} catch (IOException ignore) {
			}
		}
		return 1;
	}

	/** files: paths joined by ';' */
	public static int mergeMultiPDF(String files, String out) {
		PDFMergerUtility merger = new PDFMergerUtility();
		int n = 0;
		try {
			for (String f : files == null ? new String[0] : files.split(";")) {
				if (f.trim().isEmpty()) continue;
				merger.addSource(new File(f.trim()));
				n++;
			}
			if (n == 0 || out == null) return -1;
			merger.setDestinationFileName(out);
			merger.mergeDocuments(MemoryUsageSetting.setupMainMemoryOnly());
			return 1;
		} catch (Exception e) {
			logger.error("mergeMultiPDF {} : {}", files, e.toString());
			return -2;
		}
	}

	private static PDPage page(int doc, int page) {
		Doc d = docs.get(doc);
		return d == null || page < 1 || page > d.pd.getNumberOfPages() ? null : d.pd.getPage(page - 1);
	}

	private static Img image(int doc, int img) {
		Doc d = docs.get(doc);
		return d == null ? null : d.images.get(img);
	}

	// one appended content stream per page, kept open until save/close
	private static synchronized PDPageContentStream stream(int doc, int page) throws IOException {
		PDPage p = page(doc, page);
		if (p == null) return null;
		Doc d = docs.get(doc);
		PDPageContentStream cs = d.streams.get(page);
		if (cs == null) {
			cs = new PDPageContentStream(d.pd, p, PDPageContentStream.AppendMode.APPEND, true, true);
			PDRectangle box = p.getMediaBox();
			if (box.getLowerLeftX() != 0 || box.getLowerLeftY() != 0) {
				cs.transform(Matrix.getTranslateInstance(box.getLowerLeftX(), box.getLowerLeftY()));
			}
			d.streams.put(page, cs);
		}
		return cs;
	}

	// a stroke of one point is drawn as a dot (round cap)
	private static void endPath(PDPageContentStream cs, int n, float px, float py) throws IOException {
		if (n == 1) cs.lineTo(px, py);
		cs.stroke();
	}

	private static void closeStreams(Doc d) throws IOException {
		for (Iterator<PDPageContentStream> it = d.streams.values().iterator(); it.hasNext();) {
			it.next().close();
			it.remove();
		}
	}

	private static synchronized PDFont font(Doc d, String file, int face) throws IOException {
		String key = file + "#" + face;
		PDFont f = d.fonts.get(key);
		if (f == null) {
			File ff = new File(file);
			if (face >= 0 && isCollection(ff)) {
				TrueTypeCollection ttc = new TrueTypeCollection(ff);
				d.closeables.add(ttc);
				List<TrueTypeFont> faces = new ArrayList<>();
				ttc.processAllFonts(faces::add);
				f = PDType0Font.load(d.pd, faces.get(Math.min(face, faces.size() - 1)), true);
			} else {
				f = PDType0Font.load(d.pd, ff);
			}
			d.fonts.put(key, f);
		}
		return f;
	}

	private static boolean isCollection(File f) throws IOException {
		try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
			byte[] tag = new byte[4];
			return raf.read(tag) == 4 && "ttcf".equals(new String(tag, "ISO-8859-1"));
		}
	}

	// leaves out control characters and characters the font has no glyph for
	private static String drawable(PDFont font, String s) {
		StringBuilder sb = new StringBuilder();
		s.codePoints().forEach(cp -> {
			String c = new String(Character.toChars(cp));
			if (cp < 0x20) return;
			try {
				font.encode(c);
				sb.append(c);
			} catch (Exception e) {
				// no glyph
			}
		});
		return sb.toString();
	}

	// resolution from the javax_imageio_1.0 metadata (mm per pixel); 0 = unknown
	private static int[] readDpi(File f) {
		int[] dpi = { 0, 0 };
		try (ImageInputStream in = ImageIO.createImageInputStream(f)) {
			Iterator<ImageReader> it = ImageIO.getImageReaders(in);
			if (!it.hasNext()) return dpi;
			ImageReader reader = it.next();
			try {
				reader.setInput(in);
				IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(0).getAsTree("javax_imageio_1.0");
				String[] names = { "HorizontalPixelSize", "VerticalPixelSize" };
				for (int i = 0; i < 2; i++) {
					if (root.getElementsByTagName(names[i]).getLength() == 0) continue;
					float mm = Float.parseFloat(((IIOMetadataNode) root.getElementsByTagName(names[i]).item(0)).getAttribute("value"));
					if (mm > 0) dpi[i] = Math.round(25.4f / mm);
				}
			} finally {
				reader.dispose();
			}
		} catch (Exception e) {
			// unknown
		}
		return dpi;
	}
}
