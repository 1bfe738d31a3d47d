/*
 * Wraps the native image codec inherited from ImageIOJNI so that callers work with FileFormat and
 * CompType enums and int arrays instead of raw codes and long buffers. Each query and conversion
 * has a file-path form and a byte-array form, and the byte-array forms pass the array's own
 * length, so a null array throws NullPointerException before any native call. A native return of 0
 * means success, and the wrappers turn any other result into zeros, 99 or null. The crop, mask and
 * rotate overrides pass their arguments straight to the superclass, while shorter overloads supply
 * default type codes.
 */
package com.quariro.server.converter.codecWrapper;

import com.quariro.server.codec.ImageIOJNI;
import com.quariro.server.converter.CompType;
import com.quariro.server.converter.FileFormat;

import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageIOWrapper extends ImageIOJNI {
	/**
	 * Only getPageSize_Mem and the two color-format queries log failures; getPageSize_File returns
	 * zeros without logging.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ImageIOWrapper.class);
	
	public FileFormat getFileFormat(String inputName) {
		// The native call returns an integer type code, which FileFormat.valueFor maps to an enum
		// constant.
		return FileFormat.valueFor(super.getFileType_FILE(inputName));
	}

	public FileFormat getFileFormat(byte[] inputData) {
		return FileFormat.valueFor(super.getFileType_Mem(inputData, inputData.length));
	}

	public CompType getPageCompType(String inputName, int pageNum) {
		return CompType.valueFor( super.getPageCompType_FILE(inputName, pageNum));
	}
    
	public CompType getPageCompType(byte[] inputData, int pageNum) {
		return CompType.valueFor( super.getPageCompType_Mem(inputData, inputData.length, pageNum) );
	}

	/**
	 * The native call writes two long values, which are narrowed to int by a cast. A value above
	 * Integer.MAX_VALUE would therefore wrap, and any nonzero native result gives {0, 0}.
	 */
	public int[] getPageSize_File(String inputName, int pageNum) {
		long[] sizel = new long[2];
		int nRet = super.getPageSize_FILE(inputName, pageNum, sizel);
		int[] size = new int[2];
		if(nRet == 0) {
			size[0] = (int) sizel[0];
			size[1] = (int) sizel[1];
		} else {
			size[0] = 0;
			size[1] = 0;
		}
		return size;
	}
    
	public int[] getPageSize_Mem(byte[] inputData, int pageNum) {
		int[] pageSize = new int[2];
		long[] extractSize = new long[2];
		
		int result = super.getPageSize_Mem(inputData, inputData.length, pageNum, extractSize);
		
		if (result == 0) {
			pageSize[0] = (int)extractSize[0];
			pageSize[1] = (int)extractSize[1];
		} else { 
			// The logged values are whatever the native call left in extractSize, which is still
			// zero if it wrote nothing.
			logger.error("Failed to getPageSize_Mem : {}x{}, {}", extractSize[0], extractSize[1], result);
			pageSize[0] = 0;
			pageSize[1] = 0;
		}
		return pageSize;
	}
    
	/**
	 * Same pattern as the size queries: two longs from native code are cast to int, and a failed
	 * call returns {0, 0} after logging the native result code.
	 */
	public int[] getPageColorFormat_File(String inputName, int pageNum) {
		int[] colorFormat = new int[2];
		long[] extractFormat = new long[2];
		
		// 해당 파일의 컬러 포맷 정보 리턴 
		int result = super.getPageColorFormat_FILE(inputName, pageNum, extractFormat);
		
		if(result == 0){
			colorFormat[0] = (int)extractFormat[0];
			colorFormat[1] = (int)extractFormat[1];
		} else {
			colorFormat[0] = 0;
			colorFormat[1] = 0;
			logger.error("Failed to getPageColorFormat_File : {}/{}, {}", extractFormat[0], extractFormat[1], result);
        }
		return colorFormat;
	}
    
	public int[] getPageColorFormat_Mem(byte[] inputData, int pageNum) {
		int[] colorFormat = new int[2];
		long[] extractFormat = new long[2];

		// 해당 파일의 컬러 포맷 정보 리턴 
		int result = super.getPageColorFormat_Mem(inputData, inputData.length, pageNum, extractFormat);

		if(result == 0){
			colorFormat[0] = (int)extractFormat[0];
			colorFormat[1] = (int)extractFormat[1];
		} else {
			colorFormat[0] = 0;
			colorFormat[1] = 0;
			logger.error("Failed to getPageColorFormat_Mem : {}/{}, {}", extractFormat[0], extractFormat[1], result);
        }
		return colorFormat;
	}
	
	/**
	 * Returns 99 without calling native code when the format code is 0, or when the format is TIFF
	 * and the compression code is 0. Otherwise it returns the native result.
	 */
	public int convertFormat_File(String inputName, FileFormat fileFormat, CompType compType, int targetSize,
			double targetRate, int qualityLevel, int resizePercent, int targetWidth, int targetHeight, String outputName) {
		
		int filetype = fileFormat.getCode();
		if(filetype == 0) {
			return 99;
		}
		
		// 압축 정보는 TIFF 인 경우에만 지정
		int comptype = 0;
		// The compression code is read only for TIFF, so compType is never dereferenced for other
		// formats and 0 is sent in its place.
		if (fileFormat == FileFormat.TIFF) {
			comptype = compType.getCode();
			if(comptype == 0) {
				return 99;
			}
		}
		
		return super.convertFormat_FILE(inputName, filetype, comptype, targetSize, targetRate, qualityLevel, resizePercent, targetWidth, targetHeight, outputName);
	}
	
	/**
	 * Validates arguments like convertFormat_File and also forwards decodeParam to the extended
	 * native conversion.
	 */
	public int convertFormat_FileEx(String inputName, FileFormat fileFormat, CompType compType, int targetSize,
			double targetRate, int qualityLevel, int resizePercent, int targetWidth, int targetHeight, String outputName, String decodeParam) {
		
		int filetype = fileFormat.getCode();
		if(filetype == 0) {
			return 99;
		}
		
		int comptype = 0;
		if (fileFormat == FileFormat.TIFF) {
			comptype = compType.getCode();
			if(comptype == 0) {
				return 99;
			}
		}
		
		return super.convertFormat_FILEEx(inputName, filetype, comptype, targetSize, targetRate, qualityLevel, resizePercent, targetWidth, targetHeight, outputName, decodeParam);
	}

	/**
	 * Returns null, not an error code, for a format code of 0, a TIFF request with compression
	 * code 0, a nonzero native result, or an imgInfo that fails the checks below.
	 */
	public byte[] convertFormat_Mem(byte[] inputData, FileFormat fileFormat, CompType compType, int targetSize,
			double targetRate, int qualityLevel, int resizePercent, int targetWidth, int targetHeight) {
		
		int filetype = fileFormat.getCode();
		if(filetype == 0) {
			return null;
		}
		
		int comptype = 0;
		if (fileFormat == FileFormat.TIFF) {
			comptype = compType.getCode();
			if(comptype == 0) {
				return null;
			}
		}
		
		// The native conversion fills these three values, which describe the converted result.
		long[] imgInfo = new long[3];
		int result = super.convertFormat_Mem(inputData, inputData.length, filetype, comptype, targetSize, targetRate, qualityLevel, resizePercent, targetWidth, targetHeight, imgInfo);
 
		if(result != 0){
			return null;
		}
		
		// 변환 결과 정보(imgInfo)가 유효한 경우에만 결과 바이너리를 가져온다
		if ((imgInfo[0] == 0) || (imgInfo[1] <= 0) || (imgInfo[2] != filetype)) {
			return null;
		}
		// The long length is cast to int, so a value above Integer.MAX_VALUE would wrap before the
		// allocation.
		byte[] outputData = new byte[(int) imgInfo[1]];
		// The output array is filled by the native side, using the description that imgInfo
		// carries.
		super.getImageByInfo_Mem(imgInfo, outputData);
		return outputData;
	}
    
	public int inziJPEGinTIFFConvertor(String inputname, int quality, String outputname){
		return super.inziJITConverter_FILE(inputname, quality, outputname);
	}
	
	/**
	 * Passes 0 as both format and compression code. The native signature expects the output name
	 * before quality, so the arguments are reordered here.
	 */
	public int imageCrop_FILE(String inputname, int startx, int starty, int cropwidth, int cropheight, double quality, String outputname){		
		return cropImage_FILE(inputname, startx, starty, cropwidth, cropheight, outputname, quality, NumberUtils.INTEGER_ZERO, NumberUtils.INTEGER_ZERO);
	}
	
	/**
	 * Passes the UNKNOWN codes of both enums as format and compression.
	 */
	public int maskImage_FILE(String inputname, int startx, int starty, int maskwidth, int maskheight, double quality, String outputname){		
		return maskImage_FILE(inputname, startx, starty, maskwidth, maskheight, outputname, quality, FileFormat.UNKNOWN.getCode(), CompType.UNKNOWN.getCode());
	}
	
	/**
	 * Also passes the UNKNOWN codes, with the output name moved ahead of quality.
	 */
	public int rotateImage_FILE(String inputname, int angle, double quality, String outputname){		
		return rotateImage_FILE(inputname, angle, outputname, quality, FileFormat.UNKNOWN.getCode(), CompType.UNKNOWN.getCode());
	}

	/**
	 * This override and the five after it forward every argument unchanged to the superclass's
	 * native methods.
	 */
	@Override
	public int cropImage_FILE(String inputname, int startx, int starty, int cropwidth, int cropheight, String outputname, double quality, int filetype, int comptype) {
		return super.cropImage_FILE(inputname, startx, starty, cropwidth, cropheight, outputname, quality, filetype, comptype);
	}

	@Override
	public int cropImage_Mem(byte[] inputData, int inputLength, int startx, int starty, int cropwidth, int cropheight, long[] aImgInfo, double quality, int filetype, int comptype) {
		return super.cropImage_Mem(inputData, inputLength, startx, starty, cropwidth, cropheight, aImgInfo, quality, filetype, comptype);
	}

	@Override
	public int maskImage_FILE(String inputname, int startx, int starty, int maskwidth, int maskheight, String outputname, double quality, int filetype, int comptype) {
		return super.maskImage_FILE(inputname, startx, starty, maskwidth, maskheight, outputname, quality, filetype, comptype);
	}

	@Override
	public int maskImage_Mem(byte[] inputData, int inputLength, int startx, int starty, int maskwidth, int maskheight, long[] aImgInfo, double quality, int filetype, int comptype) {
		return super.maskImage_Mem(inputData, inputLength, startx, starty, maskwidth, maskheight, aImgInfo, quality, filetype, comptype);
	}

	@Override
	public int rotateImage_FILE(String inputname, int angle, String outputname, double quality, int filetype, int comptype) {
		return super.rotateImage_FILE(inputname, angle, outputname, quality, filetype, comptype);
	}

	@Override
	public int rotateImage_Mem(byte[] inputData, int inputLength, int angle, long[] aImgInfo, double quality, int filetype, int comptype) {
		return super.rotateImage_Mem(inputData, inputLength, angle, aImgInfo, quality, filetype, comptype);
	}

}
