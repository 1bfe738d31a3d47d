/*
 * Adds AES encryption on top of the ECM-backed storage. Content is encrypted fully in memory
 * before each upload or update. After download it is decrypted in one of three ways: in place over
 * the downloaded temp file, through an in-memory buffer into a stream, or into a byte array.
 * Connection handling, key stripping and error mapping come from the parent class, and this class
 * reuses its api and pathPrefix fields and its lazy init() call.
 */
package com.selberia.webform.common.storage;

import com.ecm.api.ProfileList;
import com.ecm.api.common.model.EcmApiResponse;
import com.quariro.util.AESCryptoJNIWrapper;
import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

public class Ddims7InziCryptStorage extends Ddims7Storage {

	@Override
	public File getFile(String fileKey) throws ServiceException {
		
		File file = super.getFile(fileKey);
		File decFile = null;
		
		try {
			// The decrypted copy is a sibling named "crypt_" plus the original name, e.g.
			// /tmp/ecm123.tmp gives /tmp/crypt_ecm123.tmp. A file with no parent directory makes
			// getParentFile() null, which is reported as an internal error.
			decFile = new File(file.getParentFile().getAbsolutePath(), "crypt_" + file.getName());
		} catch(NullPointerException e) {
			throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
		}
		
		// 복호화에 성공하면 복호화된 파일로 원본 임시파일을 교체한다.
		if(AESCryptoJNIWrapper.decryptFile2File(file, decFile)) {
			// On success the caller still gets the same File object, now holding plaintext; if
			// decryption returns false the downloaded bytes are returned unchanged.
			file.delete();
			decFile.renameTo(file);
		}	
		
		return file;
	}
	@Override
	public boolean getFile(String fileKey, OutputStream os) throws ServiceException {	  
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The whole download is buffered in memory because decryption here takes a complete byte
		// array; the parent either returns true or throws, so result is true whenever this point
		// is reached.
		boolean result = super.getFile(fileKey, baos);
		
		AESCryptoJNIWrapper.decryptBA2OuputStream(baos.toByteArray(), os);
		
		return result;
		
	}
	@Override
	public byte[] getFileBinary(String fileKey) throws ServiceException {
		// This calls the parent's File variant, not this class's override, so the temp file still
		// holds encrypted bytes, which are decrypted straight into the result before the temp file
		// is removed.
		File file = super.getFile(fileKey);
		byte[] result = AESCryptoJNIWrapper.decryptFile2BA(file);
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
		
		ProfileList pList = null;
		
		// Each profile entry is copied into the client's ProfileList, and any failure while
		// setting a value aborts the upload as a DDIMS_ERROR; a null map sends a null list.
		if(profile!=null) {
			pList = new ProfileList();
			
			Iterator<Map.Entry<String, String>> iter = profile.entrySet().iterator();
			
			while(iter.hasNext()) {
				Map.Entry<String, String> pEntry = iter.next();
				
				try {
					pList.setData(pEntry.getKey(), pEntry.getValue());
				} catch (Exception e) {
					throw new ServiceException(ServiceError.DDIMS_ERROR, e);
				}
			}
		}
		
		// The upload gets the encrypted byte count and a stream over that array, and the
		// server-side name is the plain file name rather than the absolute path the parent class
		// sends.
		byte[] encData = AESCryptoJNIWrapper.encryptFile2BA(file);
		InputStream in = new ByteArrayInputStream(encData);
		
		EcmApiResponse response = api.upload(insourceId, "IMAGE", prefix, file.getName(), encData.length, in, meta, 0, pList);
		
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
		
		byte[] encData = AESCryptoJNIWrapper.encryptFile2BA(file);
		InputStream in = new ByteArrayInputStream(encData);
		
		// Updates always use the configured pathPrefix and send no meta or profile; the result is
		// the server's history count for the file.
		EcmApiResponse response = api.update(insourceId, "IMAGE", fileKey, pathPrefix, file.getName(), encData.length, in, null, 0, null);
		
		if(response.isSuccess()) {
			return response.getFileHistoryCount();
		} else {
			throw new ServiceException(ServiceError.DDIMS_ERROR, String.format("ErrorCode : %d \t ErrorMsg : %s", response.getErrorCode(), response.getErrorMessage()));
		}
	}
	
}
