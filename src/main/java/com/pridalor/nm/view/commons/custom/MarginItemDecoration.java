/*
 * Adds 10 dp of space to every RecyclerView cell: to its right in a row, or below it in a
 * one-column grid.
 */
package com.pridalor.nm.view.commons.custom;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.helper.Lib;

/**
 * Spaces the cells of a horizontal media row (10 dp after each); a one-column grid spaces them
 * below instead.
 */
public class MarginItemDecoration extends RecyclerView.ItemDecoration {

    private final int margin;
    private final boolean oneColumnGrid;

    public MarginItemDecoration(Context context, boolean oneColumnGrid) {
        // Converted to pixels once, so the margin stays fixed for this decoration's life.
        this.margin = Lib.convertDpToPixel(context, 10);
        this.oneColumnGrid = oneColumnGrid;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (oneColumnGrid) {
            // Only the bottom gets space, so the last cell also has a gap after it.
            outRect.set(0, 0, 0, margin);
        } else {
            // Only the right side gets space, so the first cell sits flush at the start edge.
            outRect.set(0, 0, margin, 0);
        }
    }
}
