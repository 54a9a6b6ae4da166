/*
 * Shows the prospect states as a selectable list inside an alert dialog. The caller must call
 * setProspectStates and setListener before the dialog is created, since onCreateDialog reads those
 * fields. They are plain fields, not arguments.
 */
package com.pridalor.nm.view.prospects;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.commons.adapter.SelectableListAdapter;

import java.util.ArrayList;

/**
 * Lists the prospect states with the current one marked; a tap closes it and reports the row.
 */
public class ChangeStatusProspectDialog extends DialogFragment {

    public interface Listener {
        void onStateSelected(int position);
    }

    private Listener listener;
    private ArrayList<String> states;
    private ArrayList<SelectableListAdapter.ListItemIcons> icons;
    private int selected;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setProspectStates(ArrayList<String> states, ArrayList<SelectableListAdapter.ListItemIcons> icons, int selected) {
        this.states = states;
        this.icons = icons;
        this.selected = selected;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        SelectableListAdapter adapter = new SelectableListAdapter(states, null, icons, selected);
        // Only the position is passed on, and the id argument is not used.
        adapter.setListener((id, pos) -> {
            // The dialog is dismissed before the listener runs, so whatever the listener does next
            // happens with the list already closing.
            dismiss();
            listener.onStateSelected(pos);
        });
        recyclerView.setAdapter(adapter);
        // The list is the whole custom view under a localized title. No buttons are added, so a
        // row tap is the only way to choose.
        return(new AlertDialog.Builder(requireContext()).setTitle(LocStringUtil.getString(requireContext(), R.string.PROSPECT_CHANGE_STATE_LBL))
                .setView(recyclerView).create());
    }
}
