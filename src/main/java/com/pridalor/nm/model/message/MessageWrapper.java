/*
 * Builds the "Id" header object that every request in this package puts into its pridaLorApi
 * envelope, and unwraps the "Response" object of replies. The header has three parts: App (fixed
 * type, build number and package plus the app version), User (id, signature, session and optional
 * language and country) and Device (platform, model, OS release, device id and banner and branding
 * revision numbers). All of these are read from static Globals and Lib state at call time, so that
 * state must be filled before any message is built or the header carries stale or empty values.
 */
package com.pridalor.nm.model.message;

import android.os.Build;

import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageWrapper {

    public JSONObject create() {
        // Passes null, so the public header never includes a "SupportedFeatures" key.
        return createWithOptions(null);
    }


    /**
     * Package-private, so only builders in this package can add a feature list; a JSONException is
     * printed and the partly built header is returned.
     */
    JSONObject createWithOptions(List<String> supportedFeatures) {
        JSONObject messageObj = new JSONObject();

        try {
            JSONObject app = new JSONObject();
            app.put("Type", "DISTRIBUTOR");
            app.put("Version", Globals.appVersion);
            app.put("Build", 5005481);
            app.put("Package", "com.pridalor.nowapp");

            // An extra app entry is added only when both globals are set; its key is produced by
            // Lib.getString from str1 and its value is str2 as stored.
            if (Globals.str1 != null && Globals.str2 != null) {
                app.put(Lib.getString(Globals.str1), Globals.str2);
            }

            JSONObject user = new JSONObject();
            user.put("Id", Globals.userId);
            user.put("Signature", Globals.userSignature);
            user.put("SessionId", Globals.sessionId);

            // Language and country are sent only when non-empty; each is looked up twice, once for
            // the check and once for the value.
            if (Lib.getLanguage() != null && !Lib.getLanguage().isEmpty()) {
                user.put("Language", Lib.getLanguage());
            }

            if (Lib.getCountry() != null && !Lib.getCountry().isEmpty()) {
                user.put("Country", Lib.getCountry());
            }

            JSONObject device = new JSONObject();
            device.put("Type", "Android");
            // Manufacturer and model are joined by a single space into one string.
            device.put("Model", Build.MANUFACTURER + " " + Build.MODEL);
            device.put("OSVersion", Build.VERSION.RELEASE);
            device.put("Id", Globals.deviceId);
            device.put("AppBannerRevisionNumber", Globals.bannerId);
            device.put("AppBrandingRevisionNumber", Globals.brandingId);

            messageObj.put("App", app);
            messageObj.put("User", user);
            messageObj.put("Device", device);

            if (supportedFeatures != null) {
                // The list becomes a JSON array in list order; an empty list sends an empty array
                // rather than no key.
                messageObj.put("SupportedFeatures", new JSONArray(supportedFeatures));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return(messageObj);
    }


    /**
     * Returns pridaLorApi.Response. If either level is missing or not an object, the input comes
     * back unchanged, so callers get the whole reply instead.
     */
    public static JSONObject getResponseObj(JSONObject jsonObj) {
        // jsonObj must be non-null, since only JSONException is caught here.
        try {
            return(jsonObj.getJSONObject("pridaLorApi").getJSONObject("Response"));

        } catch (JSONException e) {
            return(jsonObj);
        }
    }

}
