/*
 * Wraps the inherited native codec calls for PDF inputs, reading page counts and page sizes and
 * extracting single pages from a file path or a byte array. Size queries return {0, 0} when the
 * native code is nonzero. In-memory extraction takes two steps: the native call first fills a
 * three-slot info array that describes a buffer, and the content is copied into a Java array only
 * if that buffer is nonzero, non-empty and tagged as PDF. Failures on that path are recorded in
 * lastError, which getLastError then reports.
 */
package com.quariro.server.pagestreaming.codecwrapper;

import com.quariro.server.codec.ImageIOJNI;
import com.quariro.server.pagestreaming.fileformatinfo.FileFormatInfo;

/**
 * PDF 코덱의 기본정보를 관리하는 래퍼 클래스
 *
 */
public class PDFCodecWrapper extends ImageIOJNI {

	/* many of pointer is null(zero pointer) */
	private static final int EMPTY_IMAGE_POINTER_ADDR = 0;

	/* image memory size is invalid(zero memory size) */
	private static final int IMAGE_MEMORY_SIZE_ZERO = 0;
	
	private static final int PDF_CODEC_ERROR_NONE = 0;
	
	private static final int PDF_CODEC_ERROR_INVALID_FORMAT = 6;
	
	/**
	 * Only extractPage_Mem and getImageByInfo change this field, so it describes the latest
	 * in-memory extraction, and the other methods leave it as it was.
	 */
	private int lastError = PDF_CODEC_ERROR_NONE;

	/**
	 * 마지막 에러 정보를 반환
	 */
	public int getLastError() {
		return this.lastError;
	}
	
	public int getTotalPage_File(String inputName) {
		return super.getPDFTotalPage_FILE(inputName);
	}

	@SuppressWarnings("unused")
	public int getTotalPage_Mem(byte[] inputData) {
		return super.getPDFTotalPage_Mem(inputData, inputData.length);
	}

	public int[] getPageSize_File(String inputName, int pageNum) {
		
		int[] pageSize = new int[2];
		
		// get page size
		long[] extractSize = new long[2];
		int resultCode = super.getPageSize_FILE(inputName, pageNum, extractSize);
		if (resultCode == PDF_CODEC_ERROR_NONE) {
			pageSize[0] = (int) extractSize[0];
			pageSize[1] = (int) extractSize[1];
			
		} else {
			// cannot get
			pageSize[0] = 0;
			pageSize[1] = 0;
		}
		
		return pageSize;
	}

	@SuppressWarnings("unused")
	public int[] getPageSize_Mem(byte[] inputData, int pageNum) {
		
		int[] pageSize = new int[2];
		
		long[] extractSize = new long[2];
		int resultCode = super.getPageSize_Mem(inputData, inputData.length, pageNum, extractSize);
		if (resultCode == PDF_CODEC_ERROR_NONE) {
			pageSize[0] = (int) extractSize[0];
			pageSize[1] = (int) extractSize[1];
		}  else {
			// cannot get
			pageSize[0] = 0;
			pageSize[1] = 0;
		}
		
		return pageSize;
	}
	
	public int extractPage_File(String inputName, int pageNum, String outputName) {
		return super.extractPDF_FILE(inputName, pageNum, outputName);
	}

	@SuppressWarnings("unused")
	public byte[] extractPage_Mem(byte[] inputData, int pageNum) {
		
		byte[] imageData = null;
		// [0] buffer address, [1] size, [2] file format
		long[] imgInfo = new long[3];
		int resultCode = super.extractPDF_Mem(inputData, inputData.length, pageNum, imgInfo);
		if (resultCode == PDF_CODEC_ERROR_NONE) {
			// Example: info {nonzero address, 2048, PDF type code} passes this check and yields a
			// 2048-byte array, while a size of 0 or a different type code sets
			// PDF_CODEC_ERROR_INVALID_FORMAT and returns null.
			if ((imgInfo[0] != EMPTY_IMAGE_POINTER_ADDR) && (imgInfo[1] > IMAGE_MEMORY_SIZE_ZERO) && (imgInfo[2] == FileFormatInfo.convertFileType(FileFormatInfo.FileFormat.PDF))) {
				imageData = getImageByInfo(imgInfo);
			} else {
				// invalid pdf data(fileformat), can't process.
				lastError = PDF_CODEC_ERROR_INVALID_FORMAT;
				imageData = null;
			}
		} else {
			// The native result code is stored unchanged, and the method returns null.
			lastError = resultCode;
		}
		
		return imageData;
	}
	
	private byte[] getImageByInfo(long[] imgInfo) {
		
		// The size slot is narrowed to int to allocate the array that the native copy then fills;
		// a successful copy resets lastError.
		byte[] outputData = new byte[(int) imgInfo[1]];
		super.getImageByInfo_Mem(imgInfo, outputData);
		
		lastError = PDF_CODEC_ERROR_NONE;
		return outputData;
	}
}
