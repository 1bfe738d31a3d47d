/*
 * Keeps per-file metadata, page info, rendered page streams, thumbnails and annotations in five
 * Guava loading caches, each keyed by SFormCacheKey and bounded by size and idle time, in front of
 * a FileStorage, a PageStreamingServer and an optional AnnotationStorage. On a miss, the getters
 * run one of the inner loaders. Each loader fetches the file from storage, reads its FileInfo
 * through the file-info cache, and renders or reads what was asked for. Loader failures come back
 * as ServiceException. Writes go to storage first, then either re-put the annotation entry or drop
 * every cache entry of the file. Sizes and timeouts are read only when init builds the caches, so
 * they must be set before it runs.
 */
package com.selberia.webform.sform.streaming.cache;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.quariro.server.pagestreaming.PageStreamingServer;
import com.selberia.eform.mfaic.util.NetCounter;
import com.selberia.webform.common.data.FileInfo;
import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.common.storage.FileStorage;
import com.selberia.webform.common.storage.cache.FileCacheManager;
import com.selberia.webform.sform.annotation.storage.AnnotationStorage;
import com.selberia.webform.sform.data.Annotation;
import com.selberia.webform.sform.data.StreamingOption;

import java.io.File;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class SFromCacheManager {
	private static final Logger logger = LoggerFactory.getLogger(SFromCacheManager.class);
	private FileStorage fileStorage;
	/**
	 * Optional injection. When it is absent, saveAnnotation and updateAnnotation throw
	 * NotImplementedException, and AnnotationInfoLoader calls it directly.
	 */
	@Autowired(required=false)
	private AnnotationStorage annotationStorage;
	
	/**
	 * Passed with each storage write below (addFile, updateFile, saveAnnotation, updateAnnotation)
	 * alongside the file or annotation id.
	 */
	private String sformInsourceId;
	/**
	 * Each cache has an entry limit and an idle timeout in minutes, by default 300 entries and 480
	 * minutes (8 hours). The setters change only these fields, so a new value takes effect only
	 * when init builds the caches.
	 */
	private int fileInfoMapSize = 300;
	private int fileInfoMapTimeout = 480;
	private int pageInfoMapSize = 300;
	private int pageInfoMapTimeout = 480;
	private int streamingMapSize = 300;
	private int stremingMapTimeout = 480;
	private int annotationInfoMapSize = 300;
	private int annotationInfoMapTimeout = 480;
	private int thumbnailMapSize = 300;
	private int thumbnailMapTimeout = 480;
	
	/**
	 * thumbnailMap and pageStreamingMap both load through PageStreamingLoader, so they differ only
	 * in their bounds and in which requests reach them.
	 */
	private LoadingCache<SFormCacheKey, FileInfo> fileInfoMap;
	private LoadingCache<SFormCacheKey, PageInfo> pageInfoMap;
	private LoadingCache<SFormCacheKey, PageStreamingData> pageStreamingMap;
	private LoadingCache<SFormCacheKey, AnnotationInfo> annotationInfoMap;
	private LoadingCache<SFormCacheKey, PageStreamingData> thumbnailMap;
	
	/**
	 * Runs after injection, so the caches get the configured sizes and timeouts. Until it runs
	 * every cache field is null, so no cache method may be called before it.
	 */
	@PostConstruct
	public void init(){
		resetFileInfoMap();
		resetPageInfoMap();
		resetPageStreamingMap();
		resetAnnotationInfoMap();
		resetThumbnailMap();
	}
	
	public FileStorage getFileStorage() {
		return fileStorage;
	}
	public void setFileStorage(FileStorage fileStorage) {
		this.fileStorage = fileStorage;
	}
	public AnnotationStorage getAnnotationStorage() {
		return annotationStorage;
	}
	
	public void setAnnotationStorage(AnnotationStorage annotationStorage) {
		this.annotationStorage = annotationStorage;
	}
	public String getSformInsourceId() {
		return sformInsourceId;
	}
	public void setSformInsourceId(String sformInsourceId) {
		this.sformInsourceId = sformInsourceId;
	}
	public int getFileInfoMapSize() {
		return fileInfoMapSize;
	}
	public void setFileInfoMapSize(int fileInfoMapSize) {
		this.fileInfoMapSize = fileInfoMapSize;
	}
	public int getFileInfoMapTimeout() {
		return fileInfoMapTimeout;
	}
	public void setFileInfoMapTimeout(int fileInfoMapTimeout) {
		this.fileInfoMapTimeout = fileInfoMapTimeout;
	}
	public int getPageInfoMapSize() {
		return pageInfoMapSize;
	}
	public void setPageInfoMapSize(int pageInfoMapSize) {
		this.pageInfoMapSize = pageInfoMapSize;
	}
	public int getPageInfoMapTimeout() {
		return pageInfoMapTimeout;
	}
	public void setPageInfoMapTimeout(int pageInfoMapTimeout) {
		this.pageInfoMapTimeout = pageInfoMapTimeout;
	}
	public int getStreamingMapSize() {
		return streamingMapSize;
	}
	public void setStreamingMapSize(int streamingMapSize) {
		this.streamingMapSize = streamingMapSize;
	}
	public int getStremingMapTimeout() {
		return stremingMapTimeout;
	}
	public void setStremingMapTimeout(int stremingMapTimeout) {
		this.stremingMapTimeout = stremingMapTimeout;
	}
	public int getAnnotationInfoMapSize() {
		return annotationInfoMapSize;
	}
	public void setAnnotationInfoMapSize(int annotationInfoMapSize) {
		this.annotationInfoMapSize = annotationInfoMapSize;
	}
	public int getAnnotationInfoMapTimeout() {
		return annotationInfoMapTimeout;
	}
	public void setAnnotationInfoMapTimeout(int annotationInfoMapTimeout) {
		this.annotationInfoMapTimeout = annotationInfoMapTimeout;
	}
	public int getThumbnailMapSize() {
		return thumbnailMapSize;
	}
	public void setThumbnailMapSize(int thumbnailMapSize) {
		this.thumbnailMapSize = thumbnailMapSize;
	}
	public int getThumbnailMapTimeout() {
		return thumbnailMapTimeout;
	}
	public void setThumbnailMapTimeout(int thumbnailMapTimeout) {
		this.thumbnailMapTimeout = thumbnailMapTimeout;
	}
	
	/**
	 * Each reset invalidates any existing cache before replacing it. The new cache evicts entries
	 * past maximumSize and drops any entry not read or written within the timeout.
	 */
	private void resetFileInfoMap() {
		if ( fileInfoMap != null ) {
			fileInfoMap.invalidateAll();
		}
		fileInfoMap = CacheBuilder.newBuilder().maximumSize(fileInfoMapSize).expireAfterAccess(fileInfoMapTimeout, TimeUnit.MINUTES).build(new FileInfoLoader());
	}
	
	private void resetPageInfoMap() {
		if ( pageInfoMap != null ) {
			pageInfoMap.invalidateAll();
		}
		pageInfoMap = CacheBuilder.newBuilder().maximumSize(pageInfoMapSize).expireAfterAccess(pageInfoMapTimeout, TimeUnit.MINUTES).build(new PageInfoLoader());
	}
	
	private void resetPageStreamingMap() {
		if ( pageStreamingMap != null ) {
			pageStreamingMap.invalidateAll();
		}
		pageStreamingMap = CacheBuilder.newBuilder().maximumSize(streamingMapSize).expireAfterAccess(stremingMapTimeout, TimeUnit.MINUTES).build(new PageStreamingLoader());
	}

	private void resetAnnotationInfoMap() {
		if ( annotationInfoMap != null ) {
			annotationInfoMap.invalidateAll();
		}
		annotationInfoMap = CacheBuilder.newBuilder().maximumSize(annotationInfoMapSize).expireAfterAccess(annotationInfoMapTimeout, TimeUnit.MINUTES).build(new AnnotationInfoLoader());
	}
	
	private void resetThumbnailMap(){
		if ( thumbnailMap != null ) {
			thumbnailMap.invalidateAll();
		}
		// Thumbnails share the page-stream loader but live in their own cache, so thumbnail
		// entries count only against thumbnailMapSize and never evict full-page entries.
		thumbnailMap = CacheBuilder.newBuilder().maximumSize(thumbnailMapSize).expireAfterAccess(thumbnailMapTimeout, TimeUnit.MINUTES).build(new PageStreamingLoader());
	}
	
	/**
	 * Goes straight to storage with no caching.
	 */
	public byte [] getFileBinary(String fileId) throws ServiceException{
		return fileStorage.getFileBinary(fileId);
	}
	
	public File getFile(String fileId) throws ServiceException{
		return fileStorage.getFile(fileId);
	}

	public int updateFile(String fileKey, int pageNo, File file) throws ServiceException{
		return updateFile(fileKey, file);	// 스트림/썸네일 키는 대상 포맷까지 갖고 있어 페이지 키로는 지워지지 않는다: 파일의 캐시를 모두 지운다
	}

	/**
	 * Storage is updated first, and the caches are cleared only if that call returns without
	 * throwing. clearCache(fileKey) passes no page, so every entry of the file goes, along with
	 * FileCacheManager's copy. The storage result is returned unchanged.
	 */
	public int updateFile(String fileKey, File file) throws ServiceException{
		int result = fileStorage.updateFile(fileKey, sformInsourceId, file);
		clearCache(fileKey);
		return result;
	}

	/**
	 * A miss runs FileInfoLoader. A checked failure arrives as ExecutionException and becomes
	 * INTERNAL_SERVER_ERROR. For an unchecked failure the cause is examined, one level deeper if
	 * it has a cause of its own. For example, Unchecked(Runtime(ServiceException)) rethrows that
	 * ServiceException as is.
	 */
	public FileInfo getFileInfo(String fileId) throws ServiceException{
		SFormCacheKey key = new SFormCacheKey(fileId);
		try {
			return fileInfoMap.get(key);
		} catch (ExecutionException e) {
			logger.error(e.getMessage(), e);
			throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
		} catch ( UncheckedExecutionException e ) {
			Throwable cause = e.getCause();
			if ( cause.getCause() != null ) cause = cause.getCause();
			if ( cause instanceof ServiceException) {
				throw (ServiceException)cause;
			} else {
				logger.error(e.getMessage(), e);
				throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
			}
		}
	}

	/**
	 * Adds through storage with the instance id; no cache is touched.
	 */
	public String addFile(File file , String prefix , String meta) throws ServiceException {
		return fileStorage.addFile(file, sformInsourceId, prefix, meta);
	}
	
	/**
	 * A miss runs PageInfoLoader, which goes through getFileInfo, so asking for a page also fills
	 * the file-info cache.
	 */
	public PageInfo getPageInfo(String fileId , int pageNo) throws ServiceException{
		try {
			SFormCacheKey key = new SFormCacheKey(fileId , pageNo);
			return pageInfoMap.get(key);
		} catch (ExecutionException e) {
			logger.error(e.getMessage(), e);
			throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
		} catch ( UncheckedExecutionException e ) {
			Throwable cause = e.getCause();
			if ( cause.getCause() != null ) cause = cause.getCause();
			if ( cause instanceof ServiceException) {
				throw (ServiceException)cause;
			} else {
				logger.error(e.getMessage(), e);
				throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
			}
		}
	}
	
	/**
	 * The key carries target format, compression and image size besides the page, so each
	 * rendering variant of a page is its own entry. Unlike getFileInfo, only the direct cause of
	 * an unchecked failure is checked for ServiceException.
	 */
	public PageStreamingData getPageStreaming(String fileId , int pageNo, String targetFileFormat,
				String targetCompressFormat, String targetCompressValue, String targetImageSize) throws ServiceException{
		try {
			SFormCacheKey key = new SFormCacheKey(fileId , pageNo, targetFileFormat,
				targetCompressFormat, targetCompressValue, targetImageSize);
			return pageStreamingMap.get(key);
		} catch (ExecutionException e) {
			logger.error(e.getMessage(), e);
			throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
		} catch ( UncheckedExecutionException e ) {
			Throwable cause = e.getCause();
			if ( cause instanceof ServiceException) {
				throw (ServiceException)cause;
			} else {
				logger.error(e.getMessage(), e);
				throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
			}
		}
	}
	
	/**
	 * Builds the key from the same fields plus the converting flag and the caller's NetCounter.
	 * isThumbnail only chooses which cache to use; both load through PageStreamingLoader.
	 */
	public PageStreamingData getPageStreaming(String fileId, int pageNo, StreamingOption streamingOption,
			NetCounter netCounter) throws ServiceException {
		try {
			SFormCacheKey key = new SFormCacheKey(fileId , pageNo, streamingOption.getFileFormat(),
					streamingOption.getCompressFormat(), streamingOption.getCompressValue(),
					streamingOption.getImageSize(), streamingOption.isConverting(), netCounter);
			if ( streamingOption.isThumbnail() ) {
				return thumbnailMap.get(key);
			} else {
				return pageStreamingMap.get(key);
			}
		} catch (ExecutionException e) {
			logger.error(e.getMessage(), e);
			throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
		} catch ( UncheckedExecutionException e ) {
			Throwable cause = e.getCause();
			if ( cause instanceof ServiceException) {
				throw (ServiceException)cause;
			} else {
				logger.error(e.getMessage(), e);
				throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
			}
		}
	}
	
	/**
	 * Entries are keyed by file, annotation id, page and annotation type; a miss runs
	 * AnnotationInfoLoader.
	 */
	public AnnotationInfo getAnnotationInfo(String fileId, String annotationId , int pageNo, String annotType) throws ServiceException{
		try {
			SFormCacheKey key = new SFormCacheKey(fileId, annotationId, pageNo, annotType);
			return annotationInfoMap.get(key);
		} catch (ExecutionException e) {
			logger.error(e.getMessage(), e);
			throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
		} catch ( UncheckedExecutionException e ) {
			Throwable cause = e.getCause();
			if ( cause instanceof ServiceException) {
				throw (ServiceException)cause;
			} else {
				logger.error(e.getMessage(), e);
				throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
			}
		}
	}
	
	/**
	 * The file extension from getFileInfo is stored with the annotation. The id returned by
	 * storage, not the one passed in, goes into the cache key, so a later getAnnotationInfo with
	 * that id is served from the cache.
	 */
	public String saveAnnotation(String fileId, String annotationId, int pageNo, String annotType, Annotation annotation) throws ServiceException {
		String result = null;
		if ( annotationStorage != null ) {
			try {
				FileInfo fileInfo = getFileInfo(fileId);
				result = annotationStorage.saveAnnotation(annotationId, sformInsourceId, pageNo, annotType, annotation, fileInfo.getFileExt());
				AnnotationInfo annotInfo = new AnnotationInfo();
				annotInfo.setAnnoatationId(result);
				annotInfo.setPageNo(pageNo);
				annotInfo.setAnnotType(annotType);
				annotInfo.setAnnotation(annotation);
				annotInfo.setFileExt(fileInfo.getFileExt());
				
				SFormCacheKey key = new SFormCacheKey(fileId, result, pageNo, annotType);
				annotationInfoMap.put(key, annotInfo);
				
				return result;
			} catch ( UncheckedExecutionException e ) {
				Throwable cause = e.getCause();
				if ( cause instanceof ServiceException) {
					throw (ServiceException)cause;
				} else {
					logger.error(e.getMessage(), e);
					throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
				}
			}
		} else {
			throw new NotImplementedException();
		}
	}
	
	/**
	 * Merges rather than overwrites. The cached annotation, loaded from storage on a miss, gets
	 * only the pageNo entry set from the given annotation, and other pages keep their cached
	 * content. The merged whole is then written to storage and re-put in the cache. Returns 0
	 * whenever it does not throw.
	 */
	public int updateAnnotation(String fileId, String annotationId, int pageNo, String annotType, Annotation annotation) throws ServiceException{
		if ( annotationStorage != null ) {
			SFormCacheKey key = new SFormCacheKey(fileId, annotationId, pageNo, annotType);
			try {
				AnnotationInfo annotInfo = annotationInfoMap.get(key);
				Annotation cachedAnnotation = annotInfo.getAnnotation();
				cachedAnnotation.setAnnotations(pageNo, annotation.getAnnotations(pageNo));
				annotationStorage.updateAnnotation(annotationId, sformInsourceId, pageNo, annotType, cachedAnnotation, annotInfo.getFileExt());
				annotInfo.setAnnotation(cachedAnnotation);
				annotationInfoMap.put(key, annotInfo);
				
				return 0;
			} catch (ExecutionException e) {
				logger.error(e.getMessage(), e);
				throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
			} catch (UncheckedExecutionException e) {
				Throwable cause = e.getCause();
				if ( cause instanceof ServiceException) {
					throw (ServiceException)cause;
				} else {
					logger.error(e.getMessage(), e);
					throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
				}
			}
		} else {
			throw new NotImplementedException();
		}
	}

	/**
	 * Drops every entry of all five caches, plus FileCacheManager's cached files when fileStorage
	 * is one; it always returns true.
	 */
	public boolean clearCache() throws ServiceException {
		fileInfoMap.invalidateAll();
		pageInfoMap.invalidateAll();
		pageStreamingMap.invalidateAll();
		annotationInfoMap.invalidateAll();
		thumbnailMap.invalidateAll();
		if ( fileStorage instanceof FileCacheManager ) {
			((FileCacheManager)fileStorage).clearCache();
		}
		return true;
	}
	
	public boolean clearCache(String fileKey) throws ServiceException {
		return clearCache(fileKey, null);
	}

	/**
	 * A page number narrows the clearing only when the file's FileInfo is still cached.
	 * getIfPresent checks this without running the loader.
	 */
	public boolean clearCache(String fileId, Integer pageNo) throws ServiceException {
		SFormCacheKey key = new SFormCacheKey(fileId);
		FileInfo fileInfo = fileInfoMap.getIfPresent(key);
		if(fileInfo == null) {
			pageNo = null;	// 파일 정보가 캐시에 없어도 FileCacheManager 의 파일 사본과 페이지 캐시는 지운다
		}

		if (pageNo == null) {
			clearAllPageCache(fileId);
		} else {
			clearPerPageCache(fileId, pageNo);
		}
		return Boolean.TRUE;
	}

	/**
	 * Clears FileCacheManager's copy of the file first, then every entry of the file in all five
	 * caches.
	 */
	private boolean clearAllPageCache(String fileId) {
		// file 캐시 삭제
		if ( fileStorage instanceof FileCacheManager ) {
			logger.info("clearAllPageCache: {}", fileId);
			((FileCacheManager)fileStorage).clearCache(fileId);
		}

		return clearPerPageCache(fileId, null);
	}

	/**
	 * Only fileInfoMap and pageInfoMap honour pageNo. For example, clearPerPageCache(f, 2) drops
	 * the (f, 2) entry from those two but every entry of f from the streaming, thumbnail and
	 * annotation caches.
	 */
	private boolean clearPerPageCache(String fileId, Integer pageNo) {
        clearCacheMap(fileInfoMap, fileId, pageNo);
        clearCacheMap(pageInfoMap, fileId, pageNo);
		clearCacheMap(pageStreamingMap, fileId);
		clearCacheMap(thumbnailMap, fileId);
		clearCacheMap(annotationInfoMap, fileId);
		return Boolean.TRUE;
	}

	private void clearCacheMap(LoadingCache<SFormCacheKey, ?> cacheMap, String fileId) {
		clearCacheMap(cacheMap, fileId, null);
	}

	/**
	 * With no page, scans the cache's live key view and invalidates each key whose file id equals
	 * fileId, so all variants of the file go. With a page, it builds the exact (fileId, page) key
	 * and drops only that entry. getIfPresent avoids running the loader just to discard its
	 * result.
	 */
	private void clearCacheMap(LoadingCache<SFormCacheKey, ?> cacheMap, String fileId, Integer pageNo) {
		if (pageNo == null) {
			Set<SFormCacheKey> cacheKeySet = cacheMap.asMap().keySet();
			if(cacheKeySet != null) {
				Iterator<SFormCacheKey> cacheKeys = cacheKeySet.iterator();
				while(cacheKeys.hasNext()) {
					SFormCacheKey cacheKey = cacheKeys.next();
					if( cacheKey.getFileId().equals(fileId) ) {
						cacheMap.invalidate(cacheKey);
					}
				}
			}
		} else {
			SFormCacheKey cacheKey = new SFormCacheKey(fileId, pageNo.intValue());
			if (cacheMap.getIfPresent(cacheKey) != null) {
				cacheMap.invalidate(cacheKey);
			}
		}
	}
	
	/**
	 * Builds the FileInfo for a file-only key: it fetches the local file, reads the stored
	 * metadata, then asks PageStreamingServer for the page count.
	 */
	class FileInfoLoader extends CacheLoader<SFormCacheKey, FileInfo> {
		@Override
		public FileInfo load(SFormCacheKey key) throws ServiceException {
			NetCounter netCounter = key.getNetCounter();
			PageStreamingServer pageStreamingServer = new PageStreamingServer();
			File originalFile = getFile(key.getFileId());
			// NetCounter is optional on the key. When present, its mode is set to 10 before the
			// metadata read and to 11 after it.
			if ( netCounter != null ) {
				netCounter.setMode(10);
			}
			FileInfo fileInfo = fileStorage.getFileInfo(key.getFileId());
			if ( netCounter != null ) {
				netCounter.setMode(11);
			}
			int pageCount = 0;
			try {
				pageCount = pageStreamingServer.getPageCount(originalFile.getAbsolutePath());
			} catch ( ServiceException e ) {
				//Original 파일 Render 불가.(Office Common)
				ServiceError error = e.getServiceError();
				// For an unsupported format the FileInfo is still returned and cached with
				// pageCount 0. Any other render error fails the load, and Guava caches nothing for
				// a failed load.
				if ( error != null && error == ServiceError.UNSUPPORTED_TARGET_FILE_FORAMT ) {
					pageCount = 0;
				} else {
					throw e;
				}
			}

			fileInfo.setPageCount(pageCount);
			return fileInfo;
		}
	}
	
	/**
	 * Makes no render call. A PageInfo is the cached FileInfo plus the page number taken from the
	 * key as it is.
	 */
	class PageInfoLoader extends CacheLoader<SFormCacheKey, PageInfo> {
		@Override
		public PageInfo load(SFormCacheKey key) throws ServiceException {
			PageStreamingServer pageStreamingServer = new PageStreamingServer();
			File originalFile = getFile(key.getFileId());
			FileInfo fileInfo = getFileInfo(key.getFileId());
			
			PageInfo pageInfo = new PageInfo();
			pageInfo.setFileInfo(fileInfo);
			pageInfo.setCurrentPageNo(key.getPageNo());
			return pageInfo;
		}
	}
	
	/**
	 * Renders one page. When the key's converting flag is set, the page is produced in the key's
	 * target format, compression and size. Otherwise getPageStream runs with no targets.
	 */
	class PageStreamingLoader extends CacheLoader<SFormCacheKey, PageStreamingData> {
		@Override
		public PageStreamingData load(SFormCacheKey key) throws ServiceException {
			logger.debug("load stream {} - {}, {}", new Object[]{key.getFileId(), key.getPageNo(), key.getTargetImageSize()});
			NetCounter netCounter = key.getNetCounter();
			PageStreamingServer pageStreamingServer = new PageStreamingServer();
			pageStreamingServer.setNetCounter(netCounter);
			// Created as an inner instance of this server; getPageStream writes the produced
			// page's values into it.
			PageStreamingServer.ResultImageInfo resultImageInfo = pageStreamingServer.new ResultImageInfo();
			File originalFile = getFile(key.getFileId());
			if ( netCounter != null ) {
				netCounter.setMode(10);
			}
			// Taken through the file-info cache, so it is shared with the other loaders rather
			// than reread from storage on every page.
			FileInfo fileInfo = getFileInfo(key.getFileId());
			byte [] resultImage = null;
			if ( key.isConverting() ) {
				resultImage = pageStreamingServer.getPageStream(originalFile.getAbsolutePath(), key.getPageNo(),
					key.getTargetFileFormat(), key.getTargetCompressFormat(), key.getTargetCompressValue(), key.getTargetImageSize(),
					resultImageInfo );
			} else {
				resultImage = pageStreamingServer.getPageStream(originalFile.getAbsolutePath(), key.getPageNo(), resultImageInfo);
			}
			PageStreamingData pageStreamingData = new PageStreamingData();
			pageStreamingData.setFileInfo(fileInfo);
			// Page number, format, compression and size come from resultImageInfo, not the key, so
			// the entry records what was actually produced.
			pageStreamingData.setCurrentPageNo(resultImageInfo.currentPageNo);
			pageStreamingData.setFileFormat(resultImageInfo.resultFileFormat);
			pageStreamingData.setCompressFormat(resultImageInfo.resultCompressFormat);
			pageStreamingData.setCompressValue(resultImageInfo.resultCompressValue);
			pageStreamingData.setImageSize(resultImageInfo.resultImageSize);
			pageStreamingData.setOrgImg(resultImage);
			return pageStreamingData;
		}
	}
	
	/**
	 * Reads the annotation for the key's tmp page number, using the extension from the cached
	 * FileInfo.
	 */
	class AnnotationInfoLoader extends CacheLoader<SFormCacheKey, AnnotationInfo> {
		@Override
		public AnnotationInfo load(SFormCacheKey key) throws ServiceException {
			FileInfo fileInfo = getFileInfo(key.getFileId());
			String fileExt = fileInfo.getFileExt();
			AnnotationInfo annotInfo = new AnnotationInfo();
			Annotation annotation = annotationStorage.getAnnotation(key.getAnnotationId(), key.getTmpPageNo(), key.getAnnotType(), fileExt);
			// iform 바이너리에는 페이지 번호가 없어 1 페이지로 읽힌다: 읽은 페이지의 것으로 옮긴다
			if (key.getTmpPageNo() != 1 && annotation.getAnnotations(key.getTmpPageNo()) == null && annotation.getAnnotations(1) != null) {
				annotation.setAnnotations(key.getTmpPageNo(), annotation.getAnnotations().getDictionary().remove(1));
			}
			annotInfo.setAnnoatationId(key.getAnnotationId());
			annotInfo.setPageNo(key.getTmpPageNo());
			annotInfo.setAnnotType(key.getAnnotType());
			annotInfo.setAnnotation(annotation);
			annotInfo.setFileExt(fileExt);
			return annotInfo;
		}
	}
}
