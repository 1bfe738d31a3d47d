/*
 * Groups annotation arrays by page index in a HashMap, so each page maps to one JAnnotationArray.
 * Annotations can be added one at a time, which creates the page's group on first use, or as a
 * whole group. Emptiness checks and JSON output look across all pages.
 */
package com.selberia.webform.sform.annotation.converting.json.group;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.selberia.webform.sform.annotation.converting.json.common.JSONable;
import com.selberia.webform.sform.annotation.converting.json.jackson.JDictionarySerializer;

import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;

@JsonSerialize (using = JDictionarySerializer.class)
public class JDictionary {
	private Map<Integer, JAnnotationArray> dictionary = new HashMap<> (); 
	
	// Replaces any group already stored for this page.
	public void add (int pageIndex, JAnnotationArray annotations) {
		this.dictionary.put (pageIndex, annotations);
	}
	
	public void add (int pageIndex, JSONable annotation) {
		JAnnotationArray jArray;
		if (!dictionary.containsKey (pageIndex))
			jArray = new JAnnotationArray ();
		else
			jArray = get (pageIndex);
		jArray.add (annotation);
		
		// Putting back an existing group is harmless; the put matters only when the group was just
		// created.
		add (pageIndex, jArray);
	}
	
	public JAnnotationArray get (int pageIndex) {
		return this.dictionary.get (pageIndex);
	}

	public Map<Integer, JAnnotationArray> getDictionary () {
		return dictionary;
	}
	
	// A dictionary whose pages all hold empty groups still counts as empty.
	public boolean isEmpty () {
		if (this.dictionary.size () == 0) {
			return true;
		}
		
		for (Integer pageIndex : this.dictionary.keySet ()) {
			if (!this.dictionary.get (pageIndex).isEmpty ())
				return false;
		}
		
		return true;
	}
	
	// Flattens all pages into one array and drops the page indices. Page order follows HashMap
	// iteration and is not guaranteed to be sorted.
	public String toJSONString () {
		JSONArray jsonArray = new JSONArray ();
		
		for (Integer pageIndex : this.dictionary.keySet ()) {
			JSONArray array = this.dictionary.get (pageIndex).getJSONArray ();
			
			for (Object object : array) {
				jsonArray.add (object);
			}
		}
		
		return jsonArray.toJSONString ();
	}
	
}
