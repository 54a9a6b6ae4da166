/*
 * Builds the envelope that deletes one selfie video, named by its string media id.
 */
package com.pridalor.nm.model.message;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfieVideoDeleteMessage {

    /**
     * Deletes a selfie video, Type 101.
     */
    public static JSONObject create(String selfieMediaId) {
        JSONObject mainObj = new JSONObject();
        JSONObject messageObj;

        try {
            messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject object = new JSONObject();
            object.put("Type", 101);
            // A null selfieMediaId removes the key, so the Message then holds only the type.
            object.put("SelfieMediaId", selfieMediaId);
            messageObj.put("Message", object);
            mainObj.put("pridaLorApi", messageObj);

        } catch (JSONException e) {
            // Failures are printed and never thrown, and the returned object is empty because the
            // envelope is attached last.
            e.printStackTrace();
        }

        return(mainObj);
    }
}
