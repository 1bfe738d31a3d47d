/*
 * Serves files from a lower FileStorage through three Guava loading caches: file metadata, whole
 * file contents held in memory, and local copies written under a cache root folder. On a miss,
 * each cache's loader fetches from the lower storage, so that storage must be set before any read.
 * Writes go to the lower storage first and then replace or drop the cached entries for that key.
 * The mode decides whether file reads go through the local copies, and a daily job empties the
 * cache folder together with the local-file map. Sizes and timeouts are read only when init builds
 * the caches, so their setters matter only if called before it.
 */
package com.selberia.webform.common.storage.cache;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.google.common.io.Files;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.selberia.webform.common.data.FileInfo;
import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.common.storage.FileStorage;
import com.selberia.webform.common.storage.LocalStorage;
import com.selberia.webform.common.storage.StorageType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;

@EnableScheduling
public class FileCacheManager implements FileStorage {
	private static final Logger logger = LoggerFactory.getLogger(FileCacheManager.class);
	/**
	 * Files up to 5 × 1024 × 1024 = 5,242,880 bytes go into the in-memory binary cache; larger
	 * ones are read through getFile on every call.
	 */
	private static final int CACHE_MAX_SIZE = 5 * 1024 * 1024;
	
	private FileStorage storage;
	
	/**
	 * Each cached copy gets its own timestamp-named subfolder here; the removal listener never
	 * deletes a folder whose name contains "cache", which this default's last segment does.
	 */
	private String fileCacheRoot = "/home/eform/streamingServer/.cache";
	private FileCacheMode fileCacheMode = FileCacheMode.ALL;
	
	/**
	 * Sizes are maximum entry counts and timeouts are minutes since last access; 8 * 60 gives 480
	 * minutes, eight hours, for each map.
	 */
	private int infoMapSize = 1000;
	private int infoMapTimeout = 8 * 60;
	private int binaryMapSize = 100;
	private int binaryMapTimeout = 8 * 60;
	private int fileMapSize = 1000;
	private int fileMapTimeout = 8 * 60;
	
	/**
	 * Keyed by the id the caller passes in; each loader derives the storage key with getFileKey
	 * when it loads.
	 */
	private LoadingCache<FileCacheKey, FileInfo> fileInfoMap;
	private LoadingCache<FileCacheKey, byte[]> fileBinaryMap;
	private LoadingCache<FileCacheKey, String> localFileMap;
	
	/**
	 * Must run before any cache call, because all three maps stay null until it builds them.
	 */
	@PostConstruct
	public void init() {
		new File(fileCacheRoot).mkdirs(); // clearCache 가 cleanDirectory 하는 폴더
		this.resetFileInfoMap();
		this.resetFileBinaryMap();
		this.resetLocalFileMap();
	}
	
	@Override
	public StorageType getStorageType() {
		return StorageType.CACHE;
	}
	
	@Override
	public FileStorage getLowStorage() {
		return storage;
	}
	
