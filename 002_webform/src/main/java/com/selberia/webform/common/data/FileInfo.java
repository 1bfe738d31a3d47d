/*
 * Jackson-mapped description of a stored file: id, name, extension, size and page count. Unknown
 * JSON properties are ignored when reading, so extra fields in the input do not make
 * deserialization fail.
 */
package com.selberia.webform.common.data;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 저장소 파일 정보
 */
@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
public class FileInfo {
	private String fileId;
	private String fileName;
	private String fileExt;
	/**
	 * fileSize is a long, so sizes above Integer.MAX_VALUE bytes, about 2 GiB, still fit.
	 */
	private long fileSize;
	/**
	 * pageCount stays 0 when the JSON omits it.
	 */
	private int pageCount;

	public String getFileId() {
		return fileId;
	}
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFileExt() {
		return fileExt;
	}
	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}
	public long getFileSize() {
		return fileSize;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	public int getPageCount() {
		return pageCount;
	}
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	@Override
	public String toString() {
		return "FileInfo [fileId=" + fileId + ", fileName=" + fileName + ", fileExt=" + fileExt + ", fileSize="
				+ fileSize + ", pageCount=" + pageCount + "]";
	}
}
