/*
 * Builds the envelope that asks one member, named by an int id, to share their details.
 */
package com.pridalor.nm.model.message;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberAskForInfo {

    /**
     * Asks a member to share their details, Type 98.
     */
    public static JSONObject create(int memberId) {
        JSONObject mainObj = new JSONObject();
        JSONObject messageObj;

        try {
            messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject object = new JSONObject();
            object.put("Type", 98);
            // The member id is sent as a JSON number, and nothing here checks its value or whether
            // the member exists.
            object.put("MemberId", memberId);
            messageObj.put("Message", object);
            mainObj.put("pridaLorApi", messageObj);

        } catch (JSONException e) {
            // Failures are printed and never thrown, and the caller gets an empty object because
            // pridaLorApi is put last.
            e.printStackTrace();
        }

        return(mainObj);
    }
}
