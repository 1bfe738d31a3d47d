package com.selberia.webform.sform.streaming.service;

import com.selberia.webform.common.data.FileInfo;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.sform.data.StreamingOption;
import com.selberia.webform.sform.streaming.cache.PageStreamingData;

import java.io.File;

/**
 * 
 * Image Data ref interface
 * 
 */
public interface ImageBiz {

	byte[] getImage(String fileId) throws ServiceException;

	File getImageFile(String imageKey) throws ServiceException;

	FileInfo getImageInfo(String fileId) throws ServiceException;

	String addImage(File file, String format) throws ServiceException;

	int getImagePageCount(String fileId) throws ServiceException;

	/**
	 * get streaming image
	 *
	 * @param fileId
	 *            - file id
	 * @param pageNo
	 *            - page no
	 * @param streamingOption
	 * @return
	 */
	PageStreamingData getPageStream(String fileId, int pageNo, StreamingOption streamingOption)
			throws ServiceException;

	/**
	 * get streaming image
	 * @param fileId
	 * 			file id
	 * @param pageNo
	 * 			target page no
	 * @param targetFormat
	 * 			target convert format
	 * @param targetCompress
	 * 			target compress format
	 * @param targetCompressRate
	 * 			target compress rate
	 * @param targetResolution
	 * 			target image size
	 * @return
	 * @throws ServiceException
	 */
	PageStreamingData getPageStream(String fileId, int pageNo, String targetFormat, String targetCompress,
                                    String targetCompressRate, String targetResolution) throws ServiceException;

	void clearCache();

}
