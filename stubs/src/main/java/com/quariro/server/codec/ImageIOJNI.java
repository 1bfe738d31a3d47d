/*
 * Stand-in for the vendor's native image codec (Quariro/Inzi ImageIOJNI, a JNI library): file type sniffing,
 * page count/size/colour/compression, TIFF page extract and merge, format conversion, rotate/mask/crop.
 * Done through javax.imageio, jai-imageio-core (TIFF), jai-imageio-jpeg2000 (JP2 files) and PDFBox (PDF).
 *
 * Conventions taken from the callers: int results 0 = success (here 1 unreadable input, 2 page out of range,
 * 3 unsupported output, 4 write failure, 99 bad argument); pages 1-based; file types = FileFormat codes
 * (1 bmp, 2 jpg, 3 jp2, 4 tif, 5 jb2, 7 gif, 8 png, 11 pdf); compression = TIFF tag 259 values; fileType or
 * compType 0 = keep the input's. "_Mem" results go into a handle table: imgInfo = {handle, size, file type},
 * copied out and freed by getImageByInfo_Mem.
 *
 * Limits of this stand-in:
 * - JBIG2 has no served encoder: where JBIG2 is asked (compression 34663 or file type 5), a CCITT G4 TIFF is
 *   written. JBIG2 and "izt" (6) input is not readable.
 * - jai reads/writes no JPEG2000 inside TIFF: where TIFF compression 34712/34713 is asked, the page is written
 *   with JPEG compression (7); such TIFFs from the vendor are not readable. Standalone JP2 files work.
 * - The scale of qualityLevel is unknown: 1..10 is taken as a level (1 best, 10 smallest), above 10 as percent.
 *   The double quality of rotate/mask/crop is a percent (or a 0..1 fraction). targetSize (bytes) lowers the JPEG
 *   quality until the result fits; for JP2 it sets the rate; targetRate is the JP2 rate in bits per pixel.
 * - Mask colour: black; rotation is clockwise. Rotate/mask/crop work on every page of a multi-page TIFF.
 *   PDF output is not written (a PDF is only rotated through its /Rotate entry); PDF input is rendered at 108 dpi.
 * - Pages are decoded and encoded again on extract/merge (each page keeps its compression and its other tags);
 *   decodeParam of convertFormat_FILEEx is ignored.
 */
package com.quariro.server.codec;

