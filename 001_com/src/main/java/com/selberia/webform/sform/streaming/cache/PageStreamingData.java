package com.selberia.webform.sform.streaming.cache;

import com.selberia.webform.common.data.FileInfo;

import java.util.Arrays;

/**
 * 스트리밍 페이지 구조체 
 *
 */
public class PageStreamingData {
	// 파일정보
	private FileInfo fileInfo;
	// 현재 페이지 번호
	private int currentPageNo;
	// 파일 형식
	private String fileFormat;
	// 압축 형식
	private String compressFormat;
	// 압축 레벨
	private String compressValue;
	private String imageSize;
	// 원본 이미지
	private byte[] orgImg;
	
	/**
	 * 파일정보를 반환한다.
	 * 
	 * @return 파일정보
	 */
	public FileInfo getFileInfo() {
		return fileInfo;
	}
	
	/**
	 * 파일정보를 설정한다.
	 * 
	 * @param fileInfo 파일정보
	 */
	public void setFileInfo(FileInfo fileInfo) {
		this.fileInfo = fileInfo;
	}
	
	/**
	 * 현재 페이지를 반환한다.
	 * 
	 * @return 현재 페이지
	 */
	public int getCurrentPageNo() {
		return currentPageNo;
	}
	
	/**
	 * 현재 페이지를 설정한다.
	 * 
	 * @param currentPageNo 현재 페이지
	 */
	public void setCurrentPageNo(int currentPageNo) {
		this.currentPageNo = currentPageNo;
	}
	
	/**
	 * 파일 형식을 반환한다.
	 * 
	 * @return 파일 형식
	 */
	public String getFileFormat() {
		return fileFormat;
	}
	
	/**
	 * 파일 형식을 설정한다.
	 * 
	 * @param fileFormat 파일 형식
	 */
	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}

	/**
	 * 압축 형식을 반환한다.
	 * 
	 * @return 압축 형식
	 */
	public String getCompressFormat() {
		return compressFormat;
	}
	
	/**
	 * 압축 형식을 설정한다.
	 * 
	 * @param compressFormat 압축 형식
	 */
	public void setCompressFormat(String compressFormat) {
		this.compressFormat = compressFormat;
	}
	
	/**
	 * 압축 레벨을 반환한다.
	 * 
	 * @return 압축 레벨
	 */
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

	/**
	 * 원본 이미지 Byte 배열을 반환한다.
	 * @return 원본 이미지 Byte 배열
	 */
	public byte[] getOrgImg() {
		return orgImg;
	}

	public void setOrgImg(byte[] orgImg) {
		this.orgImg = orgImg;
	}

	@Override
	public String toString() {
		return "PageStreamingData [fileInfo=" + fileInfo + ", currentPageNo="
				+ currentPageNo + ", fileFormat=" + fileFormat
				+ ", compressFormat=" + compressFormat + ", compressValue="
				+ compressValue + ", imageSize=" + imageSize + ", orgImg="
				+ Arrays.toString(orgImg) + "]";
	}
	
	
}
