/*
 * Holds a bitmap as a file header plus the DIB bytes that follow it. The bitmap is either built
 * from a bare DIB, with a header derived from the DIB's length and header size, or split from
 * complete file bytes at the fixed header size. toByteArray joins the two parts back into file
 * bytes.
 */
package com.selberia.webform.sform.annotation.converting.inzi.bitmap;

import com.google.common.io.LittleEndianDataInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * 비트맵 전체 데이터를 의미(FileHeader + DIB)
 * 
 * 
 */
public class Bitmap {
	/**
	 * Written as the magic number of every header built from a bare DIB.
	 */
	private final static short INZI_BITMAP_MAGIC_NUMBER = 19778;

	// bitmap에 해당하는 파일 정보
	private FileHeader fileHeder;

	// bitmap에 해당하는 dib 데이터
	private byte[] dib;

	public Bitmap(FileHeader fileHeader, byte[] dib) {
		this.fileHeder = fileHeader;
		this.dib = dib;
	}

	public byte[] getDIB() {
		return dib;
	}

	public static Bitmap createBitmapFromDIB(byte[] dib) throws IOException {
		// fileHeader 생성
		short magicNumber = INZI_BITMAP_MAGIC_NUMBER;
		// The total size counts the file header plus the whole DIB, both its header and its pixel
		// bytes.
		int fileSize = FileHeader.getSize() + dib.length;
		short reserved1 = 0;
		short reserved2 = 0;

		ByteArrayInputStream bais = new ByteArrayInputStream(dib);
		LittleEndianDataInputStream reader = null;
		int dibHeaderSize = 0;
		try {
			reader = new LittleEndianDataInputStream(bais);

			// 1. dib header의 size를 읽어 들인다.
			dibHeaderSize = reader.readInt();
		} catch (IOException e) {
			throw e;
		} finally {
			reader.close();
		}

		// Pixels are taken to start right after the DIB header. For example, a DIB whose first int
		// is 40 gives the file header size plus 40.
		int fileOffsetToPixelArray = FileHeader.getSize() + dibHeaderSize;

		FileHeader fileHeader = new FileHeader(magicNumber, fileSize, reserved1, reserved2, fileOffsetToPixelArray);
		return new Bitmap(fileHeader, dib);
	}

	public static Bitmap createBitmap(byte[] bitmap) throws IOException {
		int fileHeaderSize = FileHeader.getSize();
		int bitmapSize = bitmap.length;
		// bitmap의 전체 사이즈가 filehearder 보다 작다면 exception
		if (bitmapSize < fileHeaderSize) {
			// Inputs shorter than the file header are rejected before anything is copied.
			throw new IOException("Invalid Bitmap image");
		}

		byte[] fileHeader = new byte[fileHeaderSize];
		System.arraycopy(bitmap, 0, fileHeader, 0, fileHeaderSize);
		FileHeader fileHeder = FileHeader
				.readFromStream(new LittleEndianDataInputStream(new ByteArrayInputStream(fileHeader)));
		// Everything after the fixed-size header is kept as the DIB, byte for byte.
		byte[] dib = new byte[bitmapSize - fileHeaderSize];
		System.arraycopy(bitmap, fileHeaderSize, dib, 0, bitmapSize - fileHeaderSize);

		return new Bitmap(fileHeder, dib);
	}

	public byte[] toByteArray() throws IOException {
		byte[] fileHeader = fileHeder.toByteArray();

		// Output layout mirrors createBitmap: header bytes first, then the DIB.
		byte[] bitmap = new byte[fileHeader.length + dib.length];
		System.arraycopy(fileHeader, 0, bitmap, 0, fileHeader.length); // 파일헤더
		System.arraycopy(dib, 0, bitmap, fileHeader.length, dib.length); // dib
																			// 본문
		return bitmap;
	}
}
