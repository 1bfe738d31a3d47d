/*
 * Stand-in for the maker's container header com.selberia.eform.svgpack.SvgListHeader (separate library),
 * read by EFormCacheManager.loadForm: page count and form info (FormEx JSON, may be empty) of an .izsv
 * written by the MFAIConverter stand-in (header.properties of the ZIP).
 */
package com.selberia.eform.svgpack;

public class SvgListHeader {
	private final int pageCount;
	private final String formInfo;

	public SvgListHeader(int pageCount, String formInfo) {
		this.pageCount = pageCount;
		this.formInfo = formInfo;
	}

	public int getPageCount() {
		return pageCount;
	}

	public String getFormInfo() {
		return formInfo;
	}
}
