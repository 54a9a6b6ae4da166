/*
 * Builds the envelope that fetches a selfie video again by its media id. It has the same shape as
 * the delete message and differs only in its type.
 */
package com.pridalor.nm.model.message;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfieVideoEditMessage {

    /**
     * Asks for a selfie video again after the selfie page changed it, Type 102.
     */
    public static JSONObject create(String selfieMediaId) {
        JSONObject mainObj = new JSONObject();
        JSONObject messageObj;

        try {
            messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject object = new JSONObject();
            object.put("Type", 102);
            // A null selfieMediaId drops the key, since put removes a key when it is given null.
            object.put("SelfieMediaId", selfieMediaId);
            messageObj.put("Message", object);
            mainObj.put("pridaLorApi", messageObj);

        } catch (JSONException e) {
            // Failures are printed and never thrown, and the caller gets an empty object.
            e.printStackTrace();
        }

        return(mainObj);
    }
}
