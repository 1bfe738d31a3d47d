/*
 * Splits a multi-page TIFF into one temporary file per page, runs a per-page operation through the
 * TIFF codec wrapper, and joins the pages back into one TIFF. Masking, format conversion,
 * compression and page reordering all follow the same path. extractFileToPages writes each page to
 * a fresh temp file, the page operation overwrites that file, and mergeFiles appends the files in
 * list order and deletes them. Page numbers given by callers start at 1 and map to list index
 * pageNo - 1. Codec result codes other than PROCESSING_SUCCESS_CODE are turned into
 * ServiceException.
 */
package com.quariro.server.converter.processing;

import com.quariro.server.converter.ColorFormatType;
import com.quariro.server.converter.CompType;
import com.quariro.server.converter.FileFormat;
import com.quariro.server.converter.codecWrapper.ImageIOWrapper;
import com.quariro.server.converter.codecWrapper.TIFFCodecWrapper;
import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.sform.data.ImageConvertOption;
import com.selberia.webform.sform.data.ImageProcessOption;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TiffFileProcessing extends FileProcessing {
	private static final Logger logger = LoggerFactory.getLogger(TiffFileProcessing.class);
	/**
	 * Starting compression code for conversion; the per-page loop replaces it on every page before
	 * it is used.
	 */
	private static final int DEFAULT_COMPRESS_TYPE = CompType.NONE.getCode();

	@Override
	public File rotate(File srcFile, List<ImageProcessOption> processingList) {
		return null;
	}

	@Override
	public File crop(File srcFile, List<ImageProcessOption> processingList) {
		return null;

	}

	/**
	 * Each option masks its own page in place, so several options on one page build on each other.
	 * A page number below 1 or above the page count makes the list lookup throw. Pages named in no
	 * option are merged back unchanged.
	 */
	@Override
	public File mask(File srcFile, List<ImageProcessOption> processingList) {
		TIFFCodecWrapper codecWrapper = new TIFFCodecWrapper();
		List<File> extractFiles = extractFileToPages(srcFile);
		File extractFile = null;
		FileFormat fileFormat = codecWrapper.getFileFormat(srcFile.getAbsolutePath());
		
		for (ImageProcessOption ipOption : processingList) {
			extractFile = extractFiles.get(ipOption.getPageNo() -1);
			maskByPage(codecWrapper, extractFile, ipOption, extractFile);
		}
		
		return mergeFiles(extractFiles, fileFormat);
	}

	/**
	 * Masks the option's x, y, width, height rectangle and writes to targetFile, keeping the
	 * page's file type and current compression; quality comes from getImageQuality for the file
	 * format. On a failing result code, the target file is removed before the exception is thrown.
	 */
	private File maskByPage(TIFFCodecWrapper codecWrapper, File srcFile, ImageProcessOption ipOption, File targetFile) {
		FileFormat fileFormat = codecWrapper.getFileFormat(srcFile.getAbsolutePath());
		double quality = getImageQuality(fileFormat);
		String srcPath = srcFile.getAbsolutePath();

		logger.debug("maskByPage srcPath :{}, option :{}, quality: {}, targetFile : {}", srcFile.getAbsolutePath(), ipOption.toString(), quality, targetFile.getAbsolutePath());

		int fileType = fileFormat.getCode();
		// The page file holds a single page, so its compression is read from page one.
		int compType = codecWrapper.getPageCompType_FILE(srcPath, NumberUtils.INTEGER_ONE);

		int result = codecWrapper.maskImage_FILE(srcFile.getAbsolutePath(), ipOption.getX(), ipOption.getY(), ipOption.getWidth(), ipOption.getHeight(), targetFile.getAbsolutePath(),
												quality, fileType, compType);
		if (result != PROCESSING_SUCCESS_CODE) {
			logger.warn("Failed masking to image. result : {}", result);
			if (targetFile != null && targetFile.exists()) {
				targetFile.delete();
			}
			throw new ServiceException(ServiceError.IMAGE_PROCESSING_ERROR, String.format("Failed masking to image.[%d]", result));
		}

		return targetFile;
	}

	/**
	 * A single file is returned as it is, without copying and with its own suffix. Otherwise the
	 * first page is copied into a new .tiff temp file and each later page is appended in list
	 * order. Each source page file is deleted once added, so callers must not reuse the list's
	 * files afterwards. An empty list makes the first get throw.
	 */
	private File mergeFiles(List<File> extractFiles, FileFormat fileFormat) {
		if (extractFiles.size() == 1) {
			return extractFiles.get(0);
		}

		TIFFCodecWrapper tifCW = new TIFFCodecWrapper();
		File targetFile = createTempFile("." + FileFormat.TIFF.getName().toLowerCase());

		File sourceFile = null;
		try {

			sourceFile = extractFiles.get(0);
			// Copying the first page gives the merge a starting file that already holds page one,
			// which later pages are appended to.
			FileUtils.copyFile(sourceFile, targetFile);
			sourceFile.delete();

			for (int i = 1; i < extractFiles.size(); ++i) {
				sourceFile = extractFiles.get(i);
				if (tifCW.mergePage_File(targetFile.getAbsolutePath(), sourceFile.getAbsolutePath()) != PROCESSING_SUCCESS_CODE) {
					throw new ServiceException(ServiceError.FILE_IO_ERROR, "Fail merge page to file.");
				}
				sourceFile.delete();
			}

			return targetFile;
		}
		catch (IOException e) {
			logger.warn("Failed merge page to file. filePath: {}", targetFile.getAbsolutePath(), e);
			throw new ServiceException(ServiceError.FILE_IO_ERROR, "Fail merge page to file.");
		}

	}

	/**
	 * Writes each page, numbered from 1 to the codec's total page count, as raw bytes to its own
	 * temp file and returns the files in page order. The suffix is the lowercased fileFormat, for
	 * example "PNG" gives ".png", and falls back to ".tiff" when the format is null or blank. A
	 * page count of zero or less yields an empty list.
	 */
	private List<File> extractFileToPages(File file, String fileFormat) {
		TIFFCodecWrapper codecWrapper = new TIFFCodecWrapper();
		List<File> extractFiles = new ArrayList<File>();
		int pageCount = codecWrapper.getTotalPage_File(file.getAbsolutePath());

		String fileSubfix = ".";
		if (StringUtils.isNoneBlank(fileFormat)) {
			fileSubfix += fileFormat.toLowerCase();
		}
		else {
			fileSubfix += FileFormat.TIFF.getName().toLowerCase();
		}

		int pageNo = 1;
		while (pageNo <= pageCount) {
			try {
				File tempFile = createTempFile(fileSubfix);
				byte[] extractPage = codecWrapper.extractPage_File(file.getAbsolutePath(), pageNo);
				FileUtils.writeByteArrayToFile(tempFile, extractPage);
				extractFiles.add(tempFile);
				++pageNo;
			}
			catch (IOException e) {
				logger.warn("Failed extract file to pages. filePath: {}, pageNo: {}", file.getAbsolutePath(), pageNo);
				throw new ServiceException(ServiceError.IMAGE_PROCESSING_ERROR, "Failed extract file to pages.");
			}
		}

		return extractFiles;
	}

	/**
	 * The target format defaults to the source file's format name when the option leaves it null.
	 * A name that maps to UNKNOWN is rejected before any page is extracted. Page temp files take
	 * their suffix from the option's raw format, so a null option gives .tiff suffixes.
	 */
	@Override
	public File convertFileFormat(ImageConvertOption convertOption) {
		TIFFCodecWrapper codecWrapper = new TIFFCodecWrapper();
		File srcFile = new File(convertOption.getSrcPath());
		FileFormat srcFileFormat = codecWrapper.getFileFormat(convertOption.getSrcPath());
		String fileFormat = StringUtils.defaultString(convertOption.getFileFormat(), srcFileFormat.getName());
		String compressFormat = convertOption.getCompressFormat();

		int fileType = FileFormat.valueForName(fileFormat).getCode();
		if (fileType == FileFormat.UNKNOWN.getCode()) {
			throw new ServiceException(ServiceError.UNSUPPORTED_TARGET_FILE_FORAMT, "fileFormat: " + fileFormat);
		}

		List<File> extractFiles = this.extractFileToPages(srcFile, convertOption.getFileFormat());

		this.convertFileFormat(convertOption, codecWrapper, extractFiles, compressFormat, fileType);

		return this.mergeFiles(extractFiles, srcFileFormat);
	}

	/**
	 * Converts each page file in place, writing the result over the same path; size, rate,
	 * quality, resize and dimension settings are passed unchanged from the option. A blank
	 * compressFormat keeps each page's own compression, read from page one of that single-page
	 * file; otherwise every page uses the named type. The first failing page stops the loop with
	 * an exception.
	 */
	private void convertFileFormat(ImageConvertOption convertOption, TIFFCodecWrapper codecWrapper, List<File> extractFiles, String compressFormat, int fileType) {
		int result = 0;
		int compType = DEFAULT_COMPRESS_TYPE;
		int pageCount = extractFiles.size();
		File extractFile = null;

		for (int pageNo = 1; pageNo <= pageCount; ++pageNo) {
			extractFile = extractFiles.get(pageNo - 1);
			
			if(StringUtils.isBlank(compressFormat)) {
				compType = codecWrapper.getPageCompType(extractFile.getAbsolutePath(), NumberUtils.INTEGER_ONE).getCode();
			}
			else {
				compType = CompType.valueForName(compressFormat).getCode();
			}
			
			result = codecWrapper.convertFormat_FILE(extractFile.getAbsolutePath(), fileType, compType, convertOption.getFileSize(), convertOption.getCompressRate(), convertOption.getQualityLevel(),
								convertOption.getResizePercent(), convertOption.getWidth(), convertOption.getHeight(), extractFile.getAbsolutePath());
			if (result != PROCESSING_SUCCESS_CODE) {
				logger.error("Failed convert to file format. fileType: {}, compType: {}, result: {}", fileType, compType, result);
				throw new ServiceException(ServiceError.IMAGE_COPNVERT_ERROR);
			}

		}
	}

	/**
	 * Extracts pages with the default .tiff suffix.
	 */
	public List<File> extractFileToPages(File file) {
		return this.extractFileToPages(file, null);
	}

	@Override
	public File compress(File srcFile) {
		TIFFCodecWrapper codecWrapper = new TIFFCodecWrapper();
		List<File> srcPageFiles = extractFileToPages(srcFile);
		List<File> compressedFiles = new ArrayList<File>();
		File compressed = null;
		for (File srcPage : srcPageFiles) {
			compressed = compressPage(srcPage, codecWrapper);
			compressedFiles.add(compressed);
		}

		return mergeFiles(compressedFiles, FileFormat.TIFF);
	}

	/**
	 * Chooses the codec from the first value of the page's colour format. Bilevel pages become
	 * JBIG2 with fileSize 0. Grey or colour pages become JPEG2000 with fileSize 100 * 1024 =
	 * 102400. Any other value is rejected. The result overwrites srcFile, which is returned.
	 */
	public File compressPage(File srcFile, TIFFCodecWrapper codecWrapper) {
		ImageIOWrapper imageIOWrapper = new ImageIOWrapper();
		int[] colorFormat = imageIOWrapper.getPageColorFormat_File(srcFile.getAbsolutePath(), 1);
		CompType compType = null;
		int fileSize = 0;

		// 1: 흑백, 2/3: 그레이/컬러
		if (colorFormat[0] == ColorFormatType.BW.getCode()) {
			logger.debug("Start compress BW image to jbig2.");
			compType = CompType.JBIG2;
		}
		else if (colorFormat[0] == ColorFormatType.GRAY.getCode() || colorFormat[0] == ColorFormatType.COLOR.getCode()) {
			logger.debug("Start compress color image to jpeg2000.");
			compType = CompType.JPEG2000;
			fileSize = 100 * 1024;
		}
		else {
			logger.error("Failed compress fileId: {}. getPageColorFormat_File return UNKNOWN", srcFile.getName());
			throw new ServiceException(ServiceError.IMAGE_COPNVERT_ERROR, "getPageColorFormat_File return UNKNOWN");
		}

		int result = codecWrapper.convertFormat_FILE(srcFile.getAbsolutePath(), FileFormat.TIFF.getCode(), compType.getCode(), fileSize, 0d, 0, 0, 0, 0, srcFile.getAbsolutePath());
		if (result != PROCESSING_SUCCESS_CODE) {
			logger.error("Failed compressPage. compType: {}, result: {}", compType, result);
			throw new ServiceException(ServiceError.IMAGE_COPNVERT_ERROR);
		}

		logger.debug("End compress.");
		return srcFile;
	}

	@Override
	public File sortPage(File srcFile, List<Integer> orders) {
		logger.debug("Start sortPage");
		List<File> pageList = extractFileToPages(srcFile);
		List<File> newPageList = new ArrayList<File>();

		for (int pageNo : orders) {
			int index = pageNo - 1;
			File page = pageList.get(index);
			newPageList.add(page);
			pageList.set(index, null);
		}

		for (File file : pageList) {
			if (file != null) {
				file.delete();
			}
		}
		File result = mergeFiles(newPageList, FileFormat.TIFF);
		logger.debug("End sortPage");

		return result;
	}
}
