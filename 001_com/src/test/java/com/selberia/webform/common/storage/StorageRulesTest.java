/*
 * Exercises the storage classes against a temporary folder and the sample files under sample/. The
 * tests check how each storage names, places and reads files, how encrypted storage handles broken
 * and plain files, the ECM storages' settings and temporary files, and what FileCacheManager
 * caches in each mode.
 */
package com.selberia.webform.common.storage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quariro.util.AESCryptoJNIWrapper;
import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.common.storage.cache.FileCacheManager;
import com.selberia.webform.common.storage.cache.FileCacheMode;
import com.selberia.webform.sform.data.Annotation;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/** 저장소 규칙: file id (root 밖 금지, 이름 충돌 시 _N), QA 의 <key>/ 배치, 암호화 저장, ECM 오류, FileCacheManager 캐시 */
class StorageRulesTest {
	/**
	 * JUnit creates a new, empty folder for each test.
	 */
	@TempDir
	Path tmp;
	private File plain;
	private byte[] bytes;

	@BeforeEach
	void sample() throws Exception {
		// Sample paths are relative to the working directory; each test gets tmp/in/a.tif and
		// keeps its bytes for comparison.
		plain = Files.copy(new File("sample/storage/scan/doc.tif").toPath(), Files.createDirectories(tmp.resolve("in")).resolve("a.tif")).toFile();
		bytes = Files.readAllBytes(plain.toPath());
	}

	/**
	 * Passes only if call throws a ServiceException whose error equals the given one; with null,
	 * it expects an exception that carries no ServiceError.
	 */
	private static void fails(ServiceError error, Executable call) {
		assertEquals(error, assertThrows(ServiceException.class, call).getServiceError());
	}

	@Test
	void localIdsStayInRootAndGetANewNameOnAClash() throws Exception {
		LocalStorage storage = new LocalStorage(tmp.resolve("root").toString());
		assertEquals("up/a.tif", storage.addFile(plain, "up", null, null));
		// Adding the same name a second time gives a_2 rather than overwriting the first file.
		assertEquals("up/a_2.tif", storage.addFile(plain, "up", null, null));
		assertArrayEquals(bytes, storage.getFileBinary("up/a_2.tif"));
		// A path that climbs out of the root is refused as not found, even though tmp/in/a.tif
		// exists.
		fails(ServiceError.NOT_FOUND_FILE, () -> storage.getFile("../in/a.tif"));
		fails(ServiceError.NOT_FOUND_FILE, () -> storage.getFile("up/none.tif"));
		// With true, makeFilePath returns the next free name, a_3, because a.tif and a_2.tif are
		// already taken.
		assertEquals(tmp.resolve("root/up/a_3.tif"), Path.of(storage.makeFilePath("up", null, "a.tif", true)));
		File dotless = Files.copy(plain.toPath(), tmp.resolve("in/scan0001")).toFile();
		assertEquals("up/scan0001", storage.addFile(dotless, "up", null, null));
		// A name without an extension gets the suffix at its end.
		assertEquals("up/scan0001_2", storage.addFile(dotless, "up", null, null));
		// The annotation for page 1 is stored beside the file, under its name plus _p1.svg.
		storage.saveAnnotation("up/scan0001", 1, Annotation.formJsonString(1, "[]"));
		assertTrue(tmp.resolve("root/up/scan0001_p1.svg").toFile().isFile());
	}

	@Test
	void qaKeepsEachFileInItsKeyFolder() throws Exception {
		QaStorage storage = new QaStorage(tmp.resolve("qa").toString());
		assertEquals("up/a.tif", storage.addFile(plain, "up", null, null));
		// The id stays up/a.tif, but the file sits inside a folder named after the id.
		assertTrue(tmp.resolve("qa/up/a.tif/a.tif").toFile().isFile());
		assertEquals("a.tif", storage.getFileInfo("up/a.tif").getFileName());
		assertArrayEquals(bytes, storage.getFileBinary("up/a.tif"));
		fails(ServiceError.NOT_FOUND_FILE, () -> storage.getFile("none"));
		File photo = new File("sample/storage/scan/photo.jpg");
		// updateFile replaces the content while the id stays the same.
		storage.updateFile("up/a.tif", "up", photo);
		assertArrayEquals(Files.readAllBytes(photo.toPath()), storage.getFileBinary("up/a.tif"));
		storage.saveAnnotation("up/a.tif", plain);
		assertArrayEquals(bytes, storage.getAnnotation("up/a.tif"));
	}

