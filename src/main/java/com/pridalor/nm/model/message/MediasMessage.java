/*
 * Builds the envelope that fetches the medias of one category, with an optional search term and
 * the country and language to send along.
 */
package com.pridalor.nm.model.message;

import org.json.JSONException;
import org.json.JSONObject;

public class MediasMessage {

    /**
     * The medias of a category, Type 148: a master category gives one row per sub category, a sub category one row with all its media.
     */
    public static JSONObject create(String categoryId, String search, String country, String language) {
        JSONObject mainObj = new JSONObject();
        JSONObject messageObj;

        try {
            messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject object = new JSONObject();
            object.put("Type", 148);
            object.put("CategoryId", categoryId);
            // Search is added only when it has text, so both null and "" send no Search key at
            // all.
            if (search != null && !search.isEmpty()) {
                object.put("Search", search);
            }
            // Country and language are always put, but a null one drops its key rather than
            // sending a JSON null.
            object.put("Country", country);
            object.put("Language", language);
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
