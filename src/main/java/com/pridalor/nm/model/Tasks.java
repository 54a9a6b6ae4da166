/*
 * Carries one task row. Gson fills the annotated fields, and the screen keeps its own per-row
 * state (checked, expanded, the two bans and the pending action) in transient fields set through
 * setters. Only the server fields go into a Parcel, so a task read back from one starts unchecked,
 * collapsed, free to swipe and expand, and with no action. The button flags are boxed Integers, so
 * an absent flag stays null and survives parcelling as null.
 */
package com.pridalor.nm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One task of My Day or of a challenge, filled by Gson. The transient fields are the screen's
 * own state and never come from the server.
 */
public class Tasks implements Parcelable {

    @SerializedName("Id")
    private String id;

    @SerializedName("Header")
    private String header;

    @SerializedName("SubHeader")
    private String subHeader;

    /**
     * false when the JSON has no ShowDate key.
     */
    @SerializedName("ShowDate")
    private boolean showDate;

    @SerializedName("CreateDate")
    private String createDate;

    @SerializedName("LeftIcon")
    private String leftIcon;

    @SerializedName("Html")
    private String html;

    /**
     * The three button flags are 1 to show the button; null or any other value hides it.
     */
    @SerializedName("HasCompletedButton")
    private Integer hasCompletedButton;

    @SerializedName("HasDeletedButton")
    private Integer hasDeletedButton;

    @SerializedName("HasRestoredButton")
    private Integer hasRestoredButton;

    private transient boolean checked;
    private transient boolean expanded;
    private transient boolean banSwipe;
    private transient boolean banExpanded;
    private transient Types.AlertStatusType action;

    /**
     * The read order mirrors writeToParcel field for field; the transient screen state is not read
     * and keeps Java's defaults.
     */
    protected Tasks(Parcel in) {
        id = in.readString();
        header = in.readString();
        subHeader = in.readString();
        // A boolean is stored as an int, 1 for true and 0 for false, as writeToParcel writes it.
        showDate = in.readInt() == 1;
        createDate = in.readString();
        leftIcon = in.readString();
        html = in.readString();
        // readValue returns the Integer or null that writeValue stored, which readInt could not.
        hasCompletedButton = (Integer) in.readValue(null);
        hasDeletedButton = (Integer) in.readValue(null);
        hasRestoredButton = (Integer) in.readValue(null);
    }

    public static final Creator<Tasks> CREATOR = new Creator<Tasks>() {
        @Override
        public Tasks createFromParcel(Parcel in) {
            return new Tasks(in);
        }

        @Override
        public Tasks[] newArray(int size) {
            return new Tasks[size];
        }
    };

    public String getId() {
        return(id);
    }

    public String getHeader() {
        return(header);
    }

    public String getSubHeader() {
        return(subHeader);
    }

    public boolean isShowDate() {
        return(showDate);
    }

    public String getCreateDate() {
        return(createDate);
    }

    public String getLeftIcon() {
        return(leftIcon);
    }

    public String getHtml() {
        return(html);
    }

    public Integer getHasCompletedButton() {
        return(hasCompletedButton);
    }

    public Integer getHasDeletedButton() {
        return(hasDeletedButton);
    }

    public Integer getHasRestoredButton() {
        return(hasRestoredButton);
    }

    public boolean getChecked() {
        return(checked);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isExpanded() {
        return(expanded);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean getBanSwipe() {
        return(banSwipe);
    }

    public void setBanSwipe(boolean banSwipe) {
        this.banSwipe = banSwipe;
    }

    public boolean getBanExpanded() {
        return(banExpanded);
    }

    public void setBanExpanded(boolean banExpanded) {
        this.banExpanded = banExpanded;
    }

    /**
     * The status that the next update sends for this task.
     */
    public Types.AlertStatusType getAction() {
        // Null until setAction is called; neither Gson nor the Parcel fills it.
        return(action);
    }

    public void setAction(Types.AlertStatusType action) {
        this.action = action;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Must match the constructor's order exactly; the three flags use writeValue so that null
        // is kept.
        out.writeString(id);
        out.writeString(header);
        out.writeString(subHeader);
        out.writeInt(showDate ? 1 : 0);
        out.writeString(createDate);
        out.writeString(leftIcon);
        out.writeString(html);
        out.writeValue(hasCompletedButton);
        out.writeValue(hasDeletedButton);
        out.writeValue(hasRestoredButton);
    }
}
