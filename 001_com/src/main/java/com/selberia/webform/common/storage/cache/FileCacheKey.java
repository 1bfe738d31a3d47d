/*
 * Cache key that identifies one cached file by its file id. Equality and hash code both depend
 * only on that id, and a null id equals only another null id.
 */
package com.selberia.webform.common.storage.cache;

/**
 * FileCacheManager 캐시 키 (파일 id). SFormCacheKey, EFormCacheKey 가 확장한다.
 */
public class FileCacheKey {

	protected String fileId;

	public FileCacheKey() {
	}

	public FileCacheKey(String fileId) {
		this.fileId = fileId;
	}

	public String getFileId() {
		return fileId;
	}

	@Override
	public int hashCode() {
		return fileId == null ? 0 : fileId.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Comparing exact classes means a subclass key never equals a plain FileCacheKey with the
		// same id.
		if (obj == null || getClass() != obj.getClass())
			return false;
		FileCacheKey other = (FileCacheKey) obj;
		return fileId == null ? other.fileId == null : fileId.equals(other.fileId);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [fileId=" + fileId + "]";
	}
}
