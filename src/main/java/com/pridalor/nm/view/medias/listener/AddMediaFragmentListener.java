/*
 * Callbacks to remove media by id or add media from scanText.
 */
package com.pridalor.nm.view.medias.listener;

public interface AddMediaFragmentListener {
    void removeMedia(String mediaId);

    void addMedia(String scanText);
}
