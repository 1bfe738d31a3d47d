/*
 * Base for drawable objects that are serialized with an object header followed by subclass data.
 * It offers helpers for two string encodings in MS949: one with a two-byte length prefix, and one
 * with a variable 1, 3 or 7 byte length prefix. Each read and write returns the number of bytes
 * consumed or produced, so callers can add up record sizes.
 */
package com.selberia.webform.sform.annotation.converting.inzi.objects;

import com.selberia.webform.sform.annotation.converting.inzi.common.MFCString;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class CDraw implements DataReadWriter {
	public static final String INZI_CHARSET = "MS949";

	/**
	 * Subclasses overwrite this in their constructors, and writeHeader emits it as the class name.
	 */
	protected String className = "CDraw";
	protected int classScheme = 0;
	/**
	 * The default of -1 makes writeHeader emit a full class header rather than a back-reference.
	 */
	protected int refIndex = -1;
	protected CDrawObj drawObj = new CDrawObj();
	
	
	public String getClassName() {
		return className;
	}
	
	public int getRefIndex() {
		return refIndex;
	}
	
	public void setRefIndex(int refIndex) {
		this.refIndex = refIndex;
	}
	
	public int getClassScheme() {
		return classScheme;
	}
	
	public void setClassScheme(int classScheme) {
		this.classScheme = classScheme;
	}
	
	public CDrawObj getDrawObj() {
		return drawObj;
	}
	
	public void setDrawObj(CDrawObj drawObj) {
		this.drawObj = drawObj;
	}
	
	/**
	 * Returns 2 plus the encoded length, e.g. a 3-byte string reports 5.
	 */
	public static int writeString(String value, DataOutput os) throws IOException {
		byte[] buffer = value.getBytes(INZI_CHARSET);
		os.writeShort(buffer.length);
		os.write(buffer);
		
		return 2 + buffer.length;
	}
	
	public static MFCString readString(DataInput is) throws IOException {
		String stringValue = "";
		int textLength = is.readShort();
		
		if (textLength > 0) {
			byte[] buffer = new byte[textLength];
			is.readFully(buffer);
			stringValue = new String(buffer, INZI_CHARSET);
		}
		
		return new MFCString(stringValue, 2 + textLength);
	}
	
	/**
	 * The length prefix is one byte below 0xFF. Otherwise 0xFF is followed by a two-byte length,
	 * and if that value is 0xFFFE or more, a four-byte length follows. For example, a 300-byte
	 * text uses FF 01 2C, which gives 3 prefix bytes and a binary length of 303.
	 */
	public static MFCString readMFCString(DataInput is) throws IOException {
		String mfcString = "";
		int readBytes = 0;
		
		int textLength = 0;
		int firstByte = is.readUnsignedByte();
		readBytes ++;
		if (firstByte < 0xFF) {
			textLength = firstByte & 0xFF;
		} else {
			// 0xFF 다음에 2바이트 길이, 0xFFFE 이상이면 다시 4바이트 길이가 온다.
			int secondShort = is.readUnsignedShort();
			readBytes += 2;
			if ( secondShort < 0xFFFE)
			{
				textLength = secondShort;
			}
			else
			{
				textLength = is.readInt();
				readBytes += 4;
			}
		}
		
		if (textLength > 0) {
			// Reading in chunks makes memory grow with the bytes actually received rather than
			// with the declared length.
			byte[] buffer = readChunked(is, textLength);
			readBytes += textLength;
			mfcString = new String(buffer, INZI_CHARSET);
		}
		
		return new MFCString(mfcString, readBytes);
	}
	
	private static byte[] readChunked(DataInput is, int length) throws IOException {
		// Chunks are capped at 8192 bytes, and a 20000-byte length is read as 8192, 8192 and 3616.
		byte[] chunk = new byte[Math.min(length, 8192)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
		int remaining = length;
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			is.readFully(chunk, 0, n);
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
	
	public static int writeMFCString(String text, DataOutput os) throws IOException {
		byte[] buf = text.getBytes(INZI_CHARSET);
		int len = buf.length;
		
		int writedBytes = 0;
		// The thresholds keep the first byte below 0xFF and a two-byte length below 0xFFFE, which
		// matches the branches in readMFCString.
		if (len < 255) {
			os.write(len);
			writedBytes ++;
		} else {
			if( len < 65534 )
			{
				os.write(0xFF);
				writedBytes ++;
				os.writeShort(len);
				writedBytes += 2;
			}
			else 
			{
				os.write(0xFF);
				writedBytes ++;
				// 0xFFFF is at least 0xFFFE, so the reader switches to the four-byte length that
				// follows.
				os.writeShort(0xFFFF);
				writedBytes += 2;
				os.writeInt(len);
				writedBytes += 4;
			}
		}
		
		if (len > 0) {
			os.write(buf, 0, len);
			writedBytes += len;
		}
		
		return writedBytes;
	}
	
	public int writeHeader(DataOutput os) throws IOException {
		int writedBytes = 0;
		
		// A refIndex of zero or below writes a marker, the scheme and the class name. A positive
		// index writes a single short with the high bit set, e.g. index 3 becomes 0x8003.
		if (refIndex <= 0) {
			os.writeShort(0xFFFF);
			writedBytes += 2;
			
			os.writeShort(classScheme);
			writedBytes += 2;
			
			writedBytes += CDraw.writeString(getClassName(), os);
		} else {
			os.writeShort(0x8000 | refIndex);
			writedBytes += 2;
		}
		return writedBytes;
	}
	
	public abstract int read(DataInput is) throws IOException ;
	
	public abstract int write(DataOutput os) throws IOException ;
}
