/*
 * Holds a form's code, version, page count, name, file ids, container bytes, two string
 * timestamps, an extension object and user data, read from and written to JSON by Jackson. It has
 * no behavior beyond accessors and a toString that prints every field.
 */
package com.selberia.webform.eform.streaming.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.selberia.webform.eform.streaming.data.formex.FormEx;

import java.util.Arrays;

/**
 * Unknown JSON properties are ignored on read and null fields are left out on write; the int
 * fields can never be null, so they are always written.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Form {
	private String formCode;
	private int version;
	private int pageCount;
	private String name;
	/**
	 * Jackson writes a byte array as a Base64 string and reads it back the same way.
	 */
	private byte[] containerFileBinary;
	private String containerFileId;
	private String originalFileId;
	private String metaFileId;
	private String regDt;
	private String modDt;
	private FormEx formEx;
	/**
	 * The only public field, and it is also reachable through getData and setData.
	 */
	public UserDataOld data;
	
	
	public String getFormCode() {
		return formCode;
	}

	public void setFormCode(String formCode) {
		this.formCode = formCode;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte[] getContainerFileBinary() {
		return containerFileBinary;
	}

	public void setContainerFileBinary(byte[] containerFileBinary) {
		this.containerFileBinary = containerFileBinary;
	}

	public String getContainerFileId() {
		return containerFileId;
	}

	public void setContainerFileId(String containerFileId) {
		this.containerFileId = containerFileId;
	}

	public String getOriginalFileId() {
		return originalFileId;
	}

	public void setOriginalFileId(String originalFileId) {
		this.originalFileId = originalFileId;
	}

	public String getMetaFileId() {
		return metaFileId;
	}

	public void setMetaFileId(String metaFileId) {
		this.metaFileId = metaFileId;
	}

	public String getRegDt() {
		return regDt;
	}

	public void setRegDt(String regDt) {
		this.regDt = regDt;
	}

	public String getModDt() {
		return modDt;
	}

	public void setModDt(String modDt) {
		this.modDt = modDt;
	}

	public UserDataOld getData() {
		return data;
	}

	public void setData(UserDataOld data) {
		this.data = data;
	}

	public FormEx getFormEx() {
		return formEx;
	}

	public void setFormEx(FormEx formEx) {
		this.formEx = formEx;
	}

	@Override
	public String toString() {
		// Arrays.toString prints every byte of the container binary as a number, so this text
		// grows with the binary's size.
		return "Form [formCode=" + formCode + ", version=" + version + ", pageCount=" + pageCount + ", name=" + name
				+ ", containerFileBinary=" + Arrays.toString(containerFileBinary) + ", containerFileId="
				+ containerFileId + ", originalFileId=" + originalFileId + ", metaFileId=" + metaFileId + ", regDt="
				+ regDt + ", modDt=" + modDt + ", formEx=" + formEx + ", data=" + data + "]";
	}
	
	
	
	
}
