/*
 * Stand-in for com.ecm.api.EcmApi, the client of the external DDIMS7 ECM document server
 * (used by Ddims7Storage, Ddims7InziCryptStorage and, through them, Ddims7AnnotationStorage / Ddims7MetaDataFaMapper).
 * Instead of talking to a server it keeps the documents in a local folder named by the system property
 * "ecm.api.root" (read at connect(); serverIp/port/user/password are only logged). One folder per document key:
 *   <root>/<key>/<fileName>              current version (the only entry not starting with '.')
 *   <root>/<key>/.history/<n>_<fileName> earlier versions, n = 1, 2, ...
 *   <root>/<key>/.meta                   metadata string (UTF-8)
 *   <root>/<key>/.info                   insourceId, docClass, pathPrefix, profile.* of the upload
 * Keys made by upload are 32 hex characters; a folder with one file put there by hand is a document too
 * (key = folder name). Error codes: 400 bad argument, 404 no such key, 500 I/O error.
 */
package com.ecm.api;

import com.ecm.api.common.model.EcmApiResponse;
import com.ecm.api.common.model.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EcmApi {
	private static final Logger logger = LoggerFactory.getLogger(EcmApi.class);
	public static final String ROOT_PROPERTY = "ecm.api.root";
	private static final Object LOCK = new Object();

	private final Path root;

	private EcmApi(Path root) {
		this.root = root;
	}

	public static EcmApi connect(String ip, int port, String user, String pw) {
		String dir = System.getProperty(ROOT_PROPERTY);
		if (dir == null || dir.trim().isEmpty()) {
			throw new IllegalStateException("system property " + ROOT_PROPERTY + " (folder of the ECM stand-in) is not set");
		}
		Path root = Paths.get(dir.trim()).toAbsolutePath().normalize();
		try {
			Files.createDirectories(root);
		} catch (IOException e) {
			throw new IllegalStateException("cannot create ECM folder " + root, e);
		}
		logger.info("ECM stand-in for {}:{} (user {}) keeps documents in {}", ip, port, user, root);
		return new EcmApi(root);
	}

	public EcmApiResponse getFileInfo(String key) {
		synchronized (LOCK) {
			try {
				Path cur = current(key);
				if (cur == null) return notFound(key);
				String name = cur.getFileName().toString();
				String ext = name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.') + 1) : "";
				return ok().setFileId(key).setFileInfo(new FileInfo(name, ext, Files.size(cur)));
			} catch (IOException e) {
				return ioError(e);
			}
		}
	}

	public EcmApiResponse download(String key, String localPath) {
		synchronized (LOCK) {
			try {
				Path cur = current(key);
				if (cur == null) return notFound(key);
				Files.copy(cur, Paths.get(localPath), StandardCopyOption.REPLACE_EXISTING);
				return ok().setFileId(key);
			} catch (IOException e) {
				return ioError(e);
			}
		}
	}

	public EcmApiResponse download(String key, OutputStream out) {
		synchronized (LOCK) {
			try {
				Path cur = current(key);
				if (cur == null) return notFound(key);
				Files.copy(cur, out);
				return ok().setFileId(key);
			} catch (IOException e) {
				return ioError(e);
			}
		}
	}

	public EcmApiResponse upload(String insourceId, String docClass, String pathPrefix, String localPath, boolean flag, String meta, int option, Map<String, String> profile) {
		try (InputStream in = new FileInputStream(localPath)) {
			return store(null, insourceId, docClass, pathPrefix, new File(localPath).getName(), -1, in, meta, profile);
		} catch (IOException e) {
			return ioError(e);
		}
	}

	public EcmApiResponse upload(String insourceId, String docClass, String pathPrefix, String localPath, int option) {
		return upload(insourceId, docClass, pathPrefix, localPath, false, null, option, null);
	}

	public EcmApiResponse upload(String insourceId, String docClass, String pathPrefix, String fileName, long length, InputStream in, String meta, int option, ProfileList profile) {
		return store(null, insourceId, docClass, pathPrefix, fileName, length, in, meta, profile == null ? null : profile.data);
	}

	/** meta null keeps the document's metadata */
	public EcmApiResponse update(String insourceId, String docClass, String key, String pathPrefix, String localPath, String meta, int option) {
		try (InputStream in = new FileInputStream(localPath)) {
			return store(key, insourceId, docClass, pathPrefix, new File(localPath).getName(), -1, in, meta, null);
		} catch (IOException e) {
			return ioError(e);
		}
	}

	public EcmApiResponse update(String insourceId, String docClass, String key, String pathPrefix, String fileName, long length, InputStream in, String meta, int option, ProfileList profile) {
		return store(key, insourceId, docClass, pathPrefix, fileName, length, in, meta, profile == null ? null : profile.data);
	}

	public EcmApiResponse getFileMetaData(String key) {
		synchronized (LOCK) {
			try {
				if (current(key) == null) return notFound(key);
				Path meta = root.resolve(key).resolve(".meta");
				return ok().setFileId(key).setMetaData(Files.exists(meta) ? new String(Files.readAllBytes(meta), StandardCharsets.UTF_8) : null);
			} catch (IOException e) {
				return ioError(e);
			}
		}
	}

	public EcmApiResponse getUpdateMetaData(String key, String meta) {
		synchronized (LOCK) {
			try {
				if (current(key) == null) return notFound(key);
				Files.write(root.resolve(key).resolve(".meta"), (meta == null ? "" : meta).getBytes(StandardCharsets.UTF_8));
				return ok().setFileId(key).setMetaData(meta);
			} catch (IOException e) {
				return ioError(e);
			}
		}
	}

	/** new document when key is null, else a new version of it (the old one goes to .history) */
	private EcmApiResponse store(String key, String insourceId, String docClass, String pathPrefix, String fileName,
			long length, InputStream in, String meta, Map<String, String> profile) {
		String name = fileName == null ? "" : Paths.get(fileName).getFileName().toString();
		if (in == null || name.isEmpty()) return new EcmApiResponse(400, "no file");
		if (name.startsWith(".")) name = "_" + name;
		synchronized (LOCK) {
			Path dir = null;
			boolean created = false;
			try {
				Path cur = null;
				if (key == null) {
					key = UUID.randomUUID().toString().replace("-", "");
					dir = Files.createDirectory(root.resolve(key));
					created = true;
				} else {
					cur = current(key);
					if (cur == null) return notFound(key);
					dir = cur.getParent();
				}
				Path upload = dir.resolve(".upload");
				long size = Files.copy(in, upload, StandardCopyOption.REPLACE_EXISTING);
				if (length >= 0 && size != length) {
					Files.delete(upload);
					if (created) deleteDir(dir);
					return new EcmApiResponse(400, "length " + length + " but " + size + " bytes received");
				}
				int history = countHistory(dir);
				if (cur != null) {
					Files.createDirectories(dir.resolve(".history"));
					Files.move(cur, dir.resolve(".history").resolve((++history) + "_" + cur.getFileName()));
				}
				Files.move(upload, dir.resolve(name));
				if (meta != null) Files.write(dir.resolve(".meta"), meta.getBytes(StandardCharsets.UTF_8));
				writeInfo(dir, insourceId, docClass, pathPrefix, profile);
				logger.debug("ECM {} {} -> {} (history {})", cur == null ? "upload" : "update", name, key, history);
				return ok().setFileId(key).setFileHistoryCount(history);
			} catch (IOException e) {
				if (created) deleteDir(dir);
				return ioError(e);
			}
		}
	}

	private Path current(String key) throws IOException {
		if (key == null || !key.matches("[\\w.-]+") || key.startsWith(".")) return null;
		Path dir = root.resolve(key);
		if (!Files.isDirectory(dir)) return null;
		try (Stream<Path> s = Files.list(dir)) {
			return s.filter(p -> !p.getFileName().toString().startsWith(".") && Files.isRegularFile(p)).findFirst().orElse(null);
		}
	}

	private int countHistory(Path dir) throws IOException {
		if (!Files.isDirectory(dir.resolve(".history"))) return 0;
		try (Stream<Path> s = Files.list(dir.resolve(".history"))) {
			return (int) s.count();
		}
	}

	private void writeInfo(Path dir, String insourceId, String docClass, String pathPrefix, Map<String, String> profile) throws IOException {
		Properties info = new Properties();
		Path file = dir.resolve(".info");
		if (Files.exists(file)) {
			try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
				info.load(r);
			}
		}
		if (insourceId != null) info.setProperty("insourceId", insourceId);
		if (docClass != null) info.setProperty("docClass", docClass);
		if (pathPrefix != null) info.setProperty("pathPrefix", pathPrefix);
		if (profile != null) profile.forEach((k, v) -> info.setProperty("profile." + k, v == null ? "" : v));
		try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
			info.store(w, null);
		}
	}

	private void deleteDir(Path dir) {
		try (Stream<Path> s = Files.walk(dir)) {
			s.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
		} catch (IOException e) {
			logger.warn("cannot remove {}", dir, e);
		}
	}

	private static EcmApiResponse ok() {
		return new EcmApiResponse(0, null);
	}

	private static EcmApiResponse notFound(String key) {
		return new EcmApiResponse(404, "no document " + key);
	}

	private static EcmApiResponse ioError(IOException e) {
		logger.error("ECM stand-in I/O error", e);
		return new EcmApiResponse(500, e.toString());
	}
}
