package com.selberia.webform.sform.annotation.converting.inzi.objects;

/**
 * 메모패드 객체 (CDrawMemo와 같은 구조)
 * CDraw -> CDrawText -> CDrawMemo -> CDrawMemopad 순으로 상속된다.
 */
public class CDrawMemopad extends CDrawMemo {
	public CDrawMemopad() {
		this.className = "CDrawMemopad";
	}

	public CDrawMemopad(CDrawMemo obj) {
		super(obj);
		setEndPosition(obj.getEndPosition());
		this.className = "CDrawMemopad";
	}
}
