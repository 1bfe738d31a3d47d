package com.selberia.webform.sform.streaming.cache;

import com.selberia.webform.common.data.FileInfo;
import com.selberia.webform.sform.data.Annotation;

/**
 * 페이지 정보 
 *
 */
public class PageInfo {

	// 파일정보
	private FileInfo fileInfo;
	// 현재 페이지 번호
	private int currentPageNo;
	// 어노테이션 정보
	private Annotation annotation;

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
	 * 어노테이션 정보를 반환한다.
	 * 
	 * @return 어노테이션 정보
	 */
	public Annotation getAnnotation() {
		return annotation;
	}

	/**
	 * 어노테이션 정보를 설정한다.
	 * 
	 * @param annotation 어노테이션 정보
	 */
	public void setAnnotation(Annotation annotation) {
		this.annotation = annotation;
	}

	@Override
	public String toString() {
		return "pageInfo [fileInfo=" + fileInfo + ", currentPageNo="
				+ currentPageNo + ", annotation=" + annotation + "]";
	}
}
