/*
 * Lists the field names used in the JSON annotation format, each constant holding its exact key
 * string, and resolves a key string back to its constant through a read-only map built once when
 * the enum loads.
 */
package com.selberia.webform.sform.annotation.converting.json.common;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * JSON 포맷 특수 필드 이름
 *
 */
public enum JField {
	ANNTYPE("anntype"),
	TRANSFORM("transform"),
	X("x"), Y("y"),
	WIDTH("width"), HEIGHT("height"),
	STROKE("stroke"), STROKE_WIDTH("stroke-width"), STROKE_OPACITY("stroke-opacity"),
	FILL("fill"), FILL_STYLE("fill-style"), FILL_OPACITY("fill-opacity"),
	CX("cx"), CY("cy"), RX("rx"), RY("ry"),
	X1("x1"), Y1("y1"),
	X2("x2"), Y2("y2"),
	D("d"),
	LEFT_ARROW_SHAPE("left-arrow-shape"), RIGHT_ARROW_SHAPE("right-arrow-shape"),
	POINTS("points"),
	STROKE_LINECAP("stroke-linecap"),
	ANNOTATIONS("annotations"),
	TEXT("text"),
	FONT_FAMILY("font-family"), FONT_SIZE("font-size"), FONT_STYLE("font-style"), FONT_WEIGHT("font-weight"), FONT_COLOR("font-color"),
	TEXT_DECORATION("text-decoration"), TEXT_HALIGN("text-halign"), TEXT_VALIGN("text-valign"),
	STROKE_DASHSTYLE("stroke-dashstyle"),
	ANGLE("angle"),
	PAGE_INDEX("page-index"),
	SECURITY_LEVEL("security-level"),
	UID_ENCODE("uid-encode"),
	UPW_ENCODE("upw-encode"),
	ID("id"),
	FIX_MODE("fix-mode"),
	/**
	 * These two constants use the short keys las-size and ras-size, so lookups must pass the key
	 * string, not the constant name.
	 */
	LEFT_ARROW_SHAPE_SIZE("las-size"),
	RIGHT_ARROW_SHAPE_SIZE("ras-size"),
	LOG_FONT("log-font"),
	TEXT_EDIT_POS("text-edit-pos"),
	STAMP_STYLE("stamp-style"),
	IMAGE_HREF("image-href"),
	STAMP_MODE("stamp-mode"),
	PATH("path"),
	IMAGE_OPACITY("image-opacity"),
	DUMMY("dummy");
	
	private String		name;
	
	private static final Map<String, JField> ENUM_MAP;
	
	static {
		// Keys must be unique, because a duplicate string would make the later constant replace
		// the earlier one in the map.
		Map<String, JField> map = new ConcurrentHashMap<String, JField>();
		
		for (JField instance : JField.values()) {
			map.put(instance.getName(), instance);
		}
		
		ENUM_MAP = Collections.unmodifiableMap(map);
	}
	
	JField(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public static JField get(String name) {
		// Returns null for any key not listed, including case variants such as Width, and a null
		// key throws NullPointerException.
		return ENUM_MAP.get(name);
	}
	
}
