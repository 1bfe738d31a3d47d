/*
 * Wraps the inherited native TIFF routines in file-path and in-memory variants, where a native
 * status of 0 means success. Query methods turn failure into zeroed arrays or the UNKNOWN
 * compression type. Extract and merge methods return null on failure and record the status in
 * lastError. The memory variants get a descriptor back from native code: buffer address, size and
 * file format. They validate it and then copy the bytes into a Java array through getImageByInfo.
 */
package com.quariro.server.pagestreaming.codecwrapper;

import com.google.common.io.Files;
import com.quariro.server.codec.ImageIOJNI;
import com.quariro.server.pagestreaming.fileformatinfo.FileFormatInfo;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TIFF 코덱의 기본정보를 관리하는 래퍼 클래스
 *
 */
public class TIFFCodecWrapper extends ImageIOJNI {
	
	static private final Logger logger = LoggerFactory.getLogger(TIFFCodecWrapper.class);
	
	/* many of pointer is null(zero pointer) */
	private static final int EMPTY_IMAGE_POINTER_ADDR = 0;

	/* image memory size is invalid(zero memory size) */
	private static final int IMAGE_MEMORY_SIZE_ZERO = 0;
	
	private static final int TIFF_CODEC_ERROR_NONE = 0;
	
	private static final int TIFF_CODEC_ERROR_INVALID_FORMAT = 6;
	
	/**
	 * Written only by the extract and merge methods and by getImageByInfo; the query methods leave
	 * it untouched, so it can still hold an older failure.
	 */
	private int lastError = TIFF_CODEC_ERROR_NONE;

	/**
	 * 마지막 에러 정보를 반환
	 */
	public int getLastError() {
		return this.lastError;
	}
	
	public int getTotalPage_File(String inputName) {
		return super.getTIFFTotalPage_FILE(inputName);
	}

	@SuppressWarnings("unused")
	public int getTotalPage_Mem(byte[] inputData) {
		// The byte count comes from the array length, so a null array throws NullPointerException
		// before the native call is made.
		return super.getTIFFTotalPage_Mem(inputData, inputData.length);
	}
	
	/**
	 * TIFF 이미지 압축 타입
	 */
	public enum CompType {
	    UNKNOWN (0, "unknown"),
	    NONE    (1, "none"),
	    RLE     (2, "rle"),
	    G3      (3, "g3"),
	    G4      (4, "g4"),
	    LZW     (5, "lzw"),
	    JPEG    (7, "jpeg"),

	    /**
	     * JPEG2000 and JPGE2000_OLD share the name "jpeg2000". Because JPEG2000 is declared first,
	     * valueForName("jpeg2000") resolves to JPEG2000 and never to the old code.
	     */
	    JPEG2000(34713, "jpeg2000"),
	    JPGE2000_OLD(34712, "jpeg2000"),
	    JBIG2   (34663, "jbig2"),
	    ;

	    private int code;
	    private String name;

	    private CompType(int code, String name) {
	        this.code = code;
	        this.name = name;
	    }

	    public int getCode() { return code; }
	    public boolean isUnknown() { return (code == 0)? true: false; }
	    public String getName() { return name; }


	    /**
	     * Linear scan over the constants that returns the first one whose code matches. A code
	     * with no constant, such as 6, maps to UNKNOWN.
	     */
	    public static CompType valueFor(int code) {
	        for (CompType ct : CompType.values()) {
	            if (ct.code == code) {
	                return ct;
	            }
	        }
	        return UNKNOWN;
	    }


	    /**
	     * Compares names case-insensitively, so "LZW" and "lzw" both give LZW. A name with no
	     * match gives UNKNOWN, and a null name matches nothing.
	     */
	    public static CompType valueForName(String name) {
	        for (CompType ct : CompType.values()) {
	            if (ct.name.equalsIgnoreCase(name)) {
	                return ct;
	            }
	        }
	        return UNKNOWN;
	    }
	}

	/**
	 * Returns the same numbers as CompType.getCode for every listed constant. UNKNOWN has no case,
	 * so it falls through to 0.
	 */
	public static int convertCompType(CompType type) {
	    switch (type) {
	    case NONE: return 1;
	    case RLE: return 2;
	    case G3: return 3;
	    case G4: return 4;
	    case LZW: return 5;
	    case JPEG: return 7;
	    case JPEG2000: return 34713;
	    case JPGE2000_OLD: return 34712;
	    case JBIG2: return 34663;
	    }
	    return 0;
	}
	
	@SuppressWarnings("unused")
	public CompType getPageCompType_File(String inputName, int pageNum) {
		
		int compType = super.getPageCompType_FILE(inputName, pageNum);
		return CompType.valueFor(compType);
	}

	@SuppressWarnings("unused")
	public CompType getPageCompType_Mem(byte[] inputData, int pageNum) {
		
		int compType = super.getPageCompType_Mem(inputData, inputData.length, pageNum);
		return CompType.valueFor(compType);
	}
	
