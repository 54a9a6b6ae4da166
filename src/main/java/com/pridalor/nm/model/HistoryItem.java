/*
 * Holds one line of a history list (its id, its text and whether it may be deleted) and parcels
 * these for passing between screens. The screen's own stringIndex stays out of both the JSON and
 * the parcel.
 */
package com.pridalor.nm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One history entry of a prospect or a challenge, filled by Gson.
 */
public class HistoryItem implements Parcelable {

    @SerializedName("MemberHistoryId")
    public int memberHistoryId;

    @SerializedName("Message")
    private String message;

    /**
     * 1 when the user may delete the entry.
     */
    @SerializedName("IsEditable")
    private int isEditable;

    /**
     * Where the entry's delete label starts in the shown text, -1 for none; set by the screen.
     */
    public transient int stringIndex;

    /**
     * Reads the id, the message and then isEditable, as writeToParcel writes them. stringIndex is
     * not in the parcel, so a copy read back holds 0 there until the screen sets it.
     */
    protected HistoryItem(Parcel in) {
        memberHistoryId = in.readInt();
        message = in.readString();
        isEditable = in.readInt();
    }

    public static final Creator<HistoryItem> CREATOR = new Creator<HistoryItem>() {
        @Override
        public HistoryItem createFromParcel(Parcel in) {
            return new HistoryItem(in);
        }

        @Override
        public HistoryItem[] newArray(int size) {
            return new HistoryItem[size];
        }
    };

    public String getMessage() {
        return(message);
    }

    public int getIsEditable() {
        return(isEditable);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(memberHistoryId);
        out.writeString(message);
        out.writeInt(isEditable);
    }
}
