/*
 * Holds a font description (size, angles, weight, style flags, character set, rendering hints and
 * a face name) and moves it to and from a fixed 60-byte binary record. read and write use the same
 * field order and sizes, so a record produced by write is restored field for field by read. The
 * face name is kept as a 32-byte MS949 buffer that ends at its first zero byte, and its getter and
 * setter convert it to and from a Java String. The constructor fills in defaults, so an object can
 * be written without setting every field.
 */
package com.selberia.webform.sform.annotation.converting.inzi.objects;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class LOGFONT implements DataReadWriter {
	private int lfHeight;
	private int lfWidth;
	private int lfEscapement;
	private int lfOrientation;
	private int lfWeight;
	private byte lfItalic;
	private byte lfUnderline;
	private byte lfStrikeOut;
	private byte lfCharSet;
	private byte lfOutPrecision;
	private byte lfClipPrecision;
	private byte lfQuality;
	private byte lfPitchAndFamily;
	/**
	 * Raw MS949 bytes of the face name: the name ends at the first zero byte, or fills all 32
	 * bytes when none of them is zero.
	 */
	private byte lfFaceName[] = new byte[32];
	
	public LOGFONT() {
		//	기본폰트 "바탕체", 20px
		lfWidth = 20;
		lfHeight = 20;
		
		lfEscapement = 0;
		lfOrientation = 0;
		
		lfWeight = 400;						//	400:normal, 700:bold
		lfItalic = 0;						//	0:not italic, 1:italic		
		lfUnderline = 0;					//	0:no line, 1:underline
		lfStrikeOut = 0;					//	0:no line, 1:strike out
		
		// 0x81 does not fit a signed byte, so the cast stores it as -127; written out, it is the
		// single byte 0x81 again.
		lfCharSet = (byte)0x81;				//	한글(MS949)
		lfOutPrecision = 0;					//	OUT_DEFAULT_PRECIS
		lfClipPrecision = 0;				//	CLIP_DEFAULT_PRECIS		
		lfQuality = 0;						//	DEFAULT_QUALITY
		lfPitchAndFamily = 0;				//	DEFAULT_PITCH | FF_DONTCARE
		
		// Uses the setter so the default name is encoded and zero-terminated the same way as any
		// other name.
		setLfFaceName("바탕체");
	}
	
	public int getLfHeight() {
		return lfHeight;
	}

	public void setLfHeight(int lfHeight) {
		this.lfHeight = lfHeight;
	}

	public int getLfWidth() {
		return lfWidth;
	}

	public void setLfWidth(int lfWidth) {
		this.lfWidth = lfWidth;
	}

	public int getLfEscapement() {
		return lfEscapement;
	}

	public void setLfEscapement(int lfEscapement) {
		this.lfEscapement = lfEscapement;
	}

	public int getLfOrientation() {
		return lfOrientation;
	}

	public void setLfOrientation(int lfOrientation) {
		this.lfOrientation = lfOrientation;
	}

	public int getLfWeight() {
		return lfWeight;
	}

	public void setLfWeight(int lfWeight) {
		this.lfWeight = lfWeight;
	}

	public byte getLfItalic() {
		return lfItalic;
	}

	public void setLfItalic(byte lfItalic) {
		this.lfItalic = lfItalic;
	}

	public byte getLfUnderline() {
		return lfUnderline;
	}

	public void setLfUnderline(byte lfUnderline) {
		this.lfUnderline = lfUnderline;
	}

	public byte getLfStrikeOut() {
		return lfStrikeOut;
	}

	public void setLfStrikeOut(byte lfStrikeOut) {
		this.lfStrikeOut = lfStrikeOut;
	}

	public byte getLfCharSet() {
		return lfCharSet;
	}

	public void setLfCharSet(byte lfCharSet) {
		this.lfCharSet = lfCharSet;
	}

	public byte getLfOutPrecision() {
		return lfOutPrecision;
	}

	public void setLfOutPrecision(byte lfOutPrecision) {
		this.lfOutPrecision = lfOutPrecision;
	}

	public byte getLfClipPrecision() {
		return lfClipPrecision;
	}

	public void setLfClipPrecision(byte lfClipPrecision) {
		this.lfClipPrecision = lfClipPrecision;
	}

	public byte getLfQuality() {
		return lfQuality;
	}

	public void setLfQuality(byte lfQuality) {
		this.lfQuality = lfQuality;
	}

	public byte getLfPitchAndFamily() {
		return lfPitchAndFamily;
	}

	public void setLfPitchAndFamily(byte lfPitchAndFamily) {
		this.lfPitchAndFamily = lfPitchAndFamily;
	}

	/**
	 * Decodes only the bytes before the first zero. For example, a buffer whose fourth byte is 0
	 * decodes three bytes, and a buffer with no zero decodes all 32.
	 */
	public String getLfFaceName() {
		int len = 32;

		for (int i=0; i<32; i++) {
			if (lfFaceName[i] == 0) {
				len = i;
				break;
			}
		}
		
		if (len == 0) return "";
		
		try {
			return new String(lfFaceName, 0, len, "MS949");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Encodes the name as MS949 and copies at most 32 bytes, so a longer name is cut at 32 bytes
	 * with no terminator. If the encoding is unavailable, the buffer is left unchanged.
	 */
	public void setLfFaceName(String lfFaceName) {
		byte[] bytes;
		
		try {
			bytes = lfFaceName.getBytes("MS949");
		} catch (UnsupportedEncodingException e) {
			return;
		}
		
		for(int i = 0; i < bytes.length && i < this.lfFaceName.length; ++i)
			this.lfFaceName[i] = bytes[i];
		
		// Only one terminator is written. Later bytes keep their earlier values, which the getter
		// ignores but write still emits.
		if (bytes.length < this.lfFaceName.length)
			this.lfFaceName[bytes.length] = 0;
	}

	/**
	 * Reads in exactly the order write emits, with big-endian ints as DataInput defines them. The
	 * count is 5 ints × 4 = 20, plus 8 single bytes, plus 32 name bytes, giving 60.
	 */
	public int read(DataInput in) throws IOException {
		int readBytes = 0;		
		
		lfHeight = in.readInt(); readBytes += 4;
		lfWidth = in.readInt(); readBytes += 4;
		
		lfEscapement = in.readInt(); readBytes += 4;
		lfOrientation = in.readInt(); readBytes += 4;
		
		lfWeight = in.readInt(); readBytes += 4;
		
		lfItalic = in.readByte(); ++readBytes;
		lfUnderline = in.readByte(); ++readBytes;
		lfStrikeOut = in.readByte(); ++readBytes;
		lfCharSet = in.readByte(); ++readBytes;
		lfOutPrecision = in.readByte(); ++readBytes;
		lfClipPrecision = in.readByte(); ++readBytes;
		lfQuality = in.readByte(); ++readBytes;
		lfPitchAndFamily = in.readByte(); ++readBytes;
		
		// Replaces the whole 32-byte buffer, including any bytes after the name's terminator.
		in.readFully(lfFaceName, 0, 32); readBytes += 32;
		
		return readBytes;
	}

	/**
	 * out.write(int) keeps only the low 8 bits, so each byte field, even a negative one, goes out
	 * as exactly one byte. The total is 60, matching read.
	 */
	public int write(DataOutput out) throws IOException {
		int writedBytes = 0;
		
		out.writeInt(lfHeight); writedBytes += 4;
		out.writeInt(lfWidth); writedBytes += 4;
		
		out.writeInt(lfEscapement); writedBytes += 4;
		out.writeInt(lfOrientation); writedBytes += 4;
		out.writeInt(lfWeight); writedBytes += 4;
		
		out.write(lfItalic); ++writedBytes;
		out.write(lfUnderline); ++writedBytes;
		out.write(lfStrikeOut); ++writedBytes;
		out.write(lfCharSet); ++writedBytes;
		out.write(lfOutPrecision); ++writedBytes;
		out.write(lfClipPrecision); ++writedBytes;
		out.write(lfQuality); ++writedBytes;
		out.write(lfPitchAndFamily); ++writedBytes;
		
		// Always writes all 32 bytes, whatever the name length, so the record size stays fixed.
		out.write(lfFaceName, 0, 32);
		writedBytes += 32;
		
		return writedBytes;
	}

	@Override
	public String toString() {
		// Byte fields format as signed numbers, so the default character set prints as
		// lfCharSet:-127.
		return String.format("{lfHeight:%d, lfWidth:%d, lfEscapement:%d, lfOrientation:%d, lfWeight:%d, " +
								"lfItalic:%d, lfUnderline:%d, lfStrikeOut:%d, lfCharSet:%d, " +
								"lfOutPrecision:%d, lfClipPrecision:%d, lfQuality:%d, lfPitchAndFamily:%d, lfFaceName:\"%s\"}",
									lfHeight, lfWidth, lfEscapement, lfOrientation, lfWeight,
									lfItalic, lfUnderline, lfStrikeOut, lfCharSet,
									lfOutPrecision, lfClipPrecision, lfQuality, lfPitchAndFamily, getLfFaceName());
	}
}
