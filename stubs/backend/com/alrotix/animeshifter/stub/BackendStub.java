/*
 * Stands in for the app's REST backend (the server behind ApiClient's base URL and the release
 * check UpdateManager reads), which can't be had here. A small HTTP server on 127.0.0.1 that
 * computes every reply the app asks for from seed.json (a fresh copy per instance) and also serves
 * the seed's images (solid-colour PNGs), video files, embed pages and ad page, so no run reaches
 * another host. "{base}" in the seed becomes the server's own address when it is served.
 */
package com.alrotix.animeshifter.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.imageio.ImageIO;

public class BackendStub {
    public static final String RELEASES_PATH = "/repos/sample-dev/ShifterApp/releases/latest";
    private static final List<String> LIST_TYPES = Arrays.asList(
            "watching", "completed", "on_hold", "dropped", "want_to_watch", "like", "dislike");
    private static final String[] DAYS = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};

    private final Gson gson = new Gson();
    private final JsonObject seed;
    private final Map<Integer, JsonObject> animes = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> episodes = new HashMap<>();
    private final Map<Integer, JsonObject> users = new HashMap<>();
    /** Per user: anime id to list type, in the order added. */
    private final Map<Integer, Map<Integer, String>> lists = new HashMap<>();
    /** Per user: watch history entries; a higher id is newer. */
    private final Map<Integer, List<JsonObject>> history = new HashMap<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final int port;
    private String releaseTag;
    private int lastHistoryId;
    private HttpServer server;
    private String origin;

    /** Port 0 takes a free port. */
    public BackendStub(int port) {
        this.port = port;
        seed = gson.fromJson(new InputStreamReader(
                BackendStub.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement e : seed.getAsJsonArray("animes")) {
            JsonObject a = e.getAsJsonObject();
            animes.put(id(a), a);
            int number = 0;
            for (JsonElement x : a.getAsJsonArray("episodes")) {
                JsonObject ep = x.getAsJsonObject();
                ep.addProperty("anime_id", id(a));
                ep.addProperty("number", ++number);
                episodes.put(id(ep), ep);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            Map<Integer, String> l = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> t : u.remove("lists").getAsJsonObject().entrySet()) {
                for (JsonElement a : t.getValue().getAsJsonArray()) l.put(a.getAsInt(), t.getKey());
            }
            List<JsonObject> h = new ArrayList<>();
            for (JsonElement x : u.remove("history").getAsJsonArray()) {
                h.add(x.getAsJsonObject());
                lastHistoryId = Math.max(lastHistoryId, id(x.getAsJsonObject()));
            }
            users.put(id(u), u);
            lists.put(id(u), l);
            history.put(id(u), h);
        }
        releaseTag = seed.get("release_tag").getAsString();
    }

    public BackendStub() {
        this(0);
    }

    /** Starts serving and returns the API base URL, e.g. http://127.0.0.1:PORT/api/ */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        origin = "http://127.0.0.1:" + server.getAddress().getPort();
        return getBaseUrl();
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return origin + "/api/";
    }

    public String getReleasesUrl() {
        return origin + RELEASES_PATH;
    }

    public synchronized void setReleaseTag(String tag) {
        releaseTag = tag;
    }

    /** The reports received so far, as posted. */
    public synchronized List<JsonObject> getReports() {
        return new ArrayList<>(reports);
    }

    /** The list the user keeps the anime in, or null. */
    public synchronized String getListType(int userId, int animeId) {
        return lists.containsKey(userId) ? lists.get(userId).get(animeId) : null;
    }

    private synchronized void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        if (path.startsWith("/img/") && path.endsWith(".png")) {
            type = "image/png";
            out = png(path);
        } else if (path.startsWith("/media/")) {
            type = "video/mp4";
            out = new byte[64];
        } else if (path.startsWith("/embed/") || path.equals("/ad")) {
            type = "text/html; charset=utf-8";
            out = ("<html><body><h3>" + path + "</h3></body></html>").getBytes(StandardCharsets.UTF_8);
        } else {
            JsonElement r;
            try {
                r = path.equals(RELEASES_PATH) ? obj("tag_name", releaseTag)
                        : path.startsWith("/api/") ? api(x.getRequestMethod(), path.substring(5), params(x, body), body)
                        : null;
                if (r == null) code = 404;
            } catch (RuntimeException e) {
                r = null;
                code = 400;
            }
            if (r == null) r = obj("success", false, "message", code == 404 ? "Not found" : "Bad request");
            out = gson.toJson(r).replace("{base}", origin).getBytes(StandardCharsets.UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, out.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(out);
        }
    }

    /** The JSON reply of one API call, or null for an unknown path or id (404). */
    private JsonElement api(String method, String path, Map<String, String> q, String body) {
        String[] p = path.split("/");
        switch (method + " " + path) {
            case "GET animes": {
                String search = q.get("search"), status = q.get("status");
                List<JsonElement> r = new ArrayList<>();
                for (JsonObject a : animes.values()) {
                    if ((search == null || lower(a, "title").contains(search.toLowerCase(Locale.ROOT)))
                            && (status == null || status.equalsIgnoreCase(str(a, "status")))) r.add(card(a));
                }
                JsonObject res = paged(r, q);
                res.addProperty("total", r.size());
                return res;
            }
            case "GET animes/random": {
                List<JsonElement> r = new ArrayList<>();
                for (JsonObject a : animes.values()) r.add(card(a));
                Collections.shuffle(r);
                return ok(array(r.subList(0, Math.min(num(q, "limit", 10), r.size()))));
            }
            case "GET episodes/latest": {
                List<JsonObject> eps = new ArrayList<>(episodes.values());
                eps.sort(Comparator.comparingInt(e -> -id(e)));
                List<JsonElement> r = new ArrayList<>();
                for (JsonObject e : eps) r.add(withAnime(e));
                return paged(r, q);
            }
            case "GET daily-popular": {
                List<JsonObject> r = new ArrayList<>(animes.values());
                r.sort(Comparator.comparingInt(a -> -a.get("daily_views").getAsInt()));
                JsonArray data = new JsonArray();
                for (JsonObject a : r.subList(0, Math.min(num(q, "limit", 10), r.size()))) data.add(card(a));
                return ok(data);
            }
            case "GET admin/featured/list": {
                List<JsonObject> r = new ArrayList<>();
                for (JsonElement e : seed.getAsJsonArray("featured")) {
                    JsonObject f = e.getAsJsonObject(), a = animes.get(f.get("anime_id").getAsInt());
                    JsonObject o = obj("title", str(a, "title"), "description", str(a, "story"),
                            "original_poster", str(a, "poster"), "status", str(a, "status"),
                            "year", str(a, "year"), "type", str(a, "type"));
                    f.entrySet().forEach(en -> o.add(en.getKey(), en.getValue()));
                    r.add(o);
                }
                r.sort(Comparator.comparingInt(o -> o.get("priority").getAsInt()));
                return ok(array(r));
            }
            case "GET admin/settings/ads":
                return ok(seed.get("ads"));
            case "GET schedule": {
                JsonObject data = new JsonObject();
                for (String d : DAYS) data.add(d, new JsonArray());
                for (JsonElement e : seed.getAsJsonArray("schedule")) {
                    JsonObject s = e.getAsJsonObject().deepCopy(), a = animes.get(s.get("anime_id").getAsInt());
                    s.addProperty("title", str(a, "title"));
                    s.addProperty("poster", str(a, "poster"));
                    s.addProperty("anime_status", str(a, "status"));
                    data.getAsJsonArray(lower(s, "day_of_week")).add(s);
                }
                return ok(data);
            }
            case "GET user/data": {
                JsonObject u = users.get(num(q, "user_id", 0));
                if (u == null) return null;
                JsonObject info = u.deepCopy();
                info.remove("subscription");
                info.remove("xp");
                int seconds = 0;
                for (JsonObject h : history.get(id(u))) seconds += h.get("watch_time").getAsInt();
                JsonObject data = new JsonObject();
                data.add("user", info);
                data.add("subscription", u.get("subscription"));
                data.add("xp", u.get("xp"));
                data.add("stats", obj("episodes_watched", history.get(id(u)).size(), "minutes_watched", seconds / 60));
                data.add("lists", listsOf(id(u)));
                data.add("recent_watched", watched(id(u), 0, 10));
                data.add("activities", new JsonArray());
                return ok(data);
            }
            case "GET user/anime-lists":
                return users.containsKey(num(q, "user_id", 0)) ? ok(listsOf(num(q, "user_id", 0))) : null;
            case "POST user/anime-lists/update":
            case "POST user/anime-lists/remove": {
                int user = num(q, "user_id", 0), anime = num(q, "anime_id", 0);
                if (!users.containsKey(user) || !animes.containsKey(anime)) return null;
                if (p[2].equals("update") && !LIST_TYPES.contains(q.get("status"))) {
                    throw new IllegalArgumentException("status");
                }
                String was = lists.get(user).remove(anime);
                if (p[2].equals("update")) lists.get(user).put(anime, q.get("status"));
                return obj("success", true, "message", p[2].equals("update") ? "List updated"
                        : was != null ? "Removed from list" : "Not in any list");
            }
            case "GET user/recently-watched": {
                int user = num(q, "user_id", 0);
                if (!users.containsKey(user)) return null;
                JsonArray data = watched(user, num(q, "offset", 0), num(q, "limit", 20));
                JsonObject res = ok(data);
                res.addProperty("count", data.size());
                return res;
            }
            case "POST user/watch-progress": {
                JsonObject b = gson.fromJson(body, JsonObject.class);
                int user = b.get("user_id").getAsInt(), episode = b.get("episode_id").getAsInt();
                if (!users.containsKey(user) || !episodes.containsKey(episode)) return null;
                List<JsonObject> h = history.get(user);
                h.removeIf(e -> e.get("episode_id").getAsInt() == episode);
                JsonObject entry = obj("id", ++lastHistoryId, "episode_id", episode,
                        "watch_progress", b.get("watch_progress").getAsDouble(),
                        "watch_time", b.get("watch_time").getAsInt(), "watched", b.get("watched").getAsBoolean(),
                        "last_watched", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                h.add(entry);
                return obj("success", true, "message", "Progress saved");
            }
            case "POST reports":
                reports.add(gson.fromJson(body, JsonObject.class));
                return obj("success", true, "message", "Report received");
        }
        if (method.equals("GET") && p.length == 2 && p[0].equals("animes")) {
            JsonObject a = animes.get(Integer.parseInt(p[1]));
            if (a == null) return null;
            JsonObject d = card(a);
            d.add("episodes", a.get("episodes"));
            return ok(d);
        }
        if (method.equals("GET") && p.length == 2 && p[0].equals("episodes")) {
            JsonObject e = episodes.get(Integer.parseInt(p[1]));
            if (e == null) return null;
            JsonObject d = withAnime(e), a = animes.get(e.get("anime_id").getAsInt());
            for (String k : new String[]{"year", "type", "story"}) d.addProperty("anime_" + k, str(a, k));
            JsonArray servers = new JsonArray();
            for (JsonElement s : seed.getAsJsonArray("servers")) {
                JsonObject server = s.getAsJsonObject().deepCopy();
                server.addProperty("url", str(server, "url").replace("{ep}", String.valueOf(id(e))));
                servers.add(server);
            }
            d.add("servers", servers);
            return ok(d);
        }
        return null;
    }

    /** Anime fields without its episodes. */
    private JsonObject card(JsonObject a) {
        JsonObject c = a.deepCopy();
        c.remove("episodes");
        return c;
    }

    /** An episode with the anime fields the episode replies carry. */
    private JsonObject withAnime(JsonObject e) {
        JsonObject d = e.deepCopy(), a = animes.get(e.get("anime_id").getAsInt());
        d.addProperty("anime_title", str(a, "title"));
        d.addProperty("anime_poster", str(a, "poster"));
        d.addProperty("anime_status", str(a, "status"));
        return d;
    }

    /** One key per list type, each item with its anime's fields. */
    private JsonObject listsOf(int user) {
        JsonObject data = new JsonObject();
        for (String t : LIST_TYPES) data.add(t, new JsonArray());
        lists.get(user).forEach((anime, t) -> {
            JsonObject a = animes.get(anime);
            data.getAsJsonArray(t).add(obj("anime_id", anime, "list_type", t, "title", str(a, "title"),
                    "poster", str(a, "poster"), "status", str(a, "status"), "year", str(a, "year"), "type", str(a, "type")));
        });
        return data;
    }

    /** The user's history newest first, with the nested anime and episode. */
    private JsonArray watched(int user, int offset, int limit) {
        List<JsonObject> h = new ArrayList<>(history.get(user));
        h.sort(Comparator.comparingInt(e -> -id(e)));
        JsonArray r = new JsonArray();
        for (JsonObject e : h.subList(Math.min(offset, h.size()), Math.min(offset + limit, h.size()))) {
            JsonObject item = e.deepCopy(), ep = episodes.get(e.get("episode_id").getAsInt());
            JsonObject a = animes.get(ep.get("anime_id").getAsInt());
            item.add("anime_id", ep.get("anime_id"));
            item.add("anime", obj("id", id(a), "title", str(a, "title"), "poster", str(a, "poster"),
                    "status", str(a, "status"), "type", str(a, "type")));
            item.add("episode", obj("id", id(ep), "title", str(ep, "title"), "number", ep.get("number").getAsInt()));
            r.add(item);
        }
        return r;
    }

    private JsonObject paged(List<JsonElement> all, Map<String, String> q) {
        int page = num(q, "page", 1), limit = num(q, "limit", 20);
        int from = Math.min(Math.max(page - 1, 0) * limit, all.size()), to = Math.min(from + limit, all.size());
        JsonObject res = ok(array(all.subList(from, to)));
        res.add("pagination", obj("page", page, "limit", limit, "hasMore", to < all.size()));
        return res;
    }

    private JsonObject ok(JsonElement data) {
        JsonObject o = obj("success", true);
        o.add("data", data);
        return o;
    }

    private JsonArray array(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    private JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], gson.toJsonTree(kv[i + 1]));
        return o;
    }

    private static int id(JsonObject o) {
        return o.get("id").getAsInt();
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static String lower(JsonObject o, String key) {
        return str(o, key).toLowerCase(Locale.ROOT);
    }

    private static int num(Map<String, String> q, String key, int def) {
        return q.containsKey(key) ? Integer.parseInt(q.get(key)) : def;
    }

    /** Query parameters, plus the fields of a form body. */
    private static Map<String, String> params(HttpExchange x, String body) {
        Map<String, String> m = new HashMap<>();
        String query = x.getRequestURI().getRawQuery();
        String form = body.startsWith("{") ? "" : body;
        for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** A small PNG of one colour, picked from the file name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(48, 64, BufferedImage.TYPE_INT_RGB);
        float hue = (float) (((name.hashCode() & 0x7fffffff) * 0.618034) % 1);
        Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), Color.HSBtoRGB(hue, 0.55f, 0.8f));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
