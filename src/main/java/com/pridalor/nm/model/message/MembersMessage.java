/*
 * Builds the type 9 request that loads members, either one page of a searchable, filtered and
 * sorted list or a single member looked up by id, inside the pridaLorApi envelope with the
 * MessageWrapper header.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.LazyModel;

import org.json.JSONException;
import org.json.JSONObject;

public class MembersMessage {

    /**
     * This method will create the JSON Message to load the Members
     */
    public static JSONObject create(LazyModel lazyMember) {
        JSONObject mainObj = new JSONObject();
        JSONObject messageObj = null;

        try {
            messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject object;
            object = new JSONObject();

            object.put("Type", 9);

            // A null model sends the type alone, with no search or paging keys.
            if (lazyMember != null) {
                // -1 browses all members
                if (lazyMember.getId() == -1) {
                    object.put("Search", lazyMember.getSearch());
                    object.put("Filter", lazyMember.getFilter());
                    object.put("Sort", lazyMember.getSort());
                    // StartIndex gives the offset of the requested page in the full result list.
                    object.put("StartIndex", lazyMember.getStartIndex());
                } else {
                    // A specific member is requested by putting its id in the "Search" key;
                    // filter, sort and start index are not sent.
                    object.put("Search", lazyMember.getId());
                }
            }

            messageObj.put("Message", object);
            mainObj.put("pridaLorApi", messageObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return(mainObj);
    }


}
