/*
 * Serves e-forms: form definitions, pages and thumbnails come from EFormCacheManager, and filled
 * PDFs built by PdfGenerator are stored back through that manager, which hands out file ids.
 * Results are produced as temp files, registered with the cache, then deleted locally. Callers
 * therefore hold ids and fetch the stored PDF through getResultPdf for TIFF conversion or image
 * attachment. Upload and delete go to the optional FormStorage and fail with UNEXPECTED_CONTENT
 * when none is configured.
 */
package com.selberia.webform.eform.streaming.service;

import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.common.utils.MediaTypes;
import com.selberia.webform.eform.streaming.cache.EFormCacheManager;
import com.selberia.webform.eform.streaming.data.Form;
import com.selberia.webform.eform.streaming.data.FormData;
import com.selberia.webform.eform.streaming.data.Page;
import com.selberia.webform.eform.streaming.data.PageData;
import com.selberia.webform.eform.streaming.data.UserData;
import com.selberia.webform.eform.streaming.formserver.FormStorage;
import com.selberia.webform.eform.streaming.pdf.Pdf2TiffConverter;
import com.selberia.webform.eform.streaming.pdf.PdfGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FormBizImpl implements FormBiz {

    private static final Logger logger = LoggerFactory.getLogger(FormBizImpl.class);

    /**
     * Optional bean; when it is absent, both uploadForm overloads and deleteForm throw instead of
     * acting.
     */
    @Autowired(required = false)
    private FormStorage formStorage;

    @Autowired
    private EFormCacheManager eformCacheManager;

    @Autowired
    private PdfGenerator pdfGenerator;

    protected FormStorage getFormStorage() {
        return this.formStorage;
    }

    /**
     * Fixes the mode to 'A'; the page, thumbnail and result-PDF paths in this class all go through
     * this overload.
     */
    public Form getForm(String formCode, int version) throws ServiceException {
        return getForm(formCode, version, "A");
    }

    @Override
    public Form getForm(String formCode, int version, String mode) throws ServiceException {
        logger.debug("start getForm...  formCode : {}, version : {}, mode : {}", formCode, version, mode);

        // A null from the cache means no form matches this code, version and mode, and it is
        // reported as NOT_FOUND_FILE.
        Form form = eformCacheManager.getForm(formCode, version, mode);
        if ( form == null ) {
            throw new ServiceException(ServiceError.NOT_FOUND_FILE);
        }

        logger.debug("end getForm...");
        return form;
    }

    public List<PageData> getPageList(String formCode, int version, int startPageNo, int length, MediaTypes mediaTypes) throws ServiceException {
        return getPageList(formCode, version, startPageNo, length, null, mediaTypes);
    }

    /**
     * startPageNo and length select an inclusive range, e.g. start 2 with length 3 loads pages 2,
     * 3 and 4 and needs a form of at least 4 pages, else PAGE_OUT_OF_RANGE.
     */
    public List<PageData> getPageList(String formCode, int version, int startPageNo, int length, String userDataId, MediaTypes mediaTypes) throws ServiceException {

        // A null media type falls back to SVG for every page fetched below.
        if ( mediaTypes == null ) {
            mediaTypes = MediaTypes.SVG;
        }
        logger.debug("start getPageList...  formCode : {}, version : {}, startPageNo : {}, length : {}", formCode, version, startPageNo, length);

        Form form = getForm(formCode, version);

        int endPageNo = startPageNo + length - 1;
        if ( endPageNo > form.getPageCount() ) {
            throw new ServiceException(ServiceError.PAGE_OUT_OF_RANGE);
        }

        List<PageData> pageList = new ArrayList<PageData>();

        for ( int i = startPageNo ; i <= endPageNo ; i++) {

            // Each PageData wraps only the cached page; nothing else is set on it here.
            PageData pageData = new PageData();
            Page page = eformCacheManager.getPage(formCode, version, i, mediaTypes);
            pageData.setPage( page );

            pageList.add( pageData );
        }

        logger.debug("end getPageList...");
        return pageList;
    }

    public byte[] getPageThumbnail(String formCode, int version, int pageNo) throws ServiceException {
        return getPageThumbnail(formCode, version, pageNo, null);
    }

    public byte[] getPageThumbnail(String formCode, int version, int pageNo, String userDataId) throws ServiceException {
        logger.debug("start getPageThumbnail...  formCode : {}, version : {}, pageNo : {}", formCode, version, pageNo);

        // Loading the form first means an unknown form throws NOT_FOUND_FILE, and a page number
        // past the count throws PAGE_OUT_OF_RANGE, before the thumbnail cache is asked.
        Form form = getForm(formCode, version);

        if ( pageNo > form.getPageCount() ) {
            throw new ServiceException(ServiceError.PAGE_OUT_OF_RANGE);
        }

        byte[] thumbnail = eformCacheManager.getThumbnail(formCode, version, pageNo);

        logger.debug("end getPageThumbnail...");
        return thumbnail;

    }


    @Override
    public boolean clearCache() throws ServiceException {
        return eformCacheManager.clearCache();
    }


    /**
     * Stores the PDF with the user data's profile and no request id, and deletes the local temp
     * file only after the cache has taken it, so the returned id is what callers keep.
     */
    public String makeResultPdf(String formCode, int version, UserData data) throws ServiceException {
        File file = _makeResultPdf(formCode, version, data);
        String resultFileId = eformCacheManager.addOriginalFile(file, null, null, data.getProfile());

        file.delete();

        return resultFileId;
    }


    /**
     * Builds one filled PDF per FormData in list order, merges them and stores the merged file
     * under reqId. The finally block deletes each intermediate file and the merged temp file
     * whether or not a step failed; an empty list reaches merge with no paths.
     */
    public String makeResultPdf(String reqId, List<FormData> formDataList) throws ServiceException {

        List<File> pdfFileList = new ArrayList<File>();
        List<String> pdfFilePathList = new ArrayList<String>();

        File resultFile = null;
        try {
            for ( FormData formData : formDataList ) {
                File file = _makeResultPdf(formData.getFormCode(), formData.getVersion(), formData.getData());
                pdfFileList.add( file );
                pdfFilePathList.add( file.getAbsolutePath() );
            }

            resultFile = pdfGenerator.merge(pdfFilePathList);
            return eformCacheManager.addOriginalFile(resultFile, reqId, null, null );
        } finally {
            for ( File file : pdfFileList ) {
                file.delete();
            }

            if ( resultFile != null ) {
                resultFile.delete();
            }
        }
    }

    /**
     * Resolves the form's original PDF and meta XML through their cached file ids and returns an
     * uncached temp PDF that the caller must delete; data must be non-null, since its page count
     * is logged first.
     */
    private File _makeResultPdf(String formCode, int version, UserData data) throws ServiceException {

        logger.debug("start makeResultPdf...  formCode : {}, version : {}, data : {} pages", formCode, version, data.getPageList().size());

        Form form = getForm(formCode, version);

        File pdfFile = eformCacheManager.getFile( form.getOriginalFileId() );
        File metaFile = eformCacheManager.getFile( form.getMetaFileId() );

        // Times only the PDF generation, not the cache lookups above it.
        long t1 = Calendar.getInstance().getTimeInMillis();
        File resultFile = pdfGenerator.make(pdfFile, metaFile, data);
        long t2 = Calendar.getInstance().getTimeInMillis();

        logger.debug("Make PDF Time : {} millis", t2-t1);

        logger.debug("end makeResultPdf...");

        return resultFile;
    }


    @Override
    public List<String> convertTiff(String pdfFileId) {
        return convertTiff(null, pdfFileId, null, null);
    }

    @Override
    public List<String> convertTiff(String pdfFileId, List<Integer> splitter) {
        return convertTiff(null, pdfFileId, splitter, null);
    }

    @Override
    public List<String> convertTiff(String reqId, String pdfFileId, List<Integer> splitter) {
        return convertTiff(reqId, pdfFileId, splitter, null);
    }

    /**
     * Splits the stored PDF into TIFF files as Pdf2TiffConverter reads splitter, stores each one
     * as a copy file under reqId and profile, and returns the ids in the converter's order. The
     * local TIFFs are deleted once all of them are stored.
     */
    @Override
    public List<String> convertTiff( String reqId, String pdfFileId, List<Integer> splitter, Map<String, String> profile ) {
        List<String> fileIdList = new ArrayList<String>();

        File resultFile = getResultPdf(pdfFileId);

        long t1 = Calendar.getInstance().getTimeInMillis();
        List<File> fileList = Pdf2TiffConverter.convert(resultFile, splitter);
        long t2 = Calendar.getInstance().getTimeInMillis();

        for ( File file : fileList ) {
            String copyFileId = eformCacheManager.addCopyFile(file, reqId, null, profile);
            fileIdList.add(copyFileId);
        }
        long t3 = Calendar.getInstance().getTimeInMillis();

        logger.debug("Make TIFF Time : {} millis", t2-t1);
        logger.debug("Save TIFF Time : {} millis", t3-t2);

        for ( File file : fileList ) {
            file.delete();
        }

        return fileIdList;
    }


    @Override
    public void attachImage(String pdfFileId, List<String> attachFilePathList) {
        File pdfFile = getResultPdf(pdfFileId);
        pdfGenerator.attachImgFiles( pdfFile.getAbsolutePath(), attachFilePathList );
    }


    @Override
    public File getResultPdf(String pdfFileId) throws ServiceException {
        return eformCacheManager.getFile(pdfFileId);
    }


    @Override
    public String uploadForm(String formName, String formCode, File efdFile) {
        if ( formStorage != null ) {
            return formStorage.upload(formName, formCode, efdFile);
        }
        else {
            throw new ServiceException(ServiceError.UNEXPECTED_CONTENT, "formStorage is null. Check server configuration.");
        }
    }

    @Override
    public String uploadForm(String formName, String formCode, File pdfFile, File xmlFile) {
        if ( formStorage != null ) {
            return formStorage.upload(formName, formCode, pdfFile, xmlFile);
        }
        else {
            throw new ServiceException(ServiceError.UNEXPECTED_CONTENT, "formStorage is null. Check server configuration.");
        }
    }

    @Override
    public void deleteForm(String formCode) {
        if ( formStorage != null ) {
            formStorage.delete(formCode);
        }
        else {
            throw new ServiceException(ServiceError.UNEXPECTED_CONTENT, "formStorage is null. Check server configuration.");
        }

    }
}
