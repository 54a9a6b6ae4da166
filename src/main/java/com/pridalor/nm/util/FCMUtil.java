/*
 * Returns a per-install token synchronously, on the calling thread. The first call creates a
 * random UUID and saves it under PushToken, and later calls read it back, so the same value comes
 * back until the app's data is cleared. A null listener is allowed, and then the call only ensures
 * the token exists.
 */
package com.pridalor.nm.util;

import android.content.Context;

import com.pridalor.nm.helper.Globals;

import java.util.UUID;

/**
 * Push registration. The push service is not available here: this plain stand-in gives the
 * device a token of its own, kept for later starts, and hands it to the callback.
 */
public class FCMUtil {

    public interface TokenListener {
        void onToken(String token);
    }

    public static void getToken(Context context, TokenListener listener) {
        android.content.SharedPreferences preferences = context.getSharedPreferences(Globals.PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString("PushToken", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            // apply writes to disk asynchronously, but the in-memory preferences already hold the
            // value, so an immediate second call sees it.
            preferences.edit().putString("PushToken", token).apply();
        }
        if (listener != null) {
            listener.onToken(token);
        }
    }
}
