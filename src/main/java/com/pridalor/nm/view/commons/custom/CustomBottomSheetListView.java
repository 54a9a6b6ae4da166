/*
 * Shows a list of strings in a bottom sheet. The constructor hands an empty RecyclerView to the
 * base sheet as its content, finds it again in the content frame and fills it through a
 * SelectableListAdapter. A tap reports the row position, after closing the sheet when
 * dismissOnSelect is set.
 */
package com.pridalor.nm.view.commons.custom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.pridalor.nm.R;
import com.pridalor.nm.view.commons.adapter.SelectableListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom sheet that lists choices under an optional header view and reports the picked row.
 */
public class CustomBottomSheetListView extends CustomBottomSheetGenericView {

    public interface Listener {
        void onSelected(int position);
    }

    /**
     * ids and icons may be null; selectedPos -1 marks no row. With dismissOnSelect a pick closes
     * the sheet; expanded opens it at full height.
     */
    public CustomBottomSheetListView(Context context, View header, String title, ArrayList<String> items, List<Integer> ids,
                                     ArrayList<SelectableListAdapter.ListItemIcons> icons, boolean allCaps, boolean dismissOnSelect,
                                     boolean expanded, int selectedPos, Listener listener) {
        super(context, title, new RecyclerView(context));
        if (header != null) {
            ((ViewGroup) sheetView.findViewById(R.id.fl_bottom_sheet_header)).addView(header);
        }
        // The RecyclerView given to super is the content frame's only child, so index 0 retrieves
        // it; Java allows no local reference to be kept before the super call.
        RecyclerView recyclerView = (RecyclerView) ((ViewGroup) sheetView.findViewById(R.id.fl_bottom_sheet_content)).getChildAt(0);
        SelectableListAdapter adapter = new SelectableListAdapter(items, ids, icons, selectedPos);
        adapter.setAllCaps(allCaps);
        adapter.setListener((id, pos) -> {
            // The sheet starts closing before the listener runs; the adapter's id is dropped and
            // only pos is passed on.
            if (dismissOnSelect) {
                dismiss();
            }
            // The listener is called without a null check, so a caller must always give one.
            listener.onSelected(pos);
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        if (expanded) {
            dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
