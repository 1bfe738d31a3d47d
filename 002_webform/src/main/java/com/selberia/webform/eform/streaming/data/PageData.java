/*
 * Pairs one Page with the UserDataPage that goes with it, with plain accessors only.
 */
package com.selberia.webform.eform.streaming.data;

public class PageData {
	private Page page;
	private UserDataPage data;
	public Page getPage() {
		return page;
	}
	public void setPage(Page page) {
		this.page = page;
	}
	public UserDataPage getData() {
		return data;
	}
	public void setData(UserDataPage data) {
		this.data = data;
	}
	
	
}
