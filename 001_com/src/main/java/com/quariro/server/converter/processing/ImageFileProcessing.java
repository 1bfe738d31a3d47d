/*
 * Applies masking, format conversion and compression to image files through ImageIOWrapper. Each
 * operation works on a copy of the source, and the wrapper both reads and writes that copy's path.
 * compress reads page 1's color format, chooses JBIG2 or JPEG2000 settings, and hands them to
 * convertFileFormat. If the wrapper returns anything other than PROCESSING_SUCCESS_CODE, the copy
 * is deleted and a ServiceException is thrown, so a caller never receives a partly processed file.
 */
package com.quariro.server.converter.processing;

import com.quariro.server.converter.ColorFormatType;
import com.quariro.server.converter.CompType;
import com.quariro.server.converter.FileFormat;
import com.quariro.server.converter.codecWrapper.ImageIOWrapper;
import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.sform.data.ImageConvertOption;
import com.selberia.webform.sform.data.ImageProcessOption;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageFileProcessing extends FileProcessing {
	private static final Logger logger = LoggerFactory.getLogger(ImageFileProcessing.class);
	
	@Override
	public File rotate(File srcFile, List<ImageProcessOption> processingList) {
//		구현되지 않음
		return null;
	}

	@Override
	public File crop(File srcFile, List<ImageProcessOption> processingList) {
//		구현되지 않음
		return null;
	}

	/**
	 * Inputs: 입력이미지, x, y, width, height,,
	 * Outputs: mask 적용된 이미지
	 */
	@Override
	public File mask(File srcFile, List<ImageProcessOption> processingList) {
		ImageIOWrapper imageIOWrapper = new ImageIOWrapper();
		FileFormat fileFormat = imageIOWrapper.getFileFormat(srcFile.getAbsolutePath());
		// The copy takes the extension of the detected source format, so the original file stays
		// untouched while masks are written.
		File extractFile = copyFile(srcFile, "." + fileFormat.getName());
		
		for(ImageProcessOption ipOption : processingList) {
			// Only options whose page number is 1 or less are applied; for example, an option for
			// page 2 is skipped without any error.
			if(ipOption.getPageNo() <= NumberUtils.INTEGER_ONE.intValue()) {
				// The same file is passed as both source and target, so each mask is drawn on top
				// of the earlier ones and the masks accumulate.
				maskByPage(imageIOWrapper, extractFile, ipOption, extractFile);
			}
		}
		return extractFile;
	}
	
	/**
	 * Inputs: 입력이미지, x, y, width, height,,
	 * Outputs: mask 적용된 이미지
	 */
	private File maskByPage(ImageIOWrapper imageIOWrapper, File srcFile, ImageProcessOption ipOption, File targetFile) {
		FileFormat fileFormat = imageIOWrapper.getFileFormat(srcFile.getAbsolutePath());
		// Quality comes from the inherited getImageQuality for the detected format, and the format
		// is read again from the file currently being masked.
		double quality = getImageQuality(fileFormat);
		int result = imageIOWrapper.maskImage_FILE(srcFile.getAbsolutePath(), ipOption.getX(), ipOption.getY(), ipOption.getWidth(), ipOption.getHeight(),
				quality, targetFile.getAbsolutePath());

		if (result != PROCESSING_SUCCESS_CODE) {
			logger.error("Failed masking to image. : {}", result);
			// On failure the target is the working copy, so deleting it removes only the partly
			// masked copy and never the caller's source.
			if (targetFile != null && targetFile.exists()) {
				targetFile.delete();
			}
			throw new ServiceException(ServiceError.IMAGE_PROCESSING_ERROR,
					String.format("Failed masking to image.[%d]", result));
		}

		return targetFile;
	}	
	
	/**
	 * Inputs: 입력이미지 파일, 출력이미지 파일 포맷, 압축 형식, 크기 옵션
	 * Outputs: 출력이미지 파일
	 */
	@Override
	public File convertFileFormat(ImageConvertOption convertOption) {
		ImageIOWrapper imageIOWrapper = new ImageIOWrapper();
		File srcFile = new File(convertOption.getSrcPath());
		FileFormat srcFileFormat = imageIOWrapper.getFileFormat(convertOption.getSrcPath());
		// The compression type is read from page 1 and is used only when the caller gives no
		// compression format.
		CompType srcCompType = imageIOWrapper.getPageCompType(convertOption.getSrcPath(), NumberUtils.INTEGER_ONE.intValue());
		
		// Only null options fall back to the source's values; for example, a null fileFormat on a
		// source detected as TIFF keeps the TIFF name.
		String fileFormat = StringUtils.defaultString(convertOption.getFileFormat(), srcFileFormat.getName());
		String compressFormat = StringUtils.defaultString(convertOption.getCompressFormat(), srcCompType.getName());

		int fileType = FileFormat.valueForName(fileFormat).getCode();
		int compType = CompType.valueForName(compressFormat).getCode();
		
		// Only the file format is checked for UNKNOWN here, and this happens before any copy is
		// made, so nothing has to be cleaned up.
		if (fileType == FileFormat.UNKNOWN.getCode()) {
			throw new ServiceException(ServiceError.UNSUPPORTED_TARGET_FILE_FORAMT, "fileFormat: " + fileFormat);
		}
		
		// The extension is lowercased, and the wrapper converts this copy in place by using the
		// same path as input and output.
		File targetFile = copyFile(srcFile, "." + fileFormat.toLowerCase());

		int result = imageIOWrapper.convertFormat_FILE(targetFile.getAbsolutePath(), fileType, compType
				, convertOption.getFileSize(), convertOption.getCompressRate(), convertOption.getQualityLevel(), convertOption.getResizePercent()
				, convertOption.getWidth(), convertOption.getHeight(), targetFile.getAbsolutePath());

		logger.debug("Convert file format. fileFormat: {}, compressFormat: {}, result: {}", fileFormat, compressFormat, result);
		if(result != ImageFileProcessing.PROCESSING_SUCCESS_CODE) {
			logger.error("Failed convert to file format. fileFormat: {}. compressFormat: {}, result: {}", fileFormat, compressFormat, result);
			if(targetFile != null && targetFile.exists()) {
				targetFile.delete();
			}
			throw new ServiceException(ServiceError.IMAGE_COPNVERT_ERROR);
		}
		
		return targetFile;
	}
	
	@Override
	public File compress(File srcFile) {
		ImageIOWrapper imageIOWrapper = new ImageIOWrapper();
		
		// Only element 0 of page 1's color format array decides the branch below.
		int[] colorFormat = imageIOWrapper.getPageColorFormat_File(srcFile.getAbsolutePath(), 1);
		
		ImageConvertOption imageConvertOption = null;
		// 1: 흑백, 2/3: 컬러 계열
		if(colorFormat[0] == ColorFormatType.BW.getCode()) {
			logger.debug("Start compress BW image to jbig2.");
			imageConvertOption = new ImageConvertOption.Builder()
					.srcPath(srcFile.getAbsolutePath())
					.fileFormat(FileFormat.JBIG2.getName())
					.compressFormat(CompType.JBIG2.getName())
					.fileSize(0)
					.compressRate(0.0)
					.qualityLevel(0)
					.resizePercent(0)
					.width(0)
					.height(0).build();
		} else if(colorFormat[0] == ColorFormatType.GRAY.getCode() || colorFormat[0] == ColorFormatType.COLOR.getCode()) {
			logger.debug("Start compress color image to jpeg2000.");
			// Unlike the black-and-white branch, which passes 0 for every size option, this branch
			// passes a file size of 100 * 1024 = 102400.
			imageConvertOption = new ImageConvertOption.Builder()
					.srcPath(srcFile.getAbsolutePath())
					.fileFormat(FileFormat.JPEG2000.getName())
					.compressFormat(CompType.JPEG2000.getName())
					.fileSize(100 * 1024)
					.compressRate(0.0)
					.qualityLevel(0)
					.resizePercent(0)
					.width(0)
					.height(0).build();
		} else {
			logger.error("Failed compress fileId: {}. getPageColorFormat_File return UNKNOWN", srcFile.getName());
			throw new ServiceException(ServiceError.IMAGE_COPNVERT_ERROR, "getPageColorFormat_File return UNKNOWN");
		}
		
		// The result is a new converted copy made from srcFile, and srcFile itself is left
		// unchanged.
		return convertFileFormat(imageConvertOption);
	}

	@Override
	public File sortPage(File srcFile, List<Integer> orders) {
		throw new ServiceException (ServiceError.NOT_IMPLEMENTED, "sortPage not support only tif file.");
	}
}
