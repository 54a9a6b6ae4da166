/*
 * Holds the brand's colours, image names and API host as static fields that screens read directly.
 * Only the host fields are filled in by load, which NmApplication calls at start; the others keep
 * their declared defaults.
 */
package com.pridalor.nm.helper;

import android.content.Context;
import android.graphics.Color;

import com.pridalor.nm.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The brand's colours, images and the API host. The host is the ServerUrl that the last login
 * kept, else the default in resources.
 */
public class Branding {

    /**
     * Null until load has run.
     */
    public static String hostStr;
    public static String apiHostRelease;
    public static String backgroundImgBaseUrl;
    public static String appLogoTopMenu = "logo_top.png";
    public static String appLogoLowerBackgroundLogin = "/logo_lower.png";
    public static int clientColor = Color.parseColor("#1E88E5");
    public static int appTopToolbarColor = Color.parseColor("#FFFFFF");
    public static int appAccentColor = Color.parseColor("#1E88E5");
    public static int pixelsInSubCategory = 0;
    public static ClientFont clientFont = new ClientFont();

    public static class ClientFont {
        public float baseFontSize = 16;
    }

    public static void load(Context context) {
        hostStr = context.getSharedPreferences(Globals.PREFERENCES, Context.MODE_PRIVATE).getString("ServerUrl", context.getString(R.string.api_host));
        apiHostRelease = hostStr;
        // Joined without a separator, so the kept host has to end with "/" to give a path of the
        // form host/files/.
        backgroundImgBaseUrl = hostStr + "files/";
    }

    /**
     * Holds only the host fields and clientColor, the colour boxed as an Integer.
     */
    public static Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("hostStr", hostStr);
        map.put("apiHostRelease", apiHostRelease);
        map.put("backgroundImgBaseUrl", backgroundImgBaseUrl);
        map.put("clientColor", clientColor);
        return(map);
    }
}
