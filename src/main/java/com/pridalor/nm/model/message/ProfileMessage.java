/*
 * Builds the envelope for the profile request; its Message holds only the type, with no arguments.
 */
package com.pridalor.nm.model.message;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileMessage {

    /**
     * Profile request Type 24: the user's profile rows and GDPR links.
     */
    public static JSONObject create() {
        JSONObject mainObj = new JSONObject();
        JSONObject messageObj = null;

        try {
            messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject object;

            object = new JSONObject();

            object.put("Type", 24);

            messageObj.put("Message", object);
            // The envelope is attached to mainObj last, so an earlier failure returns an empty
            // object rather than a partial one.
            mainObj.put("pridaLorApi", messageObj);

        } catch (JSONException e) {
            // Failures are only printed, and the method always returns an object.
            e.printStackTrace();
        }

        return(mainObj);
    }


}
