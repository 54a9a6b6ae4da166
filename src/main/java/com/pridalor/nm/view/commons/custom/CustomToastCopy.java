/*
 * Shows a short toast with the localized copied-to-clipboard text; it copies nothing itself.
 */
package com.pridalor.nm.view.commons.custom;

import android.content.Context;
import android.widget.Toast;

import com.pridalor.nm.R;
import com.pridalor.nm.util.LocStringUtil;

/**
 * Tells that a text was copied to the clipboard.
 */
public class CustomToastCopy {

    public static void show(Context context) {
        Toast.makeText(context, LocStringUtil.getString(context, R.string.COPIED_TO_CLIPBOARD_LBL), Toast.LENGTH_SHORT).show();
    }
}
