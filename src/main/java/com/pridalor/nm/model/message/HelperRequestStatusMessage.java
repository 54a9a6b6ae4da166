/*
 * Builds the envelope that asks for the state of an earlier helper request, which is named by its
 * int request id.
 */
package com.pridalor.nm.model.message;

import org.json.JSONException;
import org.json.JSONObject;

public class HelperRequestStatusMessage {

    /**
     * Asks whether the helper has answered this call request: Type 18.
     */
    public static JSONObject create(int requestId) {
        JSONObject mainObj = new JSONObject();
        JSONObject messageObj = null;

        try {
            messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject object = new JSONObject();

            object.put("Type", 18);
            // The id is sent as a JSON number, and nothing here checks that it belongs to a
            // request that was sent before.
            object.put("RequestId", requestId);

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
