/*
 * Response returning a data id and a list of copy ids, with copyId mirroring the last id stored
 * through setCopyIdList or addCopyId; null fields are omitted from the JSON.
 */
package com.selberia.webform.eform.streaming.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.selberia.webform.common.model.CommonResponse;

import java.util.ArrayList;
import java.util.List;

@JsonAutoDetect
@JsonInclude(value=JsonInclude.Include.NON_NULL)
public class EformMakeResponse extends CommonResponse {
    private String dataId;
    private String copyId;

    private List<String> copyIdList;

    public EformMakeResponse() {
    }

    public EformMakeResponse(int statusCode, String message) {
        super(statusCode, message);
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String getCopyId() {
        return this.copyId;
    }

    public List<String> getCopyIdList() {
        return this.copyIdList;
    }

    public void setCopyIdList(List<String> copyIdList) {
        this.copyIdList = copyIdList;
        // A null or empty list leaves copyId at its previous value; otherwise copyId becomes the
        // last element, so ["a","b"] gives "b".
        if (copyIdList != null && !copyIdList.isEmpty()) {
            this.copyId = copyIdList.get(copyIdList.size() - 1);
        }
    }

    public void addCopyId(String copyId) {
        if (this.copyIdList == null) {
            this.copyIdList = new ArrayList<>();
        }
        // Appends to the stored list itself: with ["a","b"] set through setCopyIdList, adding "c"
        // yields ["a","b","c"] and copyId "c".
        this.copyIdList.add(copyId);
        this.copyId = copyId;
    }

}
