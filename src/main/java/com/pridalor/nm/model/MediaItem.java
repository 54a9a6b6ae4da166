/*
 * Describes one cell of the media library. Gson fills the annotated fields, while hideShareAndPost
 * and the selfie URL parts can also be set by code. getSelfieVideoUrl and
 * getSelfieVideoCorporateUrl build a page address by joining a prefix, selfieMediaId and optional
 * arguments, so the prefix and arguments must be set before those getters are read. The share,
 * post and copy flags are ints read through getters; the copy flag is boxed so that a missing key
 * can be told apart from 0.
 */
package com.pridalor.nm.model;

import com.google.gson.annotations.SerializedName;

/**
 * One media of the library, filled by Gson from the medias reply or by MediaGridAdapter from a
 * selfie reply. mediaType: I image, V/F video, T template, P PDF, S selfie video ("M" is the
 * grid's own "more" cell). An item with isContent false is a row's "add a selfie" cell.
 */
public class MediaItem {

    public boolean hideShareAndPost;

    /**
     * The class keeps its implicit no-arg constructor, which Gson calls, so this initializer runs
     * and an item whose JSON lacks IsContent stays a content item.
     */
    @SerializedName("IsContent")
    public boolean isContent = true;

    @SerializedName("MediaType")
    public String mediaType;

    @SerializedName("PostText")
    public String postText;

    @SerializedName("PostUrl")
    public String postUrl;

    @SerializedName("PostMessage")
    public String postMessage;

    @SerializedName("Title")
    public String title;

    @SerializedName("LengthInSec")
    public String lengthInSec;

    /** What the item shows: the image URL, the video id, or the selfie's id. */
    @SerializedName("Id")
    public String id;

    @SerializedName("MediaId")
    public String mediaId;

    @SerializedName("SelfieMediaId")
    public String selfieMediaId;

    @SerializedName("ThumbnailUrl")
    public String thumbnailUrl;

    @SerializedName("PreviewUrl")
    public String previewUrl;

    @SerializedName("TemplateId")
    public String templateId;

    @SerializedName("SelfieVideoUrlOptions")
    public String selfieVideoUrlOptions;

    @SerializedName("DeleteImageUrl")
    public String deleteImageUrl;

    /** Y YouTube (also when null), V Vimeo, K Youku. */
    @SerializedName("VideoType")
    public String videoType;

    @SerializedName("PlusImageUrl")
    public String plusImageUrl;

    @SerializedName("EditImageUrl")
    public String editImageUrl;

    @SerializedName("SelfieVideoNewUrl")
    public String selfieVideoNewUrl;

    @SerializedName("PostAwsS3FileName")
    public String postAwsS3FileName;

    @SerializedName("IsProcessing")
    public int isProcessing;

    @SerializedName("Sequence")
    public int sequence;

    @SerializedName("IsCorporate")
    public int corporate;

    @SerializedName("ShareDisabled")
    private int shareDisabled;

    @SerializedName("PostDisabled")
    private int postDisabled;

    /** Null hides the copy button. */
    @SerializedName("CopyDisabled")
    private Integer copyDisabled;

    @SerializedName("Copy")
    private String copy;

    @SerializedName("SelfieVideoPreUrl")
    private String selfieVideoPreUrl;

    @SerializedName("SelfieVideoUrlArgs")
    private String selfieVideoUrlArgs;

    @SerializedName("SelfieVideoNewCorpPreUrl")
    private String selfieVideoNewCorpPreUrl;

    @SerializedName("SelfieVideoNewCorpArgsUrl")
    private String selfieVideoNewCorpArgsUrl;

    /**
     * ShareDisabled and PostDisabled are plain ints, so a missing key reads as 0; the setters let
     * code override the server's value.
     */
    public int getShareDisabled() {
        return(shareDisabled);
    }

    public void setShareDisabled(int shareDisabled) {
        this.shareDisabled = shareDisabled;
    }

    public int getPostDisabled() {
        return(postDisabled);
    }

    public void setPostDisabled(int postDisabled) {
        this.postDisabled = postDisabled;
    }

    /**
     * Returns the boxed value as read, so null (key absent) and 0 stay distinct for the caller.
     */
    public Integer getCopyDisabled() {
        return(copyDisabled);
    }

    public String getCopy() {
        return(copy);
    }

    public String getSelfieVideoPreUrl() {
        return(selfieVideoPreUrl);
    }

    /**
     * With the three setters below, lets code supply the parts that getSelfieVideoUrl and
     * getSelfieVideoCorporateUrl join.
     */
    public void setSelfieVideoPreUrl(String selfieVideoPreUrl) {
        this.selfieVideoPreUrl = selfieVideoPreUrl;
    }

    public String getSelfieVideoUrlArgs() {
        return(selfieVideoUrlArgs);
    }

    public void setSelfieVideoUrlArgs(String selfieVideoUrlArgs) {
        this.selfieVideoUrlArgs = selfieVideoUrlArgs;
    }

    public String getSelfieVideoNewCorpPreUrl() {
        return(selfieVideoNewCorpPreUrl);
    }

    public void setSelfieVideoNewCorpPreUrl(String selfieVideoNewCorpPreUrl) {
        this.selfieVideoNewCorpPreUrl = selfieVideoNewCorpPreUrl;
    }

    public String getSelfieVideoNewCorpArgsUrl() {
        return(selfieVideoNewCorpArgsUrl);
    }

    public void setSelfieVideoNewCorpArgsUrl(String selfieVideoNewCorpArgsUrl) {
        this.selfieVideoNewCorpArgsUrl = selfieVideoNewCorpArgsUrl;
    }

    /** The selfie's page: pre-URL, id, arguments; null without a pre-URL. */
    public String getSelfieVideoUrl() {
        // The id comes from selfieMediaId, not id. With pre-URL "p/", selfieMediaId "7" and no
        // arguments, the result is "p/7"; with arguments "?a" it is "p/7?a".
        return(selfieVideoPreUrl == null ? null : selfieVideoPreUrl + selfieMediaId + (selfieVideoUrlArgs == null ? "" : selfieVideoUrlArgs));
    }

    /**
     * Built like getSelfieVideoUrl, from the corporate pre-URL and arguments around the same
     * selfieMediaId. It is null whenever the corporate pre-URL is unset, whatever the other fields
     * hold.
     */
    public String getSelfieVideoCorporateUrl() {
        return(selfieVideoNewCorpPreUrl == null ? null : selfieVideoNewCorpPreUrl + selfieMediaId + (selfieVideoNewCorpArgsUrl == null ? "" : selfieVideoNewCorpArgsUrl));
    }
}
