/*
 * Immutable point whose float x and y are set once in the constructor; toString gives "x=...,
 * y=..." with no braces.
 */
package com.selberia.webform.sform.annotation.converting.json.common;

public class JPoint {
	private final float x;
	private final float y;

	public JPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	@Override
	public String toString() {
		return "x=" + x + ", y=" + y;
	}
}