	@Test
	void cryptStorageRefusesABrokenFile() throws Exception {
		LocalInziCryptStorage local = new LocalInziCryptStorage(tmp.resolve("root").toString());
		String id = local.addFile(plain, "up", null, null);
		// Appending bytes to the stored encrypted file must make reading it fail with
		// FILE_DECRYPT_ERROR.
		Files.write(tmp.resolve("root").resolve(id), "QENC-broken".getBytes(), java.nio.file.StandardOpenOption.APPEND);
		fails(ServiceError.FILE_DECRYPT_ERROR, () -> local.getFileBinary(id));
	}

	@Test
	void cryptStorageDecryptsOutsideTheStorageFolder() throws Exception {
		LocalInziCryptStorage local = new LocalInziCryptStorage(tmp.resolve("root").toString());
		String id = local.addFile(plain, "up", null, null);
		// getFile hands back a decrypted copy holding the original bytes.
		assertArrayEquals(bytes, Files.readAllBytes(local.getFile(id).toPath()));
		Files.copy(plain.toPath(), tmp.resolve("root/up/a.tif"));
		local.getFile("up/a.tif"); // 암호화되지 않은 파일
		// Afterwards the storage folder holds only the two stored files, so no decrypted copy was
		// written there.
		assertEquals(List.of("a.tif", new File(id).getName()), List.of(tmp.resolve("root/up").toFile().list()).stream().sorted().collect(Collectors.toList()));
		assertArrayEquals(bytes, local.getFileBinary(id));
	}

	@Test
	void encryptedDataFitsItsEncryptSize() {
		// A buffer of GetEncryptDataSize bytes must be large enough for Encrypt to succeed.
		byte[] encrypted = new byte[AESCryptoJNIWrapper.GetEncryptDataSize(bytes)];
		assertTrue(AESCryptoJNIWrapper.Encrypt(bytes, encrypted));
		assertArrayEquals(bytes, AESCryptoJNIWrapper.decryptBA2BA(encrypted));
	}

	/** quariro.properties 가 공백 있는 폴더에 있어도 읽힌다 (AESCryptoJNIWrapper 의 static 초기화를 따로 된 class loader 에서) */
	@Test
	void cryptSettingsAreReadFromAFolderWithASpace() throws Exception {
		// The properties file points at the sample key and sits in a folder whose path contains a
		// space.
		Path settings = Files.createDirectories(tmp.resolve("with space/properties"));
		Files.writeString(settings.resolve("quariro.properties"), "CryptoKeyFile=" + new File("sample/crypto/webform.key").getAbsolutePath() + "\n");
		URL[] classPath = Stream.of(System.getProperty("java.class.path").split(File.pathSeparator)).map(this::url).toArray(URL[]::new);
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		// resources has no parent, so it finds quariro.properties only in that folder. isolated
		// reloads the whole class path under the platform loader, so AESCryptoJNIWrapper is
		// initialised afresh while resources is the context loader.
		try (URLClassLoader resources = new URLClassLoader(new URL[] {tmp.resolve("with space").toUri().toURL()}, null);
				URLClassLoader isolated = new URLClassLoader(classPath, ClassLoader.getPlatformClassLoader())) {
			Thread.currentThread().setContextClassLoader(resources);
			Class<?> wrapper = Class.forName("com.quariro.util.AESCryptoJNIWrapper", true, isolated);
			byte[] encrypted = (byte[]) wrapper.getMethod("encryptFile2BA", File.class).invoke(null, plain);
			// The normally loaded class must be able to decrypt the result, which shows that both
			// copies read the same key.
			assertArrayEquals(bytes, AESCryptoJNIWrapper.decryptBA2BA(encrypted));
		} finally {
			// Restored so that later tests see the usual context loader.
			Thread.currentThread().setContextClassLoader(context);
		}
	}

