/*
 * Builds type 19 requests that fetch task alerts, inside the pridaLorApi envelope with the
 * MessageWrapper header. The main builder sends a paged, filtered query: a start index and search
 * text in a one-element "Alert" array, status and category filters, optional anchor alert ids and
 * an optional completed status. createLatestAlert instead asks for a count of one with no filters.
 * Both print a JSONException and return the partly built object.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.AlertItem;
import com.pridalor.nm.model.Types;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskListMessage {

    public static JSONObject create(int startIdx, AlertItem alertItem, boolean isCompleted,
                                    int taskCategoryId, String filter, int taskStatusId,
                                    Integer openedAlertId) {

        JSONObject mainObj = new JSONObject();
        JSONObject messageObj;

        try {
            messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject object;
            object = new JSONObject();
            object.put("Type", 19);

            // BeforeAlertId is sent only when an anchor alert is given, using its id.
            if (alertItem != null) {
                object.put("BeforeAlertId", alertItem.alertId);
            }
            // The opened alert id is an Integer so that null can mean none; it is then left out.
            if (openedAlertId != null) {
                object.put("OpenedAlertId", openedAlertId);
            }

            // Start index and search text travel together in one object inside the "Alert" array,
            // while the status and category filters sit directly on the message body.
            JSONArray alerts = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("StartIndex", startIdx);
            // Both filters are always sent with whatever values the caller passes; there is no
            // value here that leaves them out.
            object.put("TaskStatusIdFilter", taskStatusId);
            object.put("TaskCategoryIdFilter", taskCategoryId);
            // A null or empty filter becomes an empty "Search" string, so the key is always
            // present.
            if (filter != null && filter.length() > 0) {
                jsonObject.put("Search", filter);
            } else {
                jsonObject.put("Search", "");
            }

            alerts.put(jsonObject);

            if (alerts.length() > 0) {
                object.put("Alert", alerts);
            }

            // Only a completed request adds "Status", as the COMPLETED enum's integer value;
            // otherwise no status key is sent.
            if (isCompleted) {
                object.put("Status", Types.AlertStatusType.COMPLETED.getValue());
            }

            // "MyDay" is always 1 for this query.
            object.put("MyDay", 1);

            messageObj.put("Message", object);
            mainObj.put("pridaLorApi", messageObj);

        } catch (JSONException e) {
            e.printStackTrace();

        }

        return(mainObj);
    }

    public static JSONObject createLatestAlert() {
        JSONObject mainObj = new JSONObject();
        JSONObject messageObj = null;

        try {
            messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject object = new JSONObject();
            object.put("Type", 19);
            // Sends only the type and a count of one, with no paging or filter keys.
            object.put("Count", 1);

            messageObj.put("Message", object);
            mainObj.put("pridaLorApi", messageObj);

        } catch (JSONException e) {
            e.printStackTrace();

        }

        return(mainObj);
    }
}
