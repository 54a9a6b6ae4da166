/*
 * Builds the envelope that lists the server versions open to a login id. It uses the same LoginId
 * key as the label request, but sends no Label.
 */
package com.pridalor.nm.model.message;

import org.json.JSONException;
import org.json.JSONObject;

public class HostChangeMessageByUser {

    /**
     * Request Type 147: the server versions that this login id may switch to.
     */
    public static JSONObject create(String userId) {
        JSONObject mainObj = new JSONObject();

        try {
            JSONObject messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject object = new JSONObject();
            object.put("Type", 147);
            // A null userId leaves the Message with only its type, since put removes a key when it
            // is given null.
            object.put("LoginId", userId);

            messageObj.put("Message", object);
            mainObj.put("pridaLorApi", messageObj);

        } catch (JSONException e) {
            // Failures are printed and never thrown, and the caller gets an empty object.
            e.printStackTrace();
        }

        return(mainObj);
    }
}
