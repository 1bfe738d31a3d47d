/*
 * Serializes a VisualAnno into a little-endian binary record on a wrapped output stream. encode
 * buffers the magic, a zero byte, the item count and each item (via encodeItem) in memory, then
 * writes a 4-byte size prefix followed by the buffered bytes. The caller later releases the stream
 * through close.
 */
package com.selberia.webform.sform.annotation.converting.visual;

import com.google.common.io.LittleEndianDataOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class VisualAnnoEncoder {
	private static final String MAGIC = "visView";
	
	private OutputStream os = null;
	
	public VisualAnnoEncoder(OutputStream dst) {
		os = dst;
	}
	
	/**
	 * visView 바이너리에 시작부분에 4바이트로 들어가는 애노테이션 정보의 사이즈<br>
	 * MAGIC(visView), NULL, Item 개수, Length 바이트까지의 사이즈
	 */
	public void encode(VisualAnno anno) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dbaos = new DataOutputStream(baos);
		
		try {
		
		LittleEndianDataOutputStream los = new LittleEndianDataOutputStream(dbaos);
		los.write(MAGIC.getBytes("EUC-KR"));
		// A single zero byte ends the magic string.
		los.write(0);
		
		List<VisualAnnoItem> items = anno.getItems();
		int itemCount = items.size();
		los.writeInt(itemCount);
		for(VisualAnnoItem item: items) {
			encodeItem(los, item);
		}
		byte[] annoBytes = baos.toByteArray();
		// The size counts its own 4 bytes: with no items the buffer holds 7 magic bytes, 1 zero
		// byte and a 4-byte count, giving 12 + 4 = 16.
		writeFileSize(annoBytes.length + 4);
		os.write(annoBytes);

		} finally {
			// Closing dbaos closes only the in-memory buffers; os stays open until close() is
			// called.
			dbaos.close();
		}
	}
	
	private void writeFileSize(int fileSize) throws IOException {
		// OutputStream.write(int) keeps only the low 8 bits, so these four calls emit the size
		// lowest byte first, matching the little-endian body.
		os.write(fileSize);
		os.write(fileSize >>> 8);
		os.write(fileSize >>> 16);
		os.write(fileSize >>> 24);
	}
	
	public void close() {
		if(os!=null) {
			try {
				os.close();
				// Clearing os makes later close calls do nothing; if close throws, the exception
				// is swallowed and os stays set.
				os = null;
			} catch(Exception e) {	
			}
		}
		
	}
	
	public void encodeItem(LittleEndianDataOutputStream los, VisualAnnoItem item) throws IOException {
		los.writeInt(item.getDrawType());
		los.writeInt(item.getIndex());
		los.writeInt(item.getDummy());
		
		// Rect
		los.writeFloat(item.getTop());
		los.writeFloat(item.getBottom());
		los.writeFloat(item.getLeft());
		los.writeFloat(item.getRight());
		
		los.writeInt(item.getAngle());
		los.writeInt(item.getDrawShape());
		los.writeInt(item.getFillColor());
		los.writeInt(item.getFillStyle());
		los.writeInt(item.getLineColor());
		los.writeInt(item.getDashStyle());
		los.writeInt(item.getStartCapStyle());
		los.writeInt(item.getEndCapStyle());
		
		los.writeFloat(item.getLineWidth());
		
		// When an item has points, any text is not written; an item with neither ends after the
		// line width.
		if(item.hasPoints()) {
			//DOT 점의 개수가 int
			List<VisualPoint> points = item.getPoints();
			los.writeInt(points.size());
			for(VisualPoint pt: points) {
				los.writeFloat(pt.getX());
				los.writeFloat(pt.getY());	
			}
		} else if(item.hasText()) {

			String fontName = item.getFontName();
			
			// 폰트 길이 (바이트)
			byte[] fontNameBytes = fontName.getBytes("EUC-KR");
			
			// 폰트 이름 길이(short)와 폰트 이름
			los.writeShort(fontNameBytes.length);
			los.write(fontNameBytes);
			
			String text = item.getText();
			// 주석 길이 (바이트)
			byte[] textBytes = text.getBytes("EUC-KR");
			// The text length is a 4-byte int, unlike the 2-byte font name length, and counts
			// EUC-KR bytes, not characters.
			los.writeInt(textBytes.length);
			los.write(textBytes);
			
			los.writeInt(item.getFontColor());
			los.writeInt(item.getIsBold());
			los.writeInt(item.getIsItalic());
			los.writeInt(item.getIsUnderline());
			los.writeInt(item.getWidthAlign());
			los.writeInt(item.getHeightAlign());
			los.writeFloat(item.getFontSize());
		}
	}
}
