/*
 * Builds a type 42 request that sends a member's editable details. Unlike the flatter messages,
 * the fields sit one level deeper, in a "Member" object inside "Message", all wrapped in the
 * pridaLorApi envelope with the MessageWrapper header. A JSONException is printed and the partly
 * built object is returned.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.util.LogU;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberModifyMessage {

    public static JSONObject create(MemberItem memberItem) {
        JSONObject mainObj = new JSONObject();
        JSONObject messageObj = null;

        try {
            messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject innerObj = new JSONObject();
            innerObj.put("Type", 42);

            JSONObject object = new JSONObject();
            // The formatter is built in UTC with US locale, so the reminder is sent as UTC
            // wall-clock time to the minute.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            object.put("MemberId", memberItem.getMemberId());
            object.put("FirstName", memberItem.getFirstName());
            object.put("LastName", memberItem.getLastName());

            LogU.d("MemJson", "role integer is: " + memberItem.getRole());
            // The role is sent as whatever getRole returns, without mapping.
            object.put("Role", memberItem.getRole());
            object.put("Email", memberItem.getEmail());
            // Language and country are left out when null or empty; email, telephone and notes are
            // put as they are, and org.json drops any of these keys whose value is null.
            if (memberItem.getLanguage() != null && memberItem.getLanguage().length() > 0) {
                object.put("Language", memberItem.getLanguage());
            }
            if (memberItem.getCountry() != null && memberItem.getCountry().length() > 0) {
                object.put("Country", memberItem.getCountry());
            }
            object.put("Telephone", memberItem.getTelephone());
            object.put("Notes", memberItem.getNotes());

            // Without a reminder date the key is left out rather than sent empty.
            if (memberItem.getReminderScheduleDateTime() != null) {
                object.put("ReminderScheduleDateTime",
                        sdf.format(memberItem.getReminderScheduleDateTime().getTime()));
            }

            // The member's state is sent under the name "ProspectState".
            object.put("ProspectState", memberItem.getState());

            innerObj.put("Member", object);

            messageObj.put("Message", innerObj);

            mainObj.put("pridaLorApi", messageObj);

        } catch (JSONException e) {
            e.printStackTrace();

        }

        return(mainObj);
    }
}
