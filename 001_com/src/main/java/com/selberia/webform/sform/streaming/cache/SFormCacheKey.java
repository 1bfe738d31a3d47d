/*
 * Cache key that identifies a file, one of its pages, one annotation on a page, or a converted
 * rendering of a page with target format, compression and image size. Each constructor fills one
 * such combination and leaves the rest null or 0. equals and hashCode compare fileId plus eight
 * fields of this class, so keys built by different constructors match only when those leftovers
 * agree. The converting flag and NetCounter ride along with the key but stay out of both
 * comparisons.
 */
package com.selberia.webform.sform.streaming.cache;

import com.selberia.eform.mfaic.util.NetCounter;
import com.selberia.webform.common.storage.cache.FileCacheKey;

public class SFormCacheKey extends FileCacheKey {

	private int pageNo;
	
	private String targetFileFormat;
	private String targetCompressFormat;
	private String targetCompressValue;
	private String targetImageSize;
	
	// 파일 데이터를 위한 key 셋팅 여부
	private boolean converting = true;
	
	/**
	 * Like converting, this is outside equals and hashCode, so two keys that differ only here
	 * select the same cache entry.
	 */
	private NetCounter netCounter = null;
	
	// Annotation Class
	private String annotationId;
	private String annotType;
	
	
    /**
     * Annotation page number, held apart from pageNo; both are compared, so an annotation key for
     * page 3 (tmpPageNo 3, pageNo 0) never equals the page key for page 3 (pageNo 3, tmpPageNo 0).
     */
    private int tmpPageNo;
	
	/**
	 * Whole-file key: every other compared field stays null or 0, and converting keeps its default
	 * of true.
	 */
	public SFormCacheKey(String fileId){
		this.fileId = fileId;
	}
	
	public SFormCacheKey(String fileId, int pageNo){
		this.fileId = fileId;
		this.pageNo = pageNo;
	}
	
	/**
	 * pageNo and the target fields stay unset here, so this key matches only other annotation keys
	 * with the same file, id, type and tmpPageNo.
	 */
	public SFormCacheKey(String fileId, String annotationId, int tmpPageNo, String annotType){
		this.fileId = fileId;
		this.annotationId = annotationId;
		this.tmpPageNo = tmpPageNo;
		this.annotType = annotType;
	}
	
	public SFormCacheKey(String fileId, int pageNo, String targetFileFormat, String targetCompressFormat, String targetCompressValue, String targetImageSize){
		this.fileId = fileId;
		this.pageNo = pageNo;
		
		this.targetFileFormat = targetFileFormat;
		this.targetCompressFormat = targetCompressFormat;
		this.targetCompressValue = targetCompressValue;
		this.targetImageSize = targetImageSize;
	}
	
	/**
	 * Because converting and netCounter are not compared, this key equals one from the
	 * six-argument constructor given the same file, page and target values.
	 */
	public SFormCacheKey(String fileId, int pageNo, String targetFileFormat, String targetCompressFormat, 
			String targetCompressValue, String targetImageSize, boolean converting, NetCounter netCounter){
		this.fileId = fileId;
		this.pageNo = pageNo;
		
		this.targetFileFormat = targetFileFormat;
		this.targetCompressFormat = targetCompressFormat;
		this.targetCompressValue = targetCompressValue;
		this.targetImageSize = targetImageSize;
		this.converting = converting;
		this.netCounter = netCounter;
	}

	

	/**
	 * fileId is declared in FileCacheKey, not in this class; these accessors expose the inherited
	 * field.
	 */
	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public String getTargetFileFormat() {
		return targetFileFormat;
	}

	public void setTargetFileFormat(String targetFileFormat) {
		this.targetFileFormat = targetFileFormat;
	}

	public String getTargetCompressFormat() {
		return targetCompressFormat;
	}

	public void setTargetCompressFormat(String targetCompressFormat) {
		this.targetCompressFormat = targetCompressFormat;
	}

	public String getTargetCompressValue() {
		return targetCompressValue;
	}

	public void setTargetCompressValue(String targetCompressValue) {
		this.targetCompressValue = targetCompressValue;
	}

	public String getTargetImageSize() {
		return targetImageSize;
	}

	public void setTargetImageSize(String targetImageSize) {
		this.targetImageSize = targetImageSize;
	}

	
	public String getAnnotationId() {
        return annotationId;
    }

    public void setAnnotationId(String annotationId) {
        this.annotationId = annotationId;
    }

    public String getAnnotType() {
        return annotType;
    }

    public void setAnnotType(String annotType) {
        this.annotType = annotType;
    }

    public int getTmpPageNo() {
        return tmpPageNo;
    }

    public void setTmpPageNo(int tmpPageNo) {
        this.tmpPageNo = tmpPageNo;
    }

	public boolean isConverting() {
		return converting;
	}

	public void setConverting(boolean converting) {
		this.converting = converting;
	}
	
	public NetCounter getNetCounter() {
		return netCounter;
	}

	public void setNetCounter(NetCounter netCounter) {
		this.netCounter = netCounter;
	}

	/**
	 * Folds the same nine fields that equals compares with the usual multiply-by-31 step, each
	 * null adding 0, so equal keys hash alike. Changing any of these fields through a setter after
	 * the key is stored in a hashed map changes its hash, so set them only before storing the key.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fileId == null) ? 0 : fileId.hashCode());
		result = prime * result + pageNo;
		result = prime
				* result
				+ ((targetCompressFormat == null) ? 0 : targetCompressFormat
						.hashCode());
		result = prime
				* result
				+ ((targetCompressValue == null) ? 0 : targetCompressValue
						.hashCode());
		result = prime
				* result
				+ ((targetFileFormat == null) ? 0 : targetFileFormat.hashCode());
		result = prime
				* result
				+ ((targetImageSize == null) ? 0 : targetImageSize.hashCode());
		
		result = prime
				* result
				+ ((annotationId == null) ? 0 : annotationId.hashCode());
		result = prime
				* result
				+ ((annotType == null) ? 0 : annotType.hashCode());
		result = prime * result + tmpPageNo;
		
		return result;
	}

	/**
	 * getClass() is compared rather than using instanceof, so a subclass instance never equals an
	 * SFormCacheKey; a null field matches only a null field.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SFormCacheKey other = (SFormCacheKey) obj;
		if (fileId == null) {
			if (other.fileId != null)
				return false;
		} else if (!fileId.equals(other.fileId))
			return false;
		if (pageNo != other.pageNo)
			return false;
		if (targetCompressFormat == null) {
			if (other.targetCompressFormat != null)
				return false;
		} else if (!targetCompressFormat.equals(other.targetCompressFormat))
			return false;
		if (targetCompressValue == null) {
			if (other.targetCompressValue != null)
				return false;
		} else if (!targetCompressValue.equals(other.targetCompressValue))
			return false;
		if (targetFileFormat == null) {
			if (other.targetFileFormat != null)
				return false;
		} else if (!targetFileFormat.equals(other.targetFileFormat))
			return false;
		if (targetImageSize == null) {
			if (other.targetImageSize != null)
				return false;
		} else if (!targetImageSize.equals(other.targetImageSize))
			return false;
		if (annotationId == null) {
			if (other.annotationId != null)
				return false;
		} else if (!annotationId.equals(other.annotationId))
			return false;
		if (annotType == null) {
			if (other.annotType != null)
				return false;
		} else if (!annotType.equals(other.annotType))
			return false;
		if (tmpPageNo != other.tmpPageNo)
			return false;
		
		return true;
	}
}
