/*
 * Jackson-bound request body naming a request id, a PDF file id and a list of integers called
 * splitter; unknown properties are ignored and missing ones stay null.
 */
package com.selberia.webform.eform.streaming.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
public class EformConvertRequest {
    private String reqId;
    private String pdfFileId;
    /**
     * Elements are boxed Integers, so a JSON null inside the array is kept as a null entry.
     */
    private List<Integer> splitter;

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public String getPdfFileId() {
        return pdfFileId;
    }

    public void setPdfFileId(String pdfFileId) {
        this.pdfFileId = pdfFileId;
    }

    public List<Integer> getSplitter() {
        return splitter;
    }

    public void setSplitter(List<Integer> splitter) {
        this.splitter = splitter;
    }
}
