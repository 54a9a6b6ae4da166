/*
 * Builds type 1 request bodies, each nested as {"pridaLorApi": {"Id": header, "Message": body}},
 * where the header comes from MessageWrapper. The first overload sends only the type, the second
 * adds the app mode, activation id and a web token, and the third also gathers a "Values" map from
 * a registration form's widgets. A JSONException is printed and the partly built object is
 * returned instead of being thrown, so callers always get an object.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.ActivationItem;
import com.pridalor.nm.model.Types;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds activation requests (message Type 1) inside the common pridaLorApi envelope.
 */
public class ActivateMessage {

    public static JSONObject create() {
        JSONObject mainObj = new JSONObject();
        JSONObject messageObj = null;

        try {
            messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject object = new JSONObject();
            object.put("Type", 1);

            messageObj.put("Message", object);
            mainObj.put("pridaLorApi", messageObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return(mainObj);
    }


    public static JSONObject create(Types.RoleType appMode, int activationId, String webRegistrationUrl) {
        JSONObject mainObj = new JSONObject();
        JSONObject messageObj = null;

        try {
            messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject object = new JSONObject();
            object.put("Type", 1);

            messageObj.put("Message", object);
            mainObj.put("pridaLorApi", messageObj);

            // These keys still reach the output even though the body was already attached above,
            // because JSONObject stores a reference to the body, not a copy.
            object.put("AppMode", appMode.getValue());
            object.put("ActivationId", activationId);
            object.put("WebUrlToken", webRegistrationUrl);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return(mainObj);
    }


    // Start Standard Registration Section
    public static JSONObject create(Types.RoleType appMode, int activationId, List<ArrayList<ActivationItem>> registrationItems) {
        // Same envelope as the overloads above; only the handling of the form items is added.
        JSONObject mainObj = new JSONObject();
        JSONObject messageObj = null;

        try {
            messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject object = new JSONObject();
            object.put("Type", 1);

            messageObj.put("Message", object);
            mainObj.put("pridaLorApi", messageObj);

            object.put("AppMode", appMode.getValue());
            object.put("ActivationId", activationId);

            JSONObject values = new JSONObject();

            // The nested lists are flattened into one map keyed by item.name; if two items share a
            // name, the later put replaces the earlier value.
            for (ArrayList<ActivationItem> arrayList : registrationItems) {

                for (ActivationItem item : arrayList) {
                    if (item == null) { // no item: nothing to send
                        continue;
                    } else if (item.et != null) { // edit text

                        // The branches run in a fixed priority: text field, then radio group, then
                        // spinner, then a preset value, then a bare name. An item with several of
                        // these set is sent using only the first one that is non-null.
                        values.put(item.name, item.et.getText().toString());

                    } else if (item.radioBtns != null) { // Radio Btns

                        // Sends the trimmed label of the chosen button, not its index;
                        // selectedIndex must be a valid index into radioBtns.
                        values.put(item.name, item.radioBtns.get(item.selectedIndex).getText().toString().trim());

                    } else if (item.sp != null) { // Spinner

                        // Sends the zero-based position as a string, so the third entry becomes
                        // "2"; a spinner with nothing selected gives "-1".
                        values.put(item.name, String.valueOf(item.sp.getSelectedItemPosition()));

                    } else if (item.value != null) {

                        values.put(item.name, item.value);

                    } else if (item.name != null) {
                        // An item with only a name is sent as a present flag with value "1"; an
                        // item with no name and none of the other fields is skipped.
                        values.put(item.name, "1");
                    }
                }

            }

            // With no usable items, "Values" is an empty object rather than absent.
            object.put("Values", values);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return (mainObj);
    }
    // End Standard Registration Section
}
