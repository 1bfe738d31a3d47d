/*
 * Stores files as plain files under one root directory and addresses each by a key that is a path
 * relative to that root. Every key becomes a path through makeFilePath, which runs checkInRoot, so
 * a key that normalizes to somewhere outside the root is refused with NOT_FOUND_FILE. New keys
 * come from makeFileId, which joins insourceId, prefix and file name. When asked, genFileId then
 * adds a numeric suffix until exist reports no clash. Page annotations live beside their file
 * under a per-page SVG name and are read and written as UTF-8 text.
 */
package com.selberia.webform.common.storage;

import com.google.common.io.Files;
import com.selberia.webform.common.data.FileInfo;
import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.sform.data.Annotation;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalStorage implements FileStorage {
    private static final Logger logger = LoggerFactory.getLogger(LocalStorage.class);
    
    private String rootPath;
    
    /**
     * Rewrites both slash kinds to the platform separator and forces a trailing one, so the plain
     * concatenation in makeFilePath puts the key under the root rather than beside it; e.g.
     * "/data" becomes "/data/".
     */
    public LocalStorage(String rootPath) {
        rootPath = rootPath.replace("\\", File.separator);
        rootPath = rootPath.replace("/", File.separator);
        if(!rootPath.endsWith(File.separator)) {
            rootPath += File.separator;
        }
        
        this.rootPath = rootPath;
    }

    @Override
    public StorageType getStorageType() {
        return StorageType.LOCAL;
    }

    @Override
    public FileStorage getLowStorage() {
        return this;
    }


    /**
     * Refuses the call only when this storage type's major type is 1; otherwise it does nothing,
     * and getLowStorage keeps returning this.
     */
    @Override
    public void setLowStorage(FileStorage storage) {
        if(getStorageType().getMajorType() == 1) {
            throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, getStorageType() + " can't use setLowStorage method.");
        }
    }

    /**
     * Builds a key with makeFileId and returns its resolved path (not the key), already checked
     * against the root.
     */
    public String makeFilePath(String insourceId, String prefix, String fileName, boolean unique) {
        return makeFilePath(makeFileId(insourceId, prefix, fileName, unique));
    }

    private String makeFilePath(String fileKey) {
        return checkInRoot(rootPath + fileKey); 
    }
    
    /**
     * Compares normalized absolute forms so that "..", "." and repeated separators cannot lead out
     * of the root; e.g. key "../x" under "/data/" normalizes to "/x" and is rejected. The
     * unnormalized input string is what gets returned.
     */
    private String checkInRoot(String path) {
        Path base = Paths.get(rootPath).toAbsolutePath().normalize();
        Path target = Paths.get(path).toAbsolutePath().normalize();
        if(!target.startsWith(base)) {
            logger.error(path + " is not in the storage path.");
            throw new ServiceException(ServiceError.NOT_FOUND_FILE, path + " is not in the storage path.");
        }
        return path;
    }
    
    /**
     * Drops the file's extension and appends the page suffix; e.g. key "a/doc.pdf" with page 3
     * gives rootPath + "a/doc_p3.svg". The result is checked against the root again.
     */
    private String makeAnnotationPath(String fileKey, int pageNo) {
        String filePath = makeFilePath(fileKey);
        String annotationPath = FilenameUtils.removeExtension(filePath)
                + "_p" + pageNo + ".svg"; 
        return checkInRoot(annotationPath);
    }

    /**
     * 파일 키의 경로에 들어있는 파일의 정보를 얻어옴.. 
     * @param fileKey 파일에 대한 식별자
     * @throws ServiceException 
     */
    @Override
    public FileInfo getFileInfo(String fileKey) throws ServiceException {
        File file = getFile(fileKey);
        FileInfo fileInfo = new FileInfo();
        fileInfo.setFileId(fileKey);
        fileInfo.setFileName(file.getName());
        // The extension is set only when a dot appears after the first character, so "doc.pdf"
        // gives "pdf", while ".hidden" or "README" leave it unset.
        if(file.getName().lastIndexOf(".") > 0)
            fileInfo.setFileExt(file.getName().substring(file.getName().lastIndexOf(".") + 1));
        fileInfo.setFileSize(file.length());
        return fileInfo;
    }

    /**
     * 파일 키의 경로에 들어있는 파일을 읽어옴.. 
     * @param fileKey 파일에 대한 식별자
     * @throws ServiceException 
     */
    @Override
    public File getFile(String fileKey) throws ServiceException {
        logger.debug("getFile : " + fileKey);
        String filePath = makeFilePath(fileKey);
        
        File file = new File(filePath); 
        // A missing file maps to NOT_FOUND_FILE and an unreadable one to FILE_READ_FAIL;
        // getFileInfo, the stream variant and getFileBinary all go through this check and share
        // these errors.
        if(!file.exists()) {
            logger.error(filePath + " not exist.");
            throw new ServiceException(ServiceError.NOT_FOUND_FILE, filePath + " not exist.");
        }
        if(!file.canRead()) {
            logger.error(filePath + " not readable.");
            throw new ServiceException(ServiceError.FILE_READ_FAIL, filePath + " not readable");
        }
        return file;
    }

    /**
     * 요청된 파일을 stream에 기록함.. 
     * @param fileKey 파일에 대한 식별자
     * @throws ServiceException 
     */
    @Override
    public boolean getFile(String fileKey, OutputStream os) throws ServiceException {
        File file = getFile(fileKey);
        
        try {
            Files.copy(file, os);
        } catch (IOException e) {
            throw new ServiceException(ServiceError.FILE_READ_FAIL, e);
        }
        return true;
    }

    /**
     * Binary 형태로 요청된 파일을 읽어옴..
     * @param fileKey 파일에 대한 식별자
     * @throws ServiceException 
     */
    @Override
    public byte[] getFileBinary(String fileKey) throws ServiceException {
        File file = getFile(fileKey);
        
        try {
            return Files.toByteArray(file);
        } catch (IOException e) {
            // Read failures here surface as INTERNAL_SERVER_ERROR, whereas the stream variant
            // reports FILE_READ_FAIL.
            throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
        }
    }

    @Override
    public String addFile(File file, String insourceId, String prefix, String meta) throws ServiceException {    
        return this.addFile(file, insourceId, prefix, meta, null);
    }

    /**
     * 파일을 저장함.. 
     * @param meta 파일에 등록되어질 메타정보
     * @throws ServiceException 
     */
    @Override
    public String addFile(File file, String insourceId, String prefix, String meta, Map<String, String> profile) throws ServiceException {    
        // unique is true here, so the chosen key names no existing file when genFileId picks it;
        // callers keep the returned key, not the path.
        String fileId = makeFileId(insourceId, prefix, file.getName(), true);
        String filePath = makeFilePath(fileId);
        File dest = new File(filePath);

        // When the source already is the destination file, nothing is copied and its key is still
        // returned.
        if(!file.equals(dest)) {
            if(dest.exists()) {
                dest.delete();
            }
            
            logger.debug(dest.getAbsolutePath());
            
            try {
                // Parent directories come first because the key may name subdirectories that do
                // not exist yet.
                dest.getParentFile().mkdirs();
                dest.createNewFile();
                Files.copy(file, dest);
            } catch (IOException e) {
                logger.error("File copy fail.", e);
                throw new ServiceException(e);
            } 
        }
        return fileId;
    }

    @Override
    public int updateFile(String fileKey, String insourceId, File file) throws ServiceException {
        // Writes to the exact path of the given key, replacing any file there and creating missing
        // parents; the return value is always 0.
        String filePath = makeFilePath(fileKey);
        File dest = new File(filePath);

        if(dest.exists()) {
            dest.delete();
        }

        try {
            Files.createParentDirs(dest);
            Files.copy(file, dest);
        } catch (IOException e) {
            logger.error("File copy fail.", e);
            throw new ServiceException(e);
        } 
        
        return 0;
    }

    public Annotation getAnnotation(String fileKey, int pageNo) throws ServiceException {
        String annotationPath = makeAnnotationPath(fileKey, pageNo);
        File annotationFile = new File(annotationPath);
        // A missing or unreadable annotation counts as none and yields null, while a failed read
        // of an existing one throws.
        if(!annotationFile.exists()) {
            return null;
        }
        if(!annotationFile.canRead()) {
            return null;
        }
        
        String annotation = null;
        try {
            annotation = Files.toString(annotationFile, Charset.forName("utf-8"));
        } catch(IOException e) {
            logger.error("Annotation read fail.", e);
            throw new ServiceException(e);
        }
    
        return Annotation.formJsonString(pageNo, annotation);
    }

    public boolean saveAnnotation(String fileKey, int pageNo, Annotation annotaion)
            throws ServiceException {
        String annotationPath = makeAnnotationPath(fileKey, pageNo);
        File annotationFile = new File(annotationPath);
        
        // Any earlier annotation for the page is removed before the string from
        // getJsonString(pageNo) is written.
        if(annotationFile.exists()) {
            annotationFile.delete();
        }
        
        try {
            Files.write(annotaion.getJsonString(pageNo), annotationFile, Charset.forName("utf-8"));
        } catch (IOException e) {
            logger.error("Annotation save fail.", e);
            throw new ServiceException(e);
        }
        
        return true;
    }

    public boolean isSupportAnnotation() {
        return true;
    }
    
    /**
     * Joins insourceId, prefix and fileName, skipping null or empty parts and adding the platform
     * separator unless a part already ends in a slash; e.g. ("t1", "forms/", "a.pdf") gives "t1" +
     * separator + "forms/a.pdf". A null fileName leaves a key that ends in a separator.
     */
    public String makeFileId(String insourceId, String prefix, String fileName, boolean unique) {
        String fileId = (fileName != null ? fileName : "");
        if(prefix != null && !prefix.isEmpty()) {
            if(prefix.endsWith("/") || prefix.endsWith("\\")) {
                fileId = prefix + fileId;
            } else {
                fileId = prefix + File.separator + fileId;
            }
        }
        
        if(insourceId != null && !insourceId.isEmpty()) {
            if(insourceId.endsWith("/") || insourceId.endsWith("\\")) {
                fileId = insourceId + fileId;
            } else {
                fileId = insourceId + File.separator + fileId;
            }
        }        
        
        if(unique) {
            fileId = genFileId(fileId);
        }
        
        return fileId;
    }
    
    /**
     * Keeps the extension with its dot and inserts _2, _3, ... before it while exist finds a file;
     * e.g. "a.pdf", then "a_2.pdf", then "a_3.pdf". A name without an extension gets the suffix at
     * its end.
     */
    public String genFileId(String fileName) {
        String fileId = fileName;
        int index = 1;
        String name = FilenameUtils.removeExtension(fileName); // 확장자 없는 파일은 그대로
        String ext = fileName.substring(name.length());
        while (exist(fileId)) {
            index++;
            fileId = name + "_" + index + ext;
        }
        return fileId;
    }
    
    /**
     * Resolves through makeFilePath, so a key outside the root throws instead of returning false.
     */
    @Override
    public boolean exist(String fileId) {
        String filePath = makeFilePath(fileId);
        File file = new File(filePath);
        return file.exists();
    }    
    
    public String makeNewFile(String insourceId, String prefix, String fileName, boolean unique) throws IOException {
        String fileId = makeFileId(insourceId, prefix, fileName, unique);
        return makeNewFile(fileId);   
    }
    
    /**
     * Replaces any existing file with a new empty one, creating parent directories, and returns
     * the same key; IO failures propagate as IOException.
     */
    public String makeNewFile(String fileKey) throws IOException {
        String path = makeFilePath(fileKey);
        File file = new File(path);
        if(file.exists()) {
            file.delete();
        }
        file.getParentFile().mkdirs();
        file.createNewFile();
        
        return fileKey;        
    }
}
