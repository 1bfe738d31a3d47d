/*
 * Maps arrow-head shapes to integer codes 0 through 6 and looks them up by code through a
 * read-only map built once when the enum loads.
 */
package com.selberia.webform.sform.annotation.converting.json.common;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum JArrowShape {
	NONE(0), VEE(1), TRIANGLE(2), NORMAL(3), DIAMOND(4), CIRCLE(5), BOX(6);

	private int shape;
	private static final Map<Integer, JArrowShape> ENUM_MAP;
	
	static {
		Map<Integer, JArrowShape> map = new ConcurrentHashMap<Integer, JArrowShape>();
		
		for (JArrowShape instance : JArrowShape.values()) {
			map.put(instance.getShape(), instance);
		}
		
		ENUM_MAP = Collections.unmodifiableMap(map);
	}
	
	JArrowShape(int shape) {
		this.shape = shape;
	}
	
	public static JArrowShape get(Integer shape) {
		// An unknown code yields null, and a null argument throws NullPointerException because the
		// backing ConcurrentHashMap rejects null keys.
		return ENUM_MAP.get(shape);
	}
	
	public int getShape() {
		return shape;
	}
	
}
