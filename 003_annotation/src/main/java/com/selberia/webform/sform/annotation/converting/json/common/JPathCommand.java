/*
 * Maps the single-letter command codes of an SVG-style path to constants, and resolves a letter
 * back to its constant through a read-only map built once when the enum loads.
 */
package com.selberia.webform.sform.annotation.converting.json.common;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum JPathCommand {
	MOVE_TO("M"),
	LINE_TO("L"),
	HORIZONTAL_LINE_TO("H"),
	VERTICAL_LINE_TO("V"),
	CURVE_TO("C"),
	SMOOTH_CURVE_TO("S"),
	QUADRATIC_BEZIER_CURVE("Q"),
	SMOOTH_QUADRATIC_BEZIER_CURVE_TO("T"),
	ELLIPTICAL_ARC("A"),
	CLOSE_PATH("Z"),
	EMPTY("");


	private String name;
	
	private static final Map<String, JPathCommand> ENUM_MAP;
	
	static {
		Map<String, JPathCommand> map = new ConcurrentHashMap<String, JPathCommand>();
		
		for (JPathCommand instance : JPathCommand.values()) {
			map.put(instance.getName(), instance);
		}
		
		ENUM_MAP = Collections.unmodifiableMap(map);
	}
	
	JPathCommand(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public static JPathCommand get(String name) {
		// Lookup is case-sensitive, so lowercase commands such as m or l return null.
		return ENUM_MAP.get(name);
	}
}
