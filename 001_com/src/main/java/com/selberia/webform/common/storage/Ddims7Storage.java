/*
 * Stores and reads files through an ECM server client. Each operation connects lazily via init()
 * when api is null, calls one client method, and turns an unsuccessful response into a
 * ServiceException with DDIMS_ERROR carrying the server's error code and message. Connection
 * settings and the default path prefix are set through setters before first use, and init()
 * rejects missing values and a second call. Downloads go either to a unique temp file or to a
 * caller stream, and byte reads load the temp file and then delete it. Images and annotations are
 * stored as the separate document kinds "IMAGE" and "ANNOTATION" with the same upload and update
 * pattern.
 */
package com.selberia.webform.common.storage;

import com.ecm.api.EcmApi;
import com.ecm.api.common.model.EcmApiResponse;
import com.google.common.io.Files;
import com.selberia.webform.common.data.FileInfo;
import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public class Ddims7Storage implements FileStorage {

	/**
	 * Client handle that stays null until init() connects; every operation checks it and connects
	 * on first use.
	 */
	protected EcmApi api;
	
	private String serverIp;
	private int serverPort;
	private String userId;
	private String userPw;
	
	/**
	 * Default prefix that addFile uses when the caller passes null or empty; updates and
	 * annotation saves always use it.
	 */
	protected String pathPrefix;
	
	private boolean supportAnnotation;
	
	@Override
	public StorageType getStorageType() {
		return StorageType.DDIMS7;
	}
	
	@Override
	public FileStorage getLowStorage() {
		return this;
	}

	@Override
	public void setLowStorage(FileStorage storage) {
		// Only storages whose type has major type 1 reject a lower storage; for others the call
		// does nothing, and getLowStorage always returns this instance.
		if(getStorageType().getMajorType()==1) {
			throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, getStorageType() + " can't use setLowStorage method.");
		}
	}
	
	
	/**
	 * Must run only once, since a second call throws; before connecting, serverPort must be
	 * positive and the other three settings non-null.
	 */
	public void init() {
		
		if(api!=null)
			throw new ServiceException("Ddims7Storage aleady initialized.");
		
		if(serverIp==null || serverPort <= 0 || userId==null || userPw==null) {
			throw new ServiceException("Ddims7Storage Initialize fail. serverIp, serverPort, userId, userPw are invalid value");
		}
		
		api = EcmApi.connect(serverIp, serverPort, userId, userPw);
	}
	

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserPw() {
		return userPw;
	}

	public void setUserPw(String userPw) {
		this.userPw = userPw;
	}

	public String getPathPrefix() {
		return pathPrefix;
	}

	public void setPathPrefix(String pathPrefix) {
		this.pathPrefix = pathPrefix;
	}

	public boolean isSupportAnnotation() {
		return supportAnnotation;
	}

	public void setSupportAnnotation(boolean supportAnnotation) {
		this.supportAnnotation = supportAnnotation;
	}

	@Override
	public boolean exist(String fileKey) throws ServiceException {
		// Any ServiceException, including a failed init or an error response inside getFileInfo,
		// is reported as false rather than thrown.
		boolean exist = false;
		
		try {
			FileInfo fileInfo = getFileInfo(fileKey);
			
			if(fileInfo!=null)
				exist = true;
			else
				exist = false;
			
		} catch (ServiceException e) {
			exist = false;
		}
		
		return exist;
	}

	@Override
	public FileInfo getFileInfo(String fileKey) throws ServiceException {
		
		//파일 키에서 마지막 역슬래시 앞의 경로 제거
		fileKey = fileKey.substring(fileKey.lastIndexOf("\\") + 1, fileKey.length());
		
		// fileKey is already stripped here: "dir\sub\ab12" becomes "ab12"; with no backslash,
		// lastIndexOf gives -1, so the start index is 0 and the key is unchanged.
		FileInfo fileInfo = new FileInfo();
		fileInfo.setFileId(fileKey);
		
		if(api==null)
			init();
		
		// On success only extension, name and size are copied into the returned FileInfo,
		// alongside the stripped id.
		EcmApiResponse response = api.getFileInfo(fileKey);
		
		if(response.isSuccess()) {
			com.ecm.api.common.model.FileInfo ecmFileInfo = response.getFileInfo();
			
			fileInfo.setFileExt(ecmFileInfo.getFileExt());
			fileInfo.setFileName(ecmFileInfo.getFileName());
			fileInfo.setFileSize(ecmFileInfo.getFileSize());
			
		} else {
			throw new ServiceException(ServiceError.DDIMS_ERROR, String.format("ErrorCode : %d \t ErrorMsg : %s", response.getErrorCode(), response.getErrorMessage()));
		}
		
		return fileInfo;
	}

	@Override
	public File getFile(String fileKey) throws ServiceException {
		
		//파일 키에서 마지막 역슬래시 앞의 경로 제거
		fileKey = fileKey.substring(fileKey.lastIndexOf("\\") + 1, fileKey.length());
		
		File tempFile = null;
		
		try {
			// createTempFile reserves a unique name in the system temp directory, and deleting it
			// keeps only that path for the download to write into; getFileBinary deletes the
			// result after reading, while other callers receive it to manage.
			tempFile = File.createTempFile("ecm", null);
			tempFile.delete();
		} catch (IOException e) {
			e.printStackTrace();
            throw new ServiceException(e);
		}
		
		if(api==null)
			init();
		
		EcmApiResponse response = api.download(fileKey, tempFile.getAbsolutePath());
		
		if(!response.isSuccess()) {
			throw new ServiceException(ServiceError.DDIMS_ERROR, String.format("ErrorCode : %d \t ErrorMsg : %s", response.getErrorCode(), response.getErrorMessage()));
		}
		
		return tempFile;
	}

	@Override
	public boolean getFile(String fileKey, OutputStream os) throws ServiceException {
		if(api==null)
			init();
		
		// The key is sent to the client as given. A failed response throws, so this method returns
		// true whenever it returns at all.
		EcmApiResponse response = api.download(fileKey, os);
		
		if(!response.isSuccess()) {
			throw new ServiceException(ServiceError.DDIMS_ERROR, String.format("ErrorCode : %d \t ErrorMsg : %s", response.getErrorCode(), response.getErrorMessage()));
		}
		return true;
	}

	@Override
	public byte[] getFileBinary(String fileKey) throws ServiceException {
		
		// getFile is virtual, so a subclass override runs here unless the subclass also overrides
		// this method.
		File file = getFile(fileKey);

		byte[] result;
		try {
			result = Files.toByteArray(file);
		} catch (IOException e) {
            throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
		}
		
		// The temp download is removed once its bytes are in memory.
		file.delete();
		
		return result;
	}

	@Override
	public String addFile(File file, String insourceId, String prefix, String meta) throws ServiceException {
		
		return addFile(file, insourceId, prefix, meta, null);
	}
	
	@Override
	public String addFile(File file, String insourceId, String prefix, String meta, Map<String, String> profile) throws ServiceException {
		
		if(prefix==null || prefix.isEmpty())
			prefix = pathPrefix;
		
		if(api==null)
			init();
		
		// Uploads by absolute path as document kind "IMAGE", passing the profile map to the client
		// as given; the returned file id is the new storage key.
		EcmApiResponse response = api.upload(insourceId, "IMAGE", prefix, file.getAbsolutePath(), false, meta, 0, profile);
		
		if(response.isSuccess()) {
			return response.getFileId();
		} else {
			throw new ServiceException(ServiceError.DDIMS_ERROR, String.format("ErrorCode : %d \t ErrorMsg : %s", response.getErrorCode(), response.getErrorMessage()));
		}
		
	}
	
	@Override
	public int updateFile(String fileKey, String insourceId, File file) throws ServiceException {
		
		if(api==null)
			init();
		
		// Updates always use the configured pathPrefix rather than a caller prefix and return the
		// server's history count for the file.
		EcmApiResponse response = api.update(insourceId, "IMAGE", fileKey, pathPrefix, file.getAbsolutePath(), null, 0);
		
		if(response.isSuccess()) {
			return response.getFileHistoryCount();
		} else {
			throw new ServiceException(ServiceError.DDIMS_ERROR, String.format("ErrorCode : %d \t ErrorMsg : %s", response.getErrorCode(), response.getErrorMessage()));
		}
	}
	
	public byte[] getAnnotation(String fileKey) throws ServiceException {
		// Annotations are read the same way as image content, so a subclass that changes
		// getFileBinary, such as the decrypting one, changes this too.
		return getFileBinary(fileKey);
	}
	
	public String saveAnnotation(File file, String insourceId) throws ServiceException {
		if(api==null)
			init();
		
		// Annotations are stored as document kind "ANNOTATION" under pathPrefix, with no meta or
		// profile.
		EcmApiResponse response = api.upload(insourceId, "ANNOTATION", pathPrefix, file.getAbsolutePath(), 0);
		
		if(response.isSuccess()) {
			return response.getFileId();
		} else {
			throw new ServiceException(ServiceError.DDIMS_ERROR, String.format("ErrorCode : %d \t ErrorMsg : %s", response.getErrorCode(), response.getErrorMessage()));
		}
	}
	
	public int updateAnnotation(String fileKey, String insourceId, File file) throws ServiceException {
		if(api==null)
			init();
		
		EcmApiResponse response = api.update(insourceId, "ANNOTATION", fileKey, pathPrefix, file.getAbsolutePath(), null, 0);
		
		if(response.isSuccess()) {
			return response.getFileHistoryCount();
		} else {
			throw new ServiceException(ServiceError.DDIMS_ERROR, String.format("ErrorCode : %d \t ErrorMsg : %s", response.getErrorCode(), response.getErrorMessage()));
		}
	}
	
	public String getFileMetaData(String fileKey) {
		if(api==null)
			init();
		
		EcmApiResponse response = api.getFileMetaData(fileKey);
		
		if(response.isSuccess()) {
			return response.getMetaData();
		} else {
			throw new ServiceException(ServiceError.DDIMS_ERROR, String.format("ErrorCode : %d \t ErrorMsg : %s", response.getErrorCode(), response.getErrorMessage()));
		}
	}
	
	public int updateFileMetaData(String fileKey, String metaData) {
		if(api==null)
			init();
		
		// Only success returns, always with 0; any error response throws.
		EcmApiResponse response = api.getUpdateMetaData(fileKey, metaData);
		
		if(response.isSuccess()) {
			return 0;
		} else {
			throw new ServiceException(ServiceError.DDIMS_ERROR, String.format("ErrorCode : %d \t ErrorMsg : %s", response.getErrorCode(), response.getErrorMessage()));
		}
	}
	
}
