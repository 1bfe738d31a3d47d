/*
 * Applies edits to files held by the shared SFromCacheManager: page rotation, masking, format
 * conversion, compression, page reordering, and splitting of multi-page TIFF files. Most editing
 * methods follow the same sequence. They get the source File from the cache, let
 * FileProcessingFactory pick a processor from its path, and write the result to a new file. That
 * file is passed to cacheManager.updateFile and then deleted in a finally block, whether or not
 * the update succeeds. Failures surface as a ServiceException or as a false return, depending on
 * the method. Splitting instead registers each page as a new cached file and returns the new ids.
 */
package com.selberia.webform.sform.streaming.service;

import com.quariro.server.converter.processing.FileProcessing;
import com.quariro.server.converter.processing.FileProcessingFactory;
import com.quariro.server.converter.processing.TiffFileProcessing;
import com.quariro.server.pagestreaming.imageprocessor.ImageProcessor;
import com.selberia.webform.common.data.FileInfo;
import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.sform.data.ImageConvertOption;
import com.selberia.webform.sform.data.ImageProcessOption;
import com.selberia.webform.sform.model.ImageProcessRequest;
import com.selberia.webform.sform.model.SformFileConvertRequest;
import com.selberia.webform.sform.streaming.cache.SFromCacheManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ImageProcessBizImpl implements ImageProcessBiz {

	private static final Logger logger = LoggerFactory.getLogger(ImageProcessBizImpl.class);

	@Autowired
	private SFromCacheManager cacheManager;

	/*
	 * Process list 만 갖은 페이지 처리
	 */
	@Override
	public void process(final ImageProcessRequest request) throws ServiceException {
		// An empty list returns before the file is looked up, so the cache is untouched.
		List<ImageProcessOption> processList = request.getProcessingList();
		if (processList.isEmpty()) {
			return;
		}
		String fileId = request.getFileId();
		int pageNo = request.getPageNo();

		File file = cacheManager.getFile(fileId);
		File resultFile = null;
		// Only commands equal to "rotate", ignoring case, have an effect; all other commands are
		// skipped. Rotations chain, with each one reading the previous result, so commands of 90
		// then 180 produce a file turned by 90 and then by 180.
		for (ImageProcessOption processing : processList) {
			if (processing.getCommand().equalsIgnoreCase("rotate")) {
				resultFile = rotate(resultFile != null ? resultFile : file, processing.getAngle());
			}
		}
		if (resultFile == null) {
			return;	// 회전 명령이 없으면 원본 그대로
		}

		// The result is written for the request's page number, and the last rotated temp file is
		// removed afterwards even if the update throws.
		try {
			cacheManager.updateFile(fileId, pageNo, resultFile);
		} finally {
			if (resultFile != null && resultFile.exists()) {
				resultFile.delete();
			}
		}
	}

	/**
	 * Image angle rotation.
	 * 
	 * @param file
	 * @param angle
	 * @return
	 */
	private File rotate(File file, int angle) {
		File rotatedFile = null;
		try {
			// A null suffix makes File.createTempFile use its default ".tmp" suffix in the system
			// temp directory; an IOException is rethrown wrapped in a ServiceException.
			rotatedFile = File.createTempFile("ViewrServer", null);
		} catch (IOException e) {
			logger.error("Failed to rotate a image.", e);
			throw new ServiceException(e);
		}

        ImageProcessor ip = new ImageProcessor();
		int result = ip.rotateImage_FILE(file.getAbsolutePath(), angle, 100.0, rotatedFile.getAbsolutePath());
		// Any non-zero return from the processor is treated as failure, and its code goes into the
		// exception message.
		if (result != 0) {
			logger.error("Failed to rotate a image : " + result);
			throw new ServiceException(ServiceError.IMAGE_PROCESSING_ERROR,
					"Failed to rotate a image : " + result);
		}

		return rotatedFile;
	}

	/**
	 * Mask 처리
	 * 
	 * @param request
	 * @return
	 */
	@Override
	public boolean mask(ImageProcessRequest request) {
		File srcFile = findFileByFileId(request.getFileId());
		// The processor is chosen from the source path, and the request's processing list is
		// passed to it as the mask description.
		FileProcessing fileProcessing = FileProcessingFactory.create(srcFile.getAbsolutePath());
		File outputFile = null;
		try {
			outputFile = fileProcessing.mask(srcFile, request.getProcessingList());
			if (outputFile == null) {
				throw new ServiceException(ServiceError.IMAGE_PROCESSING_ERROR);
			}
			cacheManager.updateFile(request.getFileId(), outputFile);
		} finally {
			if (outputFile != null) {
				outputFile.delete();
			}
		}

		// Success is reported only on this path; every failure leaves through an exception instead
		// of a false return.
		return Boolean.TRUE;
	}

	/**
	 * Crop 처리
	 * 
	 * @param request
	 * @return
	 */
	@Override
	public boolean crop(ImageProcessRequest request) {
		return false;
	}

	/**
	 * Rotate 처리
	 * 
	 * @param request
	 * @return
	 */
	@Override
	public boolean rotate(ImageProcessRequest request) {
		return false;
	}

	/**
	 * 파일 포멧 변환 처리
	 * 
	 * @param request
	 *            요청 객체
	 * @return
	 */
	@Override
	public int convertFileFormat(SformFileConvertRequest request) {
		int resultCode = 0;
		File srcFile = findFileByFileId(request.getFileId());
		if (srcFile == null) {
			throw new ServiceException("File not found. fileId: " + request.getFileId());
		}
		// A null output from conversion means the processor failed; the message names the
		// requested file format and compress format.
		File outputFile = convertFileFormatByFile(srcFile.getAbsolutePath(), request);
		if (outputFile == null) {
			throw new ServiceException(
					"Failed Convert to file format. [" + request.getFileFormat() + "," + request.getCompressFormat() + "]");
		}

		try {
			// The cache manager's result code is returned to the caller unchanged. A
			// ServiceException from the update is logged and rethrown with its message, and the
			// converted temp file is deleted either way.
			resultCode = cacheManager.updateFile(request.getFileId(), outputFile);
		} catch (ServiceException e) {
			logger.error("Failed Convert to file format. {}", e.getMessage());
			throw new ServiceException("Failed Convert to file format. " + e.getMessage());
		} finally {
			if (outputFile != null) {
				outputFile.delete();
			}
		}

		return resultCode;
	}

	/**
	 * 파일 포멧 변환
	 * 
	 * @param srcPath
	 * @param request
	 * @return
	 */
	private File convertFileFormatByFile(final String srcPath, final SformFileConvertRequest request) {
		FileProcessing fileProcessing = FileProcessingFactory.create(srcPath);
		// Every conversion setting is copied from the request as it is, plus the source path; no
		// defaults are filled in here.
		ImageConvertOption imageConvertOption = new ImageConvertOption.Builder()
				.srcPath(srcPath)
				.fileFormat(request.getFileFormat())
				.compressFormat(request.getCompressFormat())
				.compressRate(request.getCompressRate())
				.qualityLevel(request.getQualityLevel())
				.resizePercent(request.getResizePercent())
				.width(request.getResizeWidth())
				.height(request.getResizeHeight())
				.build();

		logger.debug("Image convert option: {}", imageConvertOption.toString());
		return fileProcessing.convertFileFormat(imageConvertOption);
	}

	/**
	 * Multi-page tiff to file.
	 * 
	 * @param fileId
	 * @return fileId list.
	 */
	@Override
	public List<String> splitMultiPageTiff(String fileId) {
		// Each extracted page is registered as a new cached file, in the order the processor
		// returned the pages.
		List<File> extractFiles = extractFileToPages(fileId);
		if (extractFiles.isEmpty()) {
			throw new ServiceException(ServiceError.IMAGE_PROCESSING_ERROR);
		}

		List<String> fileIdList = new ArrayList<String>();
		for (File extractFile : extractFiles) {
			try {
				// A page that fails to upload is logged and skipped, so the returned list can hold
				// fewer ids than the file had pages.
				fileIdList.add(cacheManager.addFile(extractFile, null, null));
			} catch (ServiceException e) {
				logger.error("Failed to upload file : {}", e.getMessage());
			} finally {
				// The extracted page file is only marked for deletion at JVM exit, not deleted
				// now.
				extractFile.deleteOnExit();
			}
		}

		return fileIdList;
	}

	/**
	 * Multi-page tiff to file.
	 * 
	 * @param file
	 * @return
	 */
	@Override
	public List<File> splitMultiPageTiff(File file) {
		return extractFileToPages(file);
	}

	private List<File> extractFileToPages(String fileId) {
		FileInfo imageInfo = cacheManager.getFileInfo(fileId);
		// Files with one page or fewer are rejected before extraction. NumberUtils.INTEGER_ONE
		// unboxes to 1, so a page count of 1 throws UNSUPPORTED_TARGET_FILE_FORAMT.
		if (imageInfo.getPageCount() <= NumberUtils.INTEGER_ONE) {
			throw new ServiceException(ServiceError.UNSUPPORTED_TARGET_FILE_FORAMT);
		}

		return extractFileToPages(cacheManager.getFile(fileId));
	}

	private List<File> extractFileToPages(File srcFile) {
		FileProcessing fileProcessing = FileProcessingFactory.create(srcFile.getAbsolutePath());

		List<File> extractFiles = null;
		// Only a TIFF processor can extract pages, and any other type yields an empty list. The
		// fileId overload turns that empty list into an error, while the File overload returns it
		// as is.
		if (fileProcessing instanceof TiffFileProcessing) {
			extractFiles = ((TiffFileProcessing) fileProcessing).extractFileToPages(srcFile.getAbsoluteFile());
		} else {
			return Collections.emptyList();
		}

		return extractFiles;
	}

	/**
	 * fileId 해당 파일 얻기
	 * 
	 * @param fileId
	 * @return
	 */
	private File findFileByFileId(String fileId) {
		return cacheManager.getFile(fileId);
	}

	/**
	 * compress file
	 *
	 * @param fileId
	 * @return
	 */
	@Override
	public boolean compress(String fileId) {
		File srcFile = cacheManager.getFile(fileId);
		FileProcessing fileProcessing = FileProcessingFactory.create(srcFile.getAbsolutePath());
		File resultFile = fileProcessing.compress(srcFile);
		// A null from the processor is reported as false and leaves the cached file unchanged.
		if (resultFile == null) {
			return false;
		}

		try {
			cacheManager.updateFile(fileId, resultFile);
		} finally {
			if (resultFile != null && resultFile.exists()) {
				resultFile.delete();
			}
		}

		return true;
	}

	/**
	 * sort page order
	 * @param fileId
	 * @param orders
	 * @return
	 */
	@Override
	public boolean sortPage(String fileId, List<Integer> orders) {
        FileInfo fileInfo = cacheManager.getFileInfo(fileId);
		File resultFile = null;
		// Reordering is attempted only for a known file whose extension is tif or tiff, ignoring
		// case. Anything else, including a missing FileInfo, returns false without touching the
		// cache.
		if (fileInfo != null && fileInfo.getFileExt() != null) {
			if (fileInfo.getFileExt().equalsIgnoreCase("tif") || fileInfo.getFileExt().equalsIgnoreCase("tiff")) {
				File srcFile = cacheManager.getFile(fileId);
				FileProcessing fileProcessing = FileProcessingFactory.create(srcFile.getAbsolutePath());
				resultFile = fileProcessing.sortPage(srcFile, orders);
			}
		}

		if (resultFile == null) {
			return false;
		}

		// As in compress, the temp result is deleted after the update, whether the update
		// succeeded or threw.
		try {
			cacheManager.updateFile(fileId, resultFile);
		} finally {
			if (resultFile != null && resultFile.exists()) {
				resultFile.delete();
			}
		}

		return true;
	}
}
