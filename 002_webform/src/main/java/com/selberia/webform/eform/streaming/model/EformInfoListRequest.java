/*
 * Jackson-bound request carrying a mode string and a list of Form objects; unknown properties are
 * ignored.
 */
package com.selberia.webform.eform.streaming.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selberia.webform.eform.streaming.data.Form;

import java.util.List;

@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
public class EformInfoListRequest {
    public static final String ACTIVE_MODE = "A";
    public static final String TEST_MODE = "T";
    public static final String DEV_MODE = "D";

    /**
     * Defaults to ACTIVE_MODE ("A") when the JSON has no mode property; setMode stores any string
     * unchecked, including values other than the three constants.
     */
    private String mode = ACTIVE_MODE;
    private List<Form> formList;

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public List<Form> getFormList() {
        return formList;
    }

    public void setFormList(List<Form> formList) {
        this.formList = formList;
    }
}
