/*
 * Carries a profile map, one string map per page and a list of Drowing objects, bound by Jackson,
 * which skips unknown JSON properties.
 */
package com.selberia.webform.eform.streaming.data;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserData {
	
	private Map<String, String> profile;
	private List<DataMap> pageList;
	private List<Drowing> drowingList;
	
	public Map<String, String> getProfile() {
		return profile;
	}
	public void setProfile(Map<String, String> profile) {
		this.profile = profile;
	}

	public List<DataMap> getPageList() {
		return pageList;
	}
	public void setPageList(List<DataMap> pageList) {
		this.pageList = pageList;
	}

	/**
	 * The list is created on first add, so pages keep the order they were added in, and the list
	 * stays null until a page is added or a list is set.
	 */
	public void addPage(DataMap data) {
		if(pageList == null) {
			pageList = new ArrayList<>();
		}
		pageList.add(data);
	}
	
	public List<Drowing> getDrowingList() {
		return drowingList;
	}
	public void setDrowingList(List<Drowing> drowingList) {
		this.drowingList = drowingList;
	}
	

	/**
	 * Uses the same lazy creation as addPage, applied to the Drowing list.
	 */
	public void addDrowing(Drowing drowing) {
		if(drowingList == null) {
			drowingList = new ArrayList<>();
		}
		drowingList.add(drowing);
		
	}
	
}
