/*
 * Jackson-bound holder of three strings: the signatureField and signField pair also found in
 * SyncField, plus a pay value like the one in Deposit. Unknown JSON properties are ignored, and
 * any missing property stays null.
 */
package com.selberia.webform.eform.streaming.data.formex;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
public class Withdrawal {
    private String signatureField;
    private String signField;
    private String pay;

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

    public String getPay() {
        return pay;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }

    @Override
    public String toString() {
        // Prints all three fields, showing null ones as "null".
        return "Withdrawal [signatureField=" + signatureField + ", signField=" + signField + ", pay=" + pay + "]";
    }
}
