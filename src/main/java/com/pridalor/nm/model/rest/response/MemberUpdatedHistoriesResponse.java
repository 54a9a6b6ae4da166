/*
 * Gson fills the single nested MemberHistory from its key, and it is null when the reply leaves
 * that key out.
 */
package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to adding (87) or deleting (88) a history entry: the prospect's latest history.
 */
public class MemberUpdatedHistoriesResponse {

    @SerializedName("MemberHistory")
    private MemberHistory memberHistory;

    public MemberHistory getMemberHistory() {
        return(memberHistory);
    }
}
