/*
 * Checks two list requests. The members form without a model sends only its type. The task-list
 * form maps the start index, search, category and status filters, and the optional alert keys.
 */
package com.pridalor.nm.model.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.Gson;
import com.pridalor.nm.model.AlertItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListMessagesTest {

    private static JSONObject message(JSONObject request) throws Exception {
        return(request.getJSONObject("pridaLorApi").getJSONObject("Message"));
    }

    @Test
    public void membersWithoutAModelSendTheirTypeOnly() throws Exception {
        assertEquals(1, message(MembersMessage.create(null)).length());
    }

    @Test
    public void taskListSendsFiltersPageAndOptionalKeys() throws Exception {
        // The arguments 2, 4 and 5 become StartIndex, TaskCategoryIdFilter and TaskStatusIdFilter,
        // and the false third argument still comes out as MyDay 1.
        JSONObject m = message(TaskListMessage.create(2, null, false, 4, null, 5, null));
        assertEquals(19, m.getInt("Type"));
        assertEquals(1, m.getInt("MyDay"));
        assertEquals(4, m.getInt("TaskCategoryIdFilter"));
        assertEquals(5, m.getInt("TaskStatusIdFilter"));
        JSONObject alert = m.getJSONArray("Alert").getJSONObject(0);
        assertEquals(2, alert.getInt("StartIndex"));
        // A null search is sent as an empty string, not left out.
        assertEquals("", alert.getString("Search"));
        assertFalse(m.has("BeforeAlertId") || m.has("OpenedAlertId") || m.has("Status"));

        // Gson fills AlertItem from the server's JSON keys. Its AlertId and Status feed
        // BeforeAlertId and Status in the request below.
        AlertItem before = new Gson().fromJson("{\"AlertId\":77,\"Status\":2}", AlertItem.class);
        m = message(TaskListMessage.create(0, before, true, 0, "CALL", 0, 8));
        assertEquals(77, m.getInt("BeforeAlertId"));
        assertEquals(8, m.getInt("OpenedAlertId"));
        assertEquals(2, m.getInt("Status"));
        assertEquals("CALL", m.getJSONArray("Alert").getJSONObject(0).getString("Search"));
    }
}
