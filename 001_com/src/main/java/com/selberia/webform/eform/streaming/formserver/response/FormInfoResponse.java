/*
 * Holds a form server's JSON reply about one form, read by Jackson. It carries a status code and
 * message, then the form's id, name, description, version and page count. It also holds the ids of
 * the form's XML, PDF and web parts and its registration and modification stamps. Each field is a
 * plain get/set pair with no checks.
 */
package com.selberia.webform.eform.streaming.formserver.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped instead of failing the read, so extra fields sent by the
 * server do not break this class.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class FormInfoResponse {
	/**
	 * Both int fields default to 0 when the JSON omits them, so a missing status code reads the
	 * same as a sent 0.
	 */
	private int statusCode;
	private String message;
	private String formId;
	private String formNm;
	private String formDesc;
	private String formVsn;
	private int pageCount;
	private String xmlId;
	private String pdfId;
	private String webId;
	/**
	 * The dates are kept as the raw strings received, and nothing here parses them.
	 */
	private String regDt;
	private String modDt;
	
	public int getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getFormId() {
		return formId;
	}
	public void setFormId(String formId) {
		this.formId = formId;
	}
	public String getFormNm() {
		return formNm;
	}
	public void setFormNm(String formNm) {
		this.formNm = formNm;
	}
	public String getFormDesc() {
		return formDesc;
	}
	public void setFormDesc(String formDesc) {
		this.formDesc = formDesc;
	}
	public String getFormVsn() {
		return formVsn;
	}
	public void setFormVsn(String formVsn) {
		this.formVsn = formVsn;
	}
	public int getPageCount() {
		return pageCount;
	}
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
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
	public String getWebId() {
		return webId;
	}
	public void setWebId(String webId) {
		this.webId = webId;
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
	@Override
	public String toString() {
		return "FormInfoResponse [statusCode=" + statusCode + ", message=" + message + ", formId=" + formId
				+ ", formNm=" + formNm + ", formDesc=" + formDesc + ", formVsn=" + formVsn + ", pageNo=" + pageCount
				+ ", xmlId=" + xmlId + ", pdfId=" + pdfId + ", webId=" + webId + ", regDt=" + regDt + ", modDt=" + modDt
				+ "]";
	}
}
