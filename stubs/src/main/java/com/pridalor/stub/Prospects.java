// Part of the stand-in API server (see StubServer): each user's prospects with their state,
// reminder, notes and history. The member list (9: searched, filtered by state, sorted, paged by
// page index; a member id as Search gives that member), modify (42), delete (63), history (57),
// add (87) and delete (88) a history entry, and ask a prospect for their details (98).
package com.pridalor.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Prospects {

    private static final String[] MEMBER_KEYS = {"FirstName", "LastName", "Email", "Telephone", "Role", "Language", "Country",
            "Notes", "ProspectState", "ReminderScheduleDateTime"};
    private static final String[] LOOKUPS = {"ShowProspectTransparency", "ProspectStates", "Countries", "Languages", "AddHistories"};

    private final StubServer server;

    private Prospects(StubServer server) {
        this.server = server;
    }

    static void install(StubServer server) {
        Prospects prospects = new Prospects(server);
        server.on(9, prospects::list);
        server.on(42, prospects::modify);
        server.on(63, prospects::delete);
        server.on(57, request -> new JSONObject().put("MemberHistories", histories(prospects.member(request, request.message.getInt("MemberId")))));
        server.on(87, prospects::addHistory);
        server.on(88, prospects::deleteHistory);
        server.on(98, prospects::askForInfo);
    }

    private JSONObject data() {
        return(server.data("prospects"));
    }

    private JSONArray members(StubServer.Request request) throws Exception {
        return(server.mine("prospects", "Members", request));
    }

    private JSONObject member(StubServer.Request request, int memberId) throws Exception {
        JSONObject m = StubServer.find(members(request), "MemberId", memberId);
        if (m == null) {
            throw new StubServer.Failure("The prospect was not found.");
        }
        return(m);
    }

    private JSONObject list(StubServer.Request request) throws Exception {
        JSONObject message = request.message;
        Object search = message.opt("Search");
        String text = search == null ? "" : search.toString().toUpperCase(Locale.ROOT);
        String filter = message.optString("Filter", "");
        List<JSONObject> found = new ArrayList<>();
        JSONArray members = members(request);
        for (int i = 0; i < members.length(); i++) {
            JSONObject m = members.getJSONObject(i);
            String name = (m.getString("FirstName") + " " + m.getString("LastName")).toUpperCase(Locale.ROOT);
            boolean match = search instanceof Integer ? m.getInt("MemberId") == (Integer) search
                    : (filter.isEmpty() || filter.equals(String.valueOf(m.getInt("ProspectState"))))
                    && (name.contains(text) || m.optString("Email").toUpperCase(Locale.ROOT).contains(text));
            if (match) {
                found.add(m);
            }
        }
        // Sort 2 puts the latest activity first; any other sorts by last name, then first name.
        found.sort(message.optInt("Sort", 1) == 2 ? Comparator.comparing((JSONObject m) -> lastDate(m)).reversed().thenComparing(StubServer.BY_NAME) : StubServer.BY_NAME);
        JSONArray page = new JSONArray();
        for (JSONObject m : StubServer.page(found, message.optInt("StartIndex", 0), data().getInt("PageSize"))) {
            page.put(out(m));
        }
        JSONObject reply = new JSONObject().put("TotalMembers", found.size()).put("Members", page);
        for (String key : LOOKUPS) {
            reply.put(key, data().get(key));
        }
        return(reply);
    }

    /** A member as the app reads it: its latest history and printed reminder instead of its history. */
    private JSONObject out(JSONObject m) throws JSONException {
        JSONObject member = new JSONObject(m.toString());
        member.remove("History");
        JSONObject latest = latest(m);
        member.put("MemberHistoryText", latest == null ? null : latest.getString("Text")).put("MemberHistoryStatus", stateLabel(m));
        if (m.has("ReminderScheduleDateTime")) {
            member.put("ReminderScheduleDateTimeStr", printable(m.getString("ReminderScheduleDateTime")));
        }
        return(member);
    }

    private static String printable(String utc) {
        try {
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            in.setTimeZone(TimeZone.getTimeZone("UTC"));
            return(new SimpleDateFormat("MM/dd/yyyy h:mm a", Locale.US).format(in.parse(utc)));
        } catch (java.text.ParseException e) {
            return(utc);
        }
    }

    private JSONObject modify(StubServer.Request request) throws Exception {
        JSONObject changed = request.message.getJSONObject("Member");
        JSONObject m = member(request, changed.getInt("MemberId"));
        // A key that the app leaves out (no reminder, no language...) is cleared.
        for (String key : MEMBER_KEYS) {
            m.put(key, changed.opt(key));
        }
        return(new JSONObject().put("MemberId", m.getInt("MemberId")));
    }

    private JSONObject delete(StubServer.Request request) throws Exception {
        JSONArray ids = request.message.getJSONArray("MemberIds");
        JSONArray members = members(request);
        for (int i = 0; i < ids.length(); i++) {
            StubServer.remove(members, member(request, ids.getInt(i)));
        }
        return(new JSONObject().put("Deleted", ids.length()));
    }

    /** The history, newest first, as the app shows it. */
    private static JSONArray histories(JSONObject m) throws JSONException {
        List<JSONObject> entries = sorted(m);
        JSONArray out = new JSONArray();
        for (JSONObject entry : entries) {
            out.put(new JSONObject().put("MemberHistoryId", entry.getInt("MemberHistoryId"))
                    .put("Message", entry.getString("Date") + " " + entry.getString("Text")).put("IsEditable", entry.getInt("IsEditable")));
        }
        return(out);
    }

    private static List<JSONObject> sorted(JSONObject m) throws JSONException {
        List<JSONObject> entries = StubServer.list(m.getJSONArray("History"));
        entries.sort(Comparator.comparing((JSONObject e) -> e.optString("Date")).reversed());
        return(entries);
    }

    private static JSONObject latest(JSONObject m) throws JSONException {
        List<JSONObject> entries = sorted(m);
        return(entries.isEmpty() ? null : entries.get(0));
    }

    private static String lastDate(JSONObject m) {
        try {
            JSONObject latest = latest(m);
            return(latest == null ? "" : latest.getString("Date"));
        } catch (JSONException e) {
            return("");
        }
    }

    private String stateLabel(JSONObject m) throws JSONException {
        JSONObject state = StubServer.find(data().getJSONArray("ProspectStates"), "Value", m.optInt("ProspectState"));
        return(state == null ? "" : state.getString("Label"));
    }

    /** The member's latest history after a change, "0000-00-00 00:00" and "" when none is left. */
    private JSONObject summary(JSONObject m) throws JSONException {
        JSONObject latest = latest(m);
        return(new JSONObject().put("MemberHistory", new JSONObject().put("MemberId", m.getInt("MemberId"))
                .put("MemberHistoryDate", latest == null ? "0000-00-00 00:00" : latest.getString("Date"))
                .put("MemberHistoryStatus", stateLabel(m)).put("MemberHistoryText", latest == null ? "" : latest.getString("Text"))));
    }

    private JSONObject addHistory(StubServer.Request request) throws Exception {
        JSONObject m = member(request, request.message.getInt("MemberId"));
        JSONObject kind = StubServer.find(data().getJSONArray("AddHistories"), "Id", request.message.getInt("AddHistoryId"));
        if (kind == null) {
            throw new StubServer.Failure("Unknown kind of history.");
        }
        m.getJSONArray("History").put(new JSONObject().put("MemberHistoryId", StubServer.nextId(members(request), "History", "MemberHistoryId")).put("Text", kind.getString("Text"))
                .put("Date", request.message.getString("Date")).put("IsEditable", 1));
        return(summary(m));
    }

    private JSONObject deleteHistory(StubServer.Request request) throws Exception {
        JSONObject m = member(request, request.message.getInt("MemberId"));
        JSONObject entry = StubServer.find(m.getJSONArray("History"), "MemberHistoryId", request.message.getInt("MemberHistoryId"));
        if (entry == null) {
            throw new StubServer.Failure("The history entry was not found.");
        }
        if (entry.getInt("IsEditable") != 1) {
            throw new StubServer.Failure("This entry cannot be deleted.");
        }
        StubServer.remove(m.getJSONArray("History"), entry);
        return(summary(m));
    }

    private JSONObject askForInfo(StubServer.Request request) throws Exception {
        JSONObject m = member(request, request.message.getInt("MemberId"));
        m.put("InfoRequested", true);
        return(new JSONObject().put("Text", String.format(data().getString("AskForInfoText"), m.getString("FirstName") + " " + m.getString("LastName"))));
    }
}
