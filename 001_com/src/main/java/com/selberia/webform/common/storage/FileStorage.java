package com.selberia.webform.common.storage;

import com.selberia.webform.common.data.FileInfo;
import com.selberia.webform.common.exception.ServiceException;

import java.io.File;
import java.io.OutputStream;
import java.util.Map;

/**
 * 파일 저장소에 파일정보 추가, 갱신, 조회를 위한 인터페이스이다.
 *
 */
public interface FileStorage {

	StorageType getStorageType();
	/**
	 * 현재 Storage의 Low Level Storage를 반환한다.
	 * @return
	 */
	FileStorage getLowStorage();
	
	void setLowStorage(FileStorage storage);
	
	boolean exist(String fileKey) throws ServiceException;
	
	FileInfo getFileInfo(String fileKey) throws ServiceException;
	
	File getFile(String fileKey) throws ServiceException;
	
	boolean getFile(String fileKey, OutputStream os) throws ServiceException;
	
	byte[] getFileBinary(String fileKey) throws ServiceException ;
	
	/**
	 * 파일을 저장소에 추가하고 파일 키를 반환한다.
	 * 
	 * @param file
	 * @param collection 
	 * @param prefix 
	 * @param meta
	 * @return
	 * @throws ServiceException
	 */
	String addFile(File file, String collection, String prefix, String meta) throws ServiceException;
	
	/**
	 * 파일을 프로파일 정보와 함께 저장소에 추가하고 파일 키를 반환한다.
	 * 
	 * @param file
	 * @param collection 
	 * @param prefix 
	 * @param meta
	 * @param profile	
	 * @return
	 * @throws ServiceException
	 */
	String addFile(File file, String collection, String prefix, String meta, Map<String, String> profile) throws ServiceException;
	
	int updateFile(String fileKey, String type, File file) throws ServiceException;
	
	
}
