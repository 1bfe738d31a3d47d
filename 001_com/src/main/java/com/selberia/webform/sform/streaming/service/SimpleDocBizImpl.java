/*
 * Builds a new document-info object holding one file entry, which the injected image service looks
 * up by the document identifier.
 */
package com.selberia.webform.sform.streaming.service;

import com.selberia.webform.common.data.DocInfo;
import com.selberia.webform.common.data.FileInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SimpleDocBizImpl implements DocBiz {

    @Autowired
    private ImageBiz imageBiz;

    @Override
    public DocInfo getDocInfo(String docId) {
        DocInfo docInfo = new DocInfo();

        // The document identifier is passed unchanged as the image lookup key.
        FileInfo imageInfo = imageBiz.getImageInfo(docId);
        docInfo.addFile(imageInfo);

        return docInfo;
    }
}
