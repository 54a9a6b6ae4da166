/*
 * Wraps a Material BottomSheetDialog that a Builder configures. The Builder collects the context,
 * content view, flags and listener, and build hands them to the private constructor, which applies
 * them all once. After build the settings are fixed, and only show and dismiss remain. The
 * listener is attached only through setOnCancelListener, so a call to dismiss() here never reaches
 * it.
 */
package com.pridalor.nm.view.commons.custom;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * A bottom sheet around a screen's own view. Its listener hears only a cancel by the user (back
 * or a tap outside), not a dismiss by the code.
 */
public class BottomDialog {

    /**
     * Heard only when the sheet can be cancelled; setCancelable(false) on the Builder stops back
     * and outside taps from cancelling it.
     */
    public interface Listener {
        void onCancel();
    }

    private final BottomSheetDialog dialog;

    private BottomDialog(Builder builder) {
        dialog = new BottomSheetDialog(builder.context);
        dialog.setContentView(builder.view);
        dialog.setCancelable(builder.cancelable);
        // Opens the sheet at full height instead of at the behavior's collapsed peek height.
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        if (builder.listener != null) {
            // With no listener nothing is attached, and a cancel just closes the sheet.
            dialog.setOnCancelListener(d -> builder.listener.onCancel());
        }
        // A searchable sheet shrinks above the keyboard instead of being covered by it.
        if (builder.searchable && dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final Context context;
        private View view;
        private boolean searchable;
        /**
         * Defaults to true, so a sheet closes on back or an outside tap unless the caller turns
         * that off.
         */
        private boolean cancelable = true;
        private Listener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCustomView(View view) {
            // Must be set before build, since the constructor passes it straight to
            // setContentView.
            this.view = view;
            return(this);
        }

        public Builder setIsSearchable(boolean searchable) {
            this.searchable = searchable;
            return(this);
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return(this);
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return(this);
        }

        public BottomDialog build() {
            return(new BottomDialog(this));
        }
    }
}
