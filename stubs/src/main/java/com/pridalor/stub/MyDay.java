// Part of the stand-in API server (see StubServer): My Day, each user's tasks. 19 answers a page
// of them (by page index, search, category and status filter, OpenedAlertId first) with the
// list's look and filter choices (a task shows its date unless its ShowDate is false); 20 sets
// each listed task's status (deleting a deleted task removes it). Seed: stubs/data/myday.json.
package com.pridalor.stub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MyDay {

    private static final int UNREAD = 1, COMPLETED = 2, DELETED = 3;

    static void install(StubServer server) {
        server.on(19, request -> list(server.data("myday"), server.mine("myday", "Tasks", request), request.message));
        server.on(20, request -> update(server.mine("myday", "Tasks", request), request.message.getJSONArray("Alerts")));
    }

    /** Which of complete, delete and restore a task offers now: by its status, if it allows them. */
    private static boolean has(JSONObject task, String button) throws JSONException {
        int status = task.getInt("Status");
        boolean byStatus = "Complete".equals(button) ? status == UNREAD : "Delete".equals(button) ? status != COMPLETED : status != UNREAD;
        JSONArray allowed = task.optJSONArray("Buttons");
        return(byStatus && (allowed == null || allowed.toString().contains("\"" + button + "\"")));
    }

    private static JSONObject list(JSONObject data, JSONArray tasks, JSONObject message) throws JSONException {
        int status = UNREAD;
        JSONObject filter = StubServer.find(data.getJSONArray("TaskStatusFilter"), "Id", message.optInt("TaskStatusIdFilter"));
        if (filter != null) {
            status = filter.getInt("Status");
        }
        int category = message.optInt("TaskCategoryIdFilter");
        JSONObject alert = message.getJSONArray("Alert").getJSONObject(0);
        String search = alert.optString("Search").toUpperCase();
        String opened = message.has("OpenedAlertId") ? message.get("OpenedAlertId").toString() : null;
        List<JSONObject> found = new ArrayList<>();
        JSONObject first = null;
        for (JSONObject task : StubServer.list(tasks)) {
            if (task.getString("Id").equals(opened)) {
                first = task;
            } else if (task.getInt("Status") == status && (category == 0 || task.getInt("CategoryId") == category)
                    && (task.getString("Header") + " " + task.getString("SubHeader")).toUpperCase().contains(search)) {
                found.add(task);
            }
        }
        found.sort((a, b) -> b.optString("CreateDate").compareTo(a.optString("CreateDate")));
        if (first != null) {
            found.add(0, first);
        }
        int size = data.getInt("PageSize"), page = alert.getInt("StartIndex");
        JSONArray shown = new JSONArray();
        for (JSONObject task : StubServer.page(found, page, size)) {
            JSONObject row = new JSONObject(task, new String[]{"Id", "Header", "SubHeader", "CreateDate", "LeftIcon", "Html"});
            row.put("ShowDate", task.optBoolean("ShowDate", true))
                    .put("HasCompletedButton", has(task, "Complete") ? 1 : 0)
                    .put("HasDeletedButton", has(task, "Delete") ? 1 : 0)
                    .put("HasRestoredButton", has(task, "Restore") ? 1 : 0);
            shown.put(row);
        }
        JSONObject card = new JSONObject().put("Tasks", shown).put("General", data.getJSONObject("General"))
                .put("TaskCategoriesFilter", data.getJSONArray("TaskCategoriesFilter"))
                .put("TaskStatusFilter", data.getJSONArray("TaskStatusFilter"));
        return(new JSONObject().put("TotalItems", found.size()).put("StartIndex", page)
                .put("ItemsInMessage", shown.length()).put("MyDayCard", card));
    }

    /** All or nothing: every listed task must exist and offer the asked change. */
    private static JSONObject update(JSONArray tasks, JSONArray alerts) throws Exception {
        List<Object[]> changes = new ArrayList<>();
        for (int i = 0; i < alerts.length(); i++) {
            String id = alerts.getJSONObject(i).get("AlertId").toString();
            int status = alerts.getJSONObject(i).getInt("Status");
            JSONObject task = StubServer.find(tasks, "Id", id);
            if (task == null) {
                throw new StubServer.Failure("Task " + id + " was not found.");
            }
            String button = status == COMPLETED ? "Complete" : status == DELETED ? "Delete" : "Restore";
            if (!has(task, button)) {
                throw new StubServer.Failure("\"" + task.getString("Header") + "\" cannot take " + button + ".");
            }
            changes.add(new Object[]{task, status});
        }
        for (Object[] change : changes) {
            JSONObject task = (JSONObject) change[0];
            if (task.getInt("Status") == DELETED && (int) change[1] == DELETED) {
                StubServer.remove(tasks, task);
            } else {
                task.put("Status", change[1]);
            }
        }
        return(new JSONObject());
    }
}
