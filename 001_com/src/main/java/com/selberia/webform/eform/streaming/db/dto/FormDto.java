/*
 * Holds one row of form information from the form mapper: id, version, name, page count, the
 * webId, xmlId and pdfId references, and registration and modification times. It has no logic, and
 * every value is stored as set.
 */
package com.selberia.webform.eform.streaming.db.dto;

/**
 * Form Mapper 조회 결과 (양식 정보)
 */
public class FormDto {
	private String formId;
	/**
	 * Version and page count are primitive ints, so they read 0 until set.
	 */
	private int formVsn;
	private String formNm;
	private int pageCount;
	private String webId;
	private String xmlId;
	private String pdfId;
	/**
	 * Registration and modification times are kept as plain strings, with no date format enforced
	 * here.
	 */
	private String regDt;
	private String modDt;

	public String getFormId() {
		return formId;
	}
	public void setFormId(String formId) {
		this.formId = formId;
	}
	public int getFormVsn() {
		return formVsn;
	}
	public void setFormVsn(int formVsn) {
		this.formVsn = formVsn;
	}
	public String getFormNm() {
		return formNm;
	}
	public void setFormNm(String formNm) {
		this.formNm = formNm;
	}
	public int getPageCount() {
		return pageCount;
	}
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	public String getWebId() {
		return webId;
	}
	public void setWebId(String webId) {
		this.webId = webId;
	}
	public String getXmlId() {
		return xmlId;
	}
	public void setXmlId(String xmlId) {
		this.xmlId = xmlId;
	}
	public String getPdfId() {
		return pdfId;
	}
	public void setPdfId(String pdfId) {
		this.pdfId = pdfId;
	}
	public String getRegDt() {
		return regDt;
	}
	public void setRegDt(String regDt) {
		this.regDt = regDt;
	}
	public String getModDt() {
		return modDt;
	}
	public void setModDt(String modDt) {
		this.modDt = modDt;
	}
}
