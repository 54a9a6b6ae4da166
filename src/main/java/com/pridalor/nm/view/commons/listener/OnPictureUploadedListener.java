/*
 * Callbacks from the upload helper: onProgress comes before the post, then one of the other two
 * unless the upload was stopped.
 */
package com.pridalor.nm.view.commons.listener;

/**
 * The steps of a picture upload: it started, it is stored under this URL, or it failed.
 */
public interface OnPictureUploadedListener {

    void onProgress();

    void onPictureUploaded(String pictureUrl);

    void onError();
}
