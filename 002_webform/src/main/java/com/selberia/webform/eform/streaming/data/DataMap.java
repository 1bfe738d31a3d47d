/*
 * A HashMap from string keys to string values, which UserData keeps one of per page.
 */
package com.selberia.webform.eform.streaming.data;

import java.util.HashMap;

public class DataMap extends HashMap<String, String> {
	private static final long serialVersionUID = 5438208290237536158L;
	
	public DataMap() {
		super();
	}
	
}
