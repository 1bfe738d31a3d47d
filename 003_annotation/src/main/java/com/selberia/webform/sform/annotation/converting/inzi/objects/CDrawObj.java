/*
 * Reads and writes the fields every drawing object shares: a position RECT, a pen flag and LOGPEN,
 * a brush flag and LOGBRUSH, three style shorts, two length-prefixed encoded byte fields, an id
 * and a fix mode. read and write visit them in the same order and each returns the bytes consumed
 * or produced, which callers add into their own totals. Each length is kept apart from its array,
 * so replacing an array through a setter also needs the matching length setter.
 */
package com.selberia.webform.sform.annotation.converting.inzi.objects;

import com.selberia.webform.sform.annotation.converting.inzi.common.LengthBytes;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * 모든 CDraw 객체의 공통 속성 (위치, 펜, 브러시, 보안 정보)
 * position | bPen | LOGPEN | bBrush | LOGBRUSH | round | dstyle | securityLevel
 * | len+userPwEncode | len+userIdEncode | id | fixMode
 */
public class CDrawObj implements DataReadWriter {
	private RECT position = new RECT();
	private short bPen;
	private LOGPEN logpen = new LOGPEN();
	private short bBrush;
	private LOGBRUSH logbrush = new LOGBRUSH();
	private short round;
	private short dstyle;
	private short securityLevel;
	/**
	 * The length as read from the stream, which may be zero or negative; write uses it to decide
	 * how many bytes of userPwEncode to emit.
	 */
	private short lenUserPwEncode;
	private byte[] userPwEncode;
	private short lenUserIdEncode;
	private byte[] userIdEncode;
	private int id;
	private int fixMode;

	public RECT getPosition() {
		return position;
	}

	public void setPosition(RECT position) {
		this.position = position;
	}

	public short getbPen() {
		return bPen;
	}

	public void setbPen(short bPen) {
		this.bPen = bPen;
	}

	public LOGPEN getLogpen() {
		return logpen;
	}

	public void setLogpen(LOGPEN logpen) {
		this.logpen = logpen;
	}

	public short getbBrush() {
		return bBrush;
	}

	public void setbBrush(short bBrush) {
		this.bBrush = bBrush;
	}

	public LOGBRUSH getLogbrush() {
		return logbrush;
	}

	public void setLogbrush(LOGBRUSH logbrush) {
		this.logbrush = logbrush;
	}

	public short getRound() {
		return round;
	}

	public void setRound(short round) {
		this.round = round;
	}

	public short getDstyle() {
		return dstyle;
	}

	public void setDstyle(short dstyle) {
		this.dstyle = dstyle;
	}

	public short getSecurityLevel() {
		return securityLevel;
	}

	public void setSecurityLevel(short securityLevel) {
		this.securityLevel = securityLevel;
	}

	public void setLenUserPwEncode(short lenUserPwEncode) {
		this.lenUserPwEncode = lenUserPwEncode;
	}

	public byte[] getUserPwEncode() {
		return userPwEncode;
	}

	public void setUserPwEncode(byte[] userPwEncode) {
		this.userPwEncode = userPwEncode;
	}

	public void setLenUserIdEncode(short lenUserIdEncode) {
		this.lenUserIdEncode = lenUserIdEncode;
	}

	public byte[] getUserIdEncode() {
		return userIdEncode;
	}

	public void setUserIdEncode(byte[] userIdEncode) {
		this.userIdEncode = userIdEncode;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getFixMode() {
		return fixMode;
	}

	public void setFixMode(int fixMode) {
		this.fixMode = fixMode;
	}

	@Override
	public int read(DataInput is) throws IOException {
		// Field order here must match write exactly, or a record written back cannot be read
		// again.
		int readBytes = position.read(is);
		bPen = is.readShort();readBytes += 2;
		readBytes += logpen.read(is);
		bBrush = is.readShort();readBytes += 2;
		readBytes += logbrush.read(is);
		round = is.readShort();readBytes += 2;
		dstyle = is.readShort();readBytes += 2;
		securityLevel = is.readShort();readBytes += 2;
		LengthBytes lenBytes = LengthBytes.read(is);
		lenUserPwEncode = lenBytes.getLength();
		userPwEncode = lenBytes.getBytes();
		// Counts the 2-byte prefix plus the length floored at 0: a length of 12 adds 14 bytes, a
		// length of -1 adds 2.
		readBytes += 2 + Math.max(lenUserPwEncode, 0);
		lenBytes = LengthBytes.read(is);
		lenUserIdEncode = lenBytes.getLength();
		userIdEncode = lenBytes.getBytes();
		readBytes += 2 + Math.max(lenUserIdEncode, 0);
		id = is.readInt();readBytes += 4;
		fixMode = is.readInt();readBytes += 4;
		return readBytes;
	}

	@Override
	public int write(DataOutput os) throws IOException {
		int writedBytes = position.write(os);
		os.writeShort(bPen);writedBytes += 2;
		writedBytes += logpen.write(os);
		os.writeShort(bBrush);writedBytes += 2;
		writedBytes += logbrush.write(os);
		os.writeShort(round);writedBytes += 2;
		os.writeShort(dstyle);writedBytes += 2;
		os.writeShort(securityLevel);writedBytes += 2;
		// Each encoded field goes out as a 2-byte length and its bytes, matching what read counts.
		writedBytes += writeLengthBytes(lenUserPwEncode, userPwEncode, os);
		writedBytes += writeLengthBytes(lenUserIdEncode, userIdEncode, os);
		os.writeInt(id);writedBytes += 4;
		os.writeInt(fixMode);writedBytes += 4;
		return writedBytes;
	}

	/**
	 * Writes a short length and that many bytes of value. A length of 0 or less, or a null array,
	 * writes only a 0 length for 2 bytes, so a field read with a negative length comes back with
	 * 0. With a positive len, value must hold at least len bytes. Example: len 3 writes 2 + 3 = 5
	 * bytes.
	 */
	private static int writeLengthBytes(short len, byte[] value, DataOutput os) throws IOException {
		if (len <= 0 || value == null) {
			os.writeShort(0);
			return 2;
		}
		os.writeShort(len);
		os.write(value, 0, len);
		return 2 + len;
	}

	@Override
	public String toString() {
		// Leaves out the two encoded byte fields and their lengths.
		return String.format("{position:%s, bPen:%d, logpen:%s, bBrush:%d, logbrush:%s, round:%d, dstyle:%d, securityLevel:%d, id:%d, fixMode:%d}",
				position, bPen, logpen, bBrush, logbrush, round, dstyle, securityLevel, id, fixMode);
	}
}
