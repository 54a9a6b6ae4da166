// Part of the stand-in API server (see StubServer): sharing a media item. The invitees of an event
// that it knows (33: the user's prospects invited to it, with their answer; searched, filtered by
// state, sorted by name and paged by page index as the member list is) and an invite (5): a new
// contact becomes a prospect of the user, an existing prospect gets the share in its history; each
// invite is kept in share.json's Invites.
package com.pridalor.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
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

    private JSONObject invitees(StubServer.Request request) throws Exception {
        JSONObject event = StubServer.find(server.mine("share", "Events", request), "EventId", request.message.optString("EventId"));
        if (event == null) {
            throw new StubServer.Failure("The event was not found.");
        }
        String search = request.message.optString("Search").toUpperCase(Locale.ROOT);
        String filter = request.message.optString("Filter");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject invitee : StubServer.list(event.getJSONArray("Invitees"))) {
            JSONObject m = StubServer.find(server.mine("prospects", "Members", request), "MemberId", invitee.getInt("MemberId"));
            if (m != null && (m.getString("FirstName") + " " + m.getString("LastName")).toUpperCase(Locale.ROOT).contains(search)
                    && (filter.isEmpty() || filter.equals(String.valueOf(m.getInt("ProspectState"))))) {
                JSONObject out = new JSONObject(m.toString()).put("Attending", invitee.getInt("Attending"));
                out.remove("History");
                found.add(out);
            }
        }
        found.sort(StubServer.BY_NAME);
        JSONArray page = new JSONArray(StubServer.page(found, request.message.optInt("StartIndex"), server.data("prospects").getInt("PageSize")));
        return(new JSONObject().put("TotalMembers", found.size()).put("ProspectStates", server.data("prospects").get("ProspectStates"))
                .put("Event", new JSONObject().put("EventId", event.getString("EventId")).put("Title", event.getString("Title")).put("Members", page)));
    }

    /** The title of the shared media: its template's, or the user's selfie video's. */
    private String shared(StubServer.Request request) throws Exception {
        JSONObject media = request.message.has("TemplateId") ? StubServer.find(server.data("media").getJSONArray("Medias"), "TemplateId", request.message.getString("TemplateId"))
                : StubServer.find(server.mine("media", "Selfies", request), "SelfieMediaId", request.message.optString("SelfieVideoId"));
        return(media == null ? "a media item" : media.getString("Title"));
    }

    private JSONObject invite(StubServer.Request request) throws Exception {
        JSONObject recipient = request.message.getJSONArray("Recipients").getJSONObject(0);
        JSONArray members = server.mine("prospects", "Members", request);
        JSONObject member = recipient.has("MemberId") ? StubServer.find(members, "MemberId", recipient.getInt("MemberId")) : null;
        if (recipient.has("MemberId") && member == null) {
            throw new StubServer.Failure("The prospect was not found.");
        }
        int nextHistory = StubServer.nextId(members, "History", "MemberHistoryId");
        if (member == null) {
            int nextMember = 1;
            for (JSONObject m : StubServer.list(members)) {
                nextMember = Math.max(nextMember, m.getInt("MemberId") + 1);
            }
            if (recipient.optString("FirstName").isEmpty()) {
                throw new StubServer.Failure("The new contact needs a first name.");
            }
            member = new JSONObject().put("MemberId", nextMember).put("FirstName", recipient.getString("FirstName"))
                    .put("LastName", recipient.optString("LastName")).put("Email", recipient.optString("Email")).put("Telephone", recipient.optString("Telephone"))
                    .put("Role", 1).put("Language", recipient.opt("Language")).put("Notes", "")
                    .put("ProspectState", server.data("prospects").getJSONArray("ProspectStates").getJSONObject(0).getInt("Value")).put("History", new JSONArray());
            members.put(member);
        }
        member.getJSONArray("History").put(new JSONObject().put("MemberHistoryId", nextHistory).put("Text", "Shared " + shared(request))
                .put("Date", StubServer.now()).put("IsEditable", 0));
        server.data("share").getJSONArray("Invites").put(new JSONObject().put("LoginId", request.user().getString("LoginId")).put("MemberId", member.getInt("MemberId"))
                .put("TemplateId", request.message.opt("TemplateId")).put("SelfieVideoId", request.message.opt("SelfieVideoId"))
                .put("Method", recipient.opt("Method")).put("MethodEmailServer", recipient.opt("MethodEmailServer")));
        String name = member.getString("FirstName") + " " + member.getString("LastName");
        return(new JSONObject().put("Text", String.format(server.data("share").getString("InviteText"), name.trim())));
    }
}
