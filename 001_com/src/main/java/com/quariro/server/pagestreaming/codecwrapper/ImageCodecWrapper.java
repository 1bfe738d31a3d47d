/*
 * Answers page count, page size and page color format queries for image inputs given either as a
 * file path or as an in-memory byte array. The size and color queries call the inherited native
 * methods, which fill a two-element long array, and turn that into an int pair. When the native
 * call returns a nonzero code the pair is left as zeros, so callers get {0, 0} rather than an
 * exception.
 */
package com.quariro.server.pagestreaming.codecwrapper;

import com.quariro.server.codec.ImageIOJNI;

/**
 * 여러가지 이미지를 처리하는 코덱의 기본정보를 관리하는 래퍼 클래스
 *
 */
public class ImageCodecWrapper extends ImageIOJNI {

	public int getTotalPage_File(String inputName) {
		
		int iTotalPage = 1;
		return iTotalPage;
	}
	
	public int getTotalPage_Mem(byte[] inputData) {
		
		int iTotalPage = 1;
		return iTotalPage;
	}
	
	public int[] getPageSize_File(String inputName, int pageNum) {
		
		int[] pageSize = new int[2];
		
		long[] extractSize = new long[2];
		int result = super.getPageSize_FILE(inputName, pageNum, extractSize);
		
		if (result == 0) {
		    // Each long is narrowed by a plain cast, so a value above Integer.MAX_VALUE would wrap
		    // instead of failing.
		    pageSize[0] = (int) extractSize[0];
		    pageSize[1] = (int) extractSize[1];
		} else {
		    pageSize[0] = 0;
		    pageSize[1] = 0;
		}
		
		return pageSize;
	}
	
	public int[] getPageSize_Mem(byte[] inputData, int pageNum) {
		
		int[] pageSize = new int[2];
		
		long[] extractSize = new long[2];
		// The array's own length is passed as the data size, so a null inputData throws
		// NullPointerException before the native call is reached.
		int result = super.getPageSize_Mem(inputData, inputData.length, pageNum, extractSize);
		
		if (result == 0) {
		    pageSize[0] = (int) extractSize[0];
		    pageSize[1] = (int) extractSize[1];
		} else {
		    pageSize[0] = 0;
		    pageSize[1] = 0;
		}
		
		return pageSize;
	}
	
	public int[] getPageColorFormat_File(String inputName, int pageNum) {
		
		int[] colorFormat = new int[2];
		
		long[] extractFormat = new long[2];
		if (super.getPageColorFormat_FILE(inputName, pageNum, extractFormat) == 0) {
		    colorFormat[0] = (int) extractFormat[0];
		    colorFormat[1] = (int) extractFormat[1];
		} else {
		    colorFormat[0] = 0;
		    colorFormat[1] = 0;
		}
		
		return colorFormat;
	}
	
	public int[] getPageColorFormat_Mem(byte[] inputData, int pageNum) {
		
		int[] colorFormat = new int[2];
		
		long[] extractFormat = new long[2];
		if (super.getPageColorFormat_Mem(inputData, inputData.length, pageNum, extractFormat) == 0) {
		    colorFormat[0] = (int) extractFormat[0];
		    colorFormat[1] = (int) extractFormat[1];
		} else {
		    colorFormat[0] = 0;
		    colorFormat[1] = 0;
		}
		
		return colorFormat;
	}

}
