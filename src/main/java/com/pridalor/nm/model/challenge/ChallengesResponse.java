/*
 * Holds the reply to the challenges request as Gson parses it, by the SerializedName keys: the
 * list of challenge items and the shared card look data.
 */
package com.pridalor.nm.model.challenge;

import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.GeneralCards;

import java.util.ArrayList;

/**
 * The reply to the challenges request (160): the user's challenges and how their cards look.
 */
public class ChallengesResponse {

    /**
     * A reply without the Challenges key leaves this null, not empty, so callers must check it
     * before they iterate.
     */
    @SerializedName("Challenges")
    private ArrayList<ChallengesItem> challenges;

    @SerializedName("General")
    private GeneralCards general;

    public ArrayList<ChallengesItem> getChallenges() {
        return(challenges);
    }

    public GeneralCards getGeneral() {
        return(general);
    }
}
