/*
 * Holds one form page: the form code, version and page number that identify it, its pixel width
 * and height, a background string and a meta HTML string. Jackson binds it and ignores unknown
 * properties. Fields absent from the JSON keep their defaults, 0 for the ints and null for the
 * strings.
 */
package com.selberia.webform.eform.streaming.data;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 캐쉬되는 서식 페이지 (배경 SVG/이미지/URL 과 meta HTML, 픽셀 크기)
 */
@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
public class Page {
	private String formCode;
	private int version;
	private int pageNo;
	private int width;
	private int height;
	private String background;
	private String metaHtml;

	public String getFormCode() {
		return formCode;
	}
	public void setFormCode(String formCode) {
		this.formCode = formCode;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public int getPageNo() {
		return pageNo;
	}
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public String getBackground() {
		return background;
	}
	public void setBackground(String background) {
		this.background = background;
	}
	public String getMetaHtml() {
		return metaHtml;
	}
	public void setMetaHtml(String metaHtml) {
		this.metaHtml = metaHtml;
	}

	@Override
	public String toString() {
		// Leaves out background and metaHtml, so a logged page shows only its identity and size.
		return "Page [formCode=" + formCode + ", version=" + version + ", pageNo=" + pageNo + ", width=" + width
				+ ", height=" + height + "]";
	}
}
