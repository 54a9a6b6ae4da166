/*
 * Shows a list of server-version labels and reports the raw label the user picks, along with the
 * dialog's closing. setListenerAndList has to run before the dialog is created, because
 * onCreateDialog reads the labels and the item click calls the listener. A label that parses as a
 * JSON object is shown by its Label field, while onSelected always receives the full original
 * string; for example, {"Label":"Beta"} shows as Beta but is reported whole.
 */
package com.pridalor.nm.view.session;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pridalor.nm.view.session.listener.VersionServerDialogListener;

import java.util.ArrayList;

/**
 * Lists the server versions that a user may switch to. A label that is JSON shows its Label.
 */
public class VersionsServerDialog extends DialogFragment {

    private VersionServerDialogListener listener;
    private ArrayList<String> labels = new ArrayList<>();

    public void setListenerAndList(VersionServerDialogListener listener, ArrayList<String> labels) {
        this.listener = listener;
        // The caller's list is kept as it is; its order sets the index that each click maps back
        // to.
        this.labels = labels;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] shown = new String[labels.size()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = labels.get(i);
            try {
                // The plain label is set first, so a parse failure, or JSON with no Label, leaves
                // it shown unchanged.
                shown[i] = new org.json.JSONObject(labels.get(i)).getString("Label");
            } catch (org.json.JSONException e) {
                // a plain label is shown as it is
            }
        }
        return(new AlertDialog.Builder(requireContext())
                .setItems(shown, (dialog, which) -> listener.onSelected(labels.get(which)))
                .create());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // An item click also dismisses the dialog, so onDismiss follows onSelected as well as a
        // cancel.
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
