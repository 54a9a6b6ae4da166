// Part of the stand-in API server (see StubServer): the user's profile rows and GDPR links (24),
// the new profile picture's URL (120), the GDPR requests (146), and the picture store, which
// takes an upload (base64) at /upload and serves it at /files/.
package com.pridalor.stub;

import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

class Profile {

    static void install(StubServer server) {
        server.on(24, request -> {
            JSONObject profile = find(server, request);
            return(new JSONObject().put("Profile", profile.getJSONArray("Profile")).put("GDPR", profile.getJSONArray("GDPR")));
        });
        server.on(120, request -> {
            find(server, request).put("ProfilePicture", request.message.getString("ProfilePicture"));
            return(new JSONObject());
        });
        server.on(146, request -> gdpr(find(server, request), request.message.getInt("Action")));
        server.page("/upload", (query, body) -> {
            String name = "picture-" + (server.uploads.size() + 1);
            server.uploads.put(name, Base64.getDecoder().decode(body.trim()));
            try {
                return(new String[]{"application/json", new JSONObject().put("Url", server.url() + "files/" + name).toString()});
            } catch (JSONException e) {
                throw new java.io.IOException(e);
            }
        });
    }

    private static JSONObject find(StubServer server, StubServer.Request request) throws Exception {
        JSONObject profile = server.data("profile").optJSONObject(request.user().getString("LoginId"));
        if (profile == null) {
            throw new StubServer.Failure("There is no profile for this user.");
        }
        return(profile);
    }

    /** Records the request of the user's GDPR link with this Action. */
    private static JSONObject gdpr(JSONObject profile, int action) throws Exception {
        JSONObject link = StubServer.find(profile.getJSONArray("GDPR"), "Action", action);
        if (link == null) {
            throw new StubServer.Failure("Unknown request.");
        }
        profile.getJSONArray("Requests").put(new JSONObject().put("Action", action).put("Name", link.getString("Name")));
        return(new JSONObject());
    }
}
