/*
 * Checks InviteMessage's request through a helper that fixes two of its arguments. The cases are a
 * new contact sent with its details, a known member sent by id with a custom template, the values
 * that count as no selfie, and the template-only form.
 */
package com.pridalor.nm.model.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;


import com.pridalor.nm.model.CustomMsg;
import com.pridalor.nm.model.InvitationItem;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InviteMessageTest {

    private static JSONObject invite(InvitationItem contact, int memberId, Calendar reminder, int method,
                                     String templateId, CustomMsg msg, String selfieId) throws Exception {
        // Every call here passes 0 as the fifth argument and null as the last.
        return(InviteMessage.create(contact, memberId, reminder, method, 0, templateId, msg, selfieId, null)
                .getJSONObject("pridaLorApi").getJSONObject("Message"));
    }

    private static JSONObject recipient(JSONObject message) throws Exception {
        return(message.getJSONArray("Recipients").getJSONObject(0));
    }

    @Test
    public void newContactSendsItsNonEmptyDetails() throws Exception {
        InvitationItem contact = new InvitationItem();
        contact.firstName = "Ann";
        contact.lastName = "Lee";
        // The empty email is expected to be left out of the recipient, while the non-empty fields
        // are sent.
        contact.email = "";
        contact.telephone = "555";
        // Setting the reminder in GMT+2 means the sent time must show the conversion: 10:30 there
        // is expected as 08:30.
        Calendar reminder = Calendar.getInstance(TimeZone.getTimeZone("GMT+2"));
        reminder.set(2024, Calendar.MARCH, 5, 10, 30);

        // A memberId of -1 makes the recipient carry the contact's details instead of a MemberId.
        JSONObject m = invite(contact, -1, reminder, 3, "T7", null, null);
        assertEquals(5, m.getInt("Type"));
        // SmsCapable is expected as 1 although no argument of this call sets it.
        assertEquals(1, m.getInt("SmsCapable"));
        assertEquals("T7", m.getString("TemplateId"));
        assertFalse(m.has("IsHandDelivered") || m.has("CustomTemplate"));
        JSONObject r = recipient(m);
        assertEquals("Ann", r.getString("FirstName"));
        assertEquals("555", r.getString("Telephone"));
        // Fields left unset by this call, and MethodApp, must not appear.
        assertFalse(r.has("Email") || r.has("Language") || r.has("MemberId") || r.has("MethodApp"));
        assertEquals("2024-03-05 08:30", r.getString("ReminderScheduleDateTime"));
        assertEquals(3, r.getInt("Method"));
    }

    @Test
    public void knownMemberMethod22AndNoTemplate() throws Exception {
        CustomMsg msg = new CustomMsg();
        msg.textMsg = "hi";
        msg.emailSubject = "sub";
        msg.emailContent = "body";
        // A known member, 12, with method 22, template -1 and a selfie id.
        JSONObject m = invite(null, 12, null, 22, "-1", msg, "v5");
        // A template id of -1 means no TemplateId key at all.
        assertFalse(m.has("TemplateId"));
        assertEquals("v5", m.getString("SelfieVideoId"));
        JSONObject custom = m.getJSONObject("CustomTemplate");
        assertEquals("hi", custom.getString("SMS"));
        assertEquals("sub", custom.getString("Title"));
        assertEquals("body", custom.getString("Body"));
        JSONObject r = recipient(m);
        assertEquals(12, r.getInt("MemberId"));
        assertEquals(3, r.length()); // MemberId, MethodEmailServer, Method
        // Method 22 is expected to become MethodEmailServer 1 with Method 0.
        assertEquals("1", r.getString("MethodEmailServer"));
        assertEquals(0, r.getInt("Method"));
    }

    @Test
    public void noSelfieIdsAndTemplateOnlyForm() throws Exception {
        // Null, empty, -1 and 0 must all count as no selfie video.
        for (String id : new String[]{null, "", "-1", "0"}) {
            assertFalse(invite(null, 1, null, 0, "-1", null, id).has("SelfieVideoId"));
        }
        // The template-only form carries exactly two keys, even for template -1.
        assertEquals(2, InviteMessage.create("-1").getJSONObject("pridaLorApi").getJSONObject("Message").length());
    }
}
