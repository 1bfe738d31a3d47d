/*
 * Holds one page of a streamed document: its page position, file identity, format and compression
 * descriptors, and raw image and annotation bytes. Callers fill it through setters and read it
 * back through getters. No field is checked or defaulted beyond Java's own defaults, so page
 * numbers start at 0 and strings and arrays start at null until set.
 */
package com.quariro.server.pagestreaming;

import java.util.Arrays;

public class PageStreamingData{
	private int currentPageNo;

	private int totalPageCount;

	private String compressFormat;

	private String compressValue;

	/**
	 * The byte-array setters store the caller's reference and the getters return it, so later
	 * changes to that array show through the getter.
	 */
	private byte[] orgImg;

	private byte[] annotation;

	private String fileId;

	private String imageSize;

	private String fileFormat;

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public int getTotalPageCount() {
		return totalPageCount;
	}

	public void setTotalPageCount(int totalPageCount) {
		this.totalPageCount = totalPageCount;
	}

	public int getCurrentPageNo() {
		return currentPageNo;
	}

	public void setCurrentPageNo(int currentPageNo) {
		this.currentPageNo = currentPageNo;
	}

	public String getFileFormat() {
		return fileFormat;
	}

	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}

	public String getCompressFormat() {
		return compressFormat;
	}

	public void setCompressFormat(String compressFormat) {
		this.compressFormat = compressFormat;
	}

	public String getCompressValue() {
		return compressValue;
	}

	public void setCompressValue(String compressValue) {
		this.compressValue = compressValue;
	}

	public String getImageSize() {
		return imageSize;
	}

	public void setImageSize(String imageSize) {
		this.imageSize = imageSize;
	}

	public byte[] getOrgImg() {
		return orgImg;
	}

	public void setOrgImg(byte[] orgImg) {
		this.orgImg = orgImg;
	}

	public byte[] getAnnotation() {
		return annotation;
	}

	public void setAnnotation(byte[] annotation) {
		this.annotation = annotation;
	}

	@Override
	public String toString() {
		// Arrays.toString prints every byte of orgImg and annotation, so the text grows with image
		// size, and an unset array prints as null.
		return "OutputPageStreaming [fileId=" + fileId + ", totalPageCount=" + totalPageCount + ", currentPageNo="
				+ currentPageNo + ", fileFormat=" + fileFormat + ", compressFormat=" + compressFormat
				+ ", compressValue=" + compressValue + ", imageSize=" + imageSize + ", orgImg="
				+ Arrays.toString(orgImg) + ", annotation=" + Arrays.toString(annotation) + "]";
	}
}
