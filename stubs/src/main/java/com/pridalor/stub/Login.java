// Part of the stand-in API server (see StubServer): login (1), the server versions of a user
// (147) and the Url of one (116), the external login URL that hands out tokens (/sso) and the
// web login page (/weblogin).
package com.pridalor.stub;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Login {

    private final StubServer server;
    private final Map<String, JSONObject> tokens = new HashMap<>();

    private Login(StubServer server) {
        this.server = server;
    }

    static void install(StubServer server) {
        Login login = new Login(server);
        server.on(1, login::activate);
        server.on(147, request -> versions(login.find(request.message.getString("LoginId"))));
        server.on(116, login::versionUrl);
        server.page("/sso", login::sso);
        server.page("/weblogin", login::web);
    }

    private JSONObject data() {
        return(server.data("login"));
    }

    JSONObject find(String loginId) throws JSONException {
        JSONArray users = data().getJSONArray("Users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("LoginId").equalsIgnoreCase(loginId.trim())) {
                return(users.getJSONObject(i));
            }
        }
        return(null);
    }

    private static JSONObject versions(JSONObject user) throws Exception {
        if (user == null) {
            throw new StubServer.Failure("Unknown user");
        }
        return(new JSONObject().put("ChangeServersProdVersions", user.getJSONArray("ChangeServersProdVersions"))
                .put("ChangeServersVersions", user.getJSONArray("ChangeServersVersions")));
    }

    /** The Url (from the data's VersionUrls) of a version that 147 lists for the user. */
    private JSONObject versionUrl(StubServer.Request request) throws Exception {
        JSONObject versions = versions(find(request.message.getString("LoginId")));
        String label = request.message.getString("Label");
        for (String key : new String[]{"ChangeServersProdVersions", "ChangeServersVersions"}) {
            JSONArray offered = versions.getJSONArray(key);
            for (int i = 0; i < offered.length(); i++) {
                if (label.equals(offered.getString(i))) {
                    return(new JSONObject().put("Url", data().getJSONObject("VersionUrls").getString(label)));
                }
            }
        }
        throw new StubServer.Failure("The version " + label + " is not offered to you.");
    }

    private JSONObject activate(StubServer.Request request) throws Exception {
        JSONObject message = request.message;
        JSONObject user = null;
        if (message.has("WebUrlToken")) {
            user = tokens.remove(message.getString("WebUrlToken"));
        } else if (message.has("Values")) {
            JSONObject values = message.getJSONObject("Values");
            if (values.has("Token")) {
                user = tokens.remove(values.getString("Token"));
            } else {
                user = find(values.optString("LoginId"));
                if (user == null && values.has("AccountType")) {
                    user = register(values);
                } else if (user != null && !user.getString("Password").equals(values.optString("Password"))) {
                    user = null;
                }
            }
            if (user == null) {
                throw new StubServer.Failure("The user ID or password is not correct.");
            }
        } else {
            user = request.user;
        }
        if (user == null) {
            Object views = data().getJSONObject("Forms").get(data().getString("Form"));
            return(new JSONObject().put("Action", 1).put("ActivationId", 7).put("AppMode", 0).put("Views", views));
        }
        return(session(user));
    }

    private JSONObject register(JSONObject values) throws JSONException {
        JSONArray users = data().getJSONArray("Users");
        JSONObject user = new JSONObject().put("LoginId", values.getString("LoginId").trim())
                .put("Password", values.optString("Password")).put("UserId", 100 + users.length() + 1)
                .put("UserName", values.optString("Name", values.getString("LoginId").trim())).put("AppMode", "Customer".equals(values.optString("AccountType")) ? 2 : 1)
                .put("Country", values.optString("Country")).put("Plan", values.optString("Plan")).put("ChangeServersProdVersions", new JSONArray())
                .put("ChangeServersVersions", new JSONArray());
        users.put(user);
        return(user);
    }

    private JSONObject session(JSONObject user) throws JSONException {
        String sessionId = UUID.randomUUID().toString();
        server.sessions.put(sessionId, user);
        return(new JSONObject().put("Action", 0).put("SessionId", sessionId).put("UserId", user.getInt("UserId"))
                .put("UserSignature", Integer.toHexString(sessionId.hashCode())).put("UserName", user.getString("UserName"))
                .put("LoginId", user.getString("LoginId")).put("AppMode", user.getInt("AppMode"))
                .put("ServerUrl", server.url()).put("ChatAppId", data().getString("ChatAppId"))
                .put("Branding", new JSONObject().put("StartUp", "home")));
    }

    /** The external login URL: checks the login and password and hands out a one-time token. */
    private String[] sso(String query, String body) {
        Map<String, String> params = new HashMap<>();
        try {
            if (body != null && body.startsWith("{")) {
                JSONObject json = new JSONObject(body);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, json.getString(key));
                }
            } else {
                params = StubServer.params(query);
            }
            JSONObject user = find(String.valueOf(params.get("user")));
            JSONObject reply = new JSONObject();
            if (user != null && user.getString("Password").equals(params.get("pass"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, user);
                reply.put("token", token);
            }
            return(new String[]{"application/json", reply.toString()});
        } catch (JSONException e) {
            return(new String[]{"application/json", "{}"});
        }
    }

    /** The web login page: a form that posts back here and is sent on to the success URL. */
    private String[] web(String query, String body) throws java.io.IOException {
        try {
            JSONObject web = data().getJSONObject("Forms").getJSONObject("web");
            if (body != null && body.contains("user=")) {
                String[] reply = sso(body, null);
                String token = new JSONObject(reply[1]).optString("token", null);
                String target = token != null ? web.getString("LoginUrlRedirectSuccess").replace("{token}", token)
                        : web.getString("LoginUrlRedirectFailure").replace("{message}", "Wrong user ID or password");
                return(StubServer.redirect(target));
            }
            return(new String[]{"text/html", "<html><body><form method=\"post\"><input name=\"user\"><input name=\"pass\" type=\"password\"><button>Log in</button></form></body></html>"});
        } catch (JSONException e) {
            throw new java.io.IOException(e);
        }
    }
}
