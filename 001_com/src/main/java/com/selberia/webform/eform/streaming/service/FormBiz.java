/*
 * Declares the form service operations: loading a form by code and version, listing pages and
 * thumbnails with optional user data, building a result PDF, converting a PDF to TIFF and
 * attaching images to it, uploading and deleting forms, and clearing a cache. Only getResultPdf
 * returns a File; the other PDF operations return String identifiers.
 */
package com.selberia.webform.eform.streaming.service;

import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.common.utils.MediaTypes;
import com.selberia.webform.eform.streaming.data.Form;
import com.selberia.webform.eform.streaming.data.FormData;
import com.selberia.webform.eform.streaming.data.PageData;
import com.selberia.webform.eform.streaming.data.UserData;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface FormBiz {

    public Form getForm(String formCode, int version) throws ServiceException;

    /**
     * Same lookup as the two-argument getForm, with an added mode string.
     */
    public Form getForm(String formCode, int version, String mode) throws ServiceException;

    public List<PageData> getPageList(String formCode, int version, int startPageNo, int length, MediaTypes mediaTypes) throws ServiceException;

    public List<PageData> getPageList(String formCode, int version, int startPageNo, int length, String userDataId, MediaTypes mediaTypes) throws ServiceException;

    public byte[] getPageThumbnail(String formCode, int version, int pageNo) throws ServiceException;

    public byte[] getPageThumbnail(String formCode, int version, int pageNo, String userDataId) throws ServiceException;

    public boolean clearCache() throws ServiceException;

    public String makeResultPdf(String formCode, int version, UserData data) throws ServiceException;

    public String makeResultPdf(String reqId, List<FormData> formDataList) throws ServiceException;

    /**
     * Each later convertTiff overload adds one more input: a splitter list, then a request id,
     * then a profile map. Unlike most methods here, none of them declares a checked
     * ServiceException.
     */
    public List<String> convertTiff(String pdfFileId) ;

    public List<String> convertTiff(String pdfFileId, List<Integer> splitter) ;

    public List<String> convertTiff(String reqId, String pdfFileId, List<Integer> splitter) ;

    public List<String> convertTiff(String reqId, String pdfFileId, List<Integer> splitter, Map<String, String> profile) ;

    public File getResultPdf(String pdfFileId) throws ServiceException;

    public void attachImage( String pdfFileId, List<String> attachFilePathList );

    /**
     * A form is uploaded either as one efd file or as a PDF and XML pair, and both overloads
     * return a String.
     */
    public String uploadForm(String formName, String formCode, File efdFile);

    public String uploadForm(String formName, String formCode, File pdfFile, File xmlFile);

    public void deleteForm(String formCode);
}
