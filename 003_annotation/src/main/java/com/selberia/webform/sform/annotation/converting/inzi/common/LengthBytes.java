package com.selberia.webform.sform.annotation.converting.inzi.common;

import java.io.DataInput;
import java.io.IOException;

/**
 * short형 length 필드가 앞에 오고 그 뒤에 binary 데이터가 연결된 자료구조를 관리하는 객체
 * 
 *
 */
public class LengthBytes {
	private short len;
	private byte[] bytes;
	
	private LengthBytes(short len, byte[] bytes) {
		this.len = len;
		this.bytes = bytes;
	}

	public short getLength() {
		return this.len;
	}
	
	public byte[] getBytes() {
		return this.bytes;
	}
	
	public static LengthBytes read(DataInput is) throws IOException {
		short len = is.readShort();
		byte[] buffer = null;
		if (len > 0) {
			buffer = new byte [len];
			is.readFully(buffer, 0, len);
		}
		return new LengthBytes(len, buffer);
	}
}
