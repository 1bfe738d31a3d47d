/*
 * Wraps a CDrawRect and adds an image stored as a length-prefixed byte block after the rectangle's
 * own bytes. Both read and write handle the rectangle first, then the 4-byte imageSize, then
 * exactly imageSize raw bytes when that size is positive.
 */
package com.selberia.webform.sform.annotation.converting.inzi.objects;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class CDrawSeal extends CDraw {
	private CDrawRect drawRect = new CDrawRect();
	
	private int imageSize;
	private byte[] image;
	
	public CDrawSeal() {
		this.className = "CDrawSeal";
	}

	public CDrawRect getDrawRect() {
		return drawRect;
	}

	public void setDrawRect(CDrawRect drawRect) {
		this.drawRect = drawRect;
	}

	public CDrawObj getDrawObj() {
		return drawRect.getDrawObj();
	}

	public int getImageSize() {
		return imageSize;
	}

	public void setImageSize(int imageSize) {
		this.imageSize = imageSize;
	}

	public byte[] getImage() {
		return image;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

	@Override
	public int read(DataInput is) throws IOException {
		int readBytes = 0;
		readBytes += drawRect.read(is);
		this.imageSize = is.readInt();readBytes += 4;
		// A zero or negative size reads no bytes and leaves image unchanged.
		if (imageSize > 0 ) {
			this.image = readImage(is, imageSize);
			readBytes += imageSize;
		}
		return readBytes;
	}

	/**
	 * Reads exactly size bytes in chunks of at most 8192, so size 20000 reads 8192, 8192, then
	 * 3616; readFully throws if the stream ends early.
	 */
	private static byte[] readImage(DataInput is, int size) throws IOException {
		byte[] chunk = new byte[Math.min(size, 8192)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
		int remaining = size;
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			is.readFully(chunk, 0, n);
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	@Override
	public int write(DataOutput os) throws IOException {
		int writedBytes = 0;
		writedBytes += drawRect.write(os);
		os.writeInt(imageSize);writedBytes += 4;
		// When imageSize is positive, image must hold at least imageSize bytes.
		if(imageSize > 0) {
			os.write(image, 0,imageSize);
			writedBytes += imageSize;
		}
		return writedBytes;
	}
	
	@Override
	public String toString() {
		return String.format("{drawRect:%s, imageSize:%d}",
			 this.drawRect.toString(),
			 this.imageSize);
	}
}
