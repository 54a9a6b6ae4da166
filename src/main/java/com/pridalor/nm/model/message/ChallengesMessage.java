/*
 * Builds the envelope that asks for the user's challenges; its Message carries only the type and
 * no arguments, under pridaLorApi beside a fresh Id.
 */
package com.pridalor.nm.model.message;

import org.json.JSONException;
import org.json.JSONObject;

public class ChallengesMessage {

    /**
     * The user's challenges, Type 160.
     */
    public static JSONObject create() {
        JSONObject mainObj = new JSONObject();

        try {
            JSONObject messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject object = new JSONObject();
            object.put("Type", 160);

            messageObj.put("Message", object);
            mainObj.put("pridaLorApi", messageObj);
        } catch (JSONException e) {
            // On failure the stack trace is printed and an empty object is returned, because
            // mainObj is filled only at the end.
            e.printStackTrace();
        }

        return(mainObj);
    }
}
