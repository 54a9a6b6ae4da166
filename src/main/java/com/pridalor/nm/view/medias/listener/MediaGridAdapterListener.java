/*
 * Single click callback that reports the clicked item's position.
 */
package com.pridalor.nm.view.medias.listener;

public interface MediaGridAdapterListener {
    void onClick(int position);
}
