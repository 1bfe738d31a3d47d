/*
 * Jackson-bound holder of two string values, sender and pay, filled from JSON through its public
 * setters; unknown JSON properties are skipped, and a property missing from the JSON leaves its
 * field null.
 */
package com.selberia.webform.eform.streaming.data.formex;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
public class Deposit {
    private String sender;
    private String pay;

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getPay() {
        return pay;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }

    @Override
    public String toString() {
        return "Deposit [sender=" + sender + ", pay=" + pay + "]";
    }
}
