/*
 * Singleton Comparator for string-keyed map rows. The private constructor leaves INSTANCE as its
 * only instance, and each comparison is handed to MediaGridRowAdapter.compareByLabel.
 */
package com.pridalor.nm.view.medias.adapter;

import java.util.Comparator;
import java.util.HashMap;

public final class MediaGridRowAdapterComparator implements Comparator<HashMap<String, String>> {
    public static final MediaGridRowAdapterComparator INSTANCE = new MediaGridRowAdapterComparator();

    private MediaGridRowAdapterComparator() {
    }

    /**
     * The ordering itself comes from MediaGridRowAdapter.
     */
    @Override
    public final int compare(HashMap<String, String> o, HashMap<String, String> o2) {
        return MediaGridRowAdapter.compareByLabel(o, o2);
    }
}
