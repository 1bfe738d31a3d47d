/*
 * Exposes cached image files through the ImageBiz contract by handing every call to the shared
 * SFromCacheManager. The lookup methods turn a null result from the cache manager into a
 * ServiceException with NOT_FOUND_FILE, so callers get either data or an exception, never null.
 * Both getPageStream variants first fill in default compression settings and then ask the cache
 * manager for a rendered page. The option-based variant can also attach a NetCounter when counting
 * is enabled by configuration.
 */
package com.selberia.webform.sform.streaming.service;

import com.quariro.server.converter.CompType;
import com.selberia.eform.mfaic.util.NetCounter;
import com.selberia.webform.common.data.FileInfo;
import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.sform.data.StreamingOption;
import com.selberia.webform.sform.streaming.cache.PageStreamingData;
import com.selberia.webform.sform.streaming.cache.SFromCacheManager;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * streaming service biz implements class  
 * 
 * pagestreaming core local server access ( file cache, pagestreaming api)
 *
 */
@Service
public class ImageBizImpl implements ImageBiz {

	private static final Logger logger = LoggerFactory.getLogger(ImageBizImpl.class);

	@Autowired
	private SFromCacheManager cacheManager;

	/* net counter 호출 여부 */
	@Value("#{service['counter.enabled'] ?: 'false'}")
	private boolean onNetCounter;

	@Override
	public byte[] getImage(String fileId) throws ServiceException {
		byte[] data = this.cacheManager.getFileBinary(fileId);
		// A null from the cache manager is the only not-found signal here; it is logged with the
		// id and rethrown as NOT_FOUND_FILE.
		if (data == null) {
			logger.error("File not exist. fileId : " + fileId);
			throw new ServiceException(ServiceError.NOT_FOUND_FILE);
		}

		return data;
	}

	@Override
	public File getImageFile(String fileId) throws ServiceException {
		File file = this.cacheManager.getFile(fileId);
		if (file == null) {
			logger.error("File not exist. fileId : " + fileId);
			throw new ServiceException(ServiceError.NOT_FOUND_FILE);
		}

		return file;
	}

	@Override
	public FileInfo getImageInfo(String fileId) throws ServiceException {
		FileInfo imageInfo = this.cacheManager.getFileInfo(fileId);
		if (imageInfo == null) {
			logger.error("File not exist. fileId : " + fileId);
			throw new ServiceException(ServiceError.NOT_FOUND_FILE);
		}
		return imageInfo;
	}

	@Override
	public String addImage(File file, String format) throws ServiceException {
		// The second argument is passed as null, and whatever string the cache manager returns is
		// handed back as the new image's id.
		return cacheManager.addFile(file, null, format);
	}

	@Override
	public int getImagePageCount(String fileId) throws ServiceException {
        FileInfo fileInfo = cacheManager.getFileInfo(fileId);
		// Unlike the other lookups, a missing file is not logged before throwing.
		if (fileInfo == null) {
			throw new ServiceException(ServiceError.NOT_FOUND_FILE);
		}
		return fileInfo.getPageCount();
	}

	@Override
	public PageStreamingData getPageStream(String fileId, int pageNo, StreamingOption streamingOption)
			throws ServiceException {

		// Defaults apply only when converting, and they are written into the caller's
		// StreamingOption, so the caller sees the filled-in values afterwards. Example: converting
		// with an empty compress format and an empty value ends with format JPEG and value "3".
		if (streamingOption.isConverting()) {
			if (streamingOption.getCompressFormat() == null || streamingOption.getCompressFormat().isEmpty()) {
				streamingOption.setCompressFormat(CompType.JPEG.getName());
			}

			// The value default depends on the format already settled above: JPEG gets "3",
			// JPEG2000 gets "1", and any other format keeps its empty or null value.
			if (streamingOption.getCompressValue() == null || streamingOption.getCompressValue().isEmpty()) {
                if (CompType.JPEG.getName().equals(streamingOption.getCompressFormat())) {
					streamingOption.setCompressValue("3");
                } else if (CompType.JPEG2000.getName().equals(streamingOption.getCompressFormat())) {
					streamingOption.setCompressValue("1");
				}
			}
		}

		// When counting is off, the counter stays null and is passed as null to the cache manager.
		NetCounter netCounter = null;
		if (onNetCounter) {
			netCounter = NetCounter.getInstance("GETSTREAM");
		}
		PageStreamingData streamingData = cacheManager.getPageStreaming(fileId, pageNo, streamingOption, netCounter);
		// A result without an original image is treated the same as no result.
		if (streamingData == null || streamingData.getOrgImg() == null) {
			throw new ServiceException(ServiceError.NOT_FOUND_FILE);
		}

		// This repeats the earlier check, so netCounter is non-null here; the id and mode are set
		// only after a successful fetch.
		if (onNetCounter) {
			netCounter.setFileId(fileId);
			netCounter.setMode(98);
		}
		return streamingData;
	}

	/**
	 * get streaming image
	 * 
	 * @param fileId
	 * @param pageNo
	 * @return
	 */
	@Override
	public PageStreamingData getPageStream(String fileId, int pageNo, String targetFormat, String targetCompress,
                                           String targetCompressRate, String targetResolution) throws ServiceException {

		// Same defaults as the option-based variant, but applied to the parameters, so nothing the
		// caller holds changes. Example: targetCompress null and targetCompressRate "" become JPEG
		// and "3", while targetFormat and targetResolution pass through unchanged.
		if (targetCompress == null || targetCompress.isEmpty()) {
			targetCompress = CompType.JPEG.getName();
		}

		if (targetCompressRate == null || targetCompressRate.isEmpty()) {
			if (CompType.JPEG.getName().equals(targetCompress)) {
				targetCompressRate = "3";
			} else if (CompType.JPEG2000.getName().equals(targetCompress)) {
				targetCompressRate = "1";
			}
		}
		PageStreamingData streamingData = cacheManager.getPageStreaming(fileId, pageNo, targetFormat, targetCompress,
				targetCompressRate, targetResolution);
		if (streamingData == null || streamingData.getOrgImg() == null) {
			throw new ServiceException(ServiceError.NOT_FOUND_FILE);
		}
		return streamingData;
	}

	@Override
	public void clearCache() {
		this.cacheManager.clearCache();
	}
}
