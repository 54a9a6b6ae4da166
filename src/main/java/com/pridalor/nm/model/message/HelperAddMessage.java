/*
 * Builds the envelope that adds one distributor as a helper, sending its string id in the Message.
 */
package com.pridalor.nm.model.message;

import org.json.JSONException;
import org.json.JSONObject;

public class HelperAddMessage {

    /**
     * Adds the distributor with this id to the user's helpers: Type 14.
     */
    public static JSONObject create(String distributorId) {
        JSONObject mainObj = new JSONObject();
        JSONObject messageObj = null;

        try {
            messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject object = new JSONObject();

            object.put("Type", 14);
            // A null distributorId removes the key, as org.json's put does with null, so the
            // Message then carries only the type.
            object.put("DistributorId", distributorId);

            messageObj.put("Message", object);
            mainObj.put("pridaLorApi", messageObj);

        } catch (JSONException e) {
            // Failures are printed and never thrown, and the returned object stays empty because
            // pridaLorApi is put last.
            e.printStackTrace();
        }

        return(mainObj);
    }
}
