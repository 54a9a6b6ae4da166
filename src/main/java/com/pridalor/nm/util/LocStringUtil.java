/*
 * Resolves a string resource through the given context, so the text follows that context's current
 * locale configuration.
 */
package com.pridalor.nm.util;

import android.content.Context;

/**
 * The app's texts, from its resources in the device's language.
 */
public class LocStringUtil {

    public static String getString(Context context, int resId) {
        return(context.getString(resId));
    }
}
