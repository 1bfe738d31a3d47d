/*
 * Top-level Jackson target that groups seven independent parts: a map from string keys to lists of
 * GatherGroup, lists of SyncField, RankGroup, PenSignEtcGatherGroup and ZoomGroup, and single
 * Deposit and Withdrawal objects. Each part is filled only when its property appears in the JSON,
 * and any missing part stays null, so callers must null-check it before iterating or reading it.
 * Unknown properties are ignored rather than failing the read. EformInfoResponse carries an
 * instance in its formEx field.
 */
package com.selberia.webform.eform.streaming.data.formex;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Map;

@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
public class FormEx {
    /**
     * Keys are the property names of the JSON object, and each key maps to its own list, so
     * several keys can each hold a separate list of GatherGroup.
     */
    private Map<String, List<GatherGroup>> gatherGroups;
    private List<SyncField> syncFields;
    private List<RankGroup> rankGroups;
    private List<PenSignEtcGatherGroup> penSignEtcGatherGroups;
    private List<ZoomGroup> zoomGroups;
    private Deposit deposit;
    private Withdrawal withdrawal;

    public Map<String, List<GatherGroup>> getGatherGroups() {
        return gatherGroups;
    }

    public void setGatherGroups(Map<String, List<GatherGroup>> gatherGroups) {
        this.gatherGroups = gatherGroups;
    }

    public List<SyncField> getSyncFields() {
        return syncFields;
    }

    public void setSyncFields(List<SyncField> syncFields) {
        this.syncFields = syncFields;
    }

    public List<RankGroup> getRankGroups() {
        return rankGroups;
    }

    public void setRankGroups(List<RankGroup> rankGroups) {
        this.rankGroups = rankGroups;
    }

    public List<PenSignEtcGatherGroup> getPenSignEtcGatherGroups() {
        return penSignEtcGatherGroups;
    }

    public void setPenSignEtcGatherGroups(List<PenSignEtcGatherGroup> penSignEtcGatherGroups) {
        this.penSignEtcGatherGroups = penSignEtcGatherGroups;
    }

    public List<ZoomGroup> getZoomGroups() {
        return zoomGroups;
    }

    public void setZoomGroups(List<ZoomGroup> zoomGroups) {
        this.zoomGroups = zoomGroups;
    }

    public Deposit getDeposit() {
        return deposit;
    }

    public void setDeposit(Deposit deposit) {
        this.deposit = deposit;
    }

    public Withdrawal getWithdrawal() {
        return withdrawal;
    }

    public void setWithdrawal(Withdrawal withdrawal) {
        this.withdrawal = withdrawal;
    }

    @Override
    public String toString() {
        // Builds a nested dump by calling each part's own toString, so null parts print as "null"
        // and lists print element by element.
        return "FormEx [gatherGroups=" + gatherGroups + ", syncFields=" + syncFields + ", rankGroups=" + rankGroups
                + ", penSignEtcGatherGroups=" + penSignEtcGatherGroups + ", zoomGroups=" + zoomGroups + ", deposit="
                + deposit + ", withdrawal=" + withdrawal + "]";
    }
}
