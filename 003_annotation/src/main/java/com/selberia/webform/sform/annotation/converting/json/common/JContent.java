/*
 * Names the annotation content kinds by the string used for them in the JSON format, and resolves
 * a string back to its constant through a read-only map built once when the enum loads.
 */
package com.selberia.webform.sform.annotation.converting.json.common;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * JSON 포맷 특수 이름
 *
 */
public enum JContent {

	TEXT("text"), RECT("rect"), ELLIPSE("ellipse"), LINE("line"),
	ARROWLINE("arrowline"), POLYGON("polygon"), POLYLINE("polyline"),
	GROUP("g"), TSPAN("tspan"), IMAGE("image"), PEN("pen"), HIGHLIGHTER("highlighter"),
	MEMO("memo"), MEMOPAD("memopad"), STAMP("stamp"), CHECKMARK("checkmark"),
	ARC("arc"), POLYCURVE("polycurve"), PROTRACTOR("protractor"),
	HIDDENAREA("hiddenarea"), IMAGEAREA("imagearea"),
	/**
	 * UNKNOWN is an ordinary entry: get does not fall back to it, so an unrecognized name returns
	 * null.
	 */
	UNKNOWN("unknown");
	
	private String		name;
	
	private static final Map<String, JContent> ENUM_MAP;
	
	static {
		Map<String, JContent> map = new ConcurrentHashMap<String, JContent>();
		
		for (JContent instance : JContent.values()) {
			map.put(instance.getName(), instance);
		}
		
		ENUM_MAP = Collections.unmodifiableMap(map);
	}
	
	JContent(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public static JContent get(String name) {
		return ENUM_MAP.get(name);
	}
		
}
