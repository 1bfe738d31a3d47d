/*
 * Holds one user's form data as a string-keyed profile map plus an ordered list of pages, and
 * converts itself to and from JSON with Jackson. Both collections start null and are created only
 * by the add methods or set directly. The getters can return null until then.
 */
package com.selberia.webform.eform.streaming.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extra JSON properties are skipped during fromJsonString instead of making parsing fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserDataOld {
	
	private Map<String, String> profile;
	private List<UserDataPage> pageList;
	
	public Map<String, String> getProfile() {
		return profile;
	}
	public void setProfile(Map<String, String> profile) {
		this.profile = profile;
	}

	/**
	 * Creates the HashMap on first use. A repeated key overwrites its earlier value.
	 */
	public void addProfile(String key, String value) {
		if(profile == null) {
			profile = new HashMap<>();
		}
		
		profile.put(key, value);
	}
	
	/**
	 * Returns null both when no profile exists and when the key is absent, so the two cases look
	 * the same.
	 */
	public String getProfileValue(String name) {
		if(profile != null)
			return profile.get(name);
		return null;
	}

	public List<UserDataPage> getPageList() {
		return pageList;
	}
	public void setPageList(List<UserDataPage> pageList) {
		this.pageList = pageList;
	}
	
	public void addPage(UserDataPage page) {
		if(pageList == null) {
			pageList = new ArrayList<>();
		}
		
		pageList.add(page);
	}
	
	/**
	 * Gives null only when no list exists. On an existing list, an index outside 0..size-1 throws
	 * IndexOutOfBoundsException.
	 */
	public UserDataPage getPage(int index) {
		if(pageList != null)
			return pageList.get(index);
		
		return null;
	}
	
	/**
	 * Jackson writes the getter-backed properties "profile" and "pageList".
	 */
	public String toJsonString() throws JsonProcessingException {
		ObjectMapper mapper = new ObjectMapper();
		return mapper.writeValueAsString(this);
	}
	
	/**
	 * Fills the object through its setters.
	 */
	public static UserDataOld fromJsonString(String input) throws JsonParseException, JsonMappingException, IOException {
		ObjectMapper mapper = new ObjectMapper();
		return mapper.readValue(input, UserDataOld.class);
	}
	
}
