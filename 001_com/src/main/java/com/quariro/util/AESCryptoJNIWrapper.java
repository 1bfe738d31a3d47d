/*
 * Exposes a native AES library through static methods that all share one native crypto object. The
 * static initializer reads properties/quariro.properties from the classpath, loads the native
 * library, optionally checks a license file, creates the object and loads keys from a key file, in
 * that order. The Encrypt, Decrypt, size and version methods pass the shared handle straight to
 * AESCryptoJNI. The helper methods move data between files, byte arrays and output streams. The
 * decrypt helpers first ask IsEncrypted and pass input through unchanged when no encryption
 * version is found. Native failures become ServiceException carrying the native error number.
 */
package com.quariro.util;

import com.google.common.io.Files;
import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AESCryptoJNIWrapper {
    private static final Logger logger = LoggerFactory.getLogger(AESCryptoJNIWrapper.class);
    
    /**
     * Handle of the native crypto object used by every wrapper method. It is assigned once in the
     * static initializer and keeps the default 0 until CreateObj returns.
     */
    private static long cryptObj;
	
	static {
		logger.debug("1..load");
		String strCryptoPath;
		URL url;
		String licensePath;
		
		// getRosourceURL returns null when the resource cannot be found on the classpath.
		url = getRosourceURL("properties/quariro.properties");
		if( url == null ) {
			logger.error("Not found quariro.properties");
		}
		logger.debug("quariro.properties URL : {}", url);
		
		// Any exception below, including the ServiceExceptions for a zero handle or a failed key
		// load, reaches the catch at the end and is only logged, so the remaining steps are
		// skipped.
		try {
			InputStream fis = url.openStream();
			
			Properties props = new Properties();
			props.load(fis);
			
			fis.close();
			
			strCryptoPath = props.getProperty("LibraryPathCrypto");
			if ( strCryptoPath != null ) {
				logger.info(System.getProperty("java.library.path"));
				logger.info("LibraryPathCrypto : " + strCryptoPath);
				logger.info("[LibraryPathCrypto] load...");
				logger.debug("2..load " + strCryptoPath);
				
				// The value is first tried as a library name searched on java.library.path, and
				// only when that fails as a file path for System.load; a second failure is logged
				// and setup continues.
				try {
					System.loadLibrary(strCryptoPath);
				} catch (UnsatisfiedLinkError e) {
					logger.error("System.load loadLibrary", e);
					try
					{
						System.load(strCryptoPath);
					}
					catch(UnsatisfiedLinkError e2)
					{
						logger.error("System.load error", e2);
					}							
				}
			} else {
				logger.error("LibraryFileCrypto Path is null");
			}
			// The license check's return code is only logged and does not change what happens
			// next.
			licensePath = props.getProperty("CryptoLicenseFile");
			if ( licensePath != null ) {
				logger.info("CryptoLicenseFile : " + licensePath);
				logger.info("[CryptoLicenseFile] load...");
				int result = CommonJNI.CheckLicenseFromFile(licensePath);
				logger.info("[LibraryFileCrypto] LicenseFile..load " + licensePath + ", ret = " + result);
			} else {
				logger.info("CryptoLicenseFile is null. library auto load mode");
			}
			
			// A zero handle means creation failed.
			cryptObj = AESCryptoJNI.CreateObj();
			if ( cryptObj == 0 ) {
				throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, "Failed to create Crypto object" );
			}
			
			// Without a CryptoKeyFile entry the object is kept, but no keys are loaded from a
			// file.
			String keyFilePath = props.getProperty("CryptoKeyFile");
			if ( keyFilePath != null ) {
				logger.info("CryptoKeyFile : " + keyFilePath);
				logger.info("[CryptoKeyFile] load...");
				boolean result = AESCryptoJNI.SetKeysFromFile(cryptObj, keyFilePath);
				if ( !result ) {
					throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, "Failed to set keys, errNo = " + AESCryptoJNI.GetErrNo(cryptObj) );
				}
			} else {
				logger.info( "CryptoKeyFile is empty" );
			}
		
		} catch (Exception e) {
            logger.error(e.getMessage(), e);
        }                     

	}
	
	/**
	 * Uses the current thread's context class loader when one is set, and otherwise the system
	 * class loader.
	 */
	private static URL getRosourceURL(String resource) {
		ClassLoader cl = Thread.currentThread().getContextClassLoader(); 
		URL url = null;
		if(cl == null) { 
			url = ClassLoader.getSystemResource(resource);
		} else {
			url = cl.getResource(resource);
		}
		
		return url; 
	}	
	
	/**
	 * Every Encrypt overload passes false as its fourth argument to the native call.
	 */
	public static boolean Encrypt(String oriFileName, String encFileName) {
		return AESCryptoJNI.Encrypt(cryptObj, oriFileName, encFileName, false);
	}
	
	public static boolean Encrypt(byte[] oriData, byte[] encData) {
		return AESCryptoJNI.Encrypt(cryptObj, oriData, encData, false);
	}
	
	public static boolean Encrypt(String oriFileName, byte[] encData) {
		return AESCryptoJNI.Encrypt(cryptObj, oriFileName, encData, false);
	}
	
	public static boolean Encrypt(byte[] oriData, String encFileName) {
		return AESCryptoJNI.Encrypt(cryptObj, oriData, encFileName, false);
	}
	
	/**
	 * Asks the native layer for the size of the encrypted form of a file or a byte array.
	 */
	public static int GetEncryptDataSize(String oriFileName) {
		return AESCryptoJNI.GetEncryptDataSize(cryptObj, oriFileName);
	}

	public static int GetEncryptDataSize(byte[] oriData) {
		return AESCryptoJNI.GetEncryptDataSize(cryptObj, oriData);
	}

	public static boolean Decrypt(String encFileName, String decFileName) {
		return AESCryptoJNI.Decrypt(cryptObj, encFileName, decFileName);
	}
	
	/**
	 * decData is filled by the native call; decryptBA2BA sizes it first with GetDecryptDataSize.
	 */
	public static boolean Decrypt(byte[] encData, byte[] decData) {
		return AESCryptoJNI.Decrypt(cryptObj, encData, decData);
	}
	
	public static boolean Decrypt(String encFileName, byte[] decData) {
		return AESCryptoJNI.Decrypt(cryptObj, encFileName, decData);
	}
	
	public static boolean Decrypt(byte[] encData, String decFileName) {
		return AESCryptoJNI.Decrypt(cryptObj, encData, decFileName);
	}
	
	public static int GetDecryptDataSize(String encFileName) {
		return AESCryptoJNI.GetDecryptDataSize(cryptObj, encFileName);
	}

	public static int GetDecryptDataSize(byte[] encData) {
		return AESCryptoJNI.GetDecryptDataSize(cryptObj, encData);
	}
	
	// Data counts as encrypted when an encryption version can be read from it
	public static boolean IsEncrypted(String encFileName) {
		// Both arrays only receive the version numbers, which are then dropped; only the boolean
		// result is used.
		int[] majorVer = new int[16];
		int[] minorVer = new int[16];
		
		return AESCryptoJNI.GetEncVer(cryptObj, encFileName, majorVer, minorVer);
	}
	
	public static boolean IsEncrypted(byte[] encData) {
		int[] majorVer = new int[16];
		int[] minorVer = new int[16];
		
		return AESCryptoJNI.GetEncVer(cryptObj, encData, majorVer, minorVer);
	}

	/**
	 * Used right after a failed native call to put the error number into exception messages.
	 */
	public static int GetErrNo() {
		return AESCryptoJNI.GetErrNo(cryptObj);
	}
	

	/**
	 * oriFile must be non-null because its absolute path goes to the native call; a null encFile
	 * is rejected before anything is deleted.
	 */
	public static void encryptFile2File(File oriFile, File encFile) throws ServiceException{
		if ( encFile == null ) {
			throw new ServiceException ( ServiceError.FILE_ENCRYPT_ERROR , "targe file is null");
		}
		// The delete result is ignored, so a target that does not exist yet is fine.
		encFile.delete();
		boolean result = AESCryptoJNIWrapper.Encrypt(oriFile.getAbsolutePath(), encFile.getAbsolutePath());
		if ( !result ) {
			throw new ServiceException( ServiceError.FILE_ENCRYPT_ERROR  , "Failed to decrypt, errNo = " + AESCryptoJNIWrapper.GetErrNo() );
		}
	}
	
	/**
	 * Encrypts into a temporary file with prefix enc and the default suffix, reads it back whole,
	 * then deletes it; I/O errors become FILE_ENCRYPT_ERROR.
	 */
	public static byte[] encryptFile2BA(File oriFile) throws ServiceException {
		try {
			File encFile = File.createTempFile("enc", null);
			encryptFile2File(oriFile, encFile);
			byte[] encData = Files.toByteArray(encFile);
			encFile.delete();
			return encData;
		} catch (IOException e) {
			throw new ServiceException(ServiceError.FILE_ENCRYPT_ERROR, e);
		}
	}
	
	/**
	 * Returns false without writing when the source has no readable encryption version, but by
	 * then the old target has already been deleted. Returns true on success and throws when
	 * decryption fails.
	 */
	public static boolean decryptFile2File(File encFile, File decFile) throws ServiceException {
		if ( decFile == null ) {
			throw new ServiceException ( ServiceError.FILE_DECRYPT_ERROR , "target file is null");
		}
		decFile.delete();
		if ( !IsEncrypted(encFile.getAbsolutePath()) ) {
			logger.debug("{} is not encrypted file" , encFile.getAbsolutePath());
			return false;
		}
		boolean result = Decrypt(encFile.getAbsolutePath(), decFile.getAbsolutePath());
		if ( !result ) {
			throw new ServiceException( ServiceError.FILE_DECRYPT_ERROR  , "Failed to decrypt, errNo = " + GetErrNo() );
		} else {
			return true;
		}
	}
	
	public static void decryptBA2File(byte[] encData, String encFileName, File decFile) throws ServiceException {
		if ( decFile == null ) {
			throw new ServiceException ( ServiceError.FILE_DECRYPT_ERROR , "target file is null");
		}

		try {
			// Unencrypted input is copied to decFile as it is. The write is inside this try so
			// that an I/O failure deletes the partial file before it is rethrown as
			// INTERNAL_SERVER_ERROR.
			if ( !IsEncrypted(encData) ) {
				logger.debug("binary is not encrypted file");
				FileOutputStream fos = new FileOutputStream(decFile);
				fos.write(encData);
				fos.close();
				return ;
			}				
		} catch (IOException e) {
			if ( decFile != null ) {
				decFile.delete();
			}
			throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
		}
			
		// The old target is removed before the native call writes the decrypted file.
		decFile.delete();
		boolean result = Decrypt(encData, decFile.getAbsolutePath());
		if ( !result ) {
			throw new ServiceException( ServiceError.FILE_DECRYPT_ERROR  , "Failed to decrypt, errNo = " + GetErrNo() );
		}
	}
	
	/**
	 * Plain files come back as their raw bytes. Encrypted files are decrypted into an array sized
	 * by GetDecryptDataSize.
	 */
	public static byte[] decryptFile2BA(File encFile) throws ServiceException {
		byte[] decData = null;
		
		try {
			if ( !IsEncrypted(encFile.getAbsolutePath()) ) {
				logger.debug("{} is not encrypted file" , encFile.getAbsolutePath());
				return Files.toByteArray(encFile);
			}
			
		} catch (IOException e) {
			throw new ServiceException(e);
		}
		// For example, if the native layer reports 1024, a 1024-byte array is allocated and handed
		// to Decrypt to fill.
		int decDataSize = GetDecryptDataSize(encFile.getAbsolutePath());
		decData = new byte[decDataSize];
		
		boolean result = Decrypt(encFile.getAbsolutePath(), decData);
		if ( !result ) {
			throw new ServiceException( ServiceError.FILE_DECRYPT_ERROR  , "Failed to decrypt, errNo = " + GetErrNo() );
		}
		
		return decData;
	}
	
	/**
	 * When the data is not encrypted, the same array instance is returned, so callers may get
	 * their own input back.
	 */
	public static byte[] decryptBA2BA(byte[] encData) throws ServiceException {
		if ( !IsEncrypted(encData) ) {
			logger.debug("binary is not encrypted file");
			return encData;
		}
		
		int decDataSize = GetDecryptDataSize(encData);
		byte[] decData = new byte[decDataSize];
		
		boolean result = Decrypt(encData, decData);
		if ( !result ) {
			throw new ServiceException( ServiceError.FILE_DECRYPT_ERROR  , "Failed to decrypt, errNo = " + GetErrNo() );
		}
		
		return decData;
	}

	/**
	 * The whole content is held in memory and written to out in one call. The stream is neither
	 * flushed nor closed, so it stays with the caller.
	 */
	public static void decryptFile2OuputStream(File encFile, OutputStream out) throws ServiceException {
		byte[] decData = null;
		try {
			if ( !IsEncrypted(encFile.getAbsolutePath()) ) {
				logger.debug("{} is not encrypted file", encFile.getAbsolutePath());
				decData = Files.toByteArray(encFile);
			} else {
				// decryptFile2BA runs its own IsEncrypted check again before decrypting.
				decData = decryptFile2BA(encFile);				
			}
			
			out.write(decData);
			
		} catch (IOException e) {
			throw new ServiceException(ServiceError.FILE_ENCRYPT_ERROR, e);
		}
	}
	
	/**
	 * Same flow as decryptFile2OuputStream, but starting from bytes; decryptBA2BA does the
	 * decryption when the data is encrypted.
	 */
	public static void decryptBA2OuputStream(byte[] encData, OutputStream out) throws ServiceException {
		byte[] decData = null;
		try {
			if ( !IsEncrypted(encData) ) {
				logger.debug("binary is not encrypted file");
				decData = encData;
			} else {
				decData = decryptBA2BA(encData);				
			}
			
			out.write(decData);
			
		} catch (IOException e) {
			throw new ServiceException(ServiceError.FILE_ENCRYPT_ERROR, e);
		}
	}
	
	/**
	 * Standalone run that creates its own native object instead of the shared one, loads keys from
	 * a fixed file, decrypts one file pair, and releases the object in finally.
	 */
	public static void main(String[] args) {
		String path = "D:/Work/Vendor/team2/Test/streamingServer/";
		String filename = "g430";
		String fileExt = ".tif";
		
		long cryptObj = 0;
		
		try {
			cryptObj = AESCryptoJNI.CreateObj();
			if ( cryptObj == 0 ) {
				System.out.println( "Failed to create obj" );
				return;
			}
			
			boolean result = AESCryptoJNI.SetKeysFromFile(cryptObj, "D:/Work/Vendor/team2/InziLib/windows/crypto/x64/inzi_enc_qa.dat");
			if ( !result ) {
				System.out.println( "Failed to set keys, errNo = " + AESCryptoJNI.GetErrNo(cryptObj) );
				return;
			}
			
			// File names come from inserting _enc or _dec between the base name and the extension,
			// so g430_enc.tif is decrypted to g430_dec.tif in the same folder.
			result = AESCryptoJNI.Decrypt(cryptObj, path + filename + "_enc" + fileExt, path + filename + "_dec" + fileExt);
			if ( !result ) {
				System.out.println( "Failed to decrypt, errNo = " +  AESCryptoJNI.GetErrNo(cryptObj) );
			} else {
				System.out.println( "Decryption success" );
			}

		} catch (Exception e) {
			e.getStackTrace();
		} finally {
			AESCryptoJNI.DestroyObj(cryptObj);
		}
	}

}
