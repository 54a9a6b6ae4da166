/*
 * Callback that WebPageFragment holds. The fragment calls the add, edit or delete method with the
 * last path segment of an nmselfie link as the id.
 */
package com.pridalor.nm.view.web.listener;

/**
 * What the selfie video page reported: a video added, changed or deleted, by its id.
 */
public interface SelfieMediaListener {
    void onAddSelfie(String selfieMediaId);

    void onEditSelfie(String selfieMediaId);

    void onDeleteSelfie(String selfieMediaId);

    void changePendingPop(boolean val);
}
