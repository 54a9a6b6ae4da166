/*
 * Builds the envelope that fetches one member's history, given the member's int id, under
 * pridaLorApi beside a fresh Id.
 */
package com.pridalor.nm.model.message;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberHistoryMessage {

    /**
     * A member's history, Type 57.
     */
    public static JSONObject create(int memberId) {
        JSONObject mainObj = new JSONObject();
        JSONObject messageObj;

        try {
            messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject object = new JSONObject();
            object.put("Type", 57);
            // The id is sent as a JSON number with no check; this is the same MemberId key that
            // the history add and delete messages use.
            object.put("MemberId", memberId);
            messageObj.put("Message", object);
            mainObj.put("pridaLorApi", messageObj);

        } catch (JSONException e) {
            // Failures are printed and never thrown, and the caller gets an empty object.
            e.printStackTrace();
        }

        return(mainObj);
    }
}
