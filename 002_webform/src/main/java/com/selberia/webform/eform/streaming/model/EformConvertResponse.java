/*
 * Response that adds a list of TIFF file id strings to the status code and message inherited from
 * CommonResponse.
 */
package com.selberia.webform.eform.streaming.model;

import com.selberia.webform.common.model.CommonResponse;

import java.util.List;

public class EformConvertResponse extends CommonResponse {
    private List<String> tiffFileIdList;

    public List<String> getTiffFileIdList() {
        return tiffFileIdList;
    }

    public void setTiffFileIdList(List<String> tiffFileIdList) {
        this.tiffFileIdList = tiffFileIdList;
    }

    @Override
    public String toString() {
        // Reads the inherited status code and message through the superclass getters, so one log
        // line shows the whole response.
        return "EformConvertResponse [tiffFileIdList=" + tiffFileIdList + ", getStatusCode()=" + getStatusCode()
                + ", getMessage()=" + getMessage() + "]";
    }
}
