/*
 * Holds the five fields of a bitmap file header and writes them as little-endian bytes through
 * Guava's LittleEndianDataOutputStream. readFromStream reads the same five fields in the same
 * order from the DataInput it is given, so its byte order is that stream's.
 */
package com.selberia.webform.sform.annotation.converting.inzi.bitmap;

import com.google.common.io.LittleEndianDataOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.IOException;

/**
 * 비트맵 파일 헤더 (BITMAPFILEHEADER, 14 바이트)
 */
public class FileHeader {
	private short magic;
	private int fileSize;
	private short reserved1;
	private short reserved2;
	private int offBits;

	public FileHeader(short magic, int fileSize, short reserved1, short reserved2, int offBits) {
		this.magic = magic;
		this.fileSize = fileSize;
		this.reserved1 = reserved1;
		this.reserved2 = reserved2;
		this.offBits = offBits;
	}

	public static int getSize() {
		// 2 + 4 + 2 + 2 + 4 = 14, the bytes toByteArray writes.
		return 14;
	}

	public static FileHeader readFromStream(DataInput is) throws IOException {
		return new FileHeader(is.readShort(), is.readInt(), is.readShort(), is.readShort(), is.readInt());
	}

	public byte[] toByteArray() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(getSize());
		// Closing the stream at the end of the try block flushes it before baos is read below.
		try (LittleEndianDataOutputStream os = new LittleEndianDataOutputStream(baos)) {
			os.writeShort(magic);
			os.writeInt(fileSize);
			os.writeShort(reserved1);
			os.writeShort(reserved2);
			os.writeInt(offBits);
		}
		return baos.toByteArray();
	}
}
