package com.pridalor.nm.model.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;


import com.google.gson.Gson;
import com.pridalor.nm.model.AlertItem;
import com.pridalor.nm.model.LazyModel;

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
    public void membersBrowseByDefaultLookUpByIdOrSendTypeOnly() throws Exception {
        LazyModel lazy = new LazyModel();
        lazy.setSearch("ANN");
        lazy.setFilter("2");
        lazy.setSort(1);
        lazy.setStartIndex(3);
        JSONObject browse = message(MembersMessage.create(lazy));
        assertEquals(9, browse.getInt("Type"));
        assertEquals("ANN", browse.getString("Search"));
        assertEquals("2", browse.getString("Filter"));
        assertEquals(1, browse.getInt("Sort"));
        assertEquals(3, browse.getInt("StartIndex"));

        lazy.setId(42);
        JSONObject byId = message(MembersMessage.create(lazy));
        assertEquals(42, byId.get("Search"));
        assertEquals(2, byId.length());

        assertEquals(1, message(MembersMessage.create(null)).length());
    }

    @Test
    public void taskListSendsFiltersPageAndOptionalKeys() throws Exception {
        JSONObject m = message(TaskListMessage.create(2, null, false, 4, null, 5, null));
        assertEquals(19, m.getInt("Type"));
        assertEquals(1, m.getInt("MyDay"));
        assertEquals(4, m.getInt("TaskCategoryIdFilter"));
        assertEquals(5, m.getInt("TaskStatusIdFilter"));
        JSONObject alert = m.getJSONArray("Alert").getJSONObject(0);
        assertEquals(2, alert.getInt("StartIndex"));
        assertEquals("", alert.getString("Search"));
        assertFalse(m.has("BeforeAlertId") || m.has("OpenedAlertId") || m.has("Status"));

        AlertItem before = new Gson().fromJson("{\"AlertId\":77,\"Status\":2}", AlertItem.class);
        m = message(TaskListMessage.create(0, before, true, 0, "CALL", 0, 8));
        assertEquals(77, m.getInt("BeforeAlertId"));
        assertEquals(8, m.getInt("OpenedAlertId"));
        assertEquals(2, m.getInt("Status"));
        assertEquals("CALL", m.getJSONArray("Alert").getJSONObject(0).getString("Search"));
    }
}
