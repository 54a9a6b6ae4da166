/*
 * Builds the envelope that removes several helpers in one request, with their string ids sent as a
 * JSON array.
 */
package com.pridalor.nm.model.message;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelperDeleteMessage {

    /**
     * Removes these distributors from the user's helpers: Type 15.
     */
    public static JSONObject create(List<String> distributorIds) {
        JSONObject mainObj = new JSONObject();
        JSONObject messageObj = null;

        try {
            messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject object = new JSONObject();

            object.put("Type", 15);
            // The array takes the list's elements in list order, and nothing here filters them:
            // duplicates are sent twice and an empty list sends an empty array.
            object.put("DistributorIds", new JSONArray(distributorIds));

            messageObj.put("Message", object);
            mainObj.put("pridaLorApi", messageObj);

        } catch (JSONException e) {
            // Failures are printed and never thrown, and the caller gets an empty object because
            // the envelope is attached last.
            e.printStackTrace();
        }

        return(mainObj);
    }
}
