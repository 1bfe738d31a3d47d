/*
 * Wraps local storage with AES encryption. Before the parent stores a file, it is encrypted into a
 * temporary "crypt_" sibling, which is deleted afterwards. Reads decrypt the stored file into a
 * per-request temp directory, a stream or a byte array, and the stored file is left as it was.
 */
package com.selberia.webform.common.storage;

import com.quariro.util.AESCryptoJNIWrapper;
import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;

public class LocalInziCryptStorage extends LocalStorage {

	public LocalInziCryptStorage(String rootPath) {
		super(rootPath);
	
	}
	
	@Override
	public File getFile(String fileKey) throws ServiceException {
		
		File file = super.getFile(fileKey);
		File decFile = null;
		
		try {
			// 복호화본은 저장소 폴더가 아닌 요청마다의 임시 폴더에 원래 이름으로 둔다 (JVM 종료 때 지운다)
			File decDir = Files.createTempDirectory("crypt").toFile();
			// deleteOnExit removes entries in reverse order of registration, so registering the
			// directory first lets the file inside it be deleted before the directory at JVM exit.
			decDir.deleteOnExit();
			decFile = new File(decDir, file.getName());
			decFile.deleteOnExit();
		} catch(IOException e) {
			throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
		}
		
		// If decryption fails, the stored file itself is returned, and the empty temp directory
		// still exists until exit.
		if(AESCryptoJNIWrapper.decryptFile2File(file, decFile)) 
			return decFile;
		else 
			return file;
	}
	
	@Override
	public boolean getFile(String fileKey, OutputStream os) throws ServiceException {
		
		File file = super.getFile(fileKey);
		
		// Always reports true, so any failure has to surface as an exception from the parent
		// lookup or the decrypt call.
		AESCryptoJNIWrapper.decryptFile2OuputStream(file, os);
		
		return true;
	}
	
	@Override
	public byte[] getFileBinary(String fileKey) throws ServiceException {
		return AESCryptoJNIWrapper.decryptFile2BA(super.getFile(fileKey));
	}
	
	@Override
	public String addFile(File file, String insourceId, String prefix, String meta) throws ServiceException {
		return addFile(file, insourceId, prefix, meta, null);
	}
	
	@Override
	public String addFile(File file, String insourceId, String prefix, String meta, Map<String, String> profile) throws ServiceException {
		
		// The encrypted copy sits next to the input, e.g. upload/a.png gives upload/crypt_a.png;
		// the profile map is not forwarded, and the parent receives null.
		File encFile = new File(file.getParentFile().getAbsolutePath(), "crypt_" + file.getName());
		AESCryptoJNIWrapper.encryptFile2File(file, encFile);
		
		String fileId =  super.addFile(encFile, insourceId, prefix, meta, null);
		
		encFile.delete();
		
		return fileId;
	}
	
	@Override
	public int updateFile(String fileKey, String insourceId, File file) throws ServiceException {
		
		File encFile = new File(file.getParentFile().getAbsolutePath(), "crypt_" + file.getName());
		AESCryptoJNIWrapper.encryptFile2File(file, encFile);
		
		// The parent stores the encrypted copy under the given key, and the temporary copy is
		// deleted afterwards.
		int result = super.updateFile(fileKey, insourceId, encFile);
		
		encFile.delete();
		
		return result;
	}
	
}
