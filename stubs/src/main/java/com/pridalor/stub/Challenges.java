// Part of the stand-in API server (see StubServer): each user's challenges (160), their tasks,
// which of them are done, their history and dates, and the post of an earned challenge (161),
// which goes into that challenge's history.
package com.pridalor.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Challenges {

    static void install(StubServer server) {
        server.on(160, request -> list(server, request));
        server.on(161, request -> post(server, request));
    }

    private static JSONArray mine(StubServer server, StubServer.Request request) throws Exception {
        JSONArray challenges = server.data("challenges").getJSONObject("Users").optJSONArray(request.user().getString("LoginId"));
        return(challenges == null ? new JSONArray() : challenges);
    }

    /** The user's challenges by Sequence, with their counts, completion and task buttons worked out from the tasks done. */
    private static JSONObject list(StubServer server, StubServer.Request request) throws Exception {
        JSONArray challenges = mine(server, request);
        List<JSONObject> sorted = new ArrayList<>();
        for (int i = 0; i < challenges.length(); i++) {
            sorted.add(challenges.getJSONObject(i));
        }
        sorted.sort((a, b) -> a.optString("Sequence").compareTo(b.optString("Sequence")));
        JSONArray reply = new JSONArray();
        for (JSONObject challenge : sorted) {
            JSONObject item = new JSONObject(challenge.toString());
            Set<String> done = new HashSet<>();
            for (int i = 0; i < challenge.getJSONArray("Done").length(); i++) {
                done.add(challenge.getJSONArray("Done").getString(i));
            }
            JSONArray tasks = item.getJSONArray("Tasks");
            for (int i = 0; i < tasks.length(); i++) {
                tasks.getJSONObject(i).put("HasCompletedButton", done.contains(tasks.getJSONObject(i).getString("Id")) ? 0 : 1);
            }
            boolean completed = tasks.length() > 0 && done.size() == tasks.length();
            item.remove("Done");
            item.put("TotalTasks", tasks.length()).put("CompletedTasks", done.size()).put("ChallengeCompleted", completed ? 1 : 0);
            if (!completed) {
                item.remove("EarnedOnDate");
            }
            reply.put(item);
        }
        return(new JSONObject().put("Challenges", reply).put("General", server.data("challenges").getJSONObject("General")));
    }

    private static JSONObject post(StubServer server, StubServer.Request request) throws Exception {
        JSONArray challenges = mine(server, request);
        for (int i = 0; i < challenges.length(); i++) {
            JSONObject challenge = challenges.getJSONObject(i);
            if (challenge.getInt("ChallengeId") == request.message.getInt("ChallengeId")) {
                if (challenge.getJSONArray("Done").length() < challenge.getJSONArray("Tasks").length()) {
                    throw new StubServer.Failure("This challenge is not earned yet.");
                }
                JSONArray history = challenge.getJSONArray("History");
                history.put(new JSONObject().put("MemberHistoryId", nextHistoryId(challenges)).put("IsEditable", 0)
                        .put("Message", "Posted on " + now()));
                return(new JSONObject());
            }
        }
        throw new StubServer.Failure("Unknown challenge");
    }

    private static int nextHistoryId(JSONArray challenges) throws JSONException {
        int max = 0;
        for (int i = 0; i < challenges.length(); i++) {
            JSONArray history = challenges.getJSONObject(i).getJSONArray("History");
            for (int j = 0; j < history.length(); j++) {
                max = Math.max(max, history.getJSONObject(j).getInt("MemberHistoryId"));
            }
        }
        return(max + 1);
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return(format.format(new Date()));
    }
}
