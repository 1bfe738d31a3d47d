/*
 * Identifies one cached form item by form code, version, mode, file id, page number and media
 * type. Each constructor sets only some of these and leaves the rest at 0, null or SVG. equals and
 * hashCode compare all six values, so two keys match only when every field agrees, whether it was
 * set or left at its default. EFormCacheManager builds these keys for its form, page and thumbnail
 * caches.
 */
package com.selberia.webform.eform.streaming.cache;

import com.selberia.webform.common.storage.cache.FileCacheKey;
import com.selberia.webform.common.utils.MediaTypes;

/**
 * The fileId field is inherited from FileCacheKey, and it takes part in equals and hashCode here
 * like the fields declared below.
 */
public class EFormCacheKey extends FileCacheKey {
	private String formCode;
	private int version;
	private String mode;
	
	private int pageNo;
	private MediaTypes mediaTypes = MediaTypes.SVG;
	
	public EFormCacheKey() {
		
	}
	
	/**
	 * Leaves pageNo at 0 and mediaTypes at SVG. For example, new EFormCacheKey("F", 3) equals new
	 * EFormCacheKey("F", 3, 0), because every other field is also untouched in both.
	 */
	public EFormCacheKey(String formCode, int version) {
		this.formCode = formCode;
		this.version = version;
	}
	
	/**
	 * Version stays 0. EFormCacheManager builds version-0 form keys this way, so mode rather than
	 * version tells those entries apart.
	 */
	public EFormCacheKey(String formCode, String mode) {
		this.formCode = formCode;
		this.mode = mode;
	}
	
	public EFormCacheKey(String formCode, int version, String fileId) {
		this.formCode = formCode;
		this.version = version;
		this.fileId = fileId;
	}
	
	public EFormCacheKey(String formCode, int version, int pageNo) {
		this.formCode = formCode;
		this.version = version;
		this.pageNo = pageNo;
	}
	
	public EFormCacheKey(String formCode, int version, int pageNo, MediaTypes mediaTypes) {
		this.formCode = formCode;
		this.version = version;
		this.pageNo = pageNo;
		this.mediaTypes = mediaTypes;
	}
	
	public String getFormCode() {
		return formCode;
	}

	public int getVersion() {
		return version;
	}

	public String getMode() {
		return mode;
	}

	@Override
	public String getFileId() {
		return fileId;
	}
	
	public int getPageNo() {
		return pageNo;
	}
	
	public MediaTypes getMediaTypes() {
		return mediaTypes;
	}

	/**
	 * Mixes the same six fields that equals compares, so equal keys hash equally; a null string
	 * field contributes 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((formCode == null) ? 0 : formCode.hashCode());
		result = prime * result + version;
		result = prime * result + ((mode == null) ? 0 : mode.hashCode());
		result = prime * result + ((fileId == null) ? 0 : fileId.hashCode());
		result = prime * result + pageNo;
		result = prime * result + mediaTypes.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so an instance of a subclass never equals an
		// EFormCacheKey even when all fields are identical.
		if (getClass() != obj.getClass())
			return false;
		EFormCacheKey other = (EFormCacheKey) obj;
		if (formCode == null) {
			if (other.formCode != null)
				return false;
		} else if (!formCode.equals(other.formCode))
			return false;
		if(version != other.version)
			return false;
		if (mode == null) {
			if (other.mode != null)
				return false;
		} else if (!mode.equals(other.mode))
			return false;
		if(fileId == null) {
			if(other.fileId != null)
				return false;
		} else if(!fileId.equals(other.fileId))
			return false;
		if(pageNo != other.pageNo)
			return false;
		// Media types are compared by identity, not with equals.
		if(mediaTypes != other.mediaTypes)
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		return new StringBuilder()
				.append("EFormCacheKey [formCode=").append(formCode)
				.append(", version=").append(version)
				.append(", mode=").append(mode)
				.append(", pageNo=").append(pageNo)
				.append(", mediaTypes=").append(mediaTypes)
				.append("]").toString();
	}
	
}
