/*
 * Reads a little-endian visView annotation binary into a VisualAnno. decode checks an optional
 * 4-byte size prefix and the magic header, then reads an item count and calls decodeItem that many
 * times. All reads share one stream, so fields must be consumed in exactly this order.
 */
package com.selberia.webform.sform.annotation.converting.visual;

import com.google.common.io.LittleEndianDataInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * visView 바이너리 -> VisualAnno (VisualAnnoEncoder의 역변환)
 */
public class VisualAnnoDecoder {
	private static final String MAGIC = "visView";
	private static final String CHARSET = "EUC-KR";

	private LittleEndianDataInputStream lis;

	public VisualAnnoDecoder(InputStream src) {
		lis = new LittleEndianDataInputStream(src);
	}

	public VisualAnnoDecoder(byte[] buf) {
		this(new ByteArrayInputStream(buf));
	}

	public VisualAnnoDecoder(byte[] buf, int offset, int length) {
		this(new ByteArrayInputStream(buf, offset, length));
	}

	/**
	 * 사이즈(4바이트, 생략 가능), MAGIC(visView), NULL, 아이템 개수, 아이템 목록
	 */
	public VisualAnno decode() throws IOException {
		byte[] magic = new byte[MAGIC.length()];
		// Reads only 4 bytes first, to tell whether a size prefix sits before the magic.
		lis.readFully(magic, 0, 4);
		if (!Arrays.equals(Arrays.copyOf(magic, 4), Arrays.copyOf(MAGIC.getBytes(CHARSET), 4))) {
			// These bytes differ from the magic's first 4, so they were the size; they are
			// discarded and the next 4 overwrite them.
			lis.readFully(magic, 0, 4); // 앞의 4바이트는 전체 사이즈
		}
		lis.readFully(magic, 4, magic.length - 4);
		// The header must be exactly "visView" followed by a zero byte.
		if (!MAGIC.equals(new String(magic, CHARSET)) || lis.readByte() != 0) {
			throw new IOException("Invalid visView annotation format.");
		}
		VisualAnno anno = new VisualAnno();
		// If the count is zero or negative, the loop never runs and an empty annotation is
		// returned.
		int itemCount = lis.readInt();
		for (int i = 0; i < itemCount; i++) {
			anno.addItem(decodeItem());
		}
		return anno;
	}

	private VisualAnnoItem decodeItem() throws IOException {
		VisualAnnoItem item = new VisualAnnoItem();
		item.setDrawType(lis.readInt());
		item.setIndex(lis.readInt());
		item.setDummy(lis.readInt());

		item.setTop(lis.readFloat());
		item.setBottom(lis.readFloat());
		item.setLeft(lis.readFloat());
		item.setRight(lis.readFloat());

		item.setAngle(lis.readInt());
		item.setDrawShape(lis.readInt());
		item.setFillColor(lis.readInt());
		item.setFillStyle(lis.readInt());
		item.setLineColor(lis.readInt());
		item.setDashStyle(lis.readInt());
		item.setStartCapStyle(lis.readInt());
		item.setEndCapStyle(lis.readInt());

		item.setLineWidth(lis.readFloat());

		// hasPoints is tested before hasText, so an item reporting both reads only a point list.
		if (item.hasPoints()) {
			int count = lis.readInt();
			for (int i = 0; i < count; i++) {
				item.addPoint(lis.readFloat(), lis.readFloat());
			}
		} else if (item.hasText()) {
			// The font name has an unsigned 16-bit length prefix, and the text has a signed 32-bit
			// one.
			item.setFontName(readString(lis.readUnsignedShort()));
			item.setText(readString(lis.readInt()));
			item.setFontColor(lis.readInt());
			item.setIsBold(lis.readInt());
			item.setIsItalic(lis.readInt());
			item.setIsUnderline(lis.readInt());
			item.setWidthAlign(lis.readInt());
			item.setHeightAlign(lis.readInt());
			item.setFontSize(lis.readFloat());
		}
		return item;
	}

	private String readString(int length) throws IOException {
		// Only the 32-bit text length can be negative here.
		if (length < 0) {
			throw new IOException("Invalid visView string length " + length);
		}
		byte[] buffer = new byte[length];
		lis.readFully(buffer);
		return new String(buffer, CHARSET);
	}

	public void close() throws IOException {
		lis.close();
	}
}
