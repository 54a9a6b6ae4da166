/*
 * Carries an alert's id and status for Gson; the status is kept as its int value when serialized
 * and turned back into an AlertStatusType when read.
 */
package com.pridalor.nm.model;

import com.google.gson.annotations.SerializedName;

/**
 * An alert (task) as the server knows it: its id and its status.
 */
public class AlertItem {

    @SerializedName("AlertId")
    public int alertId;

    @SerializedName("Status")
    private int status;

    public AlertItem(int alertId, Types.AlertStatusType status) {
        this.alertId = alertId;
        this.status = status.getValue();
    }

    public Types.AlertStatusType getStatus() {
        return(Types.AlertStatusType.of(status));
    }
}
