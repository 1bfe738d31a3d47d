/*
 * Wraps inherited conversion, crop, mask and rotate calls, turning enum arguments into the integer
 * codes they take. The three convertFormat methods share one sequence: map the output FileFormat
 * to its code and reject UNKNOWN, map the TIFF compression type only when the output is TIFF,
 * shrink a requested width and height to the first page's proportions, then delegate. The file
 * variants return the inherited status code, while the memory variant returns the converted bytes
 * or null. The short crop, mask and rotate overloads pass 0 for file type and compression type to
 * the full overrides, which forward unchanged to the superclass.
 */
package com.quariro.server.pagestreaming.imageprocessor;

import com.quariro.server.codec.ImageIOJNI;
import com.quariro.server.pagestreaming.codecwrapper.TIFFCodecWrapper;
import com.quariro.server.pagestreaming.fileformatinfo.FileFormatInfo;

import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageProcessor extends ImageIOJNI {
	private final static Logger logger = LoggerFactory.getLogger(ImageProcessor.class);
	
	public int convertFormat_File(String inputFile, 
						  FileFormatInfo.FileFormat outputType, 
						  TIFFCodecWrapper.CompType compType, 
						  int nTargetSize, 
						  double nCompRate, 
						  int nQualityLevel, 
						  int nResizePercent, 
						  int nTargetWidth, 
						  int nTargetHeight, 
						  String outputFile) {
		
		int fileType = FileFormatInfo.convertFileType(outputType); 
		// For UNKNOWN the code is 0, so the method returns 99 without reaching the conversion
		// call.
		if(fileType == FileFormatInfo.FileFormat.UNKNOWN.getCode()) {
			return 99;
		}
		
		int compressType = 0;
		// Non-TIFF outputs keep compressType 0; for TIFF, a compression type that converts to 0 is
		// rejected with 99.
		if(outputType == FileFormatInfo.FileFormat.TIFF) {
			compressType = TIFFCodecWrapper.convertCompType(compType);
			if(compressType == 0) {
				return 99;
			}
		}
		
		// Fit the target size into the first page's aspect ratio, never enlarging
		if(nTargetWidth > 0 && nTargetHeight >0) {
			// The two slots receive the width and height of page 1; if getPageSize_FILE returns
			// nonzero, the caller's width and height pass through unchanged.
			long[] arrPageInfo = new long[2];
			int res = this.getPageSize_FILE(inputFile, 1, arrPageInfo);
			if(res == 0) {
				double wRate = (double) nTargetWidth / arrPageInfo[0];
				wRate = (wRate > 1.0) ? 1.0 : wRate;
				double hRate = (double) nTargetHeight / arrPageInfo[1];
				hRate = (hRate > 1.0) ? 1.0 : hRate;
				// Taking the smaller ratio keeps both sides within the target. Example: page
				// 2000x1000 with target 800x800 gives wRate 0.4, hRate 0.8, fRate 0.4, so 800x400;
				// a target of 3000x3000 caps both ratios at 1.0 and keeps 2000x1000.
				double fRate = (wRate > hRate) ? hRate : wRate;
				
				// The cast truncates toward zero, so a scaled side of 333.9 becomes 333.
				nTargetWidth = (int) (arrPageInfo[0] * fRate);
				nTargetHeight = (int) (arrPageInfo[1] * fRate);
			}
		}

		return super.convertFormat_FILE(inputFile, fileType, compressType, nTargetSize, nCompRate, nQualityLevel, 
									    nResizePercent, nTargetWidth, nTargetHeight, outputFile);
	}
	
	/**
	 * Runs the same checks and sizing as convertFormat_File; the only difference is that
	 * decodeParam is forwarded to convertFormat_FILEEx.
	 */
	public int convertFormat_FileEx(String inputFile, 
						    FileFormatInfo.FileFormat outputType, 
						  	TIFFCodecWrapper.CompType compType, 
						  	int nTargetSize, 
						  	double nCompRate, 
						  	int nQualityLevel, 
						  	int nResizePercent, 
						  	int nTargetWidth, 
						  	int nTargetHeight, 
						  	String outputFile,
						  	String decodeParam) {
		
		int fileType = FileFormatInfo.convertFileType(outputType); 
		if(fileType == 0) {
			return 99;
		}
		
		int compressType = 0;
		if(outputType == FileFormatInfo.FileFormat.TIFF) {
			compressType = TIFFCodecWrapper.convertCompType(compType);
			if(compressType == 0) {
				return 99;
			}
		}
		
		if(nTargetWidth > 0 && nTargetHeight >0) {
			long[] arrPageInfo = new long[2];
			int res = this.getPageSize_FILE(inputFile, 1, arrPageInfo);
			if(res == 0) {
				double wRate = (double) nTargetWidth / arrPageInfo[0];
				wRate = (wRate > 1.0) ? 1.0 : wRate;
				double hRate = (double) nTargetHeight / arrPageInfo[1];
				hRate = (hRate > 1.0) ? 1.0 : hRate;
				double fRate = (wRate > hRate) ? hRate : wRate;
				
				nTargetWidth = (int) (arrPageInfo[0] * fRate);
				nTargetHeight = (int) (arrPageInfo[1] * fRate);
			}
		}

		return super.convertFormat_FILEEx(inputFile, fileType, compressType, nTargetSize, nCompRate, nQualityLevel, 
									    nResizePercent, nTargetWidth, nTargetHeight, outputFile, decodeParam);
	}
	
	/**
	 * Unlike the file variants, a rejected output or compression type returns null rather than 99,
	 * and inputData must be non-null because its length is read for the page-size and conversion
	 * calls.
	 */
	public byte[] convertFormat_Mem(byte[] inputData,
							  	   FileFormatInfo.FileFormat outputType, 
							  	   TIFFCodecWrapper.CompType compType, 
							  	   int nTargetSize, 
							  	   double nCompRate, 
							  	   int nQualityLevel, 
							  	   int nResizePercent, 
							  	   int nTargetWidth, 
							  	   int nTargetHeight) {
		
		int fileType = FileFormatInfo.convertFileType(outputType); 
		if(fileType == 0) {
			return null;
		}
		
		int compressType = 0;
		if(outputType == FileFormatInfo.FileFormat.TIFF) {
			compressType = TIFFCodecWrapper.convertCompType(compType);
			if(compressType == 0) {
				return null;
			}
		}
		
		if(nTargetWidth > 0 && nTargetHeight >0) {
			long[] arrPageInfo = new long[2];
			int res = this.getPageSize_Mem(inputData, inputData.length, 1, arrPageInfo);
			if(res == 0) {
				double wRate = (double) nTargetWidth / (double)arrPageInfo[0];
				wRate = (wRate > 1.0) ? 1.0 : wRate;
				double hRate = (double) nTargetHeight / (double)arrPageInfo[1];
				hRate = (hRate > 1.0) ? 1.0 : hRate;
				double fRate = (wRate > hRate) ? hRate : wRate;
				
				nTargetWidth = (int) (arrPageInfo[0] * fRate);
				nTargetHeight = (int) (arrPageInfo[1] * fRate);
			}
		}
		
		byte[] outputData = null;
		// The conversion call fills three entries, which the check below reads as a nonzero first
		// entry, the output byte length and the produced file type.
		long[] imgInfo = new long[3];
		int nResult = super.convertFormat_Mem(inputData, inputData.length, 
											  fileType, compressType, 
											  nTargetSize, nCompRate, nQualityLevel, 
			    							  nResizePercent, nTargetWidth, nTargetHeight,
			    							  imgInfo);
		
		if(nResult == 0) {
			// Bytes are copied out only when all three entries pass; a zero result with any
			// failing entry returns null without logging anything.
			if(imgInfo[0] != 0 && imgInfo[1] > 0 && imgInfo[2] == fileType) {
				// The long length is cast to int to size the buffer that getImageByInfo_Mem then
				// fills.
				outputData = new byte[(int) imgInfo[1]];
				super.getImageByInfo_Mem(imgInfo, outputData);
			}
		} else {
			logger.error("[ImageIOJNI]Fail convert to format. result: {}", nResult);
		}

		return outputData;
	}
	

	/**
	 * Delegates directly with no output-type, compression or size checks; the quality level and
	 * return code pass through unchanged.
	 */
	public int inziJPEGinTIFFConvertor(String inputFile, int nQualityLevel, String outputFile) {
		return super.inziJITConverter_FILE(inputFile, nQualityLevel, outputFile);
	}
	
	/**
	 * Passes 0 for both file type and compression type into the nine-argument override below;
	 * NumberUtils.INTEGER_ZERO unboxes to 0.
	 */
	public int imageCrop_FILE(String inputFile, int nStartX, int nStartY, int nCropWidth, int nCropHeight, 
			  double qualityLevel, String outputFile) {
		
		return cropImage_FILE(inputFile, nStartX, nStartY, nCropWidth, nCropHeight, outputFile, 
									qualityLevel, NumberUtils.INTEGER_ZERO, NumberUtils.INTEGER_ZERO);
	}
	
	public int maskImage_FILE(String inputFile, int nStartX, int nStartY, int maskWidth, int maskHeight,  
    		  				  double qualityLevel, String outputFile) {

		// The String in sixth position selects the nine-argument override, so this is not a
		// recursive call to the method itself.
		return this.maskImage_FILE(inputFile, nStartX, nStartY, maskWidth, maskHeight, outputFile, qualityLevel,
								   NumberUtils.INTEGER_ZERO, NumberUtils.INTEGER_ZERO);
	}	
	
	public int rotateImage_FILE(String inputFile, int nRotate,   
								double qualityLevel, String outputFile) {
		
		// The String in third position selects the six-argument override rather than this method,
		// so there is no recursion.
		return this.rotateImage_FILE(inputFile, nRotate, outputFile, qualityLevel,
									 NumberUtils.INTEGER_ZERO, NumberUtils.INTEGER_ZERO);
	}
	
	/**
	 * The crop, mask and rotate overrides add no checks and forward every argument to the
	 * superclass in the same order.
	 */
	@Override
	public int cropImage_FILE(String inputFile, int nStartX, int nStartY, int nCropWidth, int nCropHeight, 
							  String outputFile, double qualityLevel, int fileType, int compressType) {
		return super.cropImage_FILE(inputFile, nStartX, nStartY, nCropWidth, nCropHeight, outputFile, 
									qualityLevel, fileType, compressType);
	}
	
	/**
	 * The memory variants take an explicit inputLength and an imgInfo array to be filled, as
	 * convertFormat_Mem does with its own three-entry array.
	 */
	@Override
	public int cropImage_Mem(byte[] inputData, int inputLength, int nStartX, int nStartY, int nCropWidth, 
							 int nCropHeight, long[] imgInfo, double qualityLevel, int fileType, int compressType) {
		return super.cropImage_Mem(inputData, inputLength, nStartX, nStartY, nCropWidth, nCropHeight, imgInfo, 
								   qualityLevel, fileType, compressType);
	}
	
	@Override
	public int maskImage_FILE(String inputFile, int nStartX, int nStartY, int maskWidth, int maskHeight, 
							  String outputFile, double qualityLevel, int fileType, int compressType) {
		return super.maskImage_FILE(inputFile, nStartX, nStartY, maskWidth, maskHeight, outputFile, 
								  	qualityLevel, fileType, compressType);
	}
	
	@Override
	public int maskImage_Mem(byte[] inputData, int inputLength, int nStartX, int nStartY, int maskWidth, 
							 int maskHeight, long[] imgInfo, double qualityLevel, int fileType, int compressType) {
		return super.maskImage_Mem(inputData, inputLength, nStartX, nStartY, maskWidth, maskHeight, imgInfo, 
								   qualityLevel, fileType, compressType);
	}
	
	@Override
	public int rotateImage_FILE(String inputFile, int nRotate, String outputFile, double qualityLevel, 
								int fileType, int compressType) {
		return super.rotateImage_FILE(inputFile, nRotate, outputFile, 
								 	  qualityLevel, fileType, compressType);
	}
	
	@Override
	public int rotateImage_Mem(byte[] inputData, int inputLength, int nRotate, long[] imgInfo, double qualityLevel, 
							   int fileType, int compressType) {
		return super.rotateImage_Mem(inputData, inputLength, nRotate, imgInfo, qualityLevel, fileType, compressType);
	}

}
