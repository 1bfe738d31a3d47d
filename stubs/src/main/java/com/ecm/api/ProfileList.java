/*
 * Stand-in for com.ecm.api.ProfileList of the DDIMS7 ECM client library (profile key/value pairs sent with an upload).
 * Used by Ddims7InziCryptStorage.addFile; EcmApi (stand-in) stores the pairs in the document's .info file.
 */
package com.ecm.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProfileList {
	final Map<String, String> data = new LinkedHashMap<>();

	public void setData(String key, String value) {
		if (key == null || key.isEmpty()) {
			throw new IllegalArgumentException("profile key is empty");
		}
		data.put(key, value);
	}
}