	@Override
	public void setLowStorage(FileStorage storage) {
		// Refuses a lower storage when this storage type's major type is 1; otherwise the given
		// storage becomes the source for every loader.
		if(this.getStorageType().getMajorType() == 1)
			throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, this.getStorageType()+" can't use setLowStorage method.");
		this.storage = storage;
	}
	
	public String getFileCacheRoot() {
		return fileCacheRoot;
	}

	public void setFileCacheRoot(String fileCacheRoot) {
		this.fileCacheRoot = fileCacheRoot;
	}
	
	public FileCacheMode getFileCacheMode() {
		return fileCacheMode;
	}

	public void setFileCacheMode(FileCacheMode fileCacheMode) {
		this.fileCacheMode = fileCacheMode;
	}

	public int getInfoMapSize() {
		return infoMapSize;
	}

	public void setInfoMapSize(int infoMapSize) {
		this.infoMapSize = infoMapSize;
	}

	public int getInfoMapTimeout() {
		return infoMapTimeout;
	}

	public void setInfoMapTimeout(int infoMapTimeout) {
		this.infoMapTimeout = infoMapTimeout;
	}

	public int getBinaryMapSize() {
		return binaryMapSize;
	}

	public void setBinaryMapSize(int binaryMapSize) {
		this.binaryMapSize = binaryMapSize;
	}

	public int getBinaryMapTimeout() {
		return binaryMapTimeout;
	}

	public void setBinaryMapTimeout(int binaryMapTimeout) {
		this.binaryMapTimeout = binaryMapTimeout;
	}

	public int getFileMapSize() {
		return fileMapSize;
	}

	public void setFileMapSize(int fileMapSize) {
		this.fileMapSize = fileMapSize;
	}

	public int getFileMapTimeout() {
		return fileMapTimeout;
	}

	public void setFileMapTimeout(int fileMapTimeout) {
		this.fileMapTimeout = fileMapTimeout;
	}

	private void resetFileInfoMap() {
		if(this.fileInfoMap != null) {
			fileInfoMap.invalidateAll();
		}
		this.fileInfoMap = CacheBuilder.newBuilder()
				.maximumSize(infoMapSize)
				.expireAfterAccess(infoMapTimeout, TimeUnit.MINUTES)
				.build(new FileInfoLoader());
	}
	
	private void resetFileBinaryMap() {
		if(this.fileBinaryMap != null) {
			fileBinaryMap.invalidateAll();
		}
		this.fileBinaryMap = CacheBuilder.newBuilder()
				.maximumSize(binaryMapSize)
				.expireAfterAccess(binaryMapTimeout, TimeUnit.MINUTES)
				.build(new BinaryLoader());
	}
	
	private void resetLocalFileMap() {
		if(this.localFileMap != null) {
			// Emptying the cache folder also invalidates the old map, whose listener then deletes
			// each entry's file.
			this.deleteFileCache();
		}
		this.localFileMap = CacheBuilder.newBuilder()
				.maximumSize(fileMapSize)
				.expireAfterAccess(fileMapTimeout, TimeUnit.MINUTES)
				.removalListener(new FileRemoveListener())
				.build(new FileLoader());
	}
	
	@Override
	public boolean exist(String fileKey) throws ServiceException {
		return storage.exist(fileKey);
	}

	@Override
	public FileInfo getFileInfo(String fileKey) throws ServiceException {
		FileCacheKey cacheKey = new FileCacheKey(fileKey);
		try {
			// A ServiceException thrown by the loader arrives wrapped in Guava's
			// UncheckedExecutionException, which is not caught here and so reaches the caller.
			return this.fileInfoMap.get(cacheKey);
		} catch (ExecutionException e) {
			logger.error(e.getMessage(), e);
			throw new ServiceException(ServiceError.CACHE_LOADING_ERROR, e);
		}
	}

	@Override
	public byte[] getFileBinary(String fileId) throws ServiceException {
		return getFileBinary(fileId, true);
	}
	
	public byte[] getFileBinary(String fileId, boolean cache) throws ServiceException {
		byte[] result = null;
		if(!cache) {
			result = storage.getFileBinary(fileId);
		}else {
			// The size check asks the lower storage directly rather than fileInfoMap, using the
			// storage key, so a LocalStorage id without an extension is looked up with ".tif"
			// appended.
			FileInfo fileInfo = storage.getFileInfo(getFileKey(fileId));
			// Example: a 3 MiB file (3,145,728 bytes) is kept in fileBinaryMap; a 6 MiB file is
			// read from disk on every call and never held in memory.
			if(fileInfo.getFileSize() <= CACHE_MAX_SIZE ) {
				try {
					FileCacheKey key = new FileCacheKey(fileId);
					result = this.fileBinaryMap.get(key);
				} catch (ExecutionException e) {
					logger.error(e.getMessage(), e);
					throw new ServiceException(ServiceError.CACHE_LOADING_ERROR, e);
				} catch (UncheckedExecutionException e) {
					// Goes one level deeper when the wrapped exception has its own cause: a
					// ServiceException wrapping an IOException resolves to the IOException and is
					// rethrown as a new CACHE_LOADING_ERROR, while one with no cause is rethrown
					// as it is.
					Throwable cause = e.getCause();
					if(cause.getCause() != null ) {
						cause = cause.getCause();
					}
					if(cause instanceof ServiceException) {
						throw (ServiceException) cause;
					}else {
						logger.error(e.getMessage(), e);
						throw new ServiceException(ServiceError.CACHE_LOADING_ERROR, e);
					}
				}
			}else {
				// A missing file leaves the result null instead of throwing.
				File file = this.getFile(fileId);
				if(file != null && file.exists()) {
					try {
						result = Files.toByteArray(file);
					} catch (IOException e) {
						throw new ServiceException(ServiceError.CACHE_LOADING_ERROR, e);
					}
				}
			}
		}
		
		return result;
	}

	@Override
	public File getFile(String fileId) throws ServiceException {
		
		if(this.useFileCache()){
			return getCacheFile(fileId);
		}else {
			return storage.getFile(fileId);
		}
	}

	@Override
	public boolean getFile(String fileId, OutputStream os) throws ServiceException {

		if(this.useFileCache()){
			
			// The loader has already written the whole file locally, so the stream gets the cached
			// copy; true is returned whenever the copy succeeds.
			File file = getCacheFile(fileId);
			try {
				Files.copy(file, os);
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
				throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
			}
			return true;

		}else {
			return storage.getFile(fileId, os);
		}
	}
	
	private File getCacheFile(String fileId) {
		try {
		
			FileCacheKey key = new FileCacheKey(fileId);
			// On a miss FileLoader downloads the file into a new timestamp folder, and the map
			// keeps only its absolute path.
			String filePath = this.localFileMap.get(key);
		
			return new File(filePath);
		} catch (ExecutionException e) {
			logger.error(e.getMessage(), e);
			throw new ServiceException(ServiceError.CACHE_LOADING_ERROR, e);
		} catch (UncheckedExecutionException e) {
			Throwable cause = e.getCause();
			if(cause.getCause() != null ) {
				cause = cause.getCause();
			}
			if(cause instanceof ServiceException) {
				throw (ServiceException) cause;
			}else {
				logger.error(e.getMessage(), e);
				throw new ServiceException(ServiceError.CACHE_LOADING_ERROR, e);
			}
		}
	}
	
	@Override
	public String addFile(File file, String insourceId, String prefix, String meta) throws ServiceException {
		return this.addFile(file, insourceId, prefix, meta, null);
	}

	@Override
	public String addFile(File file, String insourceId, String prefix, String meta, Map<String, String> profile) throws ServiceException {
		// The lower storage assigns the id first, because every cache entry is keyed by it.
		String fileId = storage.addFile(file, insourceId, prefix, meta, profile);
		
		// The entry then points at a copy separate from the caller's file, under a new timestamp
		// folder with the source's own name.
		File cacheFile = this.copyToCacheFolder(file, null);
		
		FileCacheKey cacheKey = new FileCacheKey(fileId);
		// This put runs whatever the mode; if the id already had a path, the replaced entry fires
		// the listener, which deletes the older copy.
		localFileMap.put(cacheKey, cacheFile.getAbsolutePath());
		
		// Drops stale in-memory bytes so the next binary read loads them again.
		if(fileBinaryMap.getIfPresent(cacheKey) != null) {
			fileBinaryMap.invalidate(cacheKey);
		}
		
		return fileId;
	}

	@Override
	public int updateFile(String fileKey, String insourceId, File file) throws ServiceException {
		int result = storage.updateFile(fileKey, insourceId, file);
		// Cached entries are cleared only after the lower storage accepts the update, so a failure
		// there leaves them untouched.
		clearCache(fileKey);
		return result;
	}
	
	/**
	 * Six-field Spring cron (second, minute, hour, day, month, weekday): runs at 00:00:00 every
	 * day.
	 */
	@Scheduled(cron="0 0 0 * * *") 
	private void deleteFileCache() {
		if(!this.useFileCache()) {return;}
	
		File rootFolder = new File(fileCacheRoot);
		try {
			// cleanDirectory removes everything under the root but keeps the root, so later cache
			// paths can still be created beneath it.
			FileUtils.cleanDirectory(rootFolder);
		} catch (IOException e) {
			logger.error("deleteFileCache fail.", e);
			throw new ServiceException(ServiceError.CACHE_DELETE_ERROR, e);
		}
		if(this.localFileMap != null) {
			// Runs after the files are gone; the listener's deleteQuietly calls then find nothing
			// and do not fail.
			localFileMap.invalidateAll();
		}
	}

	private String getCacheFilePath(String fileName) {
		
		// The current time in milliseconds names a fresh subfolder, so copies with the same name
		// do not collide unless made in the same millisecond.
		String time = String.valueOf(Calendar.getInstance().getTimeInMillis());
		String path = fileCacheRoot
				+File.separator
				+time
				+File.separator
				+fileName;
		
		File file = new File(path);
		try {
			File baseDir = new File(fileCacheRoot + File.separator + time).getCanonicalFile();
			// Rejects names that resolve outside the timestamp folder: with time 123, "../x"
			// becomes root/x, which does not start with root/123/, so it throws.
			if(!file.getCanonicalPath().startsWith(baseDir.getPath() + File.separator)) {
				throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, "Invalid cache file name: " + fileName);
			}
			if(!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			// Leaves an empty file that callers write into afterwards; if it already exists,
			// createNewFile just returns false.
			file.createNewFile();
		} catch (IOException e) {
			throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
		}
		
		return path;
	}
	
	private File copyToCacheFolder(File file, String fileName) {
		if(fileName == null) {fileName = file.getName();}
		File cacheFile = new File(this.getCacheFilePath(fileName));
		
		try {
			// Skips copying a file onto itself when the source already sits at the computed path.
			if(!cacheFile.getAbsolutePath().equals(file.getAbsolutePath())) {
				Files.copy(file, cacheFile);
			}
			
		} catch (IOException e) {
			logger.error("File caching fail.", e);
			throw new ServiceException(e);
		}
		
		return cacheFile;
	}
	
	public boolean useFileCache() {
		// True for FILE_ONLY and ALL; in any other mode file reads go straight to the lower
		// storage.
		if(fileCacheMode == FileCacheMode.FILE_ONLY || fileCacheMode == FileCacheMode.ALL) {
			return true;
		}else {
			return false;
		}
	}
	
	public boolean useMemoryCache() {
		if(fileCacheMode == FileCacheMode.BINARY_ONLY || fileCacheMode == FileCacheMode.ALL) {
			return true;
		}else {
			return false;
		}
	}

	private String getFileKey(String fileId) {
		String fileKey = fileId;
		//파일이 로컬에 존재하는 경우 확장자가 필수이므로 없는 경우 .tif 확장자를 붙여준다.
		if(storage instanceof LocalStorage) {
			// Example: "doc" becomes "doc.tif", "doc.pdf" is kept, and "doc.jpeg2" becomes
			// "doc.jpeg2.tif" because its extension has five characters.
			Pattern pattern = Pattern.compile("\\.([\\w]{1,4})$", Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(fileKey);
			if(!matcher.find()) {
				fileKey += ".tif";
			}
		}
		return fileKey;
	}
	
	//Cache Map & file delete
	public boolean clearCache() throws ServiceException {
		this.fileInfoMap.invalidateAll();
		logger.info("localFileMap invalidateAll.");
		this.fileBinaryMap.invalidateAll();
		logger.info("localFileMap invalidateAll.");
		// Invalidating this map fires the listener for each entry, deleting its file and timestamp
		// folder; deleteFileCache then also empties the root when a file-cache mode is set.
		this.localFileMap.invalidateAll();
		logger.info("localFileMap invalidateAll.");
		this.deleteFileCache();
		return true;
	}

	public boolean clearCache(String fileKey) throws ServiceException {
		FileCacheKey cacheKey = new FileCacheKey(fileKey);
		// Each map is checked with getIfPresent first so nothing is loaded just to be removed; the
		// method returns true on every path that does not throw.
		if(this.fileInfoMap.getIfPresent(cacheKey) != null) {
			this.fileInfoMap.invalidate(cacheKey);
		}
		
		if(this.fileBinaryMap.getIfPresent(cacheKey) != null) {
			this.fileBinaryMap.invalidate(cacheKey);
		}
		
		if(this.localFileMap.getIfPresent(cacheKey) != null) {
			File localCacheFile = this.getCacheFile(fileKey);
			try {
				if (localCacheFile.isFile()) {
					// deleteOnExit only schedules deletion for JVM shutdown; the invalidate below
					// fires the listener, which deletes the file and its folder at once.
					localCacheFile.deleteOnExit();
				}
			}catch(Exception e) {
				logger.warn("[FAIL] {} localCacheFile delete.", localCacheFile.getAbsolutePath(), e.getMessage());
			}
			this.localFileMap.invalidate(cacheKey);
		}
		
		return Boolean.TRUE;
	}
	
	class FileInfoLoader extends CacheLoader<FileCacheKey, FileInfo> {
		public FileInfo load(FileCacheKey key) throws ServiceException {
			logger.debug("Load FileBinary... key : "+key.toString());
			String fileKey = getFileKey(key.getFileId());
			FileInfo fileInfo = null;
			
			// For XTORM the size from the lower storage is replaced by the length of the file
			// fetched through getFile.
			if(storage.getStorageType() == StorageType.XTORM) {
				File file = getFile(fileKey);
				fileInfo = storage.getFileInfo(fileKey);
				fileInfo.setFileSize(file.length());
			}else {
				fileInfo = storage.getFileInfo(fileKey);
			}
			
			return fileInfo;
		}
	}

	class BinaryLoader extends CacheLoader<FileCacheKey, byte[]> {
		public byte[] load(FileCacheKey key) throws ServiceException {
			logger.debug("Load FileBinary... key : "+key.toString());
			String fileKey = getFileKey(key.getFileId());
			// Reads the whole file into memory through getFile, so in a file-cache mode this also
			// creates or reuses the local copy.
			File file = getFile(fileKey);
			byte[] result = null;
			try {
				result = Files.toByteArray(file);
			} catch (IOException e) {
				throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
			}
			return result;
		}
	}

	class FileLoader extends CacheLoader<FileCacheKey, String> {
		public String load(FileCacheKey key) throws ServiceException {
			logger.debug("Load File... key : "+key.toString());
			String fileKey = getFileKey(key.getFileId());
			String cacheFilePath = null;

			// XTORM copies are named after the storage key, others after the stored file name from
			// fileInfoMap; these branches keep the loaders from calling each other, since only the
			// XTORM info loader calls getFile and only the non-XTORM file loader calls
			// getFileInfo.
			if(storage.getStorageType() == StorageType.XTORM) {
				cacheFilePath = getCacheFilePath(fileKey);
			}else {
				FileInfo fileInfo = getFileInfo(key.getFileId());
				cacheFilePath = getCacheFilePath(fileInfo.getFileName());
			}
			
			File cacheFile = new File(cacheFilePath);
			FileOutputStream fos = null;
			
			try {
				cacheFile.createNewFile();
				fos = new FileOutputStream(cacheFile);
				storage.getFile(fileKey, fos);
			} catch (IOException e) {
				logger.error("localFileMap.load file write error.", e);
				throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
			} finally {
				// Closing in finally releases the handle even when the copy throws; a failed close
				// is only printed.
				if(fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return cacheFilePath;
		}
	}
	
	class FileRemoveListener implements RemovalListener<FileCacheKey, String> {

		public void onRemoval(RemovalNotification<FileCacheKey, String> notification) {
			String filePath = notification.getValue();
			
			File file = new File(filePath);
			File fileDir = file.getParentFile();
			FileUtils.deleteQuietly(file);
			logger.info("remove cache file: {}", file.getAbsolutePath());
			// remove the per-entry timestamp directory, never the cache root itself
			if(fileDir != null && fileDir.exists() && fileDir.isDirectory()) {
				// Example: for root/.cache/123/a.pdf the folder "123" is deleted, while a file
				// sitting directly in ".cache" keeps its folder.
				if(fileDir.getName().indexOf("cache") == -1) {
					FileUtils.deleteQuietly(fileDir);
					logger.info("remove cache directory: {}", fileDir.getAbsolutePath());
				}
			}
		}	
	}
}
