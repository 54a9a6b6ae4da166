/*
 * load, called once from NmApplication at start, restores the kept session; fields it does not
 * read begin from their declared defaults on every launch. Some setters update both the field and
 * the preferences, while others only write the preferences, so those values have to be read back
 * from the file, as NmApplication does for the chat app id. Every write uses apply, so it reaches
 * disk in the background.
 */
package com.pridalor.nm.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.pridalor.nm.model.Types;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The app's session and settings: static values that the screens read, and setters that keep
 * the lasting ones in the "Preferences" SharedPreferences.
 */
public class Globals {

    /**
     * Shared with Branding and NmApplication, which read keys such as ServerUrl and ChatAppId from
     * the same file.
     */
    public static final String PREFERENCES = "Preferences";

    public static String appVersion = "5.0";
    public static String str1;
    public static String str2;
    public static String deviceId;
    public static int bannerId;
    public static int brandingId;

    public static Types.RoleType appMode = Types.RoleType.NONE;
    public static String userName;
    public static String sessionId;
    public static String userSignature;
    public static int userId;
    public static String loginId;
    public static String userProfilePicture;
    public static String quickVideoId;
    public static int quickVideoVideoId;
    public static String starUpActionTemp;
    public static boolean hideInfoPage;
    public static List<String> brandChanges;
    public static List<String> availableLanguages;
    public static boolean chatSoundNo;
    public static String initialAction;
    public static JSONObject challengesCountries;
    public static boolean activationComplete;
    public static int emailSubscribe;
    public static int pushNotificationSubscribe;
    /**
     * These two start empty rather than null, unlike brandChanges and availableLanguages, which
     * stay null until assigned.
     */
    public static Map<String, JSONObject> mediasCountries = new HashMap<>();
    public static List<String> viewTypesList = new ArrayList<>();
    public static String serverApiHostRelease116;

    public static boolean isOtherActivityInFront;
    public static boolean continuousLoop;
    public static boolean firstTimeYouTubeUpdateAlert = true;
    public static boolean creditPurchaseTextDoNotShowDialogB;
    public static boolean displayShareInMembers = true;
    public static int helperCallStatusDelay = 5;


    private static SharedPreferences prefs(Context context) {
        return(context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE));
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Loads the session that the last login kept, so that a new start carries it.
     */
    public static void load(Context context) {
        SharedPreferences preferences = prefs(context);
        // The role is kept as its int value and turned back into a RoleType; with nothing kept, it
        // is NONE.
        appMode = Types.RoleType.of(preferences.getInt("AppMode", Types.RoleType.NONE.getValue()));
        sessionId = preferences.getString("SessionId", null);
        // 0 when no user id has been kept.
        userId = preferences.getInt("UserId", 0);
        userSignature = preferences.getString("UserSignature", null);
        userName = preferences.getString("UserName", null);
        loginId = preferences.getString("LoginId", null);
        userProfilePicture = preferences.getString("UserProfilePicture", null);
        activationComplete = preferences.getBoolean("ActivationComplete", false);
        creditPurchaseTextDoNotShowDialogB = preferences.getBoolean("CreditPurchaseTextDoNotShowDialog", false);
        serverApiHostRelease116 = preferences.getString("ServerApiHostRelease116", null);
        deviceId = preferences.getString("DeviceId", null);
        // The device id is made once, on the first start, and written back so that later starts
        // reuse the same value.
        if (deviceId == null) {
            deviceId = java.util.UUID.randomUUID().toString();
            putString(context, "DeviceId", deviceId);
        }
    }

    public static void setAutoLoginUntilDate(Context context, Calendar until) {
        // Kept as epoch milliseconds; a null date is stored as 0.
        prefs(context).edit().putLong("AutoLoginUntilDate", until == null ? 0 : until.getTimeInMillis()).apply();
    }

    /**
     * Writes preferences only; Globals holds no field for this value.
     */
    public static void setChatAppId(Context context, String chatAppId) {
        putString(context, "ChatAppId", chatAppId);
    }

    public static void setRequiredLoginText(Context context, String text) {
        putString(context, "RequiredLoginText", text);
    }

    /**
     * Stored as an int, not a boolean, and only in preferences.
     */
    public static void setIsTester(Context context, int isTester) {
        prefs(context).edit().putInt("IsTester", isTester).apply();
    }

    public static void setVendotiShareVideoTemplateId(Context context, String id) {
        putString(context, "VendotiShareVideoTemplateId", id);
    }

    public static void setVendotiShareCollectionTemplateId(Context context, String id) {
        putString(context, "VendotiShareCollectionTemplateId", id);
    }

    public static void setVendotiShareProductSubscriptionTemplateId(Context context, String id) {
        putString(context, "VendotiShareProductSubscriptionTemplateId", id);
    }

    public static void setVendotiShareProductNoSubscriptionTemplateId(Context context, String id) {
        putString(context, "VendotiShareProductNoSubscriptionTemplateId", id);
    }

    public static void setVendotiShareShopGroupTemplateId(Context context, String id) {
        putString(context, "VendotiShareShopGroupTemplateId", id);
    }

    public static void setVendotiShareShopNoGroupTemplateId(Context context, String id) {
        putString(context, "VendotiShareShopNoGroupTemplateId", id);
    }

    /**
     * Keeps the field and the preferences in step, so the value holds both for this run and after
     * a restart.
     */
    public static void setServerApiHostRelease116(Context context, String host) {
        serverApiHostRelease116 = host;
        putString(context, "ServerApiHostRelease116", host);
    }

    public static void setCreditPurchaseTextDoNotShowDialog(Context context, boolean doNotShow) {
        creditPurchaseTextDoNotShowDialogB = doNotShow;
        prefs(context).edit().putBoolean("CreditPurchaseTextDoNotShowDialog", doNotShow).apply();
    }

    public static void saveProfilePicture(Context context, String url) {
        userProfilePicture = url;
        putString(context, "UserProfilePicture", url);
    }

    /**
     * True once the first-time screen has been shown; the first call marks it shown.
     */
    private static boolean getFirst(Context context, String key) {
        // Read, then set: the first call for a key returns false and stores true, and every later
        // call returns true, so a caller shows its screen when the result is false.
        boolean shown = prefs(context).getBoolean(key, false);
        prefs(context).edit().putBoolean(key, true).apply();
        return(shown);
    }

    public static boolean getFirstAddHistoryProspect(Context context) {
        return(getFirst(context, "FirstAddHistoryProspect"));
    }

    public static boolean getFirstChangeStateProspect(Context context) {
        return(getFirst(context, "FirstChangeStateProspect"));
    }
}
