/*
 * Carries the parameters of one conversion request: the stored file id, target file and
 * compression format names, and numeric settings for compression rate, quality level and resizing.
 * The formats arrive as plain strings and this class does not check that they name a known value.
 * Missing numbers default to 0 or 0.0, so a reader cannot tell an absent value from an explicit
 * zero. Unknown JSON properties are ignored.
 */
package com.selberia.webform.sform.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 파일 포맷 변환 리퀘스트 VO (fileFormat: FileFormat 이름, compressFormat: CompType 이름)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SformFileConvertRequest {
	private String fileId;
	private String fileFormat;
	private String compressFormat;
	private double compressRate;
	private int qualityLevel;
	/**
	 * Both a percentage and an explicit width and height are carried; which one applies is not
	 * decided in this class.
	 */
	private int resizePercent;
	private int resizeWidth;
	private int resizeHeight;

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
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

	public double getCompressRate() {
		return compressRate;
	}

	public void setCompressRate(double compressRate) {
		this.compressRate = compressRate;
	}

	public int getQualityLevel() {
		return qualityLevel;
	}

	public void setQualityLevel(int qualityLevel) {
		this.qualityLevel = qualityLevel;
	}

	public int getResizePercent() {
		return resizePercent;
	}

	public void setResizePercent(int resizePercent) {
		this.resizePercent = resizePercent;
	}

	public int getResizeWidth() {
		return resizeWidth;
	}

	public void setResizeWidth(int resizeWidth) {
		this.resizeWidth = resizeWidth;
	}

	public int getResizeHeight() {
		return resizeHeight;
	}

	public void setResizeHeight(int resizeHeight) {
		this.resizeHeight = resizeHeight;
	}

	@Override
	public String toString() {
		// Lists all eight fields, so it shows the full set of settings a request was received
		// with.
		return "SformFileConvertRequest [fileId=" + fileId + ", fileFormat=" + fileFormat + ", compressFormat="
				+ compressFormat + ", compressRate=" + compressRate + ", qualityLevel=" + qualityLevel
				+ ", resizePercent=" + resizePercent + ", resizeWidth=" + resizeWidth + ", resizeHeight=" + resizeHeight
				+ "]";
	}
}
