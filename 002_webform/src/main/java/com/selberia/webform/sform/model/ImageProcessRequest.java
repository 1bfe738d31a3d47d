/*
 * Carries the file, page and annotation an image-processing call targets, plus the list of
 * processing options to apply. Jackson fills it from JSON through the setters. ignoreUnknown lets
 * extra JSON properties pass without failing deserialization. No field is validated here.
 */
package com.selberia.webform.sform.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selberia.webform.sform.data.ImageProcessOption;

import java.util.List;

/**
 * 선택된 이미지 처리를 위한 리퀘스트 VO
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImageProcessRequest {

	private String fileId;
	/**
	 * Primitive, so a JSON body without pageNo leaves it at 0 rather than null.
	 */
	private int pageNo;
	private String annotId;
	private String annotType;
	private List<ImageProcessOption> processingList;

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

	public String getAnnotId() {
		return annotId;
	}

	public void setAnnotId(String annotId) {
		this.annotId = annotId;
	}

	public String getAnnotType() {
		return annotType;
	}

	public void setAnnotType(String annotType) {
		this.annotType = annotType;
	}

	public List<ImageProcessOption> getProcessingList() {
		return processingList;
	}

	public void setProcessingList(List<ImageProcessOption> processingList) {
		this.processingList = processingList;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ImageProcessRequest [fileId=");
		builder.append(fileId);
		builder.append(", pageNo=");
		builder.append(pageNo);
		builder.append(", annotId=");
		builder.append(annotId);
		builder.append(", annotType=");
		builder.append(annotType);
		builder.append(", processingList=");
		builder.append(processingList);
		builder.append("]");
		return builder.toString();
	}

}