import com.github.jaiimageio.impl.plugins.tiff.TIFFImageMetadata;
import com.github.jaiimageio.impl.plugins.tiff.TIFFImageReaderSpi;
import com.github.jaiimageio.impl.plugins.tiff.TIFFImageWriterSpi;
import com.github.jaiimageio.jpeg2000.J2KImageWriteParam;
import com.github.jaiimageio.jpeg2000.impl.J2KImageReaderSpi;
import com.github.jaiimageio.jpeg2000.impl.J2KImageWriterSpi;
import com.github.jaiimageio.plugins.tiff.TIFFField;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.IntFunction;
import java.util.function.UnaryOperator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageIOJNI {
	private static final Logger logger = LoggerFactory.getLogger(ImageIOJNI.class);

	private static final int OK = 0, ERR_READ = 1, ERR_PAGE = 2, ERR_FORMAT = 3, ERR_WRITE = 4, ERR_ARG = 99;
	private static final int BMP = 1, JPG = 2, JP2 = 3, TIF = 4, JB2 = 5, GIF = 7, PNG = 8, PDF = 11;
	private static final float PDF_DPI = 108f;
	private static final Map<Integer, String> TIFF_COMP = new HashMap<>();
	static {
		TIFF_COMP.put(2, "CCITT RLE"); TIFF_COMP.put(3, "CCITT T.4"); TIFF_COMP.put(4, "CCITT T.6");
		TIFF_COMP.put(5, "LZW"); TIFF_COMP.put(7, "JPEG"); TIFF_COMP.put(8, "ZLib");
		TIFF_COMP.put(32773, "PackBits"); TIFF_COMP.put(32946, "Deflate");
	}
	/** tags the TIFF writer must work out again for the pixels it gets */
	private static final int[] LAYOUT_TAGS = {256, 257, 258, 259, 262, 266, 273, 277, 278, 279, 284, 292, 293, 317,
			320, 322, 323, 324, 325, 338, 339, 347, 512, 513, 514, 515, 517, 518, 519, 520, 521, 529, 530, 531, 532};

	private static final Map<Long, byte[]> results = new ConcurrentHashMap<>();
	private static final AtomicLong handles = new AtomicLong();

	/** a failure with its result code */
	private static class Fail extends RuntimeException {
		final int code;
		Fail(int code, String msg) { super(msg); this.code = code; }
	}

	private interface Read<T> { T run() throws IOException; }

	/** a read whose failures become ERR_READ (or their own code) */
	private static <T> T reading(Read<T> read) {
		try {
			return read.run();
		} catch (IOException | RuntimeException e) {
			throw e instanceof Fail ? (Fail) e : new Fail(ERR_READ, e.toString());
		}
	}

	/** one decoded page with its TIFF metadata (null elsewhere) and compression */
	private static class Page {
		final BufferedImage img; final IIOMetadata meta; final int comp;
		Page(BufferedImage img, IIOMetadata meta, int comp) { this.img = img; this.meta = meta; this.comp = comp; }
	}

	/** an input file held in memory; its pages are decoded one at a time */
	private static class Src {
		final byte[] d; final int type; final int count;
		Src(byte[] d) {
			this.d = d;
			this.type = sniff(d, d.length);
			this.count = reading(() -> {
				if (type == PDF) {
					try (PDDocument doc = PDDocument.load(d)) { return doc.getNumberOfPages(); }
				}
				ImageReader r = open(d, type);
				try { return type == TIF ? r.getNumImages(true) : 1; } finally { r.dispose(); }
			});
		}
		void check(int page) {
			if (page < 1 || page > count) throw new Fail(ERR_PAGE, "page " + page + " of " + count);
		}
		Page page(int page) {
			return reading(() -> decode(page));
		}
		private Page decode(int page) throws IOException {
			check(page);
			if (type == PDF) {
				try (PDDocument doc = PDDocument.load(d)) {
					return new Page(new PDFRenderer(doc).renderImageWithDPI(page - 1, PDF_DPI, ImageType.RGB), null, 0);
				}
			}
			ImageReader r = open(d, type);
			try {
				IIOMetadata meta = type == TIF ? r.getImageMetadata(page - 1) : null;
				return new Page(r.read(page - 1), meta, comp(meta, type));
			} finally { r.dispose(); }
		}
		/** {width, height, colour type 1 BW/2 GRAY/3 COLOR, bits per pixel, compression} without decoding */
		long[] info(int page) {
			return reading(() -> header(page));
		}
		private long[] header(int page) throws IOException {
			check(page);
			if (type == PDF) {
				try (PDDocument doc = PDDocument.load(d)) {
					PDPage p = doc.getPage(page - 1);
					PDRectangle box = p.getCropBox();
					long w = (long) Math.max(Math.floor(box.getWidth() * PDF_DPI / 72), 1);
					long h = (long) Math.max(Math.floor(box.getHeight() * PDF_DPI / 72), 1);
					boolean turned = p.getRotation() % 180 != 0;
					return new long[] {turned ? h : w, turned ? w : h, 3, 24, 0};
				}
			}
			ImageReader r = open(d, type);
			try {
				ColorModel cm = r.getImageTypes(page - 1).next().getColorModel();
				int bpp = cm.getPixelSize();
				int color = bpp == 1 ? 1 : cm.getNumColorComponents() == 1 && !(cm instanceof IndexColorModel) ? 2 : 3;
				return new long[] {r.getWidth(page - 1), r.getHeight(page - 1), color, bpp,
						comp(type == TIF ? r.getImageMetadata(page - 1) : null, type)};
			} finally { r.dispose(); }
		}
	}

	// ---------------------------------------------------------------- file type, page count, page info

	public int getFileType_FILE(String inputName) {
		try (InputStream in = Files.newInputStream(Paths.get(inputName))) {
			byte[] head = in.readNBytes(1024);
			return sniff(head, head.length);
		} catch (Exception e) {
			logger.debug("getFileType_FILE {}: {}", inputName, e.toString());
			return 0;
		}
	}

	public int getFileType_Mem(byte[] inputData, int inputLength) {
		return inputData == null ? 0 : sniff(inputData, Math.min(inputLength, inputData.length));
	}

	public int getTIFFTotalPage_FILE(String inputName) {
		return count(load(inputName));
	}

	public int getTIFFTotalPage_Mem(byte[] inputData, int inputLength) {
		return count(mem(inputData, inputLength));
	}

	public int getPDFTotalPage_FILE(String inputName) {
		return count(load(inputName));
	}

	public int getPDFTotalPage_Mem(byte[] inputData, int inputLength) {
		return count(mem(inputData, inputLength));
	}

	public int getPageCompType_FILE(String inputName, int pageNum) {
		long[] info = info(load(inputName), pageNum);
		return info == null ? 0 : (int) info[4];
	}

	public int getPageCompType_Mem(byte[] inputData, int inputLength, int pageNum) {
		long[] info = info(mem(inputData, inputLength), pageNum);
		return info == null ? 0 : (int) info[4];
	}

	public int getPageSize_FILE(String inputName, int pageNum, long[] size) {
		return pageInfo(load(inputName), pageNum, size, 0);
	}

	public int getPageSize_Mem(byte[] inputData, int inputLength, int pageNum, long[] size) {
		return pageInfo(mem(inputData, inputLength), pageNum, size, 0);
	}

	public int getPageColorFormat_FILE(String inputName, int pageNum, long[] format) {
		return pageInfo(load(inputName), pageNum, format, 2);
	}

	public int getPageColorFormat_Mem(byte[] inputData, int inputLength, int pageNum, long[] format) {
		return pageInfo(mem(inputData, inputLength), pageNum, format, 2);
	}

	// ---------------------------------------------------------------- extract, merge, results

	public int extractTIFF_FILE(String inputName, int pageNum, String outputName) {
		return toFile(extractTiff(load(inputName), pageNum), outputName);
	}

	public int extractTIFF_Mem(byte[] inputData, int inputLength, int pageNum, long[] imgInfo) {
		return toMem(extractTiff(mem(inputData, inputLength), pageNum), imgInfo);
	}

	/** appends the pages of fileNameToAdd to inputName, in place */
	public int mergeTIFF_FILE(String inputName, String fileNameToAdd) {
		return toFile(mergeTiff(load(inputName), load(fileNameToAdd)), inputName);
	}

	public int mergeTIFF_Mem(byte[] inputData, int inputLength, byte[] addData, int addLength, long[] imgInfo) {
		return toMem(mergeTiff(mem(inputData, inputLength), mem(addData, addLength)), imgInfo);
	}

	public int extractPDF_FILE(String inputName, int pageNum, String outputName) {
		return toFile(extractPdf(load(inputName), pageNum), outputName);
	}

	public int extractPDF_Mem(byte[] inputData, int inputLength, int pageNum, long[] imgInfo) {
		return toMem(extractPdf(mem(inputData, inputLength), pageNum), imgInfo);
	}

	/** copies a "_Mem" result out and frees it */
	public int getImageByInfo_Mem(long[] imgInfo, byte[] outputData) {
		byte[] data = imgInfo == null ? null : results.remove(imgInfo[0]);
		if (data == null || outputData == null) {
			return ERR_ARG;
		}
		System.arraycopy(data, 0, outputData, 0, Math.min(data.length, outputData.length));
		return OK;
	}

	// ---------------------------------------------------------------- conversion and edits

	public int convertFormat_FILE(String inputName, int fileType, int compType, int targetSize, double targetRate,
			int qualityLevel, int resizePercent, int targetWidth, int targetHeight, String outputName) {
		return toFile(convert(load(inputName), fileType, compType, targetSize, targetRate, qualityLevel, resizePercent,
				targetWidth, targetHeight), outputName);
	}

	public int convertFormat_FILEEx(String inputName, int fileType, int compType, int targetSize, double targetRate,
			int qualityLevel, int resizePercent, int targetWidth, int targetHeight, String outputName, String decodeParam) {
		return convertFormat_FILE(inputName, fileType, compType, targetSize, targetRate, qualityLevel, resizePercent,
				targetWidth, targetHeight, outputName);
	}

	public int convertFormat_Mem(byte[] inputData, int inputLength, int fileType, int compType, int targetSize,
			double targetRate, int qualityLevel, int resizePercent, int targetWidth, int targetHeight, long[] imgInfo) {
		return toMem(convert(mem(inputData, inputLength), fileType, compType, targetSize, targetRate, qualityLevel,
				resizePercent, targetWidth, targetHeight), imgInfo);
	}

	/** JPEG-in-TIFF conversion */
	public int inziJITConverter_FILE(String inputName, int qualityLevel, String outputName) {
		return convertFormat_FILE(inputName, TIF, 7, 0, 0, qualityLevel, 0, 0, 0, outputName);
	}

	public int cropImage_FILE(String inputName, int x, int y, int width, int height, String outputName,
			double quality, int fileType, int compType) {
		return toFile(edit(load(inputName), img -> crop(img, x, y, width, height), null, quality, fileType, compType),
				outputName);
	}

	public int cropImage_Mem(byte[] inputData, int inputLength, int x, int y, int width, int height, long[] imgInfo,
			double quality, int fileType, int compType) {
		return toMem(edit(mem(inputData, inputLength), img -> crop(img, x, y, width, height), null, quality, fileType,
				compType), imgInfo);
	}

	public int maskImage_FILE(String inputName, int x, int y, int width, int height, String outputName,
			double quality, int fileType, int compType) {
		return toFile(edit(load(inputName), img -> mask(img, x, y, width, height), null, quality, fileType, compType),
				outputName);
	}

	public int maskImage_Mem(byte[] inputData, int inputLength, int x, int y, int width, int height, long[] imgInfo,
			double quality, int fileType, int compType) {
		return toMem(edit(mem(inputData, inputLength), img -> mask(img, x, y, width, height), null, quality, fileType,
				compType), imgInfo);
	}

	public int rotateImage_FILE(String inputName, int angle, String outputName, double quality, int fileType,
			int compType) {
		return toFile(edit(load(inputName), img -> rotate(img, angle), angle, quality, fileType, compType), outputName);
	}

	public int rotateImage_Mem(byte[] inputData, int inputLength, int angle, long[] imgInfo, double quality,
			int fileType, int compType) {
		return toMem(edit(mem(inputData, inputLength), img -> rotate(img, angle), angle, quality, fileType, compType),
				imgInfo);
	}

	// ---------------------------------------------------------------- operations

	/** an operation's output: the encoded bytes and their file type, or a failure code */
	private static class Out {
		final int code; final byte[] data; final int type;
		Out(int code, byte[] data, int type) { this.code = code; this.data = data; this.type = type; }
	}

	private interface Job<T> { T run(byte[] d) throws IOException; }

	/** runs a job on an input: its bytes, or an Out carrying the failure to get them */
	private static Out attempt(Object input, Job<Out> job) {
		if (input instanceof Out) {
			return (Out) input;
		}
		try {
			return job.run((byte[]) input);
		} catch (Fail e) {
			logger.warn("ImageIOJNI: {} ({})", e.getMessage(), e.code);
			return new Out(e.code, null, 0);
		} catch (Exception | OutOfMemoryError e) {
			logger.warn("ImageIOJNI failed: {}", e.toString());
			return new Out(ERR_WRITE, null, 0);
		}
	}

	/** a query's numbers, or null when the input cannot be read */
	private static long[] query(Object input, Job<long[]> job) {
		if (!(input instanceof byte[])) {
			return null;
		}
		try {
			return job.run((byte[]) input);
		} catch (Exception e) {
			logger.warn("ImageIOJNI: {}", e.getMessage());
			return null;
		}
	}

	/** bytes of a file, or an Out carrying the failure to read it */
	private static Object load(String path) {
		try {
			return Files.readAllBytes(Paths.get(path));
		} catch (Exception e) {
			logger.warn("ImageIOJNI: cannot read {}: {}", path, e.toString());
			return new Out(ERR_READ, null, 0);
		}
	}

	private static Object mem(byte[] data, int length) {
		if (data == null || length <= 0) {
			return new Out(ERR_ARG, null, 0);
		}
		return length >= data.length ? data : Arrays.copyOf(data, length);
	}

	private static int toFile(Out out, String path) {
		if (out.code != OK) {
			return out.code;
		}
		try {
			Files.write(Paths.get(path), out.data);
			return OK;
		} catch (Exception e) {
			logger.warn("ImageIOJNI: cannot write {}: {}", path, e.toString());
			return ERR_WRITE;
		}
	}

	/** the Out's code; a result goes into the handle table */
	private static int toMem(Out out, long[] imgInfo) {
		if (out.code == OK) {
			if (imgInfo == null || imgInfo.length < 3) {
				return ERR_ARG;
			}
			long handle = handles.incrementAndGet();
			results.put(handle, out.data);
			imgInfo[0] = handle;
			imgInfo[1] = out.data.length;
			imgInfo[2] = out.type;
		}
		return out.code;
	}

	private static int count(Object input) {
		long[] n = query(input, d -> new long[] {new Src(d).count});
		return n == null ? 0 : (int) n[0];
	}

	private static long[] info(Object input, int page) {
		return query(input, d -> new Src(d).info(page));
	}

	/** copies two of a page's info numbers from index "from" */
	private static int pageInfo(Object input, int page, long[] dst, int from) {
		if (dst == null || dst.length < 2) {
			return ERR_ARG;
		}
		return attempt(input, d -> {
			long[] info = new Src(d).info(page);
			dst[0] = info[from];
			dst[1] = info[from + 1];
			return new Out(OK, null, 0);
		}).code;
	}

	private static Out extractTiff(Object input, int page) {
		return attempt(input, d -> {
			Src src = new Src(d);
			src.check(page);
			return new Out(OK, writeTiff(1, i -> src.page(page), 0, 0.9f), TIF);
		});
	}

	private static Out mergeTiff(Object base, Object add) {
		return attempt(add instanceof Out ? add : base, d -> {
			Src first = new Src((byte[]) base), second = new Src((byte[]) add);
			return new Out(OK, writeTiff(first.count + second.count,
					i -> i <= first.count ? first.page(i) : second.page(i - first.count), 0, 0.9f), TIF);
		});
	}

	private static Out extractPdf(Object input, int page) {
		return attempt(input, d -> {
			try (PDDocument doc = PDDocument.load(d); PDDocument one = new PDDocument()) {
				if (page < 1 || page > doc.getNumberOfPages()) {
					throw new Fail(ERR_PAGE, "page " + page + " of " + doc.getNumberOfPages());
				}
				one.importPage(doc.getPage(page - 1));
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				one.save(bos);
				return new Out(OK, bos.toByteArray(), PDF);
			}
		});
	}

	private static Out convert(Object input, int fileType, int compType, int targetSize, double targetRate,
			int qualityLevel, int resizePercent, int width, int height) {
		return attempt(input, d -> {
			Src src = new Src(d);
			return encodeFit(src, img -> resize(img, resizePercent, width, height), fileType == 0 ? src.type : fileType,
					compType, targetSize, targetRate, levelQuality(qualityLevel));
		});
	}

	/** rotate (angle given)/mask/crop every page, written in the input's format unless one is given */
	private static Out edit(Object input, UnaryOperator<BufferedImage> op, Integer angle, double quality, int fileType,
			int compType) {
		return attempt(input, d -> {
			Src src = new Src(d);
			int type = fileType == 0 ? src.type : fileType;
			if (src.type == PDF && type == PDF && angle != null && angle % 90 == 0) {
				return new Out(OK, rotatePdf(d, angle), PDF);
			}
			float q = quality <= 0 ? 0.75f : (float) Math.min(1, quality > 1 ? quality / 100 : quality);
			return encodeFit(src, op, type, compType, 0, 0, q);
		});
	}

	// ---------------------------------------------------------------- encoding

	/** encode, lowering the JPEG quality until a byte budget is met */
	private static Out encodeFit(Src src, UnaryOperator<BufferedImage> op, int type, int comp, int targetSize,
			double rate, float quality) throws IOException {
		byte[] data = encode(src, op, type, comp, targetSize, rate, quality);
		boolean jpeg = type == JPG || (type == TIF && (comp == 7 || comp == 34712 || comp == 34713));
		for (float q = quality; jpeg && targetSize > 0 && data.length > targetSize && q > 0.1f; ) {
			q = Math.max(0.05f, q - 0.15f);
			data = encode(src, op, type, comp, targetSize, rate, q);
		}
		return new Out(OK, data, type == JB2 ? TIF : type);
	}

	private static byte[] encode(Src src, UnaryOperator<BufferedImage> op, int type, int comp, int targetSize,
			double rate, float quality) throws IOException {
		if (type == TIF || type == JB2) {
			return writeTiff(src.count, i -> {
				Page p = src.page(i);
				return new Page(op.apply(p.img), p.meta, p.comp);
			}, type == JB2 ? 34663 : comp, quality);
		}
		BufferedImage img = op.apply(src.page(1).img);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		switch (type) {
		case JPG: {
			ImageWriter w = ImageIO.getImageWritersByFormatName("jpeg").next();
			ImageWriteParam p = w.getDefaultWriteParam();
			p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			p.setCompressionQuality(quality);
			write(w, toType(img, plain(img, false)), null, p, bos);
			break;
		}
		case JP2: {
			ImageWriter w = new J2KImageWriterSpi().createWriterInstance();
			J2KImageWriteParam p = (J2KImageWriteParam) w.getDefaultWriteParam();
			int t = plain(img, false);
			img = toType(img, t == BufferedImage.TYPE_INT_RGB ? BufferedImage.TYPE_3BYTE_BGR : t); // jai writes INT_RGB channels at half value
			double bpp = targetSize > 0 ? targetSize * 8.0 / ((double) img.getWidth() * img.getHeight()) : rate;
			p.setLossless(bpp <= 0);
			if (bpp > 0) {
				p.setEncodingRate(bpp);
			}
			write(w, img, null, p, bos);
			break;
		}
		case BMP:
			ImageIO.write(toType(img, img.getColorModel().getPixelSize() == 1 ? BufferedImage.TYPE_BYTE_BINARY
					: BufferedImage.TYPE_3BYTE_BGR), "bmp", bos);
			break;
		case GIF:
		case PNG:
			ImageIO.write(img, type == GIF ? "gif" : "png", bos);
			break;
		default:
			throw new Fail(ERR_FORMAT, "output file type " + type + " not written");
		}
		return bos.toByteArray();
	}

	/** a multi-page TIFF of pages 1..count, decoded one at a time; comp 0 keeps each page's own compression */
	private static byte[] writeTiff(int count, IntFunction<Page> pageAt, int comp, float quality) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageWriter w = new TIFFImageWriterSpi().createWriterInstance();
		try (ImageOutputStream ios = new MemoryCacheImageOutputStream(bos)) {
			w.setOutput(ios);
			w.prepareWriteSequence(null);
			for (int i = 1; i <= count; i++) {
				Page page = pageAt.apply(i);
				int c = tiffComp(comp != 0 ? comp : page.comp, page.img);
				BufferedImage img = c >= 2 && c <= 4 ? binarize(page.img) : c == 7 ? toType(page.img, plain(page.img, false))
						: page.img;
				ImageWriteParam p = w.getDefaultWriteParam();
				if (c == 1) {
					p.setCompressionMode(ImageWriteParam.MODE_DISABLED);
				} else {
					p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
					p.setCompressionType(TIFF_COMP.get(c));
					if (c == 7) {
						p.setCompressionQuality(quality);
					}
				}
				IIOMetadata meta = page.meta;
				if (meta instanceof TIFFImageMetadata) {
					for (int tag : LAYOUT_TAGS) {
						((TIFFImageMetadata) meta).removeTIFFField(tag);
					}
				}
				w.writeToSequence(new IIOImage(img, null, meta), p);
			}
			w.endWriteSequence();
		} finally {
			w.dispose();
		}
		return bos.toByteArray();
	}

	/** a compression the writer has for these pixels: JBIG2 -> G4, JPEG2000 -> JPEG (see top) */
	private static int tiffComp(int comp, BufferedImage img) {
		boolean bilevel = img.getColorModel().getPixelSize() == 1;
		switch (comp) {
		case 34663: return 4;
		case 34712: case 34713: case 6: return 7;
		case 1: return 1;
		case 0: return bilevel ? 4 : 5;
		default: return TIFF_COMP.containsKey(comp) ? comp : 5;
		}
	}

	private static void write(ImageWriter w, BufferedImage img, IIOMetadata meta, ImageWriteParam p,
			ByteArrayOutputStream bos) throws IOException {
		try (ImageOutputStream ios = new MemoryCacheImageOutputStream(bos)) {
			w.setOutput(ios);
			w.write(null, new IIOImage(img, null, meta), p);
		} finally {
			w.dispose();
		}
	}

	private static byte[] rotatePdf(byte[] data, int angle) throws IOException {
		try (PDDocument doc = PDDocument.load(data)) {
			for (PDPage page : doc.getPages()) {
				page.setRotation(((page.getRotation() + angle) % 360 + 360) % 360);
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			doc.save(bos);
			return bos.toByteArray();
		}
	}

	// ---------------------------------------------------------------- pixels

	/** an ordinary type for these pixels: gray or RGB (ARGB when alpha is allowed and present) */
	private static int plain(BufferedImage img, boolean alpha) {
		ColorModel cm = img.getColorModel();
		if (cm.getNumColorComponents() == 1 && !(cm instanceof IndexColorModel) || cm.getPixelSize() == 1) {
			return BufferedImage.TYPE_BYTE_GRAY;
		}
		return alpha && cm.hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
	}

	/** the type edits keep: bilevel stays bilevel */
	private static int workType(BufferedImage img) {
		return img.getColorModel().getPixelSize() == 1 ? BufferedImage.TYPE_BYTE_BINARY : plain(img, true);
	}

	private static BufferedImage toType(BufferedImage img, int type) {
		if (img.getType() == type) {
			return img;
		}
		BufferedImage out = new BufferedImage(img.getWidth(), img.getHeight(), type);
		Graphics2D g = out.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.drawImage(img, 0, 0, null);
		g.dispose();
		return out;
	}

	/** 1-bit black and white at half gray */
	private static BufferedImage binarize(BufferedImage img) {
		if (img.getColorModel().getPixelSize() == 1) {
			return img;
		}
		BufferedImage gray = toType(img, BufferedImage.TYPE_BYTE_GRAY);
		BufferedImage out = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
		WritableRaster src = gray.getRaster(), dst = out.getRaster();
		int[] row = new int[img.getWidth()];
		for (int y = 0; y < img.getHeight(); y++) {
			src.getSamples(0, y, row.length, 1, 0, row);
			for (int x = 0; x < row.length; x++) {
				row[x] = row[x] >= 128 ? 1 : 0;
			}
			dst.setSamples(0, y, row.length, 1, 0, row);
		}
		return out;
	}

	private static BufferedImage resize(BufferedImage img, int percent, int width, int height) {
		int w = img.getWidth(), h = img.getHeight();
		if (percent > 0) {
			w = Math.max(1, w * percent / 100);
			h = Math.max(1, h * percent / 100);
		} else if (width > 0 || height > 0) {
			w = width > 0 ? width : Math.max(1, (int) ((long) img.getWidth() * height / img.getHeight()));
			h = height > 0 ? height : Math.max(1, (int) ((long) img.getHeight() * width / img.getWidth()));
		}
		if (w == img.getWidth() && h == img.getHeight()) {
			return img;
		}
		BufferedImage out = img;
		do {	// halving steps, then the rest: bilinear
			int sw = out.getWidth() / 2 >= w && out.getHeight() / 2 >= h ? out.getWidth() / 2 : w;
			int sh = sw == w ? h : out.getHeight() / 2;
			BufferedImage step = new BufferedImage(sw, sh, plain(img, true));
			Graphics2D g = step.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(out, 0, 0, sw, sh, null);
			g.dispose();
			out = step;
		} while (out.getWidth() != w || out.getHeight() != h);
		return out;
	}

	private static BufferedImage rotate(BufferedImage img, int angle) {
		double rad = Math.toRadians(((angle % 360) + 360) % 360);
		double sin = Math.abs(Math.sin(rad)), cos = Math.abs(Math.cos(rad));
		int w = (int) Math.round(img.getWidth() * cos + img.getHeight() * sin);
		int h = (int) Math.round(img.getWidth() * sin + img.getHeight() * cos);
		BufferedImage out = new BufferedImage(w, h, workType(img));
		Graphics2D g = out.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		AffineTransform at = new AffineTransform();
		at.translate(w / 2.0, h / 2.0);
		at.rotate(rad);
		at.translate(-img.getWidth() / 2.0, -img.getHeight() / 2.0);
		g.drawImage(img, at, null);
		g.dispose();
		return out;
	}

	private static BufferedImage mask(BufferedImage img, int x, int y, int width, int height) {
		BufferedImage out = toType(img, workType(img));
		out = out == img ? copy(img) : out;
		Graphics2D g = out.createGraphics();
		g.setColor(Color.BLACK);
		g.fillRect(x, y, width, height);
		g.dispose();
		return out;
	}

	private static BufferedImage crop(BufferedImage img, int x, int y, int width, int height) {
		int x0 = Math.max(0, x), y0 = Math.max(0, y);
		int w = Math.min(img.getWidth(), x + width) - x0, h = Math.min(img.getHeight(), y + height) - y0;
		if (w <= 0 || h <= 0) {
			throw new Fail(ERR_ARG, "crop area outside the image");
		}
		return copy(img.getSubimage(x0, y0, w, h));
	}

	private static BufferedImage copy(BufferedImage img) {
		BufferedImage out = new BufferedImage(img.getWidth(), img.getHeight(), workType(img));
		Graphics2D g = out.createGraphics();
		g.drawImage(img, 0, 0, null);
		g.dispose();
		return out;
	}

	// ---------------------------------------------------------------- formats

	/** JPEG quality of a vendor quality level (see top) */
	private static float levelQuality(int level) {
		if (level <= 0) {
			return 0.75f;
		}
		return level <= 10 ? 1f - 0.07f * level : Math.min(1f, level / 100f);
	}

	private static int comp(IIOMetadata meta, int type) {
		if (meta instanceof TIFFImageMetadata) {
			TIFFField f = ((TIFFImageMetadata) meta).getTIFFField(259);
			return f == null ? 1 : f.getAsInt(0);
		}
		switch (type) {
		case JPG: return 7;
		case JP2: return 34713;
		case GIF: return 5;
		case PDF: return 0;
		default: return 1;
		}
	}

	private static ImageReader open(byte[] d, int type) throws IOException {
		ImageReader r;
		switch (type) {
		case TIF: r = new TIFFImageReaderSpi().createReaderInstance(); break;
		case JP2: r = new J2KImageReaderSpi().createReaderInstance(); break;
		case JPG: case PNG: case BMP: case GIF:
			r = ImageIO.getImageReadersByFormatName(type == JPG ? "jpeg" : type == PNG ? "png" : type == BMP ? "bmp"
					: "gif").next();
			break;
		default: throw new Fail(ERR_READ, "file type " + type + " is not readable");
		}
		r.setInput(new MemoryCacheImageInputStream(new ByteArrayInputStream(d)));
		return r;
	}

	private static int sniff(byte[] d, int len) {
		if (is(d, len, 'I', 'I', 42, 0) || is(d, len, 'M', 'M', 0, 42)) return TIF;
		if (is(d, len, 0xFF, 0xD8, 0xFF)) return JPG;
		if (is(d, len, 0x89, 'P', 'N', 'G')) return PNG;
		if (is(d, len, 'G', 'I', 'F', '8')) return GIF;
		if (is(d, len, 'B', 'M')) return BMP;
		if (is(d, len, 0, 0, 0, 12, 'j', 'P', ' ', ' ') || is(d, len, 0xFF, 0x4F, 0xFF, 0x51)) return JP2;
		if (is(d, len, 0x97, 'J', 'B', '2')) return JB2;
		return new String(d, 0, Math.min(len, 1024), StandardCharsets.ISO_8859_1).contains("%PDF-") ? PDF : 0;
	}

	private static boolean is(byte[] d, int len, int... sig) {
		if (len < sig.length) {
			return false;
		}
		for (int i = 0; i < sig.length; i++) {
			if ((d[i] & 0xFF) != sig[i]) {
				return false;
			}
		}
		return true;
	}
}
