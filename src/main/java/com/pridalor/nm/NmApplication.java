/*
 * At process start, Branding.load and then Globals.load fill their static fields from preferences
 * before any activity exists, so screens can read them at once. Registering itself for lifecycle
 * callbacks lets the application keep one static visibility flag that only resume and pause
 * change. The chat library is set up on demand by initializeSendBird, from the id that
 * Globals.setChatAppId kept.
 */
package com.pridalor.nm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.sendbird.uikit.SendBirdUIKit;

/**
 * The application: loads the kept session and settings, and tracks whether an activity of the
 * app is in front.
 */
public class NmApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Set on resume and cleared on pause, so it is briefly false while one screen hands over to
     * another.
     */
    private static boolean activityVisible;

    @Override
    public void onCreate() {
        super.onCreate();
        Branding.load(this);
        Globals.load(this);
        registerActivityLifecycleCallbacks(this);
    }

    public static boolean isActivityVisible() {
        return(activityVisible);
    }

    public static void initializeSendBird(Context context) {
        // Read from preferences because Globals.setChatAppId keeps the id nowhere else.
        String chatAppId = context.getSharedPreferences(Globals.PREFERENCES, Context.MODE_PRIVATE).getString("ChatAppId", null);
        SendBirdUIKit.init(chatAppId, context.getApplicationContext());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activityVisible = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        activityVisible = false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
