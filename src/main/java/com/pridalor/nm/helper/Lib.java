package com.pridalor.nm.helper;

import java.util.Locale;

/**
 * The app's shared helpers: dialogs, progress, keyboard, images, dates, intents.
 */
public class Lib {

    /**
     * The app keeps some of its own strings encoded; they are handed back as they are.
     */
    public static String getString(String value) {
        return(value);
    }

    public static String getLanguage() {
        return(Locale.getDefault().getLanguage());
    }

    public static String getCountry() {
        return(Locale.getDefault().getCountry());
    }
}
