/*
 * Builds the envelope that asks for the user's three-way-call helpers; its Message holds only the
 * type, with no arguments.
 */
package com.pridalor.nm.model.message;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreeWayCallMessage {

    /**
     * Asks for the user's three-way-call helpers: Type 13.
     */
    public static JSONObject create() {
        JSONObject mainObj = new JSONObject();
        JSONObject messageObj = null;

        try {
            messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject object = new JSONObject();

            object.put("Type", 13);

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
