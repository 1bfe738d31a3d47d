/*
 * Stand-in for the vendor's native file crypto library (com.quariro.util.AESCryptoJNI, JNI),
 * used only through AESCryptoJNIWrapper by the *InziCrypt* storages.
 * Works through javax.crypto: AES-256/GCM, key = SHA-256 of the bytes of the key file given to SetKeysFromFile
 * (AESCryptoJNIWrapper passes `CryptoKeyFile` of properties/quariro.properties).
 * Encrypted data = header "QENC" | major(1) | minor(1) | plain length(int, 4) | IV(12) | ciphertext + tag(16);
 * GetEncVer is true only for data with that header. The vendor's own file and key format are unknown:
 * files encrypted by the real library cannot be read. Encrypt's last argument (always false in the callers) is ignored.
 * Error numbers (GetErrNo): 1 bad handle, 2 no key, 3 key file unreadable, 4 I/O, 5 not encrypted, 6 wrong key/corrupt, 7 target buffer too small.
 */
package com.quariro.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AESCryptoJNI {
	private static final Logger logger = LoggerFactory.getLogger(AESCryptoJNI.class);

	private static final byte[] MAGIC = { 'Q', 'E', 'N', 'C' };
	private static final int MAJOR = 1, MINOR = 0, HEADER = 22, TAG_BITS = 128;
	private static final SecureRandom random = new SecureRandom();
	private static final AtomicLong nextObj = new AtomicLong(1);
	private static final Map<Long, CryptObj> objs = new ConcurrentHashMap<>();

	private static class CryptObj {
		SecretKeySpec key;
		volatile int errNo;
	}

	public static long CreateObj() {
		long id = nextObj.getAndIncrement();
		objs.put(id, new CryptObj());
		return id;
	}

	public static void DestroyObj(long obj) {
		objs.remove(obj);
	}

	public static int GetErrNo(long obj) {
		CryptObj o = objs.get(obj);
		return o == null ? 1 : o.errNo;
	}

	public static boolean SetKeysFromFile(long obj, String keyFile) {
		CryptObj o = objs.get(obj);
		if (o == null) return false;
		try {
			byte[] keyData = Files.readAllBytes(Paths.get(keyFile));
			if (keyData.length == 0) return fail(o, 3);
			o.key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(keyData), "AES");
			return ok(o);
		} catch (IOException | GeneralSecurityException | RuntimeException e) {
			logger.error("key file {} unreadable: {}", keyFile, e.toString());
			return fail(o, 3);
		}
	}

	public static boolean Encrypt(long obj, String src, String dst, boolean flag) {
		byte[] enc = encrypt(obj, read(obj, src));
		return enc != null && write(obj, enc, dst);
	}

	public static boolean Encrypt(long obj, byte[] src, byte[] dst, boolean flag) {
		return copy(obj, encrypt(obj, src), dst);
	}

	public static boolean Encrypt(long obj, String src, byte[] dst, boolean flag) {
		return copy(obj, encrypt(obj, read(obj, src)), dst);
	}

	public static boolean Encrypt(long obj, byte[] src, String dst, boolean flag) {
		byte[] enc = encrypt(obj, src);
		return enc != null && write(obj, enc, dst);
	}

	public static boolean Decrypt(long obj, String src, String dst) {
		byte[] dec = decrypt(obj, read(obj, src));
		return dec != null && write(obj, dec, dst);
	}

	public static boolean Decrypt(long obj, byte[] src, byte[] dst) {
		return copy(obj, decrypt(obj, src), dst);
	}

	public static boolean Decrypt(long obj, String src, byte[] dst) {
		return copy(obj, decrypt(obj, read(obj, src)), dst);
	}

	public static boolean Decrypt(long obj, byte[] src, String dst) {
		byte[] dec = decrypt(obj, src);
		return dec != null && write(obj, dec, dst);
	}

	/** plain length stored in the header, or -1 (errNo 5) when the data is not encrypted */
	public static int GetDecryptDataSize(long obj, String src) {
		return GetDecryptDataSize(obj, readHeader(src));
	}

	public static int GetDecryptDataSize(long obj, byte[] src) {
		CryptObj o = objs.get(obj);
		if (!isEncrypted(src)) {
			if (o != null) o.errNo = 5;
			return -1;
		}
		return ByteBuffer.wrap(src, 6, 4).getInt();
	}

	/** size of the encrypted data for this plain data: header, ciphertext and tag; -1 when the file can't be read */
	public static int GetEncryptDataSize(long obj, String src) {
		return GetEncryptDataSize(obj, read(obj, src));
	}

	public static int GetEncryptDataSize(long obj, byte[] src) {
		return src == null ? -1 : HEADER + src.length + TAG_BITS / 8;
	}

	/** true when the data carries this stand-in's header; fills major[0]/minor[0] */
	public static boolean GetEncVer(long obj, String src, int[] major, int[] minor) {
		return GetEncVer(obj, readHeader(src), major, minor);
	}

	public static boolean GetEncVer(long obj, byte[] src, int[] major, int[] minor) {
		if (!isEncrypted(src)) return false;
		major[0] = src[4];
		minor[0] = src[5];
		return true;
	}

	private static boolean isEncrypted(byte[] data) {
		return data != null && data.length >= HEADER + TAG_BITS / 8 && Arrays.equals(data, 0, 4, MAGIC, 0, 4) && data[4] == MAJOR;
	}

	private static byte[] encrypt(long obj, byte[] plain) {
		CryptObj o = objs.get(obj);
		if (o == null || plain == null) return null;
		if (o.key == null) { o.errNo = 2; return null; }
		try {
			ByteBuffer header = ByteBuffer.allocate(HEADER).put(MAGIC).put((byte) MAJOR).put((byte) MINOR).putInt(plain.length);
			byte[] iv = new byte[12];
			random.nextBytes(iv);
			header.put(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, o.key, new GCMParameterSpec(TAG_BITS, iv));
			cipher.updateAAD(header.array(), 0, 10);
			byte[] out = Arrays.copyOf(header.array(), HEADER + cipher.getOutputSize(plain.length));
			cipher.doFinal(plain, 0, plain.length, out, HEADER);
			o.errNo = 0;
			return out;
		} catch (GeneralSecurityException e) {
			logger.error("encrypt failed", e);
			o.errNo = 6;
			return null;
		}
	}

	private static byte[] decrypt(long obj, byte[] enc) {
		CryptObj o = objs.get(obj);
		if (o == null || enc == null) return null;
		if (o.key == null) { o.errNo = 2; return null; }
		if (!isEncrypted(enc)) { o.errNo = 5; return null; }
		try {
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, o.key, new GCMParameterSpec(TAG_BITS, enc, 10, 12));
			cipher.updateAAD(enc, 0, 10);
			byte[] plain = cipher.doFinal(enc, HEADER, enc.length - HEADER);
			o.errNo = 0;
			return plain;
		} catch (GeneralSecurityException e) {
			logger.warn("decrypt failed (wrong key or corrupt data): {}", e.toString());
			o.errNo = 6;
			return null;
		}
	}

	private static boolean copy(long obj, byte[] result, byte[] dst) {
		CryptObj o = objs.get(obj);
		if (result == null || o == null) return false;
		if (dst == null || dst.length < result.length) return fail(o, 7);
		System.arraycopy(result, 0, dst, 0, result.length);
		return ok(o);
	}

	private static byte[] read(long obj, String path) {
		CryptObj o = objs.get(obj);
		if (o == null) return null;
		try {
			return Files.readAllBytes(Paths.get(path));
		} catch (IOException | RuntimeException e) {
			logger.error("read {} failed: {}", path, e.toString());
			o.errNo = 4;
			return null;
		}
	}

	private static boolean write(long obj, byte[] data, String path) {
		CryptObj o = objs.get(obj);
		try {
			Files.write(Paths.get(path), data);
			return ok(o);
		} catch (IOException | RuntimeException e) {
			logger.error("write {} failed", path, e);
			return fail(o, 4);
		}
	}

	private static byte[] readHeader(String path) {
		try (FileInputStream in = new FileInputStream(path)) {
			return in.readNBytes(HEADER + TAG_BITS / 8);
		} catch (IOException e) {
			return null;
		}
	}

	private static boolean ok(CryptObj o) {
		o.errNo = 0;
		return true;
	}

	private static boolean fail(CryptObj o, int errNo) {
		o.errNo = errNo;
		return false;
	}
}
