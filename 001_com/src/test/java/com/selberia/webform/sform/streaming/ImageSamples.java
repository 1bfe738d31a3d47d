/*
 * Builds sample inputs for the image tests: a 240x160 page in a chosen BufferedImage type,
 * multi-page TIFFs with a compression chosen per page and optional extra tags, a JPEG of the
 * colour page, and PDFs with one single-colour A6 page per colour. It also has readers that report
 * each TIFF page's bit depth and compression tag, and whether a pixel is dark. The writers create
 * the parent directory and return the path they wrote, so calls can be nested inside test
 * expressions.
 */
package com.selberia.webform.sform.streaming;

import com.github.jaiimageio.impl.plugins.tiff.TIFFImageMetadata;
import com.github.jaiimageio.impl.plugins.tiff.TIFFImageReaderSpi;
import com.github.jaiimageio.impl.plugins.tiff.TIFFImageWriterSpi;
import com.github.jaiimageio.plugins.tiff.BaselineTIFFTagSet;
import com.github.jaiimageio.plugins.tiff.TIFFDirectory;
import com.github.jaiimageio.plugins.tiff.TIFFField;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

/** 이미지 처리 테스트용 파일: 240x160 페이지 (좌상단 60x40 색 블록, 우하단 40x20 검은 블록) */
final class ImageSamples {
	/**
	 * These are plain BufferedImage types: 24-bit RGB, 1-bit binary and 8-bit grey, so the same
	 * drawing yields pages of three different colour formats.
	 */
	static final int COLOR = BufferedImage.TYPE_INT_RGB, BILEVEL = BufferedImage.TYPE_BYTE_BINARY, GRAY = BufferedImage.TYPE_BYTE_GRAY;

	/**
	 * The white background is filled first so that both blocks overwrite it. The block colour is
	 * stored through the colour model of the given type, so in BILEVEL or GRAY it is reduced to
	 * what that type can hold.
	 */
	static BufferedImage page(int type, Color block) {
		BufferedImage img = new BufferedImage(240, 160, type);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 240, 160);
		g.setColor(block);
		g.fillRect(0, 0, 60, 40);
		g.setColor(Color.BLACK);
		g.fillRect(200, 140, 40, 20);
		g.dispose();
		return img;
	}

	/** 3 페이지 TIFF: 컬러(LZW, 빨간 블록), 흑백(G4), 회색(LZW) */
	static Path tiff3(Path file) throws IOException {
		return tiff(file, new String[] { "LZW", "CCITT T.6", "LZW" }, null, page(COLOR, Color.RED), page(BILEVEL, Color.BLACK),
				page(GRAY, Color.DARK_GRAY));
	}

	/** extra: 페이지마다 더할 TIFF 필드 */
	static Path tiff(Path file, String[] comps, TIFFField[] extra, BufferedImage... pages) throws IOException {
		Files.createDirectories(file.getParent());
		// The old file is deleted first so that no bytes from a longer earlier file remain past
		// the new end of the file.
		Files.deleteIfExists(file);
		ImageWriter w = new TIFFImageWriterSpi().createWriterInstance();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file.toFile())) {
			w.setOutput(out);
			// Writing as a sequence puts every image into the same TIFF as successive pages.
			w.prepareWriteSequence(null);
			for (int i = 0; i < pages.length; i++) {
				ImageWriteParam p = w.getDefaultWriteParam();
				// Explicit mode is required before setCompressionType is accepted.
				p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				p.setCompressionType(comps[i]);
				IIOMetadata meta = null;
				if (extra != null) {
					// The writer's default metadata for this page's image type and parameters
					// becomes a TIFFDirectory so the extra fields can be added; every page
					// receives the same fields.
					TIFFDirectory dir = TIFFDirectory.createFromMetadata(w.getDefaultImageMetadata(new ImageTypeSpecifier(pages[i]), p));
					for (TIFFField f : extra) {
						dir.addTIFFField(f);
					}
					meta = dir.getAsMetadata();
				}
				w.writeToSequence(new IIOImage(pages[i], null, meta), p);
			}
			w.endWriteSequence();
		} finally {
			// The writer is disposed in finally, so it is released even when writing fails.
			w.dispose();
		}
		return file;
	}

	static Path jpg(Path file) throws IOException {
		Files.createDirectories(file.getParent());
		ImageIO.write(page(COLOR, Color.RED), "jpg", file.toFile());
		return file;
	}

	/** A6 페이지들, 각 페이지는 한 색으로 채운다 */
	static Path pdf(Path file, Color... pages) throws IOException {
		Files.createDirectories(file.getParent());
		try (PDDocument doc = new PDDocument()) {
			for (Color c : pages) {
				PDPage page = new PDPage(PDRectangle.A6);
				doc.addPage(page);
				try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
					cs.setNonStrokingColor(c);
					cs.addRect(0, 0, page.getMediaBox().getWidth(), page.getMediaBox().getHeight());
					cs.fill();
				}
			}
			doc.save(file.toFile());
		}
		return file;
	}

	/** TIFF 페이지들의 {비트 수, 압축(tag 259)} */
	static int[][] tiffPages(Path file) throws IOException {
		ImageReader r = new TIFFImageReaderSpi().createReaderInstance();
		try (ImageInputStream in = ImageIO.createImageInputStream(file.toFile())) {
			r.setInput(in);
			int[][] pages = new int[r.getNumImages(true)][];
			for (int i = 0; i < pages.length; i++) {
				TIFFField comp = ((TIFFImageMetadata) r.getImageMetadata(i)).getTIFFField(BaselineTIFFTagSet.TAG_COMPRESSION);
				// The bit depth comes from the first image type the reader offers for the page; a
				// missing compression tag counts as 1, the TIFF default meaning no compression.
				pages[i] = new int[] { r.getImageTypes(i).next().getColorModel().getPixelSize(), comp == null ? 1 : comp.getAsInt(0) };
			}
			return pages;
		} finally {
			r.dispose();
		}
	}

	static boolean dark(BufferedImage img, int x, int y) {
		Color c = new Color(img.getRGB(x, y));
		// Black sums to 0 and is dark; Color.DARK_GRAY (64, 64, 64) sums to 192 and is not.
		return c.getRed() + c.getGreen() + c.getBlue() < 100;
	}

	private ImageSamples() {
	}
}
