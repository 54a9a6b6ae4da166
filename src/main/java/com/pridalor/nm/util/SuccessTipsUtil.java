/*
 * Reads the SuccessTipDisplayed flag and sets it in the same call. The first call after install
 * returns false and every later call returns true, so merely checking also marks the tip as shown.
 */
package com.pridalor.nm.util;

import android.content.Context;

import com.pridalor.nm.helper.Globals;

/**
 * Marks the success tip as shown, once per install.
 */
public class SuccessTipsUtil {

    public static boolean tipHasBeenDisplayed(Context context) {
        android.content.SharedPreferences preferences = context.getSharedPreferences(Globals.PREFERENCES, Context.MODE_PRIVATE);
        boolean shown = preferences.getBoolean("SuccessTipDisplayed", false);
        preferences.edit().putBoolean("SuccessTipDisplayed", true).apply();
        return(shown);
    }
}
