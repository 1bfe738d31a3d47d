/*
 * Highlighter drawing object made only of the shared CDrawObj fields in the inherited drawObj, to
 * which read and write delegate directly.
 */
package com.selberia.webform.sform.annotation.converting.inzi.objects;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * 형광펜 객체 (CDrawObj). 클래스 이름은 "CDrawRightPen"으로 저장된다.
 */
public class CDrawLightPen extends CDraw {
	public CDrawLightPen() {
		// Any matching by class name must use this stored string, not the Java class name.
		this.className = "CDrawRightPen";
	}

	@Override
	public int read(DataInput is) throws IOException {
		return drawObj.read(is);
	}

	@Override
	public int write(DataOutput os) throws IOException {
		return drawObj.write(os);
	}

	@Override
	public String toString() {
		return String.format("{drawObj:%s}", drawObj);
	}
}
