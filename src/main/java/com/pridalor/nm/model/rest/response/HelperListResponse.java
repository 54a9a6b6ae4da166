/*
 * Holds the Gson-parsed list of three-way-call helpers, together with the label string sent under
 * DistributionLBL.
 */
package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.ThreeWayCallItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's three-way-call helpers (13) and the label of the id that adds one.
 */
public class HelperListResponse {

    @SerializedName("DistributionLBL")
    private String distributionLBL;

    /**
     * Starts as an empty list, so a reply without the Helpers key gives an empty list rather than
     * null.
     */
    @SerializedName("Helpers")
    private List<ThreeWayCallItem> helpers = new ArrayList<>();

    public String getDistributionLBL() {
        return(distributionLBL);
    }

    public List<ThreeWayCallItem> getHelpers() {
        return(helpers);
    }
}
