/*
 * Builds the envelope that saves one quiz answer, keyed by its component id, with whether it is
 * chosen and any typed text.
 */
package com.pridalor.nm.model.message;

import org.json.JSONException;
import org.json.JSONObject;

public class QuizAnswerMessage {

    /**
     * One answer of the quiz, Type 171: whether it is chosen and the text typed for it (null leaves Text out).
     */
    public static JSONObject create(int componentId, boolean checked, String text) {
        JSONObject mainObj = new JSONObject();

        try {
            JSONObject messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject object = new JSONObject();
            object.put("Type", 171);
            object.put("ComponentId", componentId);
            // The boolean is sent as 1 or 0, not as JSON true or false.
            object.put("Checked", checked ? 1 : 0);
            object.put("Text", text);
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
