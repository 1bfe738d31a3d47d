/*
 * Memo drawing object that reads and writes everything CDrawText does, then one RECT for the end
 * position. The two byte counts are added, so a memo takes 16 bytes more than its text part. The
 * copy constructor copies the CDrawText part, but endPosition starts as a new zero RECT.
 */
package com.selberia.webform.sform.annotation.converting.inzi.objects;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * 메모 객체 (CDrawText | RECT endPosition)
 * CDraw -> CDrawText -> CDrawMemo 순으로 상속된다.
 */
public class CDrawMemo extends CDrawText {
	private RECT endPosition = new RECT();

	public CDrawMemo() {
		this.className = "CDrawMemo";
	}

	public CDrawMemo(CDrawText obj) {
		super(obj);
		this.className = "CDrawMemo";
	}

	public RECT getEndPosition() {
		return endPosition;
	}

	public void setEndPosition(RECT endPosition) {
		this.endPosition = endPosition;
	}

	@Override
	public int read(DataInput is) throws IOException {
		// The text part comes first in the stream; Java evaluates the left operand first, which
		// keeps that order.
		return super.read(is) + endPosition.read(is);
	}

	@Override
	public int write(DataOutput os) throws IOException {
		return super.write(os) + endPosition.write(os);
	}

	@Override
	public String toString() {
		return String.format("{text:%s, endPosition:%s}", super.toString(), endPosition);
	}
}
