/*
 * Jackson-bound description of one rank group: an integer number, a string type and an ordered
 * list of strings taken from the JSON; unknown properties are ignored.
 */
package com.selberia.webform.eform.streaming.data.formex;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
public class RankGroup {
    /**
     * Primitive int, so a JSON document without rankGroupNo yields 0 instead of null.
     */
    private int rankGroupNo;
    private String type;
    private List<String> rankFields;

    public int getRankGroupNo() {
        return rankGroupNo;
    }

    public void setRankGroupNo(int rankGroupNo) {
        this.rankGroupNo = rankGroupNo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getRankFields() {
        return rankFields;
    }

    public void setRankFields(List<String> rankFields) {
        this.rankFields = rankFields;
    }

    @Override
    public String toString() {
        return "RankGroup [rankGroupNo=" + rankGroupNo + ", type=" + type + ", rankFields=" + rankFields + "]";
    }
}
