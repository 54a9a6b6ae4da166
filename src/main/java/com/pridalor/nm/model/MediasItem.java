/*
 * Pairs one library row's media with its categories, as Gson reads them.
 */
package com.pridalor.nm.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One row of the media library: its categories (the master, then the row's own) and its media.
 */
public class MediasItem {

    @SerializedName("MediasArray")
    public ArrayList<MediaItem> mediasArray;

    /**
     * An empty list survives a reply without this key, whereas mediasArray would be null instead.
     */
    @SerializedName("MediaCategories")
    public ArrayList<MediaCategoryItem> mediaCategories = new ArrayList<>();
}
