/*
 * Holds a streaming request: a file id and page number plus the four output settings inherited
 * from PageRequestOption. Jackson binds all six properties through setters, skipping unknown
 * properties. A missing pageNo reads as 0.
 */
package com.selberia.webform.sform.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selberia.webform.sform.data.PageRequestOption;

/**
 * Streaming 서비스에 사용되는 매개변수를 가지고 있는 VO
 */
@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
public class SformStreamingRequest extends PageRequestOption {
	private String fileId;
	private int pageNo;

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	/**
	 * The inherited fields are private in the parent, so they are read through getters. The label
	 * "SformReqeust" is printed as written.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("SformReqeust [fileId=");
		builder.append(fileId);
		builder.append(", pageNo=");
		builder.append(pageNo);
		builder.append(", getFileFormat()=");
		builder.append(getFileFormat());
		builder.append(", getCompressFormat()=");
		builder.append(getCompressFormat());
		builder.append(", getCompressValue()=");
		builder.append(getCompressValue());
		builder.append(", getImageSize()=");
		builder.append(getImageSize());
		builder.append("]");
		return builder.toString();
	}
}
