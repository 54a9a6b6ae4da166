/*
 * Builds a bottom sheet from a shared layout. The constructor inflates the layout, writes the
 * title, puts the caller's view in the content frame and sets the result as the dialog's content.
 * Subclasses reach the dialog and the inflated view through the protected fields to add more to
 * them.
 */
package com.pridalor.nm.view.commons.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pridalor.nm.R;

/**
 * A bottom sheet with a title over a screen's own view.
 */
public class CustomBottomSheetGenericView {

    protected final BottomSheetDialog dialog;
    protected final View sheetView;

    public CustomBottomSheetGenericView(Context context, String title, View content) {
        dialog = new BottomSheetDialog(context);
        sheetView = LayoutInflater.from(context).inflate(R.layout.view_custom_bottom_sheet, null);
        ((TextView) sheetView.findViewById(R.id.tv_bottom_sheet_title)).setText(title);
        ((ViewGroup) sheetView.findViewById(R.id.fl_bottom_sheet_content)).addView(content);
        dialog.setContentView(sheetView);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
