/*
 * Builds the envelope that adds a history entry to a member. It sends the id of the entry kind
 * from HistoryItemAdd and the chosen time as text in UTC.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.HistoryItemAdd;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberHistoryAddMessage {

    /**
     * Adds a history entry of the chosen kind to a member, Type 87. The date goes out in UTC
     * as "yyyy-MM-dd HH:mm" with US locale, like the member's reminder.
     */
    public static JSONObject create(HistoryItemAdd historyItemAdd, Calendar date, int memberId) {
        JSONObject mainObj = new JSONObject();
        JSONObject messageObj;

        try {
            messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject object = new JSONObject();
            object.put("Type", 87);
            // A new formatter is made on each call, which keeps the non-thread-safe
            // SimpleDateFormat out of shared state. Locale.US keeps the digits ASCII whatever
            // locale the device uses.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            // The instant is converted to UTC and the seconds are dropped. For example, a Calendar
            // at 14:30:45 in a zone two hours ahead of UTC is sent as 12:30.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            object.put("MemberId", memberId);
            // Only the id of historyItemAdd is sent. A null historyItemAdd or null date throws
            // NullPointerException, which the JSONException catch does not handle.
            object.put("AddHistoryId", historyItemAdd.id);
            object.put("Date", sdf.format(date.getTime()));
            messageObj.put("Message", object);
            mainObj.put("pridaLorApi", messageObj);

        } catch (JSONException e) {
            // Failures are printed and never thrown, and the caller gets an empty object.
            e.printStackTrace();
        }

        return(mainObj);
    }
}
