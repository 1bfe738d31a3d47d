/*
 * Lists the supported annotation formats, each tied to a lowercase string name, and resolves a
 * name back to its constant through a map that the static block fills once.
 */
package com.selberia.webform.sform.annotation.converting.common;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Annotation Type 
 * <ul>
 * <li>iForm : {@code TYPE_IFORM}</li>
 * <li>VISUAL : {@code TYPE_VISUAL}</li>
 * <li>JSON : {@code TYPE_JANNOTATION}</li>
 * </ul> 
 *
 */
public enum AnnotationType {

	TYPE_VISUAL("visual"), TYPE_IFORM("iform"), TYPE_JANNOTATION("jannotation");

	private final String name;
	
	private AnnotationType(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return this.name;
	}

	
    /**
     * Declared after the constants, so the static block below runs when values() is already
     * populated.
     */
    private static final Map<String, AnnotationType> ENUM_MAP;

    
    public static AnnotationType getAnnotationType(String name)
    {
    		// An unknown name yields null; a null name throws NullPointerException because the
    		// backing map is a ConcurrentHashMap.
    		return ENUM_MAP.get(name);
    }
    
    
    
    static {
        Map<String, AnnotationType> map = new ConcurrentHashMap<String, AnnotationType>();
        for (AnnotationType instance : AnnotationType.values()) {
            map.put(instance.getName(),instance);
        }
        // Wrapped read-only so callers cannot alter the lookup.
        ENUM_MAP = Collections.unmodifiableMap(map);
    }

   
}
