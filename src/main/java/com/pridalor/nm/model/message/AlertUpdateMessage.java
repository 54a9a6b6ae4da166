/*
 * Builds type 20 request bodies that report new statuses for alerts, inside the same pridaLorApi
 * envelope with the MessageWrapper header. Both overloads send an "Alerts" array of {AlertId,
 * Status} objects: one element for a single id and status, or one element per item of a list. JSON
 * errors are printed and the partial object is returned.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.AlertItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertUpdateMessage {

    public static JSONObject create(int alertId, int status) {
        JSONObject mainObj = new JSONObject();
        JSONObject messageObj = null;

        try {
            messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject object = new JSONObject();
            object.put("Type", 20);

            JSONArray array = new JSONArray();
            JSONObject myObj = new JSONObject();
            myObj.put("AlertId", alertId);
            myObj.put("Status", status);
            // The single update is still sent as a one-element array, so the server sees the same
            // shape as a batch.
            array.put(myObj);
            object.put("Alerts", array);

            messageObj.put("Message", object);
            mainObj.put("pridaLorApi", messageObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return(mainObj);
    }

    public static JSONObject create(List<AlertItem> alerts) {
        JSONObject mainObj = new JSONObject();
        JSONObject messageObj = null;

        try {
            messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject object = new JSONObject();
            object.put("Type", 20);

            JSONArray array = new JSONArray();
            JSONObject myObj;

            // An empty list gives an empty "Alerts" array; a null list is not checked and throws.
            for (AlertItem alert : alerts) {
                myObj = new JSONObject();
                myObj.put("AlertId", alert.alertId);
                // The status enum is sent as its integer value.
                myObj.put("Status", alert.getStatus().getValue());

                array.put(myObj);
            }

            object.put("Alerts", array);

            messageObj.put("Message", object);
            mainObj.put("pridaLorApi", messageObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return(mainObj);
    }

}
