/*
 * Lets a user reorder the content items of a media list one step up at a time, and returns the
 * whole list, including the items that are not content, when Save is pressed. newInstance copies
 * the given items into the fragment's own list, and every swap changes that list in place.
 * showList rebuilds all rows after each swap, so the positions held by the Up buttons always match
 * the list. Close goes back without calling the listener.
 */
package com.pridalor.nm.view.selfie;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridalor.nm.R;
import com.pridalor.nm.model.MediaItem;
import com.pridalor.nm.view.ExtFragment;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Re-sorts a row's selfie videos: "Up" moves a video one place up, Save hands the row (its add
 * cells first) in the new order to the listener.
 */
public class SelfieVideoChangeReSortFragment extends ExtFragment {

    public interface SelfieVideoReSortListener {
        void onReSorted(ArrayList<MediaItem> reSortedList);
    }

    /**
     * The fragment's own copy, so swaps never touch the caller's list.
     */
    private final ArrayList<MediaItem> medias = new ArrayList<>();
    private SelfieVideoReSortListener listener;
    private LinearLayout list;

    public static SelfieVideoChangeReSortFragment newInstance(ArrayList<MediaItem> medias) {
        SelfieVideoChangeReSortFragment fragment = new SelfieVideoChangeReSortFragment();
        fragment.medias.addAll(medias);
        return(fragment);
    }

    public void setListener(SelfieVideoReSortListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        parentView = inflater.inflate(R.layout.fragment_selfie_resort, container, false);
        list = parentView.findViewById(R.id.ll_selfie_resort);
        parentView.findViewById(R.id.btn_selfie_resort_close).setOnClickListener(v -> onBackPressed());
        parentView.findViewById(R.id.btn_selfie_resort_save).setOnClickListener(v -> {
            if (listener != null) {
                // A fresh copy is handed over, so any later swap here does not change what the
                // listener received.
                listener.onReSorted(new ArrayList<>(medias));
            }
        });
        showList(inflater);
        return(parentView);
    }

    private void showList(LayoutInflater inflater) {
        list.removeAllViews();
        for (int i = 0; i < medias.size(); i++) {
            // Items that are not content get no row, but they keep their place in the list.
            if (!medias.get(i).isContent) {
                continue;
            }
            View row = inflater.inflate(R.layout.row_selfie_resort, list, false);
            ((TextView) row.findViewById(R.id.tv_selfie_resort_title)).setText(medias.get(i).title);
            final int position = i;
            View up = row.findViewById(R.id.btn_selfie_resort_up);
            // Up is disabled for the first item and for any item right after a non-content one, so
            // a swap only ever exchanges two content items. For example, with [add, A, B], A at
            // index 1 cannot move, and B at index 2 swaps with A.
            up.setEnabled(position > 0 && medias.get(position - 1).isContent);
            up.setOnClickListener(v -> {
                Collections.swap(medias, position, position - 1);
                // Rebuilt so that every row captures its new position.
                showList(inflater);
            });
            list.addView(row);
        }
    }
}