	public int[] getPageSize_File(String inputName, int pageNum) {
		
		int[] pageSize = new int[2];
		
		// get page size
		long[] extractSize = new long[2];
		// On success, indexes 0 and 1 of extractSize hold the two page dimensions as longs, which
		// are narrowed to int.
		int result = super.getPageSize_FILE(inputName, pageNum, extractSize);
		
		if (result == TIFF_CODEC_ERROR_NONE) {
			pageSize[0] = (int) extractSize[0];
			pageSize[1] = (int) extractSize[1];
		} else {
			
			// Logs whatever the native call left in extractSize next to the failing status, then
			// reports a size of 0 by 0.
			logger.error("Failed to getPageSize_FILE : {}x{}, {}", extractSize[0], extractSize[1], result);
			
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
		int result = super.getPageSize_Mem(inputData, inputData.length, pageNum, extractSize);
		
		if (result == TIFF_CODEC_ERROR_NONE) {
			pageSize[0] = (int) extractSize[0];
			pageSize[1] = (int) extractSize[1];
		} else {
			
			logger.error("Failed to getPageSize_Mem : {}x{}, {}", extractSize[0], extractSize[1], result);
			
			// cannot get
			pageSize[0] = 0;
			pageSize[1] = 0;
		}
		
		return pageSize;
	}
	
	public int[] getPageColorFormat_File(String inputName, int pageNum) {
		
		int[] colorFormat = new int[2];
		
		// get color format
		long[] extractFormat = new long[2];
		// A failed lookup is reported only as {0, 0}, with no log entry and no change to
		// lastError.
		if (super.getPageColorFormat_FILE(inputName, pageNum, extractFormat) == TIFF_CODEC_ERROR_NONE) {
			colorFormat[0] = (int) extractFormat[0];
			colorFormat[1] = (int) extractFormat[1];
		} else {
			// cannot get
			colorFormat[0] = 0;
			colorFormat[1] = 0;
		}
			
		return colorFormat;
	}
	
	public int[] getPageColorFormat_Mem(byte[] inputData, int pageNum) {
		
		int[] colorFormat = new int[2];
		
		// get color format
		long[] extractFormat = new long[2];
		if (super.getPageColorFormat_Mem(inputData, inputData.length, pageNum, extractFormat) == TIFF_CODEC_ERROR_NONE) {
			colorFormat[0] = (int) extractFormat[0];
			colorFormat[1] = (int) extractFormat[1];
		} else {
			// cannot get
			colorFormat[0] = 0;
			colorFormat[1] = 0;
		}
			
		return colorFormat;
	}
	
	@SuppressWarnings("unused")
	public byte[] extractPage_File(String inputName, int pageNum) throws IOException {
		
		byte[] outputBuffer = null;
		
		// The native routine writes the extracted page to this temporary path, and the bytes are
		// read back only when it reports success.
		File tempFile = File.createTempFile("extractPage_File", "tmp");
		int result = super.extractTIFF_FILE(inputName, pageNum, tempFile.getAbsolutePath());
		if (result == TIFF_CODEC_ERROR_NONE) {
			outputBuffer = Files.toByteArray(tempFile);
		} else {
			
			lastError = result;
		}
		
		// Runs on both the success and failure paths, so the temporary file is removed either way.
		tempFile.delete();
		return outputBuffer;
	}
	
	@SuppressWarnings("unused")
	public byte[] extractPage_Mem(byte[] inputData, int pageNum) {
		byte[] imageData = null;
		
		// [0] buffer address, [1] size, [2] file format
		long[] imgInfo = new long[3];
		int result = super.extractTIFF_Mem(inputData, inputData.length, pageNum, imgInfo);
		if (result == TIFF_CODEC_ERROR_NONE) {
			// Copies only when native code returned a nonzero buffer address, a positive size and
			// the TIFF format code. Otherwise it records TIFF_CODEC_ERROR_INVALID_FORMAT and
			// returns null.
			if ((imgInfo[0] != EMPTY_IMAGE_POINTER_ADDR) && (imgInfo[1] > IMAGE_MEMORY_SIZE_ZERO) && (imgInfo[2] == FileFormatInfo.convertFileType(FileFormatInfo.FileFormat.TIFF))) {
				imageData = getImageByInfo(imgInfo);
			} else {
				// invalid tiff data(fileformat), can't process.
				lastError = TIFF_CODEC_ERROR_INVALID_FORMAT;
				
				logger.error("Failed to extract tiff. lastError: {}", lastError);
				
				imageData = null;
			}
		} else {
			
			lastError = result;
			logger.error("Failed to extract tiff. result: {}", result);
		}
		
		return imageData;
	}
	
	public int mergePage_File(String inputName, String fileNameToAdd) {
		return super.mergeTIFF_FILE(inputName, fileNameToAdd);
	}
	
	@SuppressWarnings("unused")
	public byte[] mergePage_Mem(byte[] inputData, byte[] addData) {
		byte[] imageData = null;
		
		long[] imgInfo = new long[3];
		
		// Both buffers are passed with their full lengths, and the merged result comes back as the
		// same three-slot descriptor as extraction.
		int result = super.mergeTIFF_Mem(inputData, inputData.length, addData, addData.length, imgInfo);
		
		if (result == TIFF_CODEC_ERROR_NONE) {
			// success
			if ((imgInfo[0] != EMPTY_IMAGE_POINTER_ADDR) && (imgInfo[1] > IMAGE_MEMORY_SIZE_ZERO) && (imgInfo[2] == FileFormatInfo.convertFileType(FileFormatInfo.FileFormat.TIFF))) {
				imageData = getImageByInfo(imgInfo);
			} else {
				// invalid merged data(fileformat), can't process.
				lastError = 5;
				
				logger.error("Failed to merge tiff. result: {}", lastError);
				
				imageData = null;
			}
		} else {
			
			lastError = result;
			logger.error("Failed to merge tiff. result: {}", result);
		}
		
		return imageData;
	}
	
	private byte[] getImageByInfo(long[] imgInfo) {
		
		// The array length is imgInfo[1] cast to int, and the native call fills it from the buffer
		// address in imgInfo[0].
		byte[] outputData = new byte[(int) imgInfo[1]];
		super.getImageByInfo_Mem(imgInfo, outputData);
		
		// Clears any earlier failure, so after a successful extract or merge getLastError returns
		// TIFF_CODEC_ERROR_NONE.
		lastError = TIFF_CODEC_ERROR_NONE;
		return outputData;
	}
}
