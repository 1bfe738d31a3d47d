/*
 * Stand-in for com.ecm.api.common.model.EcmApiResponse of the DDIMS7 ECM client library: the result of every
 * EcmApi (stand-in) call. Read by Ddims7Storage / Ddims7InziCryptStorage.
 */
package com.ecm.api.common.model;

public class EcmApiResponse {
	private final int errorCode;
	private final String errorMessage;
	private FileInfo fileInfo;
	private String fileId;
	private int fileHistoryCount;
	private String metaData;

	/** errorCode 0 = success */
	public EcmApiResponse(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public boolean isSuccess() {
		return errorCode == 0;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public FileInfo getFileInfo() {
		return fileInfo;
	}

	public EcmApiResponse setFileInfo(FileInfo fileInfo) {
		this.fileInfo = fileInfo;
		return this;
	}

	public String getFileId() {
		return fileId;
	}

	public EcmApiResponse setFileId(String fileId) {
		this.fileId = fileId;
		return this;
	}

	public int getFileHistoryCount() {
		return fileHistoryCount;
	}

	public EcmApiResponse setFileHistoryCount(int fileHistoryCount) {
		this.fileHistoryCount = fileHistoryCount;
		return this;
	}

	public String getMetaData() {
		return metaData;
	}

	public EcmApiResponse setMetaData(String metaData) {
		this.metaData = metaData;
		return this;
	}
}
