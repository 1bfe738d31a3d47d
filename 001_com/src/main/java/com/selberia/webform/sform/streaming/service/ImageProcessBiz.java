package com.selberia.webform.sform.streaming.service;

import com.selberia.webform.sform.model.ImageProcessRequest;
import com.selberia.webform.sform.model.SformFileConvertRequest;

import java.io.File;
import java.util.List;

/**
 * SForm image process biz interface
 *
 */
public interface ImageProcessBiz {

	/**
	 * process page by the processing list
	 *
	 * @param request
	 */
	void process(ImageProcessRequest request);

	/**
	 * Mask
	 *
	 * @param request
	 * @return
	 */
	boolean mask(ImageProcessRequest request);

	/**
	 * Crop
	 *
	 * @param request
	 * @return
	 */
	boolean crop(ImageProcessRequest request);

	/**
	 * Rotate
	 *
	 * @param request
	 * @return
	 */
	boolean rotate(ImageProcessRequest request);

	/**
	 * File format convert
	 *
	 * @param request
	 * @return
	 */
	int convertFileFormat(SformFileConvertRequest request);

	/**
	 * split multi-page tiff page to single file
	 * 
	 * @param fileId
	 * @return
	 */
	List<String> splitMultiPageTiff(String fileId);

	/**
	 * split multi-page tiff page to single file
	 * 
	 * @param file
	 * @return
	 */
	List<File> splitMultiPageTiff(File file);

	/**
	 * compression file
	 * @param fileId
	 * @return
	 */
	boolean compress(String fileId);

	/**
	 * sort page order
	 * @param fileId
	 * @param orders
	 * @return
	 */
	boolean sortPage(String fileId, List<Integer> orders);
}
