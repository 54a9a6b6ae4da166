/*
 * Gson fills this status reply from the annotated JSON keys and the getters only read it back. Any
 * key the server leaves out stays null or 0.
 */
package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * The status of a call request (18): 0 while the helper has not answered, else the answer, with
 * its text.
 */
public class HelperRequestStatusResponse {

    @SerializedName("RequestId")
    private int requestId;

    @SerializedName("DistributorId")
    private String distributorId;

    /**
     * An absent key also reads as 0, the same value as a request that has not been answered.
     */
    @SerializedName("RequestStatus")
    private int requestStatus;

    @SerializedName("Text")
    private String text;

    public int getRequestId() {
        return(requestId);
    }

    public String getDistributorId() {
        return(distributorId);
    }

    public int getRequestStatus() {
        return(requestStatus);
    }

    public String getText() {
        return(text);
    }
}
