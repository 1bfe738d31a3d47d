/*
 * JAXB binding for one EDOC element of the form version file. Field access fills the five values
 * straight from XML attributes, and because only getters exist, instances are populated by
 * unmarshalling.
 */
package com.selberia.webform.eform.streaming.formserver.versions;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * 양식 버전 정보 파일의 EDOC 항목<br>
 * &lt;EDOC no="양식코드" versionNumber="3" nm="양식명" pdffileName="sample/sample.pdf" xmlfileName="sample/sample.xml"/&gt;<br>
 * pdffileName, xmlfileName 은 insource 기준 경로
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class EdocVersion {
	@XmlAttribute
	private String no;

	/**
	 * An absent versionNumber attribute leaves the int at 0.
	 */
	@XmlAttribute
	private int versionNumber;

	@XmlAttribute
	private String nm;

	@XmlAttribute
	private String pdffileName;

	@XmlAttribute
	private String xmlfileName;

	public String getNo() {
		return no;
	}

	public int getVersionNumber() {
		return versionNumber;
	}

	public String getNm() {
		return nm;
	}

	public String getPdffileName() {
		return pdffileName;
	}

	public String getXmlfileName() {
		return xmlfileName;
	}

	@Override
	public String toString() {
		return "EdocVersion [no=" + no + ", versionNumber=" + versionNumber + ", nm=" + nm + ", pdffileName=" + pdffileName + ", xmlfileName=" + xmlfileName + "]";
	}
}
