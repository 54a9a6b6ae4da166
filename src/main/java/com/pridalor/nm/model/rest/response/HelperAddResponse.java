/*
 * Holds the Gson-parsed reply to adding a helper: the helper as a ThreeWayCallItem and an optional
 * text, each null when its key is absent.
 */
package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.ThreeWayCallItem;

/**
 * The helper just added (14) and the server's text about it, if any.
 */
public class HelperAddResponse {

    @SerializedName("Helper")
    private ThreeWayCallItem helper;

    @SerializedName("Text")
    private String text;

    public ThreeWayCallItem getHelper() {
        return(helper);
    }

    public String getText() {
        return(text);
    }
}
