// Part of the stand-in API server (see StubServer): the media library. The medias of a category
// (148), posts (149) and copies (153) of a media, and each user's selfie videos: new (100),
// edit (102), delete (101) and order (103). Its pages: the selfie video page (/selfie), which
// records a video's title and ends on nmselfie://add|edit|delete/ID, and a template's HTML
// (/template).
package com.pridalor.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Media {

    private final StubServer server;

    private Media(StubServer server) {
        this.server = server;
    }

    static void install(StubServer server) {
        Media media = new Media(server);
        server.on(148, media::medias);
        server.on(149, request -> media.record("Posts", request));
        server.on(153, request -> media.record("Copies", request));
        server.on(100, media::newSelfie);
        server.on(102, media::editSelfie);
        server.on(101, media::deleteSelfie);
        server.on(103, media::orderSelfies);
        server.page("/selfie", media::selfiePage);
        server.page("/template", (query, body) -> {
            String html = media.data().optJSONObject("Templates").optString(StubServer.params(query).get("TemplateId"), "<html><body>No template</body></html>");
            return(new String[]{"text/html", html});
        });
    }

    private JSONObject data() {
        return(server.data("media"));
    }

    /** A master category gives a row per sub category (its first RowSize media, and a "more"
     * cell when it has more); a sub category one row with all its media; 0 the featured media. */
    private JSONObject medias(StubServer.Request request) throws Exception {
        int categoryId = Integer.parseInt(request.message.getString("CategoryId"));
        String search = request.message.optString("Search").toLowerCase();
        JSONArray categories = data().getJSONArray("Categories");
        JSONArray rows = new JSONArray();
        if (categoryId == 0) {
            JSONArray row = new JSONArray();
            for (JSONObject media : StubServer.list(data().getJSONArray("Medias"))) {
                if (media.optInt("Featured") == 1) {
                    row.put(media);
                }
            }
            rows.put(new JSONObject().put("MediaCategories", new JSONArray().put(new JSONObject().put("Title", data().getString("HomeTitle"))))
                    .put("MediasArray", row));
        }
        for (JSONObject category : categoryId == 0 ? new ArrayList<JSONObject>() : StubServer.list(categories)) {
            boolean sub = category.getInt("CategoryId") == categoryId && category.getInt("MasterCategoryId") != 0;
            if (!sub && category.getInt("MasterCategoryId") != categoryId) {
                continue;
            }
            List<JSONObject> medias = category.optInt("Selfies") == 1 ? selfies(request) : new ArrayList<>();
            for (JSONObject media : StubServer.list(data().getJSONArray("Medias"))) {
                if (media.getInt("CategoryId") == category.getInt("CategoryId") && media.getString("Title").toLowerCase().contains(search)) {
                    medias.add(media);
                }
            }
            int size = sub || category.optInt("Selfies") == 1 ? medias.size() : Math.min(medias.size(), data().getInt("RowSize"));
            JSONObject first = rows.length() == 0 && !sub ? StubServer.find(categories, "CategoryId", categoryId) : new JSONObject().put("CategoryId", 0);
            JSONObject own = new JSONObject(category.toString()).put("MoreId", size < medias.size() ? category.getInt("CategoryId") : 0);
            rows.put(new JSONObject().put("MediaCategories", new JSONArray().put(first).put(own)).put("MediasArray", new JSONArray(medias.subList(0, size))));
        }
        JSONObject settings = data().getJSONObject("Settings").optJSONObject(request.user().getString("LoginId"));
        return(new JSONObject(settings == null ? "{}" : settings.toString()).put("Medias", rows));
    }

    /** The row of the user's selfie videos: the add cell, then the videos by Sequence. */
    private List<JSONObject> selfies(StubServer.Request request) throws Exception {
        JSONObject add = data().getJSONObject("SelfieAddCell");
        List<JSONObject> list = new ArrayList<>();
        list.add(add);
        for (JSONObject selfie : StubServer.list(mine(request))) {
            list.add(item(selfie));
        }
        list.subList(1, list.size()).sort((a, b) -> a.optInt("Sequence") - b.optInt("Sequence"));
        return(list);
    }

    private JSONObject item(JSONObject selfie) throws JSONException {
        JSONObject add = data().getJSONObject("SelfieAddCell");
        return(new JSONObject(selfie.toString()).put("MediaType", "S").put("Id", selfie.getString("SelfieMediaId"))
                .put("ThumbnailUrl", add.getString("ThumbnailUrl")).put("SelfieVideoPreUrl", add.getString("SelfieVideoPreUrl"))
                .put("SelfieVideoUrlArgs", add.getString("SelfieVideoUrlArgs")).put("ShareDisabled", 1).put("PostDisabled", 1));
    }

    private JSONArray mine(StubServer.Request request) throws Exception {
        return(server.mine("media", "Selfies", request));
    }

    private JSONObject selfie(StubServer.Request request, String id) throws Exception {
        JSONObject selfie = StubServer.find(mine(request), "SelfieMediaId", id);
        if (selfie == null) {
            throw new StubServer.Failure("Unknown selfie video " + id);
        }
        return(selfie);
    }

    private JSONObject record(String list, StubServer.Request request) throws Exception {
        data().getJSONArray(list).put(new JSONObject().put("LoginId", request.user().getString("LoginId")).put("MediaId", request.message.opt("MediaId")));
        return(new JSONObject());
    }

    /** Takes the video that the selfie page recorded into the user's row, first. */
    private JSONObject newSelfie(StubServer.Request request) throws Exception {
        String id = request.message.getString("SelfieMediaId");
        JSONObject upload = data().getJSONObject("Uploads").optJSONObject(id);
        if (upload == null) {
            throw new StubServer.Failure("Unknown selfie video " + id);
        }
        data().getJSONObject("Uploads").remove(id);
        JSONArray selfies = mine(request);
        for (JSONObject selfie : StubServer.list(selfies)) {
            selfie.put("Sequence", selfie.getInt("Sequence") + 1);
        }
        JSONObject selfie = new JSONObject().put("SelfieMediaId", id).put("Title", upload.getString("Title")).put("Sequence", 1)
                .put("IsCorporate", request.message.optInt("IsCorporate"));
        selfies.put(selfie);
        return(item(selfie).put("Text", "Your selfie video has been added."));
    }

    private JSONObject editSelfie(StubServer.Request request) throws Exception {
        String id = request.message.getString("SelfieMediaId");
        JSONObject selfie = selfie(request, id);
        JSONObject upload = (JSONObject) data().getJSONObject("Uploads").remove(id);
        if (upload != null) {
            selfie.put("Title", upload.getString("Title"));
        }
        return(item(selfie).put("Text", "Your selfie video has been changed."));
    }

    private JSONObject deleteSelfie(StubServer.Request request) throws Exception {
        StubServer.remove(mine(request), selfie(request, request.message.getString("SelfieMediaId")));
        return(new JSONObject().put("Text", "Your selfie video has been deleted."));
    }

    private JSONObject orderSelfies(StubServer.Request request) throws Exception {
        for (JSONObject order : StubServer.list(request.message.getJSONArray("Medias"))) {
            selfie(request, order.getString("SelfieMediaId")).put("Sequence", order.getInt("Sequence"));
        }
        return(new JSONObject().put("Text", "Your selfie videos have been sorted."));
    }

    /** Without Action a form (new, or edit and delete of SelfieMediaId); with one, the video's
     * title is kept until the app asks for it (100, 102) and the page ends on the app's URL. */
    private String[] selfiePage(String query, String body) {
        Map<String, String> params = StubServer.params(query);
        String id = params.get("SelfieMediaId");
        String action = params.get("Action");
        try {
            if (action == null) {
                String form = "<form action=\"/selfie\"><input name=\"Title\">" + (id == null ? "<button name=\"Action\" value=\"add\">Record</button>"
                        : "<input type=\"hidden\" name=\"SelfieMediaId\" value=\"" + id + "\"><button name=\"Action\" value=\"edit\">Save</button>"
                        + "<button name=\"Action\" value=\"delete\">Delete</button>") + "</form>";
                return(new String[]{"text/html", "<html><body>" + form + "</body></html>"});
            }
            if ("add".equals(action)) {
                id = "s" + System.nanoTime();
            }
            if (!"delete".equals(action)) {
                data().getJSONObject("Uploads").put(id, new JSONObject().put("Title", params.getOrDefault("Title", "")));
            }
            String target = "nmselfie://" + action + "/" + id;
            return(StubServer.redirect(target));
        } catch (JSONException e) {
            return(new String[]{"text/html", "<html><body>" + e + "</body></html>"});
        }
    }
}
