/*
 * Carries a country's abbreviation and name, which Gson fills from Abbr and Name, and implements
 * Parcelable so a Countries can be written to and rebuilt from an Android Parcel.
 */
package com.pridalor.nm.model.rest.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A country that a prospect can be from: its abbreviation and name.
 */
public class Countries implements Parcelable {

    @SerializedName("Abbr")
    private String abbr;

    @SerializedName("Name")
    private String name;

    /**
     * Reads abbr and then name, the same order that writeToParcel writes them; changing one order
     * without the other swaps the two fields.
     */
    protected Countries(Parcel in) {
        abbr = in.readString();
        name = in.readString();
    }

    /**
     * CREATOR is the static field Android reads to rebuild a Countries, or an array of them, from
     * a Parcel.
     */
    public static final Creator<Countries> CREATOR = new Creator<Countries>() {
        @Override
        public Countries createFromParcel(Parcel in) {
            return new Countries(in);
        }

        @Override
        public Countries[] newArray(int size) {
            return new Countries[size];
        }
    };

    public String getAbbr() {
        return(abbr);
    }

    public String getName() {
        return(name);
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written and no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(abbr);
        out.writeString(name);
    }
}
