/*
 * Gson fills a language from the reply's Abbr and Name keys. Parcelable lets it travel between
 * Android components: writeToParcel writes the two strings, and CREATOR rebuilds the object
 * through the Parcel constructor, which reads them back.
 */
package com.pridalor.nm.model.rest.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A language that a prospect can speak: its abbreviation and name.
 */
public class Language implements Parcelable {

    @SerializedName("Abbr")
    private String abbr;

    @SerializedName("Name")
    private String name;

    /**
     * Reads abbr then name, the same order writeToParcel writes them. Changing one order without
     * the other swaps the two fields.
     */
    protected Language(Parcel in) {
        abbr = in.readString();
        name = in.readString();
    }

    public static final Creator<Language> CREATOR = new Creator<Language>() {
        @Override
        public Language createFromParcel(Parcel in) {
            return new Language(in);
        }

        @Override
        public Language[] newArray(int size) {
            return new Language[size];
        }
    };

    public String getAbbr() {
        return(abbr);
    }

    public String getName() {
        return(name);
    }

    /**
     * The object holds no file descriptors, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(abbr);
        out.writeString(name);
    }
}
