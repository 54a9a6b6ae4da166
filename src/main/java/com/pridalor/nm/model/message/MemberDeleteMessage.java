/*
 * Builds the envelope that deletes several members at once, with their int ids sent as a JSON
 * array in list order.
 */
package com.pridalor.nm.model.message;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberDeleteMessage {

    /**
     * Deletes members, Type 63.
     */
    public static JSONObject create(List<Integer> memberIds) {
        JSONObject mainObj = new JSONObject();
        JSONObject messageObj;

        try {
            messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject object = new JSONObject();
            object.put("Type", 63);
            // Nothing here filters the ids: duplicates go out twice, and an empty list sends an
            // empty array.
            object.put("MemberIds", new JSONArray(memberIds));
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
