/*
 * Builds the envelope that registers a recorded selfie video by its media id, together with a
 * corporate flag.
 */
package com.pridalor.nm.model.message;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfieVideoNewMessage {

    /**
     * Registers a selfie video that the selfie page recorded, Type 100.
     */
    public static JSONObject create(String selfieMediaId, boolean isCorporate) {
        JSONObject mainObj = new JSONObject();
        JSONObject messageObj;

        try {
            messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject object = new JSONObject();
            object.put("Type", 100);
            object.put("SelfieMediaId", selfieMediaId);
            // IsCorporate is sent as 1 or 0 rather than as a JSON boolean, in the same way the
            // quiz answer sends Checked.
            object.put("IsCorporate", isCorporate ? 1 : 0);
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
