// Part of the stand-in API server (see StubServer): the training quiz (170), drawn with the
// quiz's Style where a question or answer has none and filled with the user's answers, and one
// answer of it (171), which the server keeps per user (a single choice clears its siblings).
package com.pridalor.stub;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Quiz {

    static void install(StubServer server) {
        server.on(170, request -> quiz(server, request));
        server.on(171, request -> answer(server, request));
    }

    private static JSONObject answers(StubServer server, StubServer.Request request) throws Exception {
        JSONObject all = server.data("quiz").getJSONObject("Answers");
        String loginId = request.user().getString("LoginId");
        if (!all.has(loginId)) {
            all.put(loginId, new JSONObject());
        }
        return(all.getJSONObject(loginId));
    }

    private static JSONObject quiz(StubServer server, StubServer.Request request) throws Exception {
        JSONObject data = server.data("quiz");
        JSONObject answers = answers(server, request);
        JSONArray questions = new JSONArray(data.getJSONArray("Questions").toString());
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = styled(questions.getJSONObject(i), data.getJSONObject("Style"));
            JSONArray options = question.getJSONArray("Answers");
            for (int j = 0; j < options.length(); j++) {
                JSONObject option = styled(options.getJSONObject(j), data.getJSONObject("Style"));
                JSONObject kept = answers.optJSONObject(option.getString("ComponentId"));
                if (kept != null) {
                    option.put("Checked", kept.getInt("Checked")).putOpt("TextFieldMember", kept.opt("Text"));
                }
            }
        }
        return(new JSONObject().put("Questions", questions));
    }

    private static JSONObject styled(JSONObject item, JSONObject style) throws JSONException {
        for (Iterator<String> keys = style.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!item.has(key)) {
                item.put(key, style.get(key));
            }
        }
        return(item);
    }

    private static JSONObject answer(StubServer server, StubServer.Request request) throws Exception {
        JSONObject answers = answers(server, request);
        int componentId = request.message.getInt("ComponentId");
        for (JSONObject question : StubServer.list(server.data("quiz").getJSONArray("Questions"))) {
            JSONArray options = question.getJSONArray("Answers");
            if (StubServer.find(options, "ComponentId", componentId) != null) {
                if ("singleselect".equals(question.getString("Type")) && request.message.getInt("Checked") == 1) {
                    for (JSONObject option : StubServer.list(options)) {
                        answers.remove(option.getString("ComponentId"));
                    }
                }
                answers.put(String.valueOf(componentId), new JSONObject().put("Checked", request.message.getInt("Checked"))
                        .putOpt("Text", request.message.opt("Text")));
                return(new JSONObject());
            }
        }
        throw new StubServer.Failure("Unknown answer " + componentId);
    }
}
