/*
 * Saves a JSON reply as text in the "MsgCache" preferences, under a key made from a message id and
 * an optional index; saving again under the same key replaces the earlier entry.
 */
package com.pridalor.nm.helper;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Keeps server replies that the login hands in advance (MsgCache), by message id and key.
 */
public class CacheHelper {

    private final SharedPreferences preferences;

    private CacheHelper(Context context) {
        preferences = context.getSharedPreferences("MsgCache", Context.MODE_PRIVATE);
    }

    public static CacheHelper getInstance(Context context) {
        return(new CacheHelper(context));
    }

    private static String key(String msgId, String keyIndex) {
        // For example, id "12" with index "3" gives "12_3"; with no index the key is just "12".
        return(keyIndex == null ? msgId : msgId + "_" + keyIndex);
    }

    public void saveJsonToCache(JSONObject response, String msgId, String keyIndex) {
        preferences.edit().putString(key(msgId, keyIndex), response.toString()).apply();
    }
}
