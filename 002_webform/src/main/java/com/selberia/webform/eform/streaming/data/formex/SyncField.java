/*
 * Jackson-bound record that pairs a page number and a sync field number with two strings,
 * signatureField and signField. Unknown properties are skipped, and Withdrawal carries the same
 * two string properties.
 */
package com.selberia.webform.eform.streaming.data.formex;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
public class SyncField {
    /**
     * Both numbers are primitive ints, so a missing pageNo or syncFieldNo reads as 0, and callers
     * cannot tell an absent value from an explicit 0.
     */
    private int pageNo;
    private int syncFieldNo;
    private String signatureField;
    private String signField;

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getSyncFieldNo() {
        return syncFieldNo;
    }

    public void setSyncFieldNo(int syncFieldNo) {
        this.syncFieldNo = syncFieldNo;
    }

    public String getSignatureField() {
        return signatureField;
    }

    public void setSignatureField(String signatureField) {
        this.signatureField = signatureField;
    }

    public String getSignField() {
        return signField;
    }

    public void setSignField(String signField) {
        this.signField = signField;
    }

    @Override
    public String toString() {
        return "SyncField [pageNo=" + pageNo + ", syncFieldNo=" + syncFieldNo + ", signatureField=" + signatureField
                + ", signField=" + signField + "]";
    }
}
