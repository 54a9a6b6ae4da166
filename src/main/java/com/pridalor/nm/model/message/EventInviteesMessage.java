/*
 * Builds the envelope for one page of an event's invitees. The event id is copied into the
 * Message, along with the search, filter, sort and start index that the LazyModel holds at the
 * moment of the call.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.LazyModel;

import org.json.JSONException;
import org.json.JSONObject;

public class EventInviteesMessage {

    /**
     * The invitees of an event, Type 33: one page of them, searched, filtered and sorted as the
     * member list (9) is.
     */
    public static JSONObject create(String eventId, LazyModel lazyModel) {
        JSONObject mainObj = new JSONObject();

        try {
            JSONObject messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject object = new JSONObject();
            object.put("Type", 33);
            object.put("EventId", eventId);
            // A null lazyModel throws NullPointerException here, and the JSONException catch below
            // does not stop it.
            object.put("Search", lazyModel.getSearch());
            // A getter that returns null drops its key, because org.json's put removes a key when
            // it is given null.
            object.put("Filter", lazyModel.getFilter());
            object.put("Sort", lazyModel.getSort());
            object.put("StartIndex", lazyModel.getStartIndex());

            messageObj.put("Message", object);
            mainObj.put("pridaLorApi", messageObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return(mainObj);
    }
}
