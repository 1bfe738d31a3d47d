/*
 * Caches forms, page renderings and page thumbnails in three Guava LoadingCaches, and forwards
 * file storage calls. init runs after Spring builds the bean and creates the caches from the size
 * and timeout settings, so those setters must be called before it. Loading a form asks FormManager
 * for it, then reads the page count and optional JSON FormEx from the header of its container
 * file. The page and thumbnail loaders first fetch the form through the form cache with mode "A",
 * then read one page of that container. The public getters unwrap loader failures so that a
 * ServiceException raised inside a loader reaches the caller unchanged.
 */
package com.selberia.webform.eform.streaming.cache;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.quariro.server.pagestreaming.PageStreamingServer;
import com.selberia.eform.svgpack.SvgListHeader;
import com.selberia.eform.svgpack.SvgListPage;
import com.selberia.eform.svgpack.SvgListReader;
import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.common.storage.FileStorage;
import com.selberia.webform.common.storage.cache.FileCacheManager;
import com.selberia.webform.common.utils.MediaTypes;
import com.selberia.webform.eform.streaming.data.Form;
import com.selberia.webform.eform.streaming.data.Page;
import com.selberia.webform.eform.streaming.data.formex.FormEx;
import com.selberia.webform.eform.streaming.formserver.FormManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;
import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EFormCacheManager {
    
    private static final Logger logger = LoggerFactory.getLogger(EFormCacheManager.class);
    
    // 폼 서버
    private FormManager formManager;
    
    // 파일 서버
    private FileStorage fileStorage;
    
    /**
     * Insource id that addOriginalFile and updateOriginalFile hand to FileStorage; copyInsourceId
     * plays the same part for the copy methods.
     */
    private String orgInsourceId;
    
    private String copyInsourceId;
    
    /**
     * Used only by addFidoOriginalFile; fidoCopyInsourceId is used only by addFidoCopyFile.
     */
    private String fidoOrgInsourceId;
    
    private String fidoCopyInsourceId;
    
    /**
     * Maximum number of form cache entries. It is read only when resetFormMap builds the cache,
     * and only init calls that method, so changing it after init does not affect the running
     * cache.
     */
    private int formMapSize = 100;
    
    /**
     * Minutes after an entry is written before it expires; the count starts at load time, not at
     * the last access.
     */
    private int formMapTimeout = 480;
    
    /**
     * The page and thumbnail caches follow the same size and minute-timeout rules. Each media type
     * of a page is a separate page entry, so a single page can fill several slots.
     */
    private int pageMapSize = 300;
    
    private int pageMapTimeout = 480;
    
    private int thumbnailMapSize = 300;
    
    private int thumbnailMapTimeout = 480;

    /**
     * Form 캐쉬맵.
     */
	private LoadingCache<EFormCacheKey, Form> formMap;

	/**
	 * Page 캐쉬맵.
	 */
	private LoadingCache<EFormCacheKey, Page> pageMap;
	
	/**
	 * Thumbnail 캐쉬맵.
	 */
	private LoadingCache<EFormCacheKey, byte[]> thumnailMap;
	
	  /**
     * Spring 빈 생성 후 초기화 메서드.
     */
    @PostConstruct
    public void init() {
        // Each reset builds an independent cache. The loaders read formManager and fileStorage
        // only when a load happens, so those two only need to be set before the first lookup.
        resetFormMap();
        resetPageMap();
        resetThumbnailMap();
    }
    
    /////////////////////////////////////////////////////////////
    // getter / setter
    ////////////////////////////////////////////////////////////
    
    public FormManager getFormManager() {
        return formManager;
    }
    
    public void setFormManager(FormManager formManager) {
        this.formManager = formManager;
    }
    
    public FileStorage getFileStorage() {
        return fileStorage;
    }

    public void setFileStorage(FileStorage fileStorage) {
        this.fileStorage = fileStorage;
    }

    public String getOrgInsourceId() {
        return orgInsourceId;
    }

    public void setOrgInsourceId(String orgInsourceId) {
        this.orgInsourceId = orgInsourceId;
    }

    public String getCopyInsourceId() {
        return copyInsourceId;
    }

    public void setCopyInsourceId(String copyInsourceId) {
        this.copyInsourceId = copyInsourceId;
    }
    
    public String getFidoOrgInsourceId() {
        return fidoOrgInsourceId;
    }

    public void setFidoOrgInsourceId(String fidoOrgInsourceId) {
        this.fidoOrgInsourceId = fidoOrgInsourceId;
    }

    public String getFidoCopyInsourceId() {
        return fidoCopyInsourceId;
    }

    public void setFidoCopyInsourceId(String fidoCopyInsourceId) {
        this.fidoCopyInsourceId = fidoCopyInsourceId;
    }
    
    public int getFormMapSize() {
        return formMapSize;
    }

    public void setFormMapSize(int formMapSize) {
        this.formMapSize = formMapSize;
    }

    public int getFormMapTimeout() {
        return formMapTimeout;
    }

    public void setFormMapTimeout(int formMapTimeout) {
        this.formMapTimeout = formMapTimeout;
    }

    public int getPageMapSize() {
        return pageMapSize;
    }

    public void setPageMapSize(int pageMapSize) {
        this.pageMapSize = pageMapSize;
    }

    public int getPageMapTimeout() {
        return pageMapTimeout;
    }

    public void setPageMapTimeout(int pageMapTimeout) {
        this.pageMapTimeout = pageMapTimeout;
    }

    public int getThumbnailMapSize() {
        return thumbnailMapSize;
    }

    public void setThumbnailMapSize(int thumbnailMapSize) {
        this.thumbnailMapSize = thumbnailMapSize;
    }

    public int getThumbnailMapTimeout() {
        return thumbnailMapTimeout;
    }

    public void setThumbnailMapTimeout(int thumbnailMapTimeout) {
        this.thumbnailMapTimeout = thumbnailMapTimeout;
    }

    /**
     * Invalidates any old cache before replacing it; on the first call formMap is still null.
     * Guava rejects a negative size or timeout here with an IllegalArgumentException, which makes
     * init fail.
     */
    private void resetFormMap() {
        if (formMap != null) {
            formMap.invalidateAll();
        }

        formMap = CacheBuilder.newBuilder().maximumSize(formMapSize)
                .expireAfterWrite(formMapTimeout, TimeUnit.MINUTES)
                .build(new FormLoader());
    }
    
    private void resetPageMap() {
        if (pageMap != null) {
            pageMap.invalidateAll();
        }

        pageMap = CacheBuilder.newBuilder().maximumSize(pageMapSize)
                .expireAfterWrite(pageMapTimeout, TimeUnit.MINUTES)
                .build(new PageLoader());
    }
    
    private void resetThumbnailMap() {
        if (thumnailMap != null) {
            thumnailMap.invalidateAll();
        }

        thumnailMap = CacheBuilder.newBuilder().maximumSize(thumbnailMapSize)
                .expireAfterWrite(thumbnailMapTimeout, TimeUnit.MINUTES)
                .build(new ThumbnailLoader());
    }
    
    /////////////////////////////////////////////////////////////
    // getForm 관련 Function
    ////////////////////////////////////////////////////////////
    
    /**
     * Form 로더.
     *
     */
    class FormLoader extends CacheLoader<EFormCacheKey, Form> {
        /**
         * Passes the key's mode on, and that mode is null for keys built from (formCode, version).
         * For example, getForm("F", 2, "B") loads with version 2 and mode null, while getForm("F",
         * 0, "B") loads with version 0 and mode "B".
         */
        @Override
        public Form load(EFormCacheKey key) throws ServiceException {
            logger.debug(new StringBuilder("Load Form... key : ").append(key.toString()).toString());
            
            Form form = loadForm(key.getFormCode(), key.getVersion(), key.getMode());
            return form;
        }
    }
    
    /**
     * 폼 정보 조회. (mode를 지정하지 않으면 "A"로 호출)
     * @param formCode
     * @param version
     * @return Form 폼 정보
     * @throws ServiceException invalid request.     
     */    
    public Form getForm(String formCode, int version) throws ServiceException {
        // Version 0 with this default mode skips the cache; see the three-argument overload.
        return getForm(formCode, version, "A"); 
    }
    
    /**
     * 폼 정보 조회. (version 0, mode "A"는 cache 없이 직접 로드)
     * @param formCode
     * @param version
     * @param mode
     * @return Form 폼 정보
     * @throws ServiceException invalid getform.
     */    
    public Form getForm(String formCode, int version, String mode) throws ServiceException {
        // Version 0 with mode "A" goes straight to loadForm on every call, so each such call
        // reaches FormManager and reopens the container file. Version 0 with any other mode is
        // cached per (formCode, mode).
        if(version == 0 && "A".equals(mode)) {
            return loadForm(formCode, version, mode);
        } else {
            return getFormFromCache(formCode, version, mode);
        }
    }

    
    /**
     * 폼 정보 로드
     * @param formCode
     * @param version
     * @param mode
     * @return Form 폼 정보
     * @throws ServiceException 폼이 없거나 로드 실패
     */
    private Form loadForm(String formCode, int version, String mode) {        
        
        // formServer에서 정보 조회
        Form form = formManager.getForm(formCode, version, mode);
        // String.valueOf keeps a null formCode printable; form "F" at version 3 gives the message
        // "F v3 not exist.".
        if (form == null) {
            throw new ServiceException(ServiceError.NOT_FOUND_FORM, new StringBuilder(String.valueOf(formCode)).append(" v").append(version).append(" not exist.").toString());
        }
        
        // page count setting
        String containerFileId = form.getContainerFileId();
        // The container file is an SVG list whose header carries the page count and optional form
        // info, so the form returned here is complete only after that header is read.
        File containerFile = fileStorage.getFile(containerFileId);
        
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(containerFile);
            SvgListReader svgReader = new SvgListReader(fis);
            SvgListHeader svgHeader = svgReader.readHeader();
            form.setPageCount(svgHeader.getPageCount());
            
            String strFormEx = svgHeader.getFormInfo();
            // Form info is JSON and is mapped to FormEx only when present and non-empty; otherwise
            // the form keeps whatever FormEx FormManager returned with it.
            if(strFormEx != null && strFormEx.length() > 0) {
            	ObjectMapper mapper = new ObjectMapper();
            	FormEx formEx = mapper.readValue(strFormEx, FormEx.class);
            	
            	form.setFormEx(formEx);
            }
        } catch (IOException e) {
            // Jackson parse errors are IOExceptions too, so malformed form info also ends up here
            // as FORM_LOAD_ERROR.
            logger.error("FormLoader info load error.", e);
            throw new ServiceException(ServiceError.FORM_LOAD_ERROR, e);
        } finally {
            // Close failures are swallowed so that they never replace the returned form or an
            // exception already being thrown.
            if(fis != null) {
                try {
                    fis.close();
                } catch (IOException e) { }
            }
        }
        return form;
    }
    
    
    /**
     * 폼 정보 조회. (cache 적용)
     * @param formCode
     * @param version
     * @return Form 폼 정보
     * @throws ServiceException invalid getform.
     */
    private Form getFormFromCache(String formCode, int version, String mode) throws ServiceException {
        // Version-0 entries are keyed by (formCode, mode) and all others by (formCode, version)
        // alone, so for a nonzero version every mode shares one cache entry.
        try {
            Form form;
            if(version == 0) {
                EFormCacheKey key = new EFormCacheKey(formCode, mode);
                form = formMap.get(key);                
            } else {
                EFormCacheKey key = new EFormCacheKey(formCode, version);
                form = formMap.get(key);
            }
            return form;

        } catch (ExecutionException e) {
            // Any checked failure from a loader is reported as INTERNAL_SERVER_ERROR.
            logger.error(e.getMessage(), e);
            throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);

        } catch(UncheckedExecutionException e) {
            // ServiceException is unchecked, since loadForm throws it without declaring it, so
            // Guava wraps it in UncheckedExecutionException. Unwrapping it lets callers see the
            // loader's own error, such as NOT_FOUND_FORM. Guava does not store a failed load, so
            // the next call tries again.
            Throwable cause = e.getCause();
            if(cause instanceof ServiceException) {
                throw (ServiceException)cause;
            } else {
                logger.error(e.getMessage(), e);
                throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
            }
        }
    }

    /**
     * Plain pass-through with no caching of its own; ThumbnailLoader uses it to read the whole
     * container into memory.
     */
    public byte[] getFileBinary(String fileId) throws ServiceException {
        return fileStorage.getFileBinary(fileId);
    }
    
    /**
     * Pass-through that PageLoader uses for both the container file and the original file.
     */
    public File getFile(String fileId) throws ServiceException {
        return fileStorage.getFile(fileId);
    }
    
    /////////////////////////////////////////////////////////////
    // Page 로드 관련
    ////////////////////////////////////////////////////////////
    
    /**
     * Page 로더
     *
     */
    class PageLoader extends CacheLoader<EFormCacheKey, Page> {
        /**
         * Builds a Page from the key's form code, version and page number, sizes it from the page
         * meta, and then fills the background according to the key's media type.
         */
        @Override
        public Page load(EFormCacheKey key) throws ServiceException {
            logger.debug(new StringBuilder("Load Page... key : ").append(key.toString()).toString());
            
            Form form = getFormFromCache(key.getFormCode(),key.getVersion(), "A"); // 페이지 키에는 mode 가 없다: FormBizImpl 이 페이지의 양식을 찾는 getForm(formCode, version) 과 같은 "A"
            Page page = new Page();
            page.setFormCode(key.getFormCode());
            page.setVersion(key.getVersion());
            page.setPageNo(key.getPageNo());
            
            // load svg file, meta html
            File izsvFile = getFile(form.getContainerFileId());
            
            FileInputStream fis = null;
            SvgListPage svgPage = null;
            try {
                fis = new FileInputStream(izsvFile);
                SvgListReader svgReader = new SvgListReader(fis);
                // Reads only the requested page from the container; an IOException here becomes
                // FORM_LOAD_ERROR.
                svgPage = svgReader.readPage(key.getPageNo());
                
                
            } catch (IOException e) {
                logger.error("FormLoader page load error.", e);
                throw new ServiceException(ServiceError.FORM_LOAD_ERROR, e);
            } finally {
                if(fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) { }
                }
            }
            
            // meta 파싱해서 width와 height 설정
            String width= "892";
            // These defaults stand when the meta is missing or does not match the pattern. When
            // the meta is null they are not set on the page, but they still feed the image size
            // below.
            String height = "1262";
            if(svgPage.getMeta() != null) {
	            // The meta must begin with a div of class eformMeta whose attributes give the
	            // width before the height, both in px, and only the integer digits are captured.
	            // For example, style="width: 595.5px; height: 842px" yields "595" and "842".
	            Pattern pattern = Pattern.compile("^<div[^>]*class=\"eformMeta\"[^>]*width:\\s?([0-9]+)[0-9\\.]*px[^>]*height:\\s?([0-9]+)[0-9\\.]*px[^>]*>");
	            Matcher matcher = pattern.matcher(svgPage.getMeta());
	            if(matcher.find()) {
	                width = matcher.group(1);
	                height = matcher.group(2);
	            }
	            // The groups hold only digits, so parsing can fail only on a value beyond int
	            // range. That NumberFormatException surfaces from getPage as
	            // INTERNAL_SERVER_ERROR.
	            page.setWidth(Integer.parseInt(width));
	            page.setHeight(Integer.parseInt(height));
            }
            
            // SVG keeps the raw page svg, image types render the page from the original file, and
            // URL points the client at a separate endpoint; any other media type is rejected.
            // Every accepted branch keeps the meta html.
            if(key.getMediaTypes() == MediaTypes.SVG) {
                page.setBackground(svgPage.getSvg());
                page.setMetaHtml(svgPage.getMeta());
            } else if (key.getMediaTypes().isImage()) {
                // The size string is "width,height"; it is "892,1262" when the defaults stand.
                String imageSize = new StringBuilder(width).append(",").append(height).toString();
                PageStreamingServer pageStreamingServer = new PageStreamingServer();
                PageStreamingServer.ResultImageInfo resultImageInfo = pageStreamingServer.new ResultImageInfo();
                File originalFile = getFile(form.getOriginalFileId());        
                // The format and value are fixed and passed unchanged to getPageStream for every
                // image request.
                String targetCompressFormat = "jpeg";
                String targetCompressValue = "5";
                byte[] resultImage = pageStreamingServer.getPageStream(originalFile.getAbsolutePath(), key.getPageNo(), key.getMediaTypes().getExtension(), targetCompressFormat, 
                                                                      targetCompressValue, imageSize, resultImageInfo);
                // A null result is reported as a conversion failure, so nothing is cached for that
                // key.
                if(resultImage == null) {
                    throw new ServiceException(ServiceError.FIAL_CONVERT_FORMAT);
                }
                // Embeds the rendered image as a data URI whose image subtype is the media type's
                // extension, so the background travels inside the Page itself.
                String dataUriScheme = new StringBuilder("data:image/").append(key.getMediaTypes().getExtension())
                        .append(";base64,").append(DatatypeConverter.printBase64Binary(resultImage)).toString();
                page.setBackground(dataUriScheme);
                page.setMetaHtml(svgPage.getMeta());
            } else if (key.getMediaTypes() == MediaTypes.URL) {
                // Builds a relative path from the key: form F, version 3, page 2 gives
                // "/eform/F/3/page/2/bgimg.wfm". Here %s formats the int page number as its
                // decimal text.
                page.setBackground(String.format("/eform/%s/%d/page/%s/bgimg.wfm", key.getFormCode(), key.getVersion(), key.getPageNo()));
                page.setMetaHtml(svgPage.getMeta());
            } else {
                throw new ServiceException(ServiceError.UNSUPPORTED_MEDIA_TYPE);
            }
            
            return page;
        }        
    }
    

	/**
	 * Caches each (formCode, version, pageNo, mediaTypes) combination separately, and unwraps
	 * failures the same way getFormFromCache does.
	 */
	public Page getPage(String formCode, int version, int pageNo, MediaTypes mediaTypes) throws ServiceException {
		try {
			EFormCacheKey key = new EFormCacheKey(formCode, version, pageNo, mediaTypes);
			Page page = pageMap.get(key);
			return page;

		} catch (ExecutionException e) {
			logger.error(e.getMessage(), e);
			throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);

		} catch (UncheckedExecutionException e) {
			Throwable cause = e.getCause();
			if (cause instanceof ServiceException) {
				throw (ServiceException) cause;
			} else {
				logger.error(e.getMessage(), e);
				throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
			}
		}
	}
    
    
    /////////////////////////////////////////////////////////////
    // Thumbnail Image 로드 관련
    ////////////////////////////////////////////////////////////
    
    /**
     * Thumbnail 로더.
     *
     */
    class ThumbnailLoader extends CacheLoader<EFormCacheKey, byte[]> {
        /**
         * Reads the whole container into memory rather than streaming it, and returns the
         * requested page's embedded thumbnail bytes. The form lookup goes through the form cache,
         * as in PageLoader.
         */
        @Override
        public byte[] load(EFormCacheKey key) throws ServiceException {
            logger.debug(new StringBuilder("Load Thumbnail... key : ").append(key.toString()).toString());
            
            Form form = getFormFromCache(key.getFormCode(),key.getVersion(), "A"); // 페이지 키에는 mode 가 없다: FormBizImpl 이 페이지의 양식을 찾는 getForm(formCode, version) 과 같은 "A"
            
            // load svg file, meta html
            byte[] fileBinary = getFileBinary(form.getContainerFileId());
            byte[] result = null;
            SvgListReader svgReader = new SvgListReader(fileBinary, 0, fileBinary.length);
            try {
                SvgListPage svgPage = svgReader.readPage(key.getPageNo());
                result = svgPage.getThumbnail();
            } catch (IOException e) {
                logger.error("WebContainer file parsing fail.", e);
                // Wrapped without a specific ServiceError, unlike the form and page loaders.
                throw new ServiceException(e);
            }
            return result;
        }        
    }
    
    /**
     * The key leaves mediaTypes at its SVG default. Thumbnails live in their own cache, so these
     * keys never meet page entries.
     */
    public byte[] getThumbnail (String formCode, int version, int pageNo) throws ServiceException {
        try {
            EFormCacheKey key = new EFormCacheKey(formCode, version, pageNo);
            return thumnailMap.get(key);

        } catch (ExecutionException e) {
            logger.error(e.getMessage(), e);
            throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);

        } catch(UncheckedExecutionException e) {
            Throwable cause = e.getCause();
            if(cause instanceof ServiceException) {
                throw (ServiceException)cause;
            } else {
                logger.error(e.getMessage(), e);
                throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
            }
        }
    }
    
    
    /////////////////////////////////////////////////////////////
    // form 생성 관련 Function (cache 적용하지 않음)
    ////////////////////////////////////////////////////////////
  
    public String addOriginalFile(File file, String prefix, String meta, Map<String, String> profile) throws ServiceException {
        // Adds the file through storage under the original insource id and returns the id that
        // storage assigns; nothing here touches the caches.
        return fileStorage.addFile(file, orgInsourceId, prefix, meta, profile);
    }

    public int updateOriginalFile(String fileId, File file) throws ServiceException {
        // Returns storage's int result unchanged. Forms, pages or thumbnails already loaded from
        // the old file stay cached until they expire or clearCache runs.
        return fileStorage.updateFile(fileId, orgInsourceId, file);
    }
    
    public String addCopyFile(File file, String prefix, String meta, Map<String, String> profile) throws ServiceException {
        // Same as addOriginalFile, but under the copy insource id.
        return fileStorage.addFile(file, copyInsourceId, prefix, meta, profile);
    }
    
    public int updateCopyFile(String fileId, File file) throws ServiceException {
        return fileStorage.updateFile(fileId, copyInsourceId, file);
    }
    
    /**
     * Fido files go to their own insource ids and are otherwise handled like the original and copy
     * additions.
     */
    public String addFidoOriginalFile(File file, String prefix, String meta, Map<String, String> profile) throws ServiceException {
        return fileStorage.addFile(file, fidoOrgInsourceId, prefix, meta, profile);
    }

    public String addFidoCopyFile(File file, String prefix, String meta, Map<String, String> profile) throws ServiceException {
        return fileStorage.addFile(file, fidoCopyInsourceId, prefix, meta, profile);
    }
    

    /**
     * Empties all three caches without rebuilding them, so new size or timeout settings still do
     * not apply. If storage is itself a FileCacheManager, its cache is cleared too. The method
     * always returns true.
     */
    public boolean clearCache() throws ServiceException {
        formMap.invalidateAll();
        pageMap.invalidateAll();
        thumnailMap.invalidateAll();
        
        if(fileStorage instanceof FileCacheManager) {
        	((FileCacheManager) fileStorage).clearCache();
        }
        return true;
    }
}
