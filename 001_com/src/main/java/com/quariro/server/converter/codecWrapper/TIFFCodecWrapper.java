/*
 * Wraps the native TIFF codec methods inherited from ImageIOJNI, each offered in a file-path form
 * and an in-memory form that passes the array length as the buffer size. Query methods turn raw
 * native results into enums or int arrays, using {0, 0} when a lookup fails. The in-memory extract
 * and merge paths first get a three-value result record, check it, and only then copy the image
 * bytes out through getImageByInfo. The lastError field records the latest failure code across
 * these calls on one instance.
 */
package com.quariro.server.converter.codecWrapper;

import com.google.common.io.Files;
import com.quariro.server.codec.ImageIOJNI;
import com.quariro.server.converter.CompType;
import com.quariro.server.converter.FileFormat;
import com.quariro.server.pagestreaming.fileformatinfo.FileFormatInfo;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TIFFCodecWrapper extends ImageIOJNI {
	private static final Logger logger = LoggerFactory.getLogger(TIFFCodecWrapper.class);
	/**
	 * Holds the last native failure code, or 5 or 6 when the native call succeeded but gave no
	 * valid TIFF; only getImageByInfo sets it back to 0, and the query methods never touch it.
	 */
	private int lastError = 0;
	
	/**
	 * Compared with imgInfo[0] to detect a missing result, and also used as the fill value for
	 * failed size and color lookups.
	 */
	private static final int EMPTY_IMAGE_POINTER_ADDR = 0;
	private static final int IMAGE_MEMORY_SIZE_ZERO = 0;
	
	public int getLastError() {
		return lastError;
	}
	
	public FileFormat getFileFormat(String inputName) {
		return FileFormat.valueFor(super.getFileType_FILE(inputName));
	}
	
	public FileFormat getFileFormat(byte[] inputData) {
		// A null inputData throws NullPointerException here, before the native call is made.
		return FileFormat.valueFor(super.getFileType_Mem(inputData, inputData.length));
	}
	
	public CompType getPageCompType(String inputName, int pageNum) {
		return CompType.valueFor(super.getPageCompType_FILE(inputName, pageNum));
	}
	
	public CompType getPageCompType(byte[] inputData, int pageNum) {
		return CompType.valueFor(super.getPageCompType_Mem(inputData, inputData.length, pageNum));
	}
	
	//tiff 파일의 전체 페이지수를 얻어옴
	public int getTotalPage_File(String inputName) {
		return super.getTIFFTotalPage_FILE(inputName);
	}
	
	public int getTotalPage_Mem(byte[] inputData) {
		return super.getTIFFTotalPage_Mem(inputData, inputData.length);
	}

	//입력된 파일의 특정 페이지의 압축 형태를 얻어옴
	public int getPageCompType_File(String inputName, int pageNum) {
		return super.getPageCompType_FILE(inputName, pageNum);
	}

	public int getPageCompType_Mem(byte[] inputData, int pageNum) {
		return super.getPageCompType_Mem(inputData, inputData.length, pageNum);
	}

	//입력된 파일의 특정페이지의 Width, Height 값을 얻어옴
	public int[] getPageSize_File(String inputName, int pageNum) {
		// The native call fills a long[2] with width and height; the values are narrowed to int,
		// so anything above Integer.MAX_VALUE would wrap.
		int[] pageSize = new int[2];
		long[] extractSize = new long[2];
		int result = super.getPageSize_FILE(inputName, pageNum, extractSize);
		// A result of 0 means success; any other code gives {0, 0}, so a failed lookup looks like
		// a 0x0 page, and the log shows whatever the native side left in extractSize.
		if (result == 0) {
			pageSize[0] = (int) extractSize[0];
			pageSize[1] = (int) extractSize[1];
		} else {
			logger.error("Failed to getPageSize_FILE : {}x{}, {}", extractSize[0], extractSize[1], result);
			pageSize[0] = EMPTY_IMAGE_POINTER_ADDR;
			pageSize[1] = EMPTY_IMAGE_POINTER_ADDR;
		}
		return pageSize;
	}

	//입력된 파일의 특정페이지의 Width, Height 값을 얻어옴
	public int[] getPageSize_Mem(byte[] inputData, int pageNum) {
		int[] pageSize = new int[2];
		long[] extractSize = new long[2];
		int result = super.getPageSize_Mem(inputData, inputData.length, pageNum, extractSize);
		if (result == 0) {
			pageSize[0] = (int) extractSize[0];
			pageSize[1] = (int) extractSize[1];
		} else {
			logger.error("Failed to getPageSize_Mem : {}x{}, {}", extractSize[0], extractSize[1], result);
			pageSize[0] = EMPTY_IMAGE_POINTER_ADDR;
			pageSize[1] = EMPTY_IMAGE_POINTER_ADDR;
		}
		return pageSize;
	}
	
	//입력된 파일의 특정페이지의 색상정보 값을 얻어옴
	public int[] getPageColorFormat_File(String inputName, int pageNum) {
		// Both values are passed unchanged into ColorFormat by TifFile, and a failure yields {0,
		// 0} in the same way as getPageSize_File.
		int[] colorFormat = new int[2];
		long[] extractFormat = new long[2];
		int result = super.getPageColorFormat_FILE(inputName, pageNum, extractFormat);
		if (result == 0) {
			colorFormat[0] = (int) extractFormat[0];
			colorFormat[1] = (int) extractFormat[1];
		} else {
			colorFormat[0] = EMPTY_IMAGE_POINTER_ADDR;
			colorFormat[1] = EMPTY_IMAGE_POINTER_ADDR;
			logger.error("Failed to getPageColorFormat_File : {}/{}, {}", extractFormat[0], extractFormat[1], result);
		}
		return colorFormat;
	}
	
	//입력된 파일의 특정페이지의 색상정보 값을 얻어옴
	public int[] getPageColorFormat_Mem(byte[] inputData, int pageNum) {
		int[] colorFormat = new int[2];
		long[] extractFormat = new long[2];
		int result = super.getPageColorFormat_Mem(inputData, inputData.length, pageNum, extractFormat);
		if (result == 0) {
			colorFormat[0] = (int) extractFormat[0];
			colorFormat[1] = (int) extractFormat[1];
		} else {
			colorFormat[0] = EMPTY_IMAGE_POINTER_ADDR;
			colorFormat[1] = EMPTY_IMAGE_POINTER_ADDR;
			logger.error("Failed to getPageColorFormat_Mem : {}/{}, {}", extractFormat[0], extractFormat[1], result);
		}
		return colorFormat;
	}
	
	//tiff파일에서 페이지를 임시 파일로 추출한 뒤 binary로 반환
	public byte[] extractPage_File(String inputName, int pageNum) throws IOException {
		byte [] outputBuffer = null;
		// The native call writes the page to this temp path, which is read back into memory and
		// then deleted on both success and failure; on failure the method returns null with
		// lastError set.
		File tempFile = File.createTempFile("extractPage_File", "tmp");
		
		int result = super.extractTIFF_FILE(inputName, pageNum, tempFile.getAbsolutePath());
		
		if(result == 0) {
			outputBuffer = Files.toByteArray(tempFile);
		}
		else {
			this.lastError = result;
		}
		
		tempFile.delete();
		return outputBuffer;
	}
	
	//tiff binary에서 페이지를 추출해 binary로 반환
	public byte [] extractPage_Mem(byte[] inputData, int pageNum) {
		// After the call: [0] is a non-zero handle, [1] is the byte length and [2] is a file-type
		// code, as the check below reads them.
		long[] imgInfo = new long[3];
		
		int result = super.extractTIFF_Mem(inputData, inputData.length, pageNum, imgInfo);
		if (result != 0) {
			this.lastError = result;
			logger.error("Failed to extract tiff. result: {}", result);
			return null;
		}
		// All three must hold: a non-zero handle, a positive size and the TIFF type code; a result
		// of 0 with any of them missing is still reported as failure 6.
		if (imgInfo[0] != EMPTY_IMAGE_POINTER_ADDR && imgInfo[1] > IMAGE_MEMORY_SIZE_ZERO && imgInfo[2] == FileFormatInfo.convertFileType(FileFormatInfo.FileFormat.TIFF)) {
			return getImageByInfo(imgInfo);
		}
		// 추출 결과로 유효한 tiff 이미지가 반환되지 않음
		this.lastError = 6;
		logger.error("Failed to extract tiff. lastError: {}", lastError);
		return null;
	}
	
	//Tiff파일에 페이지를 추가하여 저장
	public int mergePage_File(String inputName, String fileNameToAdd) {
		// Returns the native code directly and leaves lastError unchanged.
		return super.mergeTIFF_FILE(inputName, fileNameToAdd);
	}
	
	//binary에 tiff를 추가한 결과를 binary로 반환
	public byte[] mergePage_Mem(byte[] inputData, byte[] addData) {
		long[] imgInfo = new long[3];
		
		int result = super.mergeTIFF_Mem(inputData, inputData.length, addData, addData.length, imgInfo);
		if (result != 0) {
			this.lastError = result;
			logger.error("Failed to merge tiff. result: {}", result);
			return null;
		}
		// The same three checks as in extractPage_Mem; failing them records code 5 instead of 6.
		if (imgInfo[0] != EMPTY_IMAGE_POINTER_ADDR && imgInfo[1] > IMAGE_MEMORY_SIZE_ZERO && imgInfo[2] == FileFormatInfo.convertFileType(FileFormatInfo.FileFormat.TIFF)) {
			return getImageByInfo(imgInfo);
		}
		// 병합 결과로 유효한 tiff 이미지가 반환되지 않음
		this.lastError = 5;
		logger.error("Failed to merge tiff. lastError: {}", lastError);
		return null;
	}
	
	
	private byte[] getImageByInfo(long[] imgInfo) {
		// The buffer is sized from imgInfo[1] before the native call copies the image into it, for
		// example 4096 bytes for imgInfo[1] = 4096.
		byte[] outputData = new byte[(int)imgInfo[1]];
		super.getImageByInfo_Mem(imgInfo, outputData);
		this.lastError = 0;
		return outputData;
	}
}
