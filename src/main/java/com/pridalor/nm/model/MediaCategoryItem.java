/*
 * Names a category of a media row as Gson reads it from the server, with the ids that place it
 * under its master category.
 */
package com.pridalor.nm.model;

import com.google.gson.annotations.SerializedName;

/**
 * A category of a media row. A moreId above 0 adds a "more" cell that loads that category.
 */
public class MediaCategoryItem {

    @SerializedName("Title")
    public String title;

    @SerializedName("CategoryId")
    public int categoryId;

    @SerializedName("MasterCategoryId")
    public int masterCategoryId;

    @SerializedName("MoreId")
    public int moreId;
}
