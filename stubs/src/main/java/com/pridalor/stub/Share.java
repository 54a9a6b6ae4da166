// Part of the stand-in API server (see StubServer): sharing a media item. The invitees of an event
// that it knows (33: the user's prospects invited to it, with their answer; searched, filtered by
// state, sorted by name and paged by page index as the member list is) and an invite (5): a new
// contact becomes a prospect of the user, an existing prospect gets the share in its history; each
// invite is kept in share.json's Invites.
package com.pridalor.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Share {

    private final StubServer server;

    private Share(StubServer server) {
        this.server = server;
    }

    static void install(StubServer server) {
        Share share = new Share(server);
        server.on(33, share::invitees);
        server.on(5, share::invite);
    }

    private JSONArray members(String loginId) throws JSONException {
        JSONObject all = server.data("prospects").getJSONObject("Members");
        if (!all.has(loginId)) {
            all.put(loginId, new JSONArray());
        }
        return(all.getJSONArray(loginId));
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return(list);
    }

    private JSONObject invitees(StubServer.Request request) throws Exception {
        String loginId = request.user().getString("LoginId");
        JSONObject event = null;
        JSONArray events = server.data("share").getJSONObject("Events").optJSONArray(loginId);
        for (JSONObject e : list(events == null ? new JSONArray() : events)) {
            if (e.getString("EventId").equals(request.message.optString("EventId"))) {
                event = e;
            }
        }
        if (event == null) {
            throw new StubServer.Failure("The event was not found.");
        }
        String search = request.message.optString("Search").toUpperCase(Locale.ROOT);
        String filter = request.message.optString("Filter");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject invitee : list(event.getJSONArray("Invitees"))) {
            for (JSONObject m : list(members(loginId))) {
                if (m.getInt("MemberId") == invitee.getInt("MemberId")
                        && (m.getString("FirstName") + " " + m.getString("LastName")).toUpperCase(Locale.ROOT).contains(search)
                        && (filter.isEmpty() || filter.equals(String.valueOf(m.getInt("ProspectState"))))) {
                    JSONObject out = new JSONObject(m.toString()).put("Attending", invitee.getInt("Attending"));
                    out.remove("History");
                    found.add(out);
                }
            }
        }
        found.sort(Comparator.comparing((JSONObject m) -> m.optString("LastName")).thenComparing(m -> m.optString("FirstName")));
        int size = server.data("prospects").getInt("PageSize");
        int start = request.message.optInt("StartIndex") * size;
        JSONArray page = new JSONArray(found.subList(Math.min(start, found.size()), Math.min(start + size, found.size())));
        return(new JSONObject().put("TotalMembers", found.size()).put("ProspectStates", server.data("prospects").get("ProspectStates"))
                .put("Event", new JSONObject().put("EventId", event.getString("EventId")).put("Title", event.getString("Title")).put("Members", page)));
    }

    /** The title of the shared media: its template's, or the user's selfie video's. */
    private String shared(JSONObject message, String loginId) throws JSONException {
        for (JSONObject media : list(server.data("media").getJSONArray("Medias"))) {
            if (message.has("TemplateId") && message.getString("TemplateId").equals(media.optString("TemplateId"))) {
                return(media.getString("Title"));
            }
        }
        JSONArray selfies = server.data("media").getJSONObject("Selfies").optJSONArray(loginId);
        for (JSONObject selfie : list(selfies == null ? new JSONArray() : selfies)) {
            if (selfie.getString("SelfieMediaId").equals(message.optString("SelfieVideoId"))) {
                return(selfie.getString("Title"));
            }
        }
        return("a media item");
    }

    private JSONObject invite(StubServer.Request request) throws Exception {
        String loginId = request.user().getString("LoginId");
        JSONObject recipient = request.message.getJSONArray("Recipients").getJSONObject(0);
        JSONArray members = members(loginId);
        int nextMember = 1;
        int nextHistory = 1;
        JSONObject member = null;
        for (JSONObject m : list(members)) {
            nextMember = Math.max(nextMember, m.getInt("MemberId") + 1);
            for (JSONObject entry : list(m.getJSONArray("History"))) {
                nextHistory = Math.max(nextHistory, entry.getInt("MemberHistoryId") + 1);
            }
            if (recipient.has("MemberId") && m.getInt("MemberId") == recipient.getInt("MemberId")) {
                member = m;
            }
        }
        if (recipient.has("MemberId") && member == null) {
            throw new StubServer.Failure("The prospect was not found.");
        }
        if (member == null) {
            if (recipient.optString("FirstName").isEmpty()) {
                throw new StubServer.Failure("The new contact needs a first name.");
            }
            member = new JSONObject().put("MemberId", nextMember).put("FirstName", recipient.getString("FirstName"))
                    .put("LastName", recipient.optString("LastName")).put("Email", recipient.optString("Email")).put("Telephone", recipient.optString("Telephone"))
                    .put("Role", 1).put("Language", recipient.opt("Language")).put("Notes", "")
                    .put("ProspectState", server.data("prospects").getJSONArray("ProspectStates").getJSONObject(0).getInt("Value")).put("History", new JSONArray());
            members.put(member);
        }
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        member.getJSONArray("History").put(new JSONObject().put("MemberHistoryId", nextHistory).put("Text", "Shared " + shared(request.message, loginId))
                .put("Date", utc.format(new Date())).put("IsEditable", 0));
        server.data("share").getJSONArray("Invites").put(new JSONObject().put("LoginId", loginId).put("MemberId", member.getInt("MemberId"))
                .put("TemplateId", request.message.opt("TemplateId")).put("SelfieVideoId", request.message.opt("SelfieVideoId"))
                .put("Method", recipient.opt("Method")).put("MethodEmailServer", recipient.opt("MethodEmailServer")));
        String name = member.getString("FirstName") + " " + member.getString("LastName");
        return(new JSONObject().put("Text", String.format(server.data("share").getString("InviteText"), name.trim())));
    }
}
