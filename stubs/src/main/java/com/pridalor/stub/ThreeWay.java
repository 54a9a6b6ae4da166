// Part of the stand-in API server (see StubServer): each user's three-way-call helpers (13), adding
// (14) and deleting (15) them, and call requests (16) whose status (18) stays 0 until the delay
// given to the app has passed, then is the helper's answer.
package com.pridalor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ThreeWay {

    private final StubServer server;

    private ThreeWay(StubServer server) {
        this.server = server;
    }

    static void install(StubServer server) {
        ThreeWay threeWay = new ThreeWay(server);
        server.on(13, threeWay::list);
        server.on(14, threeWay::add);
        server.on(15, threeWay::delete);
        server.on(16, threeWay::request);
        server.on(18, threeWay::status);
    }

    private JSONObject data() {
        return(server.data("threeway"));
    }

    /** The user's helpers: {"DistributorId", "Status"} (0 pending, 1 accepted). */
    private JSONArray helpers(StubServer.Request request) throws Exception {
        return(server.mine("threeway", "Helpers", request));
    }

    private JSONObject distributor(String distributorId) throws JSONException {
        return(StubServer.find(data().getJSONArray("Distributors"), "DistributorId", distributorId));
    }

    private JSONObject item(JSONObject helper) throws JSONException {
        JSONObject distributor = distributor(helper.getString("DistributorId"));
        return(new JSONObject().put("DistributorId", helper.getString("DistributorId")).put("Status", helper.getInt("Status"))
                .put("FirstName", distributor.getString("FirstName")).put("LastName", distributor.getString("LastName")));
    }

    private JSONObject list(StubServer.Request request) throws Exception {
        JSONArray helpers = helpers(request);
        JSONArray items = new JSONArray();
        for (int i = 0; i < helpers.length(); i++) {
            items.put(item(helpers.getJSONObject(i)));
        }
        return(new JSONObject().put("DistributionLBL", data().getString("DistributionLBL")).put("Helpers", items));
    }

    private JSONObject add(StubServer.Request request) throws Exception {
        String distributorId = request.message.optString("DistributorId").trim();
        JSONObject distributor = distributor(distributorId);
        if (distributor == null) {
            throw new StubServer.Failure("No distributor has the ID \"" + distributorId + "\".");
        }
        String name = distributor.getString("FirstName") + " " + distributor.getString("LastName");
        JSONArray helpers = helpers(request);
        if (StubServer.find(helpers, "DistributorId", distributorId) != null) {
            throw new StubServer.Failure(name + " is already one of your helpers.");
        }
        JSONObject helper = new JSONObject().put("DistributorId", distributorId).put("Status", 0);
        helpers.put(helper);
        return(new JSONObject().put("Helper", item(helper))
                .put("Text", "An invitation was sent to " + name + ". The helper stays pending until it is accepted."));
    }

    private JSONObject delete(StubServer.Request request) throws Exception {
        JSONArray helpers = helpers(request);
        JSONArray ids = request.message.getJSONArray("DistributorIds");
        for (int i = 0; i < ids.length(); i++) {
            StubServer.remove(helpers, StubServer.find(helpers, "DistributorId", ids.getString(i)));
        }
        return(new JSONObject());
    }

    private JSONObject request(StubServer.Request request) throws Exception {
        String distributorId = request.message.optString("DistributorId");
        JSONObject helper = StubServer.find(helpers(request), "DistributorId", distributorId);
        if (helper == null || helper.getInt("Status") != 1) {
            throw new StubServer.Failure("This helper has not accepted to help you yet.");
        }
        int requestId = data().getInt("NextRequestId");
        int delay = data().getInt("StatusRequestDelay");
        data().put("NextRequestId", requestId + 1);
        data().getJSONArray("Requests").put(new JSONObject().put("RequestId", requestId).put("DistributorId", distributorId)
                .put("LoginId", request.user().getString("LoginId")).put("AnswerAt", System.currentTimeMillis() + delay * 1000L));
        return(new JSONObject().put("DistributorId", distributorId).put("RequestId", requestId).put("StatusRequestDelay", delay));
    }

    private JSONObject status(StubServer.Request request) throws Exception {
        JSONObject call = StubServer.find(data().getJSONArray("Requests"), "RequestId", request.message.optInt("RequestId"));
        if (call == null || !call.getString("LoginId").equals(request.user().getString("LoginId"))) {
            throw new StubServer.Failure("Unknown call request.");
        }
        JSONObject reply = new JSONObject().put("RequestId", call.getInt("RequestId")).put("DistributorId", call.getString("DistributorId"));
        if (System.currentTimeMillis() < call.getLong("AnswerAt")) {
            return(reply.put("RequestStatus", 0));
        }
        JSONObject distributor = distributor(call.getString("DistributorId"));
        return(reply.put("RequestStatus", distributor.getInt("CallAnswer")).put("Text", distributor.getString("CallAnswerText")));
    }
}
