/*
 * Contract for looking up a document's information by its identifier.
 */
package com.selberia.webform.sform.streaming.service;

import com.selberia.webform.common.data.DocInfo;

public interface DocBiz {

    public DocInfo getDocInfo(String docId);
}