	/**
	 * Wraps the checked exception so that the method can be used inside a stream.
	 */
	private URL url(String path) {
		try {
			return new File(path).toURI().toURL();
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Test
	void ddims7NeedsItsSettingsAndKnownKeys() {
		// Without ECM settings, the call fails with a ServiceException that has no ServiceError.
		fails(null, () -> new Ddims7Storage().getFileInfo("KEY"));
		Ddims7Storage ecm = ecm(new Ddims7Storage());
		fails(ServiceError.DDIMS_ERROR, () -> ecm.getFileInfo("NOKEY"));
		assertFalse(ecm.exist("NOKEY"));
		String key = ecm.addFile(plain, "up", null, "meta");
		// updateFile returns 1 for the updated key.
		assertEquals(1, ecm.updateFile(key, "up", plain));
		assertArrayEquals(bytes, ecm.getFileBinary(key));
	}

	@Test
	void ddims7CryptDeletesTheDownloadItDecrypts() throws Exception {
		Ddims7InziCryptStorage ecm = ecm(new Ddims7InziCryptStorage());
		String key = ecm.addFile(plain, "up", null, "meta");
		// The stored file is the first entry in the key's folder that is not a dotfile.
		File stored = tmp.resolve("ecm").resolve(key).toFile().listFiles((d, n) -> !n.startsWith("."))[0];
		assertArrayEquals(bytes, ecm.getFileBinary(key));
		// No temporary file whose name starts with ecm may still hold the encrypted content after
		// it has been decrypted.
		for (File temp : new File(System.getProperty("java.io.tmpdir")).listFiles((d, n) -> n.startsWith("ecm"))) {
			assertFalse(FileUtils.contentEquals(temp, stored), temp.toString());
		}
	}

	@Test
	void fileCacheManagerCachesUntilClearedPerMode() throws Exception {
		LocalStorage low = new LocalStorage(tmp.toString());
		FileCacheManager cache = new FileCacheManager();
		cache.setLowStorage(low);
		cache.setFileCacheRoot(tmp.resolve("cache").toString());
		cache.init();
		// The same info object comes back until its entry is cleared.
		assertSame(cache.getFileInfo("in/a.tif"), cache.getFileInfo("in/a.tif"));
		assertArrayEquals(bytes, cache.getFileBinary("in/a")); // 확장자 없는 id 는 .tif
		File copy = cache.getFile("in/a.tif");
		// getFile returns a copy under the cache root, not the stored file itself.
		assertTrue(copy.toPath().startsWith(tmp.resolve("cache")));
		Object info = cache.getFileInfo("in/a.tif");
		cache.clearCache("in/a.tif");
		// Clearing one id drops its cached info, so the next call builds a new object.
		assertNotSame(info, cache.getFileInfo("in/a.tif"));
		Path photo = Path.of("sample/storage/scan/photo.jpg");
		cache.updateFile("in/a.tif", "in", photo.toFile());
		// After an update through the cache, both size and content follow the new file.
		assertEquals(Files.size(photo), cache.getFileInfo("in/a.tif").getFileSize());
		assertArrayEquals(Files.readAllBytes(photo), Files.readAllBytes(cache.getFile("in/a.tif").toPath()));
		cache.clearCache();
		// clearCache without an id empties the whole cache folder.
		assertEquals(0, tmp.resolve("cache").toFile().list().length);

		cache.setFileCacheMode(FileCacheMode.BINARY_ONLY);
		// In BINARY_ONLY mode, getFile returns the stored file itself instead of a cached copy.
		assertEquals(plain.getCanonicalFile(), cache.getFile("in/a.tif").getCanonicalFile());
		fails(ServiceError.NOT_FOUND_FILE, () -> cache.getFileBinary("in/none"));
	}

	private <T extends Ddims7Storage> T ecm(T storage) {
		// ecm.api.root is a JVM-wide system property that stays set after the test; the ECM test
		// above reads its stored files from tmp/ecm.
		System.setProperty("ecm.api.root", tmp.resolve("ecm").toString());
		storage.setServerIp("127.0.0.1");
		storage.setServerPort(7001);
		storage.setUserId("test");
		storage.setUserPw("test");
		storage.setPathPrefix("SFORM");
		return storage;
	}
}
