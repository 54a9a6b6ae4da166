/*
 * Builds a type 153 request that names one media item by id with the action "copy", inside the
 * shared pridaLorApi envelope.
 */
package com.pridalor.nm.model.message;

import org.json.JSONException;
import org.json.JSONObject;

public class CopyMessage {

    public static JSONObject create(String mediaId) {
        JSONObject mainObj = new JSONObject();
        JSONObject messageObj = null;

        try {
            messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject object;

            object = new JSONObject();

            object.put("Type", 153);
            // The id stays a string as given; a null id leaves the "MediaId" key out, since
            // org.json drops a key put with a null value.
            object.put("MediaId", mediaId);
            object.put("Action", "copy");

            messageObj.put("Message", object);
            mainObj.put("pridaLorApi", messageObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return(mainObj);
    }




}
