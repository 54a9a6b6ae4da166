/*
 * Receives the raw label picked in the versions dialog, and its dismissal.
 */
package com.pridalor.nm.view.session.listener;

public interface VersionServerDialogListener {

    void onSelected(String label);

    void onDismiss();
}
