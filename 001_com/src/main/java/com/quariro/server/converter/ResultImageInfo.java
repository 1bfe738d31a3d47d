/*
 * Carries the result of one Java image conversion: page counts, output file format, compression
 * type and value, and image size, exposed through plain getters and setters. Every field starts at
 * a neutral default (zero, UNKNOWN or an empty string), so a field reads as null only if a setter
 * stores null.
 */
package com.quariro.server.converter;

/**
 * JAVA 이미지 컨버트 작업 결과 이미지 정보
 *
 */
public class ResultImageInfo {
	private int totalPageCount = 0;					// 전체 페이지 개수
	private int currentPageNo = 0;					// 현재 페이지 번호. 이 클래스가 사용되는 곳에서 세팅해줌.
	/**
	 * Starts as UNKNOWN, whose isUnknown() is true, so callers can tell a format that was never
	 * set.
	 */
	private FileFormat fileFormat = FileFormat.UNKNOWN;
	private CompType compressFormat = CompType.UNKNOWN;
	private String compressValue = "";
	private String imageSize = "";
	
	//
	// Getter/Setter
	//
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
	public FileFormat getFileFormat() {
		return fileFormat;
	}
	public void setFileFormat(FileFormat fileFormat) {
		this.fileFormat = fileFormat;
	}
	public CompType getCompressFormat() {
		return compressFormat;
	}
	public void setCompressFormat(CompType compressFormat) {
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
}
