/*
 * Builds type 5 invitation bodies inside the pridaLorApi envelope carrying the MessageWrapper
 * header. The full overload sends exactly one recipient, described either by contact details for a
 * new person or by an existing member id, plus the delivery method, an optional reminder time, a
 * template id or a custom template, and an optional selfie video. The short overload sends only a
 * template id. Each builder logs the message body, not the header, and returns the partly built
 * object if a JSONException occurs.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.CustomMsg;
import com.pridalor.nm.model.InvitationItem;
import com.pridalor.nm.util.LogU;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteMessage {

    public static JSONObject create(InvitationItem invitationItem, int memberId, Calendar reminderScheduleDate,
                                    int method, int methodApp, String templateId, CustomMsg customMsg,
                                    String selfieVideoId, Integer isHandDelivered) {
        JSONObject mainObj = new JSONObject();
        JSONObject messageObj = null;

        try {
            messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject object = new JSONObject();
            object.put("Type", 5);
            object.put("SmsCapable", 1);

            // The id is left out when null, empty, "-1" or "0", so those values all mean no selfie
            // video.
            if (selfieVideoId != null && !selfieVideoId.isEmpty() && !selfieVideoId.equals("-1") && !selfieVideoId.equals("0")) {
                object.put("SelfieVideoId", selfieVideoId);
            }

            JSONArray array = new JSONArray();
            JSONObject recipJSON = new JSONObject();

            // IsHandDelivered is an Integer; passing null leaves the key out, because org.json
            // removes a key put with a null value.
            object.put("IsHandDelivered", isHandDelivered);

            // A member id of -1 selects a new recipient built from invitationItem, which must then
            // be non-null; any other id sends only MemberId and ignores invitationItem.
            if (memberId == -1) {
                recipJSON.put("FirstName", invitationItem.firstName);
                recipJSON.put("LastName", invitationItem.lastName);

                // Email, telephone and language are sent only when non-empty; first and last names
                // are sent as given.
                if (invitationItem.email != null && invitationItem.email.length() > 0) {
                    recipJSON.put("Email", invitationItem.email);
                }

                if (invitationItem.telephone != null && invitationItem.telephone.length() > 0) {
                    recipJSON.put("Telephone", invitationItem.telephone);
                }

                if (invitationItem.language != null && invitationItem.language.length() > 0) {
                    recipJSON.put("Language", invitationItem.language);
                }

            } else {
                recipJSON.put("MemberId", memberId);
            }

            if (reminderScheduleDate != null) {
                // Formatted in UTC to minute precision, with US locale so the digits stay ASCII;
                // no seconds or zone suffix are sent, so the server must read it as UTC.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                recipJSON.put("ReminderScheduleDateTime",
                        sdf.format(reminderScheduleDate.getTime()));
            }

            // A method of 22 is sent as method 0 plus a "MethodEmailServer" flag of "1", so the
            // server never receives 22 itself.
            if (method == 22) {
                recipJSON.put("MethodEmailServer", "1");
                method = 0;
            }

            recipJSON.put("Method", method);

            // Add the methodApp.
            if (methodApp != 0) {
                // Zero means no app method, and the key is then left out.
                recipJSON.put("MethodApp", methodApp);
            }

            // templateId must be non-null; "-1" means no template and leaves "TemplateId" out.
            if (!templateId.equals("-1")) {
                object.put("TemplateId", templateId);
            }

            if (customMsg != null) {
                // Maps the text message to "SMS", the email subject to "Title" and the email
                // content to "Body"; this can be sent alongside a "TemplateId".
                JSONObject customTemplateObject = new JSONObject();
                customTemplateObject.put("SMS", customMsg.textMsg);
                customTemplateObject.put("Title", customMsg.emailSubject);
                customTemplateObject.put("Body", customMsg.emailContent);

                object.put("CustomTemplate", customTemplateObject);
            }

            // The "Recipients" array always holds this one recipient object.
            array.put(recipJSON);

            object.put("Recipients", array);
            messageObj.put("Message", object);
            mainObj.put("pridaLorApi", messageObj);
            // Log only the message body; the wrapper carries the user's signature and session id
            LogU.d("PreviewHtml", "The invite message is: " + object.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return (mainObj);
    }

    /**
     * Sends only the type, the SMS flag and the template id, with no recipients; as above, "-1"
     * omits the template and a null id throws.
     */
    public static JSONObject create(String selfieMessageTemplateId) {
        JSONObject mainObj = new JSONObject();
        JSONObject messageObj = null;

        try {
            messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject object = new JSONObject();
            object.put("Type", 5);
            object.put("SmsCapable", 1);

            if (!selfieMessageTemplateId.equals("-1")) {
                object.put("TemplateId", selfieMessageTemplateId);
            }

            messageObj.put("Message", object);
            mainObj.put("pridaLorApi", messageObj);
            // Log only the message body; the wrapper carries the user's signature and session id
            LogU.d("PreviewHtml", "The invite message is: " + object.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return (mainObj);
    }
}
