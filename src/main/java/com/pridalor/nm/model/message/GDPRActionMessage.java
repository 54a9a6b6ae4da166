/*
 * Builds the envelope for a GDPR request, with the action code the caller passes placed beside the
 * type in the Message.
 */
package com.pridalor.nm.model.message;

import org.json.JSONException;
import org.json.JSONObject;

public class GDPRActionMessage {

    /**
     * GDPR request Type 146 carrying the Action of the link that was tapped.
     */
    public static JSONObject create(int action) {
        JSONObject mainObj = new JSONObject();
        JSONObject messageObj = null;

        try {
            messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject object;

            object = new JSONObject();

            object.put("Type", 146);
            // The action is sent exactly as given, and nothing here checks its range.
            object.put("Action", action);

            messageObj.put("Message", object);
            mainObj.put("pridaLorApi", messageObj);

        } catch (JSONException e) {
            // A failure is printed and the caller still gets an object, which is empty because the
            // envelope is attached only at the end.
            e.printStackTrace();
        }

        return(mainObj);
    }


}
