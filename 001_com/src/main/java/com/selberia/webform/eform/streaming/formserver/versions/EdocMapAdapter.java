/*
 * Turns the repeated EDOC elements that JAXB reads into one map keyed by each element's number.
 */
package com.selberia.webform.eform.streaming.formserver.versions;

import java.util.HashMap;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class EdocMapAdapter extends XmlAdapter<EdocVersion, HashMap<String,EdocVersion>> {
	HashMap<String,EdocVersion> map = new HashMap<String,EdocVersion>();
	
	@Override
	public HashMap<String,EdocVersion> unmarshal(EdocVersion v) throws Exception {
		// One map held by this instance collects every element, and an element with a repeated
		// number replaces the earlier entry.
		map.put(v.getNo(), v);
		return map;
	}

	@Override
	public EdocVersion marshal(HashMap<String,EdocVersion> map) throws Exception {
		return null;
	}
}
