/*
 * Holds a helper-call reply that Gson fills from the annotated JSON keys. There are no setters, so
 * a key missing from the reply leaves null or 0.
 */
package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * A call request sent to a helper (16): its id and the seconds to wait before asking its status.
 */
public class HelperRequestResponse {

    @SerializedName("DistributorId")
    private String distributorId;

    @SerializedName("RequestId")
    private int requestId;

    /**
     * This is 0 when the key is absent.
     */
    @SerializedName("StatusRequestDelay")
    private int statusRequestDelay;

    public String getDistributorId() {
        return(distributorId);
    }

    public int getRequestId() {
        return(requestId);
    }

    public int getStatusRequestDelay() {
        return(statusRequestDelay);
    }
}
