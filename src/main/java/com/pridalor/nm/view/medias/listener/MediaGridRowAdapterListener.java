package com.pridalor.nm.view.medias.listener;

import com.pridalor.nm.model.MediaItem;

import java.util.ArrayList;

/**
 * Row callbacks carry both the item position and the row position.
 */
public interface MediaGridRowAdapterListener {
    void onSelfieAdded(boolean isNewAction,String filePath,int adapterPosition,int rowPosition);

    void onSelfieEdited(String filePath,int adapterPosition,int rowPosition);

    void onSelfieDeleted(String filePath,int adapterPosition,int rowPosition);

    /**
     * Receives the row's items in their new order after a re-sort.
     */
    void onSelfieReSorted(ArrayList<MediaItem> notFreeTierMediaItemList, int rowPosition);
}
