/*
 * Gson fills the list from the MemberHistories key, and it stays null when the key is absent. The
 * getter returns the list itself rather than a copy.
 */
package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.HistoryItem;

import java.util.ArrayList;

/**
 * Reply to a prospect's history (57), newest entry first.
 */
public class MemberHistoriesResponse {

    @SerializedName("MemberHistories")
    private ArrayList<HistoryItem> memberHistories;

    public ArrayList<HistoryItem> getMemberHistories() {
        return(memberHistories);
    }
}
