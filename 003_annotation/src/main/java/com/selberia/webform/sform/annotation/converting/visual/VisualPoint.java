package com.selberia.webform.sform.annotation.converting.visual;

import com.selberia.webform.sform.annotation.converting.json.common.JPoint;

/**
 * visView 좌표 (float x, float y)
 */
public class VisualPoint extends JPoint {
	public VisualPoint(float x, float y) {
		super(x, y);
	}
}
