// Stand-in for the app's API server, which is not available here: a small HTTP server on
// 127.0.0.1 that reads the app's request envelope, keeps its users and their data in memory
// (seeded from the JSON files in stubs/data/) and computes each reply from that state. Each area
// of the app adds its request codes with on(type, handler); files under stubs/data/files/ and the
// uploads are served at /files/.
package com.pridalor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

    /** Answers one request; throw Failure for the server's error text. */
    public interface Handler {
        JSONObject handle(Request request) throws Exception;
    }

    /** The server's error, sent as {"Error": message}. */
    public static class Failure extends Exception {
        public Failure(String message) {
            super(message);
        }
    }

    /** One request: its Message and the user of its session (null if none). */
    public static class Request {
        public final JSONObject message;
        public final JSONObject user;

        Request(JSONObject message, JSONObject user) {
            this.message = message;
            this.user = user;
        }

        /** The session's user, or the error that a request without a session gets. */
        public JSONObject user() throws Failure {
            if (user == null) {
                throw new Failure("Your session has ended. Please log in again.");
            }
            return(user);
        }
    }

    public static final File DATA = new File("stubs/data");

    private final HttpServer http;
    private final Map<Integer, Handler> handlers = new HashMap<>();
    private final Map<String, JSONObject> data = new HashMap<>();
    public final Map<String, JSONObject> sessions = new HashMap<>();
    /** Every Message received, in the order handled. */
    public final List<JSONObject> received = Collections.synchronizedList(new ArrayList<>());
    /** Files that the app uploaded, by name; served at /files/NAME. */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        Login.install(this);
        Challenges.install(this);
        Quiz.install(this);
        Profile.install(this);
        ThreeWay.install(this);
        Prospects.install(this);
        MyDay.install(this);
        Share.install(this);
        Media.install(this);
    }

    public StubServer start() {
        http.start();
        return(this);
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return("http://127.0.0.1:" + http.getAddress().getPort() + "/");
    }

    public void on(int type, Handler handler) {
        handlers.put(type, handler);
    }

    /** Another path than the API's, such as a login page; the handler gets the request body. */
    public void page(String path, PageHandler handler) {
        http.createContext(path, exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String[] reply = handler.handle(exchange.getRequestURI().getRawQuery(), body);
            send(exchange, HttpURLConnection.HTTP_OK, reply[0], reply[1].getBytes(StandardCharsets.UTF_8));
        });
    }

    public interface PageHandler {
        /** Returns {content type, body}. */
        String[] handle(String query, String body) throws IOException;
    }

    /** The state of an area, loaded once from stubs/data/NAME.json; changes stay in memory. */
    public synchronized JSONObject data(String name) {
        return(data.computeIfAbsent(name, n -> {
            try {
                String json = new String(Files.readAllBytes(new File(DATA, n + ".json").toPath()), StandardCharsets.UTF_8);
                return(new JSONObject(json.replace("{host}", url())));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("stubs/data/" + n + ".json: " + e);
            }
        }));
    }

    /** The session user's own list in an area: data(area)[key][LoginId], started empty. */
    public JSONArray mine(String area, String key, Request request) throws Exception {
        JSONObject all = data(area).getJSONObject(key);
        String loginId = request.user().getString("LoginId");
        if (!all.has(loginId)) {
            all.put(loginId, new JSONArray());
        }
        return(all.getJSONArray(loginId));
    }

    public static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return(list);
    }

    /** The first item whose key has this value (compared as text), or null. */
    public static JSONObject find(JSONArray array, String key, Object value) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && String.valueOf(item.opt(key)).equals(String.valueOf(value))) {
                return(item);
            }
        }
        return(null);
    }

    /** Takes this very item out of the array. */
    public static void remove(JSONArray array, JSONObject item) {
        for (int i = 0; i < array.length(); i++) {
            if (array.opt(i) == item) {
                array.remove(i);
                return;
            }
        }
    }

    /** One more than the highest idKey among the entries of each item's listKey array. */
    public static int nextId(JSONArray items, String listKey, String idKey) throws JSONException {
        int max = 0;
        for (JSONObject item : list(items)) {
            for (JSONObject entry : list(item.getJSONArray(listKey))) {
                max = Math.max(max, entry.getInt(idKey));
            }
        }
        return(max + 1);
    }

    /** Page number index (from 0) of the items, size a page. */
    public static <T> List<T> page(List<T> items, int index, int size) {
        return(items.subList(Math.min(items.size(), index * size), Math.min(items.size(), (index + 1) * size)));
    }

    public static final Comparator<JSONObject> BY_NAME = Comparator.comparing((JSONObject m) -> m.optString("LastName")).thenComparing(m -> m.optString("FirstName"));

    /** Now in UTC as yyyy-MM-dd HH:mm. */
    public static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return(format.format(new Date()));
    }

    public static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return(params);
    }

    /** A page that sends the browser on to target. */
    public static String[] redirect(String target) {
        return(new String[]{"text/html", "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + target + "\"></head></html>"});
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/files/") && uploads.containsKey(path.substring(7))) {
            send(exchange, HttpURLConnection.HTTP_OK, null, uploads.get(path.substring(7)));
            return;
        }
        if (path.startsWith("/files/")) {
            File file = new File(new File(DATA, "files"), path.substring(7));
            if (file.isFile() && file.getCanonicalPath().startsWith(new File(DATA, "files").getCanonicalPath())) {
                send(exchange, HttpURLConnection.HTTP_OK, Files.probeContentType(file.toPath()), Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", new byte[0]);
            }
            return;
        }
        JSONObject response;
        try {
            JSONObject api = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("pridaLorApi");
            JSONObject message = api.getJSONObject("Message");
            JSONObject id = api.optJSONObject("Id");
            try {
                JSONObject user = id == null ? null : sessions.get(id.getJSONObject("User").optString("SessionId"));
                Handler handler = handlers.get(message.getInt("Type"));
                if (handler == null) {
                    throw new Failure("Unknown request " + message.getInt("Type"));
                }
                synchronized (this) {
                    response = handler.handle(new Request(message, user));
                }
            } finally {
                // recorded once handled: a test that sees the message also sees what it changed
                received.add(message);
            }
        } catch (Failure e) {
            response = error(e.getMessage());
        } catch (Exception e) {
            response = error(String.valueOf(e));
        }
        try {
            byte[] body = new JSONObject().put("pridaLorApi", new JSONObject().put("Response", response)).toString().getBytes(StandardCharsets.UTF_8);
            send(exchange, HttpURLConnection.HTTP_OK, "application/json", body);
        } catch (JSONException e) {
            send(exchange, HttpURLConnection.HTTP_INTERNAL_ERROR, "text/plain", new byte[0]);
        }
    }

    private static JSONObject error(String message) {
        try {
            return(new JSONObject().put("Error", message));
        } catch (JSONException e) {
            return(new JSONObject());
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        // no kept connections: a later server on the same port must not get a dead one
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The last Message of this type that the server received, or null. */
    public JSONObject last(int type) {
        synchronized (received) {
            for (int i = received.size() - 1; i >= 0; i--) {
                if (received.get(i).optInt("Type") == type) {
                    return(received.get(i));
                }
            }
        }
        return(null);
    }
}
