/*
 * Holds one helper as Gson reads it, plus the transient request fields that the app sets and Gson
 * never fills.
 */
package com.pridalor.nm.model;

import com.google.gson.annotations.SerializedName;

/**
 * A helper of the user for three-way calls, filled by Gson. requestId, requestStatus (1 once the
 * helper answered) and requestStatusStr (the answer) are the app's own state of a call request.
 */
public class ThreeWayCallItem {

    @SerializedName("DistributorId")
    public String distributorId;

    @SerializedName("FirstName")
    public String firstName;

    @SerializedName("LastName")
    public String lastName;

    @SerializedName("Status")
    private int status;

    public transient int requestId;
    public transient int requestStatus;
    public transient String requestStatusStr;

    /**
     * Maps the raw status through HelperStatusType.of, so any value other than 0 or 1 gives null.
     */
    public Types.HelperStatusType getStatus() {
        return(Types.HelperStatusType.of(status));
    }
}
