/*
 * Gson fills one member's history summary from the annotated keys. Date, status and text are kept
 * as the server's strings with no parsing here, so a caller that needs a time must parse the UTC
 * text itself.
 */
package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * A prospect's latest history: its UTC date ("0000-00-00 00:00" for none), status and text.
 */
public class MemberHistory {

    /**
     * Ties the summary to a member by id. It is 0 when the key is absent.
     */
    @SerializedName("MemberId")
    private int memberId;

    @SerializedName("MemberHistoryDate")
    private String memberHistoryDate;

    @SerializedName("MemberHistoryStatus")
    private String memberHistoryStatus;

    @SerializedName("MemberHistoryText")
    private String memberHistoryText;

    public int getMemberId() {
        return(memberId);
    }

    public String getMemberHistoryDate() {
        return(memberHistoryDate);
    }

    public String getMemberHistoryStatus() {
        return(memberHistoryStatus);
    }

    public String getMemberHistoryText() {
        return(memberHistoryText);
    }
}
