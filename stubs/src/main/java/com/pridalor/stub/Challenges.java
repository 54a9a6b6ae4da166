// Part of the stand-in API server (see StubServer): each user's challenges (160), their tasks,
// which of them are done, their history and dates, and the post of an earned challenge (161),
// which goes into that challenge's history.
package com.pridalor.stub;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class Challenges {

    static void install(StubServer server) {
        server.on(160, request -> list(server, request));
        server.on(161, request -> post(server, request));
    }

    /** The user's challenges by Sequence, with their counts, completion and task buttons worked out from the tasks done. */
    private static JSONObject list(StubServer server, StubServer.Request request) throws Exception {
        List<JSONObject> sorted = StubServer.list(server.mine("challenges", "Users", request));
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
        JSONArray challenges = server.mine("challenges", "Users", request);
        JSONObject challenge = StubServer.find(challenges, "ChallengeId", request.message.getInt("ChallengeId"));
        if (challenge == null) {
            throw new StubServer.Failure("Unknown challenge");
        }
        if (challenge.getJSONArray("Done").length() < challenge.getJSONArray("Tasks").length()) {
            throw new StubServer.Failure("This challenge is not earned yet.");
        }
        challenge.getJSONArray("History").put(new JSONObject().put("MemberHistoryId", StubServer.nextId(challenges, "History", "MemberHistoryId"))
                .put("IsEditable", 0).put("Message", "Posted on " + StubServer.now()));
        return(new JSONObject());
    }
}
