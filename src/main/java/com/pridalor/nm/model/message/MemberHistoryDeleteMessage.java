/*
 * Builds the envelope that deletes one history entry, naming both the entry's id and the id of the
 * member it belongs to.
 */
package com.pridalor.nm.model.message;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberHistoryDeleteMessage {

    /**
     * Deletes one history entry of a member, Type 88.
     */
    public static JSONObject create(int memberHistoryId, int memberId) {
        JSONObject mainObj = new JSONObject();
        JSONObject messageObj;

        try {
            messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject object = new JSONObject();
            object.put("Type", 88);
            // Both parameters are ints, so swapping them at the call site still compiles but sends
            // each id under the other's key.
            object.put("MemberHistoryId", memberHistoryId);
            object.put("MemberId", memberId);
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
