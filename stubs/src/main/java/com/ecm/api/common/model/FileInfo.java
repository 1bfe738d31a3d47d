/*
 * Stand-in for com.ecm.api.common.model.FileInfo of the DDIMS7 ECM client library
 * (name, extension without the dot, size of a document's current version). Read by Ddims7Storage.getFileInfo.
 */
package com.ecm.api.common.model;

public class FileInfo {
	private final String fileName;
	private final String fileExt;
	private final long fileSize;

	public FileInfo(String fileName, String fileExt, long fileSize) {
		this.fileName = fileName;
		this.fileExt = fileExt;
		this.fileSize = fileSize;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileExt() {
		return fileExt;
	}

	public long getFileSize() {
		return fileSize;
	}
}
