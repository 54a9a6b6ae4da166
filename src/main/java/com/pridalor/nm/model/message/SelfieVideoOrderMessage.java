/*
 * Builds the envelope that sends the new order of the selfie videos. It walks the list once,
 * keeping only content items and numbering them in the order they are met.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.MediaItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfieVideoOrderMessage {

    /**
     * The selfie videos in their new order, Type 103: each with its SelfieMediaId and its Sequence from 1; add cells are left out.
     */
    public static JSONObject create(ArrayList<MediaItem> medias) {
        JSONObject mainObj = new JSONObject();
        JSONObject messageObj;

        try {
            messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject object = new JSONObject();
            object.put("Type", 103);
            JSONArray array = new JSONArray();
            // A null list throws NullPointerException here, outside the JSONException catch. An
            // empty list, or one with no content items, sends an empty Medias array.
            for (MediaItem item : medias) {
                if (item.isContent) {
                    // Sequence is read from the array's length before the put, so it counts only
                    // the items kept. For example, for the list content, non-content, content, the
                    // two kept items get 1 and 2 with no gap.
                    array.put(new JSONObject().put("SelfieMediaId", item.selfieMediaId).put("Sequence", array.length() + 1));
                }
            }
            object.put("Medias", array);
            messageObj.put("Message", object);
            mainObj.put("pridaLorApi", messageObj);

        } catch (JSONException e) {
            // Failures are printed and never thrown, and the caller gets an empty object because
            // the envelope is attached last.
            e.printStackTrace();
        }

        return(mainObj);
    }
}
