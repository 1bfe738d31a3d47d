/*
 * Stores files under a root directory where each key names a directory rather than a file: the
 * content sits inside it, and getFile returns the first entry whose name ends in a supported image
 * or PDF extension. Keys resolve through makeFilePath and checkInRoot, which reject anything that
 * normalizes outside the root. addFile builds the key from insourceId, prefix and the file name,
 * makes it unique with genFileId, and copies the file into that key's directory under its own
 * name. Annotations are byte files named after the key's last segment plus ".idx", kept inside the
 * same directory.
 */
package com.selberia.webform.common.storage;

import com.google.common.io.Files;
import com.selberia.webform.common.data.FileInfo;
import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QaStorage implements FileStorage {
    private static final Logger logger = LoggerFactory.getLogger(QaStorage.class);

    private String rootPath;
    /**
     * Reported by isSupportAnnotation; it stays false unless setSupportAnnotation is called.
     */
    private boolean supportAnnotation;
    
    @Override
    public StorageType getStorageType() {
        return StorageType.QA;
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

    public String getRootPath() {
        return rootPath;
    }

    /**
     * Stores the value as given, without the separator rewrite and trailing separator the
     * constructor adds; makeFilePath and checkInRoot use it directly.
     */
    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public boolean isSupportAnnotation() {
        return supportAnnotation;
    }

    public void setSupportAnnotation(boolean supportAnnotation) {
        this.supportAnnotation = supportAnnotation;
    }

    /**
     * Rewrites both slash kinds to the platform separator and ends the root with one, so keys can
     * be appended by plain concatenation.
     */
    public QaStorage(String rootPath) {
        rootPath = rootPath.replace("\\", File.separator);
        rootPath = rootPath.replace("/", File.separator);
        if(!rootPath.endsWith(File.separator)) {
            rootPath += File.separator;
        }
        
        this.rootPath = rootPath;
    }
    
    private String makeFilePath(String fileKey) {
        return checkInRoot(rootPath + fileKey); 
    }
    
    /**
     * Compares normalized absolute forms so that ".." segments cannot lead out of the root, and
     * returns the unnormalized input string.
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
     * Places the index inside the key's directory; e.g. key "t/f/scan.png" gives rootPath +
     * "t/f/scan.png/scan.png.idx".
     */
    public String makeAnnotationPath(String fileKey) {
        String filePath = makeFilePath(fileKey);
        filePath = filePath + File.separator + new File(fileKey).getName() + ".idx";
        return checkInRoot(filePath);
    }    

    /**
     * 파일 키의 경로에 들어있는 파일의 정보를 얻어옴.. 
     * @param fileKey 파일에 대한 식별자
     * @throws ServiceException 
     */
    @Override
    public FileInfo getFileInfo(String fileKey) throws ServiceException {
        logger.debug("getFileInfo : " + fileKey);
        File file = getFile(fileKey);
        FileInfo fileInfo = new FileInfo();
        fileInfo.setFileId(fileKey);
        fileInfo.setFileName(file.getName());
        // The extension is set only when a dot appears after the first character of the stored
        // file's name.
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
        
        // The key's path is listed as a directory; a null result or no matching entry both end in
        // NOT_FOUND_FILE.
        File file = getImageFileInPath(filePath); 
        if(file == null || !file.exists()) {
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
        // Puts prefix and then insourceId in front of the name, adding the platform separator
        // unless the part already ends in a slash; e.g. ("t", "f", scan.png) gives "t/f/scan.png"
        // with platform separators.
        String fileName = file.getName();      

        if(prefix != null && !prefix.isEmpty()) {
            if(prefix.endsWith("/") || prefix.endsWith("\\")) {
                fileName = prefix + fileName;
            } else {
                fileName = prefix + File.separator + fileName;
            }
        }
        
        if(insourceId != null && !insourceId.isEmpty()) {
            if(insourceId.endsWith("/") || insourceId.endsWith("\\")) {
                fileName = insourceId + fileName;
            } else {
                fileName = insourceId + File.separator + fileName;
            }
        }
        
        String fileId = genFileId(fileName);
        String filePath = makeFilePath(fileId);
        // The key becomes a directory and the file keeps its own name inside it; e.g. id
        // "t/f/scan_2.png" stores root/t/f/scan_2.png/scan.png.
        File dest = new File(filePath, file.getName()); // <key>/<파일> (getFile 이 찾는 곳)

        if(dest.exists()) {
            dest.delete();
        }

        try {
            // mkdirs creates the key directory itself, since it is dest's parent.
            dest.getParentFile().mkdirs();
            dest.createNewFile();
            Files.copy(file, dest);
        } catch (IOException e) {
            logger.error("File copy fail.", e);
            throw new ServiceException(e);
        } 
        
        return fileId;
    }

    @Override
    public int updateFile(String fileKey, String insourceId, File file) throws ServiceException {
        // getFile finds the stored image in the key's directory and throws if there is none, so
        // the new content replaces it under the old file name; the method returns 0.
        File dest = getFile(fileKey); // <key>/<파일>

        if(dest.exists()) {
            dest.delete();
        }

        try {
            Files.copy(file, dest);
        } catch (IOException e) {
            logger.error("File copy fail.", e);
            throw new ServiceException(e);
        } 
        
        return 0;
    }    
    
    /**
     * Splits at the last dot and inserts _2, _3, ... before it while the key path exists; e.g.
     * "t/f/scan.png", then "t/f/scan_2.png".
     */
    public String genFileId(String fileName) {
        String fileId = fileName;
        int index = 1;
        int extIndex = fileName.lastIndexOf(".");
        String name = fileName.substring(0, extIndex);
        String ext = fileName.substring(extIndex);
        while (exist(fileId)) {
            index++;
            fileId = name + "_" + index + ext;
        }
        return fileId;
    }
    
    @Override
    public boolean exist(String fileId) {
        
        // True for the key's directory as well as for a plain file at that path; a key outside the
        // root throws.
        String filePath = makeFilePath(fileId);
        File file = new File(filePath);
        return file.exists();
    }    

    public File getImageFileInPath(String filePath) {
        File dir = new File(filePath);
        
        // listFiles returns null when the path is not a directory or cannot be read, and its order
        // is unspecified, so with several matching files the one returned is not fixed.
        File[] files = dir.listFiles();
        if(files == null)  return null;
        
        for(File file : files) {
            if(isSupportedByWebImage(file.getName())) {
                return file;
            }
        }
        return null;
    }

    public boolean isSupportedByWebImage(String fileName) {    
        // The match is case-sensitive and needs at least one character before the dot, so
        // "scan.png" matches, while "SCAN.PNG" and ".png" do not.
        final String imagePattern = ".+\\.(jpg|png|gif|jpeg|tif|pdf)$";            
        boolean result = false;
        
        Pattern p = Pattern.compile(imagePattern);
        Matcher m = p.matcher(fileName);
        result = m.matches();
        return result;
    }
    
    
    /**
     * Binary 형태로 요청된 Annotation을 읽어옴.. 
     * @param fileKey 파일에 대한 식별자
     * @throws ServiceException 
     */
    public byte[] getAnnotation(String fileKey) throws ServiceException {
        return getAnnotationFileBinary(fileKey);
    }
    
    
    /**
     * Unlike getFile, a missing index is not an error: it is logged at info and null is returned,
     * while an unreadable one still throws FILE_READ_FAIL.
     */
    private byte[] getAnnotationFileBinary(String fileKey) throws ServiceException {
        logger.debug("getFile : " + fileKey);
        String filePath = makeAnnotationPath(fileKey);
        
        File file = new File(filePath); 
        if(file == null || !file.exists()) {
            logger.info(filePath + " not exist.");
            return null;
        }
        if(!file.canRead()) {
            logger.error(filePath + " not readable.");
            throw new ServiceException(ServiceError.FILE_READ_FAIL, filePath + " not readable");
        }
        
        try {
            return Files.toByteArray(file);
        } catch (IOException e) {
            throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
        }
    }
    
    
    /**
     * Copies the given file's bytes to the index path and replaces earlier contents; the key's
     * directory is not created here.
     */
    public void saveAnnotation(String fileKey, File file) throws ServiceException {
        File dest = new File(makeAnnotationPath(fileKey));
        
        try {
            Files.copy(file, dest);
        } catch (IOException e) {
            logger.error("File copy fail.", e);
            throw new ServiceException(e);
        }
    }
    
    
    
    /**
     * Behaves exactly like saveAnnotation, since that copy overwrites.
     */
    public void updateAnnotation(String fileKey, File file) throws ServiceException {
        saveAnnotation(fileKey, file);
    }
    
    
    /**
     * Checks only that the index path exists; readability is checked when it is read.
     */
    public boolean hasAnnotation(String fileKey) {
        String filePath = makeAnnotationPath(fileKey);
        File file = new File(filePath); 
        if(file != null && file.exists()) {
            return true;
        } else {
            return false;
        }
    }    
}
