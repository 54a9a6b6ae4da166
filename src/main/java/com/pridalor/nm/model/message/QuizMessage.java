/*
 * Builds the envelope that fetches the quiz; its Message carries only the type, under pridaLorApi
 * beside a fresh Id.
 */
package com.pridalor.nm.model.message;

import org.json.JSONException;
import org.json.JSONObject;

public class QuizMessage {

    /**
     * The training quiz with the user's earlier answers, Type 170.
     */
    public static JSONObject create() {
        JSONObject mainObj = new JSONObject();

        try {
            JSONObject messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject object = new JSONObject();
            object.put("Type", 170);

            messageObj.put("Message", object);
            mainObj.put("pridaLorApi", messageObj);
        } catch (JSONException e) {
            // On failure the trace is printed and an empty object is returned, since mainObj is
            // filled only at the end.
            e.printStackTrace();
        }

        return(mainObj);
    }
}
