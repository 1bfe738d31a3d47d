/*
 * Response describing one form, giving its code, version, page count and name plus an optional
 * FormEx block, on top of the status code and message from CommonResponse. Null fields are left
 * out of the JSON. The three int fields are always written, because primitives are never null.
 */
package com.selberia.webform.eform.streaming.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.selberia.webform.common.model.CommonResponse;
import com.selberia.webform.eform.streaming.data.Form;
import com.selberia.webform.eform.streaming.data.formex.FormEx;

@JsonAutoDetect
@JsonInclude(value=JsonInclude.Include.NON_NULL)
public class EformInfoResponse extends CommonResponse {
    private String formCode;
    private int version;
    private int pageCount;
    private String name;
    private FormEx formEx;
    
    public EformInfoResponse() {
    }

    /**
     * Copies four values from the given Form, which must not be null. formEx is not taken from the
     * Form, so it stays null, and absent from the JSON, until setFormEx is called.
     */
    public EformInfoResponse(Form form) {
        this.formCode = form.getFormCode();
        this.version = form.getVersion();
        this.pageCount = form.getPageCount();
        this.name = form.getName();
    }

    public String getFormCode() {
        return this.formCode;
    }

    public void setFormCode(String formCode) {
        this.formCode = formCode;
    }

    public int getVersion() {
        return this.version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getPageCount() {
        return this.pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FormEx getFormEx() {
        return this.formEx;
    }

    public void setFormEx(FormEx formEx) {
        this.formEx = formEx;
    }

    @Override
    public String toString() {
        return "EformInfoResponse [formCode=" + this.formCode + ", version=" + this.version + ", pageCount=" + this.pageCount + ", name=" + this.name + ", formEx=" + this.formEx + "]";
    }

}
