/*
 * Builds the envelope that reports a posted challenge: a fresh Id from MessageWrapper, and a
 * Message holding the type and the int challenge id, all under pridaLorApi.
 */
package com.pridalor.nm.model.message;

import org.json.JSONException;
import org.json.JSONObject;

public class ChallengePostMessage {

    /**
     * Reports that the user posted a challenge, Type 161.
     */
    public static JSONObject create(int challengeId) {
        JSONObject mainObj = new JSONObject();

        try {
            JSONObject messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject object = new JSONObject();
            object.put("Type", 161);
            object.put("ChallengeId", challengeId);
            messageObj.put("Message", object);
            // The envelope is attached to mainObj only as the last step, so a failure in any
            // earlier put returns an empty object rather than a half-built one.
            mainObj.put("pridaLorApi", messageObj);
        } catch (JSONException e) {
            // Failures are only printed, so this method never throws JSONException and always
            // returns an object.
            e.printStackTrace();
        }

        return(mainObj);
    }
}
