/*
 * Builds a type 149 request that names one media item by id, wrapped in the pridaLorApi envelope
 * with the MessageWrapper header.
 */
package com.pridalor.nm.model.message;

import org.json.JSONException;
import org.json.JSONObject;

public class PostMediaMessage {

    public static JSONObject create(String mediaId) {
        JSONObject mainObj = new JSONObject();
        JSONObject messageObj = null;

        try {
            messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject object;

            object = new JSONObject();

            object.put("Type", 149);
            // The id is sent as a string; a null id leaves the key out.
            object.put("MediaId", mediaId);

            messageObj.put("Message", object);
            mainObj.put("pridaLorApi", messageObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return(mainObj);
    }


}
