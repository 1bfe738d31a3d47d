/*
 * Names the known string values a JSON field may take, and resolves a value string back to its
 * constant.
 */
package com.selberia.webform.sform.annotation.converting.json.common;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum JFieldValue {
	LINECAP_ROUND("round"), UNKNOWN("unknown");

	private String		name;
	
	private static final Map<String, JFieldValue> ENUM_MAP;
	
	static {
		Map<String, JFieldValue> map = new ConcurrentHashMap<String, JFieldValue>();
		
		for (JFieldValue instance : JFieldValue.values()) {
			map.put(instance.getName(), instance);
		}
		
		ENUM_MAP = Collections.unmodifiableMap(map);
	}
	
	JFieldValue(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public static JFieldValue get(String name) {
		// UNKNOWN is not a fallback here: any string other than round or unknown returns null.
		return ENUM_MAP.get(name);
	}

}
