/*
 * Lists one kind of entry the user can log on a prospect, with its id, its text and its place in
 * the list. It parcels the three in the same order both ways so the list can be handed to another
 * screen.
 */
package com.pridalor.nm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A kind of history entry that the user can add to a prospect, as the server lists them; shown
 * in ascending sequence.
 */
public class HistoryItemAdd implements Parcelable {

    @SerializedName("Id")
    public int id;

    @SerializedName("Text")
    public String text;

    @SerializedName("Sequence")
    public int sequence;

    /**
     * The read order (id, text, sequence) must stay the same as in writeToParcel.
     */
    protected HistoryItemAdd(Parcel in) {
        id = in.readInt();
        text = in.readString();
        sequence = in.readInt();
    }

    public static final Creator<HistoryItemAdd> CREATOR = new Creator<HistoryItemAdd>() {
        @Override
        public HistoryItemAdd createFromParcel(Parcel in) {
            return new HistoryItemAdd(in);
        }

        @Override
        public HistoryItemAdd[] newArray(int size) {
            return new HistoryItemAdd[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(text);
        out.writeInt(sequence);
    }
}
