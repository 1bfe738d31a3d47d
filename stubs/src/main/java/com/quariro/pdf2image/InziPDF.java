/*
 * Stand-in for the vendor's native PDF rasteriser (Quariro/Inzi InziPDF, a JNI library): page count, a page
 * rendered to raw 24-bit BMP rows, a PDF written as one TIFF per page, and per-page annotation bytes kept in
 * the PDF. Done through PDFBox 2.0 (rendering, page dictionaries) and jai-imageio-core (TIFF).
 * Results as the callers read them: 1 = success, <= 0 failure; convertPDF2Image gives the pages written.
 * Page indexes are 0-based.
 *
 * Limits of this stand-in:
 * - convertPDF2Image: TIFF compression 34713 (JPEG2000) is not served, so such pages are written with JPEG
 *   compression (7); 1 (none), 4 (G4, rendered black and white) and 5 (LZW) are written as asked. Its 4th
 *   argument is taken as the JPEG quality in percent. Only TIFF output (file type 4); the last two arguments
 *   are ignored.
 * - Annotations are kept as a stream under the page's /PieceInfo /Quariro /Private entry. Where the vendor kept
 *   them is unknown, so annotations in PDFs the vendor wrote are not found.
 */
package com.quariro.pdf2image;

import com.github.jaiimageio.impl.plugins.tiff.TIFFImageWriterSpi;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.IIOImage;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.FileImageOutputStream;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InziPDF {
	private static final Logger logger = LoggerFactory.getLogger(InziPDF.class);
	private static final COSName APP = COSName.getPDFName("Quariro");

	/** the page convertPDF2DataApprox rendered, handed to convertPDF2DataOnePageWithSizeMode on the same thread */
	private static final ThreadLocal<Object[]> lastPage = new ThreadLocal<>();
	private static final Map<Long, PDDocument> docs = new ConcurrentHashMap<>();
	private static final AtomicLong handles = new AtomicLong();

	public static int getPDFPageCount(String path) {
		try (PDDocument doc = PDDocument.load(new File(path))) {
			return doc.getNumberOfPages();
		} catch (Exception e) {
			logger.warn("InziPDF.getPDFPageCount {}: {}", path, e.toString());
			return -1;
		}
	}

	/** renders a page and gives info = {byte size of the 24-bit rows, width, height} */
	public static int convertPDF2DataApprox(String path, int pageIndex, int returnTargetSize, int dpi,
			int bytesPerPixel, long[] info) {
		BufferedImage img = render(path, pageIndex, dpi, bytesPerPixel);
		if (img == null) {
			return -1;
		}
		lastPage.set(new Object[] {key(path, pageIndex, dpi), img});
		info[0] = (long) stride(img) * img.getHeight();
		info[1] = img.getWidth();
		info[2] = img.getHeight();
		return 1;
	}

	/** fills out with the page's rows as a BMP body: bottom-up BGR, each row padded to 4 bytes */
	public static int convertPDF2DataOnePageWithSizeMode(String path, int pageIndex, int returnTargetSize, int dpi,
			int bytesPerPixel, byte[] out, long[] info) {
		Object[] last = lastPage.get();
		lastPage.remove();
		BufferedImage img = last != null && last[0].equals(key(path, pageIndex, dpi)) ? (BufferedImage) last[1]
				: render(path, pageIndex, dpi, bytesPerPixel);
		if (img == null) {
			return -1;
		}
		int w = img.getWidth(), h = img.getHeight(), stride = stride(img);
		if (out == null || out.length < (long) stride * h) {
			return -2;
		}
		byte[] bgr = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();
		for (int y = 0; y < h; y++) {
			System.arraycopy(bgr, (h - 1 - y) * w * 3, out, y * stride, w * 3);
		}
		info[0] = (long) stride * h;
		info[1] = w;
		info[2] = h;
		return 1;
	}

	/** writes <outDir>/<pdf name>_NN.tif per page (NN from 01); gives the pages written */
	public static int convertPDF2Image(String pdfPath, String outDir, int dpi, int quality, int fileType,
			int compType, int reserved1, int reserved2) {
		if (fileType != 4) {
			logger.warn("InziPDF.convertPDF2Image: file type {} not written", fileType);
			return -1;
		}
		String base = new File(pdfPath).getName().replaceFirst("(?i)\\.pdf$", "");
		String type = compType == 1 ? null : compType == 4 ? "CCITT T.6" : compType == 5 ? "LZW" : "JPEG";
		try (PDDocument doc = PDDocument.load(new File(pdfPath))) {
			PDFRenderer renderer = new PDFRenderer(doc);
			for (int i = 0; i < doc.getNumberOfPages(); i++) {
				BufferedImage img = renderer.renderImageWithDPI(i, dpi, compType == 4 ? ImageType.BINARY : ImageType.RGB);
				ImageWriter w = new TIFFImageWriterSpi().createWriterInstance();
				ImageWriteParam p = w.getDefaultWriteParam();
				p.setCompressionMode(type == null ? ImageWriteParam.MODE_DISABLED : ImageWriteParam.MODE_EXPLICIT);
				if (type != null) {
					p.setCompressionType(type);
				}
				if ("JPEG".equals(type)) {
					p.setCompressionQuality(quality > 0 && quality <= 100 ? quality / 100f : 0.75f);
				}
				IIOMetadata meta = w.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(img), p);
				IIOMetadataNode dim = new IIOMetadataNode("Dimension");
				for (String name : new String[] {"HorizontalPixelSize", "VerticalPixelSize"}) {
					IIOMetadataNode size = new IIOMetadataNode(name);
					size.setAttribute("value", Float.toString(25.4f / dpi));
					dim.appendChild(size);
				}
				IIOMetadataNode root = new IIOMetadataNode("javax_imageio_1.0");
				root.appendChild(dim);
				meta.mergeTree("javax_imageio_1.0", root);
				File out = new File(outDir, String.format("%s_%02d.tif", base, i + 1));
				out.delete();
				try (FileImageOutputStream ios = new FileImageOutputStream(out)) {
					w.setOutput(ios);
					w.write(null, new IIOImage(img, null, meta), p);
				} finally {
					w.dispose();
				}
			}
			return doc.getNumberOfPages();
		} catch (Exception e) {
			logger.warn("InziPDF.convertPDF2Image {}: {}", pdfPath, e.toString());
			return -1;
		}
	}

	// ---------------------------------------------------------------- annotations kept in the PDF

	public static long LoadDocument(String path, String password, int reserved1, int reserved2) {
		try {
			PDDocument doc = PDDocument.load(Files.readAllBytes(new File(path).toPath()), password);
			long handle = handles.incrementAndGet();
			docs.put(handle, doc);
			return handle;
		} catch (Exception e) {
			logger.warn("InziPDF.LoadDocument {}: {}", path, e.toString());
			return 0;
		}
	}

	public static int GetAnnotationSize(long doc, int pageIndex) {
		byte[] data = annotation(doc, pageIndex);
		return data == null ? 0 : data.length;
	}

	public static int GetAnnotation(long doc, int pageIndex, byte[] buf, int size) {
		byte[] data = annotation(doc, pageIndex);
		if (data == null || buf == null) {
			return 0;
		}
		System.arraycopy(data, 0, buf, 0, Math.min(Math.min(size, buf.length), data.length));
		return 1;
	}

	public static int SetAnnotation(long doc, int pageIndex, byte[] data, int size) {
		PDDocument pdf = docs.get(doc);
		if (pdf == null || pageIndex < 0 || pageIndex >= pdf.getNumberOfPages() || data == null) {
			return 0;
		}
		COSDictionary page = pdf.getPage(pageIndex).getCOSObject();
		COSDictionary pieceInfo = dict(page, COSName.PIECE_INFO);
		COSDictionary app = dict(pieceInfo, APP);
		COSStream stream = pdf.getDocument().createCOSStream();
		try (OutputStream os = stream.createOutputStream(COSName.FLATE_DECODE)) {
			os.write(data, 0, Math.min(size, data.length));
		} catch (Exception e) {
			logger.warn("InziPDF.SetAnnotation: {}", e.toString());
			return 0;
		}
		app.setItem(COSName.PRIVATE, stream);
		app.setDate(COSName.LAST_MODIFIED, Calendar.getInstance());
		page.setDate(COSName.LAST_MODIFIED, Calendar.getInstance());
		return 1;
	}

	/** saves the document (with its annotations) to path */
	public static int SaveAnnotation(long doc, String path) {
		PDDocument pdf = docs.get(doc);
		if (pdf == null) {
			return 0;
		}
		try {
			pdf.save(path);
			return 1;
		} catch (Exception e) {
			logger.warn("InziPDF.SaveAnnotation {}: {}", path, e.toString());
			return 0;
		}
	}

	public static int CloseDocument(long doc) {
		PDDocument pdf = docs.remove(doc);
		if (pdf == null) {
			return 0;
		}
		try {
			pdf.close();
		} catch (Exception e) {
			logger.warn("InziPDF.CloseDocument: {}", e.toString());
		}
		return 1;
	}

	// ----------------------------------------------------------------

	private static byte[] annotation(long doc, int pageIndex) {
		PDDocument pdf = docs.get(doc);
		if (pdf == null || pageIndex < 0 || pageIndex >= pdf.getNumberOfPages()) {
			return null;
		}
		COSBase pieceInfo = pdf.getPage(pageIndex).getCOSObject().getDictionaryObject(COSName.PIECE_INFO);
		COSBase app = pieceInfo instanceof COSDictionary ? ((COSDictionary) pieceInfo).getDictionaryObject(APP) : null;
		COSBase data = app instanceof COSDictionary ? ((COSDictionary) app).getDictionaryObject(COSName.PRIVATE) : null;
		if (!(data instanceof COSStream)) {
			return null;
		}
		try (InputStream in = ((COSStream) data).createInputStream()) {
			return in.readAllBytes();
		} catch (Exception e) {
			logger.warn("InziPDF annotation of page {}: {}", pageIndex, e.toString());
			return null;
		}
	}

	private static COSDictionary dict(COSDictionary parent, COSName key) {
		COSBase found = parent.getDictionaryObject(key);
		if (found instanceof COSDictionary) {
			return (COSDictionary) found;
		}
		COSDictionary made = new COSDictionary();
		parent.setItem(key, made);
		return made;
	}

	private static BufferedImage render(String path, int pageIndex, int dpi, int bytesPerPixel) {
		if (bytesPerPixel != 3) {
			logger.warn("InziPDF: {} bytes per pixel not served", bytesPerPixel);
			return null;
		}
		try (PDDocument doc = PDDocument.load(new File(path))) {
			if (pageIndex < 0 || pageIndex >= doc.getNumberOfPages()) {
				logger.warn("InziPDF: page index {} of {} pages", pageIndex, doc.getNumberOfPages());
				return null;
			}
			BufferedImage img = new PDFRenderer(doc).renderImageWithDPI(pageIndex, dpi, ImageType.BGR);
			if (img.getType() != BufferedImage.TYPE_3BYTE_BGR) {
				BufferedImage bgr = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
				bgr.createGraphics().drawImage(img, 0, 0, null);
				img = bgr;
			}
			return img;
		} catch (Exception e) {
			logger.warn("InziPDF render {}: {}", path, e.toString());
			return null;
		}
	}

	private static String key(String path, int pageIndex, int dpi) {
		return path + '|' + new File(path).lastModified() + '|' + pageIndex + '|' + dpi;
	}

	private static int stride(BufferedImage img) {
		return (img.getWidth() * 3 + 3) & ~3;
	}
}
