/*
 * Builds the envelope that updates the member info, sending the new profile picture URL in the
 * Message.
 */
package com.pridalor.nm.model.message;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMemberInfoMessage {

    /**
     * Member info update Type 120 carrying the new ProfilePicture URL.
     */
    public static JSONObject create(String photoUrl) {
        JSONObject mainObj = new JSONObject();
        JSONObject messageObj = null;

        try {
            messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject object;

            object = new JSONObject();

            object.put("Type", 120);
            // The parameter photoUrl is sent under the key ProfilePicture. A null URL drops the
            // key rather than sending a JSON null.
            object.put("ProfilePicture", photoUrl);

            messageObj.put("Message", object);
            mainObj.put("pridaLorApi", messageObj);

        } catch (JSONException e) {
            // Failures are printed and never thrown, and the caller gets an empty object.
            e.printStackTrace();
        }

        return(mainObj);
    }


}
