/*
 * Builds the envelope that asks for the server address tied to a label, and sends the user's login
 * id with it.
 */
package com.pridalor.nm.model.message;

import org.json.JSONException;
import org.json.JSONObject;

public class HostChangeMessage {

    /**
     * Request Type 116: the Url of the server version with this label.
     */
    public static JSONObject create(String userId, String label) {
        JSONObject mainObj = new JSONObject();

        try {
            JSONObject messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject object = new JSONObject();
            object.put("Type", 116);
            // The parameter userId is sent under the key LoginId. Both strings are sent as given,
            // and a null one drops its key instead of sending null.
            object.put("LoginId", userId);
            object.put("Label", label);

            messageObj.put("Message", object);
            mainObj.put("pridaLorApi", messageObj);

        } catch (JSONException e) {
            // Failures are printed and never thrown, and the returned object is empty because
            // pridaLorApi is put last.
            e.printStackTrace();
        }

        return(mainObj);
    }
}
