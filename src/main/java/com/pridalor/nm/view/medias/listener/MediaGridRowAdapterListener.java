/*
 * Callbacks for selfie add, edit and delete, each with the media id plus row and in-row positions,
 * and for a row re-sorted into a new list.
 */
package com.pridalor.nm.view.medias.listener;

import com.pridalor.nm.model.MediaItem;

import java.util.ArrayList;

public interface MediaGridRowAdapterListener {
    void onSelfieAdded(boolean isCorporate,String selfieMediaId,int rowPosition,int selfiePosition);

    void onSelfieEdited(String selfieMediaId,int rowPosition,int selfiePosition);

    void onSelfieDeleted(String selfieMediaId,int rowPosition,int selfiePosition);

    void onSelfieReSorted(ArrayList<MediaItem> sortedList, int rowPosition);
}
