/*
 * Drawing object whose byte layout is not handled: read and write both throw IOException naming
 * the class, so a stream holding one cannot be read or written through.
 */
package com.selberia.webform.sform.annotation.converting.inzi.objects;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * CDrawInk: 구조를 알 수 없는 객체. 읽기/쓰기는 IOException으로 실패한다.
 */
public class CDrawInk extends CDraw {
	public CDrawInk() {
		this.className = "CDrawInk";
	}

	@Override
	public int read(DataInput is) throws IOException {
		throw new IOException("unsupported Inzi object " + className);
	}

	@Override
	public int write(DataOutput os) throws IOException {
		throw new IOException("unsupported Inzi object " + className);
	}
}
