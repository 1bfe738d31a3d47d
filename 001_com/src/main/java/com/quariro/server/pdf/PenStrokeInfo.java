package com.quariro.server.pdf;

/**
 * 펜 획의 한 점: x, y 는 그린 기기 화면의 픽셀(좌상단 기준), z 는 펜 굵기.
 * 세 값이 모두 PDFEditorJNI.STROKE_END 이면 획의 끝.
 */
public class PenStrokeInfo {
	private float x;
	private float y;
	private float z;

	public PenStrokeInfo(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getZ() {
		return z;
	}
}
