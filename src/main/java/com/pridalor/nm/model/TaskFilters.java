/*
 * Holds one filter choice as Gson reads it; its label reuses GeneralCards.Label, so the shown text
 * is in getLabel().getKey().
 */
package com.pridalor.nm.model;

import com.google.gson.annotations.SerializedName;

/**
 * One choice of the task list's filter menu (a category or a status), filled by Gson.
 */
public class TaskFilters {

    @SerializedName("Id")
    private int id;

    @SerializedName("Icon")
    private String icon;

    @SerializedName("Label")
    private GeneralCards.Label label;

    public int getId() {
        return(id);
    }

    public String getIcon() {
        return(icon);
    }

    public GeneralCards.Label getLabel() {
        return(label);
    }
}
