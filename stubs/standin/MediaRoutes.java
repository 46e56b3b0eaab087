package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in server's paths behind the MV, music, topic, collection and upload screens: an MV's
 * details and its rated comments, the users' collections ("sheets") of MVs, the topics found in
 * videos' titles ("#topic#") and their videos, the mentors of a user, and the upload steps (whether
 * an upload is compressed first, the upload token, the storage's call once a video is stored). MVs, videos and accounts live in ApiServer's
 * store; comments, sheets and upload settings in a per-server store here.
 */
public class MediaRoutes {

    private static final Pattern TOPIC = Pattern.compile("#([^#]+)#");

    /** Per-server store. */
    static class Store {
        /** vid -> its comments in MVCommencement's keys, newest first. */
        final Map<String, List<JSONObject>> comments = new HashMap<>();
        /** Sheets in ResMusicCollect's keys with their owner under "uid" and vids under "vids"; oldest first. */
        final List<JSONObject> sheets = new ArrayList<>();
        /** Whether a new upload is compressed before it is sent ("transcode" of /live/pre_upload). */
        boolean transcode = true;
        /** uid -> the upload tokens handed to it. */
        final Map<String, List<String>> tokens = new HashMap<>();
        /** Upload tokens the storage has called back with; each serves one upload. */
        final Set<String> usedTokens = new LinkedHashSet<>();
        /** uid -> the vids of the videos it uploaded, oldest first. */
        final Map<String, List<String>> uploads = new HashMap<>();
        int nextSheet = 1;
    }

    static Store store(final ApiServer server) {
        return server.areaStore(Store.class, () -> new Store());
    }

    // ---- Seeding and reading, for tests ----

    /** Creates a sheet of uid's holding the vids; returns its sheet_id. */
    public static String addSheet(ApiServer server, String uid, String name, String... vids) throws JSONException {
        synchronized (server) {
            server.owner(uid);
            JSONArray list = new JSONArray();
            for (String vid : vids) {
                list.put(vid);
            }
            return createSheet(server, store(server), uid, name, list);
        }
    }

    /** The vids in the sheet, in the order they were added; null when there is no such sheet. */
    public static List<String> sheetVids(ApiServer server, String sheetId) {
        synchronized (server) {
            JSONObject sheet = ApiServer.find(store(server).sheets, "sheet_id", sheetId);
            return sheet == null ? null : vids(sheet);
        }
    }

    /** The names of uid's sheets, oldest first. */
    public static List<String> sheetNames(ApiServer server, String uid) {
        synchronized (server) {
            List<String> names = new ArrayList<>();
            for (JSONObject sheet : store(server).sheets) {
                if (sheet.optString("uid").equals(uid)) {
                    names.add(sheet.optString("sheet_name"));
                }
            }
            return names;
        }
    }

    /** The comments on the MV, newest first, as {uid, comment, star}. */
    public static List<String[]> comments(ApiServer server, String vid) {
        synchronized (server) {
            List<String[]> out = new ArrayList<>();
            for (JSONObject c : comments(store(server), vid)) {
                out.add(new String[]{c.optString("uid"), c.optString("comment"), c.optString("star")});
            }
            return out;
        }
    }

    /** Whether /live/pre_upload asks for a new upload to be compressed first. */
    public static void setTranscode(ApiServer server, boolean transcode) {
        synchronized (server) {
            store(server).transcode = transcode;
        }
    }

    /** The upload tokens handed to uid, oldest first. */
    public static List<String> tokens(ApiServer server, String uid) {
        synchronized (server) {
            List<String> list = store(server).tokens.get(uid);
            return list == null ? new ArrayList<String>() : new ArrayList<>(list);
        }
    }

    /** Copies of the videos uid uploaded that the server still holds, oldest first. */
    public static List<JSONObject> uploads(ApiServer server, String uid) throws JSONException {
        synchronized (server) {
            List<JSONObject> out = new ArrayList<>();
            List<String> vids = store(server).uploads.get(uid);
            for (int i = 0; vids != null && i < vids.size(); i++) {
                JSONObject video = ApiServer.find(server.videos, "vid", vids.get(i));
                if (video != null) {
                    out.add(new JSONObject(video.toString()));
                }
            }
            return out;
        }
    }

    static void install(final ApiServer server) {
        final Store store = store(server);
        server.route("/mv/mv_info", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                JSONObject mv = ApiServer.find(server.mvs, "vid", String.valueOf(p.get("vid")));
                if (mv == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                String owner = mv.optString("uid");
                boolean follows = p.get("uid") != null && server.isFollowing(p.get("uid"), owner);
                return ApiServer.ok(new JSONObject().put("vid", mv.optString("vid")).put("uid", owner)
                        .put("nickname", mv.optString("nickname")).put("avatar", mv.optString("avatar"))
                        // The MV screen reads "0" as already followed.
                        .put("follow", follows ? "0" : "1").put("cover", mv.optString("cover"))
                        .put("title", mv.optString("title")).put("originate", mv.optString("nickname"))
                        .put("play_num", mv.optInt("play_num")).put("mv_desc", mv.optString("title")));
            }
        });
        server.route("/mv/comment_list", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String vid = String.valueOf(p.get("vid"));
                if (ApiServer.find(server.mvs, "vid", vid) == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                List<JSONObject> list = comments(store, vid);
                int stars = 0;
                for (JSONObject c : list) {
                    stars += c.optInt("star");
                }
                return ApiServer.ok(ApiServer.page(list, p, "comment_list", ApiServer.PAGE_SIZE)
                        .put("comment_num", String.valueOf(list.size()))
                        .put("avg_star", list.isEmpty() ? 0 : Math.round((float) stars / list.size())));
            }
        });
        server.route("/mv/comment", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String comment = p.get("comment");
                int star = ApiServer.intParam(p, "star", 0);
                ApiServer.Account account = server.byUid(String.valueOf(p.get("uid")));
                if (comment == null || comment.trim().isEmpty() || account == null) {
                    return ApiServer.state(ApiServer.MISSING_PARAMS);
                }
                if (star < 1 || star > 5) {
                    return ApiServer.state(ApiServer.INVALID);
                }
                String vid = String.valueOf(p.get("vid"));
                if (ApiServer.find(server.mvs, "vid", vid) == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                comments(store, vid).add(0, new JSONObject().put("uid", account.profile.optString("uid"))
                        .put("nickname", account.profile.optString("nickname"))
                        .put("avatar", account.profile.optString("avatar"))
                        .put("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
                                .format(new java.util.Date()))
                        .put("comment", comment.trim()).put("star", star));
                return ApiServer.state(ApiServer.OK);
            }
        });
        server.route("/sheet/sheet_list", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String uid = String.valueOf(p.get("uid"));
                JSONArray list = new JSONArray();
                for (JSONObject sheet : store.sheets) {
                    if (sheet.optString("uid").equals(uid)) {
                        list.put(sheetItem(server, sheet));
                    }
                }
                return ApiServer.ok(new JSONObject().put("list", list));
            }
        });
        server.route("/sheet/create", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String uid = String.valueOf(p.get("uid"));
                String name = p.get("sheet_name");
                if (server.byUid(uid) == null || name == null || name.trim().isEmpty()) {
                    return ApiServer.state(ApiServer.MISSING_PARAMS);
                }
                JSONArray vids = p.get("video_list") == null ? new JSONArray() : new JSONArray(p.get("video_list"));
                String id = createSheet(server, store, uid, name.trim(), vids);
                if (id == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                return ApiServer.ok(new JSONObject().put("sheet_id", id));
            }
        });
        server.route("/sheet/edit", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                JSONObject sheet = ownSheet(store, p);
                if (sheet == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                if (p.get("sheet_name") != null) {
                    if (p.get("sheet_name").trim().isEmpty()) {
                        return ApiServer.state(ApiServer.MISSING_PARAMS);
                    }
                    sheet.put("sheet_name", p.get("sheet_name").trim());
                }
                if (p.get("sheet_cover") != null) {
                    sheet.put("sheet_cover", p.get("sheet_cover"));
                }
                return ApiServer.state(ApiServer.OK);
            }
        });
        server.route("/sheet/delete", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                JSONObject sheet = ownSheet(store, p);
                if (sheet == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                store.sheets.remove(sheet);
                return ApiServer.state(ApiServer.OK);
            }
        });
        server.route("/sheet/add_video", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                JSONObject sheet = ownSheet(store, p);
                if (sheet == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                JSONArray add = new JSONArray(String.valueOf(p.get("video_list")));
                if (add.length() == 0) {
                    return ApiServer.state(ApiServer.MISSING_PARAMS);
                }
                for (int i = 0; i < add.length(); i++) {
                    if (ApiServer.find(server.mvs, "vid", add.optString(i)) == null) {
                        return ApiServer.state(ApiServer.NOT_FOUND);
                    }
                }
                Set<String> vids = new LinkedHashSet<>(vids(sheet));
                for (int i = 0; i < add.length(); i++) {
                    vids.add(add.optString(i));
                }
                sheet.put("vids", new JSONArray(vids));
                return ApiServer.state(ApiServer.OK);
            }
        });
        server.route("/sheet/remove_video", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                JSONObject sheet = ownSheet(store, p);
                if (sheet == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                JSONArray remove = new JSONArray(String.valueOf(p.get("video_list")));
                List<String> vids = vids(sheet);
                for (int i = 0; i < remove.length(); i++) {
                    vids.remove(remove.optString(i));
                }
                sheet.put("vids", new JSONArray(vids));
                return ApiServer.state(ApiServer.OK);
            }
        });
        server.route("/sheet/sheet_info", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                JSONObject sheet = ApiServer.find(store.sheets, "sheet_id", String.valueOf(p.get("sheet_id")));
                if (sheet == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                JSONArray list = new JSONArray();
                for (String vid : vids(sheet)) {
                    JSONObject mv = ApiServer.find(server.mvs, "vid", vid);
                    if (mv != null) {
                        list.put(song(mv));
                    }
                }
                JSONObject item = sheetItem(server, sheet);
                return ApiServer.ok(new JSONObject().put("sheet_id", item.optString("sheet_id"))
                        .put("sheet_name", item.optString("sheet_name"))
                        .put("sheet_cover", item.optString("sheet_cover")).put("video_list", list));
            }
        });
        server.route("/sheet/recommend_video", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                // Every MV, newest first, but those the user published himself.
                String uid = String.valueOf(p.get("uid"));
                JSONArray list = new JSONArray();
                for (JSONObject mv : server.mvs) {
                    if (!mv.optString("uid").equals(uid)) {
                        JSONObject song = song(mv);
                        list.put(song.put("video_url", mv.optJSONArray("video_url").optString(0)));
                    }
                }
                return ApiServer.ok(new JSONObject().put("list", list));
            }
        });
        server.route("/search/search_topic", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                // A blank keyword (the topic picker sends " ") matches every topic.
                String keyword = p.get("keyword");
                if (keyword == null) {
                    return ApiServer.state(ApiServer.MISSING_PARAMS);
                }
                keyword = keyword.trim().toLowerCase(Locale.ROOT);
                Map<String, Integer> living = new LinkedHashMap<>();
                for (JSONObject video : server.videos) {
                    for (String topic : topics(video)) {
                        if (topic.toLowerCase(Locale.ROOT).contains(keyword)) {
                            Integer n = living.get(topic);
                            living.put(topic, (n == null ? 0 : n) + ("0".equals(video.optString("type")) ? 1 : 0));
                        }
                    }
                }
                JSONArray list = new JSONArray();
                for (Map.Entry<String, Integer> e : living.entrySet()) {
                    list.put(new JSONObject().put("topic", e.getKey()).put("living_count", String.valueOf(e.getValue())));
                }
                return ApiServer.ok(new JSONObject().put("topic_list", list));
            }
        });
        server.route("/live/topic_video_list", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject video : server.videos) {
                    if (topics(video).contains(String.valueOf(p.get("topic")))) {
                        list.add(video);
                    }
                }
                return ApiServer.ok(ApiServer.page(list, p, "video_list", ApiServer.PAGE_SIZE));
            }
        });
        server.route("/user/mentor_list", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                // The accounts that mentor a host, each once.
                Set<String> mentors = new LinkedHashSet<>(HomeRoutes.store(server).mentors.values());
                JSONArray list = new JSONArray();
                for (String uid : mentors) {
                    ApiServer.Account account = server.byUid(uid);
                    if (account != null) {
                        list.put(new JSONObject().put("uid", uid).put("nickname", account.profile.optString("nickname"))
                                .put("avatar", account.profile.optString("avatar")));
                    }
                }
                return ApiServer.ok(new JSONObject().put("lists", list));
            }
        });
        server.route("/live/pre_upload", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                if (server.byUid(String.valueOf(p.get("uid"))) == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                return ApiServer.ok(new JSONObject().put("transcode", store.transcode ? 1 : 0));
            }
        });
        server.route("/upload/callback", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                return uploaded(server, store, p);
            }
        });
        server.route("/user/get_qiniu_token", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String uid = String.valueOf(p.get("uid"));
                if (server.byUid(uid) == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                // An upload token: a signature and, after the last ':', where the storage calls back
                // once the upload is stored (URL-safe Base64).
                String token = Long.toHexString(Double.doubleToLongBits(Math.random())) + ":"
                        + java.util.Base64.getUrlEncoder().encodeToString((server.base() + "/upload/callback")
                        .getBytes(java.nio.charset.StandardCharsets.UTF_8));
                List<String> list = store.tokens.get(uid);
                if (list == null) {
                    store.tokens.put(uid, list = new ArrayList<>());
                }
                list.add(token);
                return ApiServer.ok(new JSONObject().put("token", token));
            }
        });
    }

    /**
     * The storage's call after an upload with a token of this server: the token's owner publishes
     * the stored video (type "1") with the title, cover and other details the upload carried;
     * a token serves one upload.
     */
    private static JSONObject uploaded(ApiServer server, Store store, Map<String, String> p) throws JSONException {
        String token = String.valueOf(p.get("token"));
        String uid = null;
        for (Map.Entry<String, List<String>> e : store.tokens.entrySet()) {
            if (e.getValue().contains(token)) {
                uid = e.getKey();
            }
        }
        if (uid == null || store.usedTokens.contains(token)) {
            return ApiServer.state(ApiServer.INVALID);
        }
        String key = p.get("key");
        String url = p.get("url");
        JSONObject attr = new JSONObject(p.get("attr") == null || p.get("attr").isEmpty() ? "{}" : p.get("attr"));
        if (key == null || url == null || !url.endsWith(key) || attr.optString("title").trim().isEmpty()) {
            return ApiServer.state(ApiServer.MISSING_PARAMS);
        }
        store.usedTokens.add(token);
        JSONObject video = server.feedItem("1", server.byUid(uid), attr.optString("title"), 0, new JSONArray().put(url));
        // The cover sits in the same storage under /cover/<its name>.
        if (!attr.optString("cover").isEmpty()) {
            video.put("cover_url", url.substring(0, url.length() - key.length()) + "/cover/" + attr.optString("cover"));
        }
        video.put("direction", attr.optString("direction")).put("duration", attr.optString("duration"))
                .put("longitude", attr.optString("longitude")).put("latitude", attr.optString("latitude"));
        List<String> list = store.uploads.get(uid);
        if (list == null) {
            store.uploads.put(uid, list = new ArrayList<>());
        }
        list.add(video.optString("vid"));
        return ApiServer.ok(new JSONObject().put("vid", video.optString("vid")));
    }

    private static List<JSONObject> comments(Store store, String vid) {
        List<JSONObject> list = store.comments.get(vid);
        if (list == null) {
            store.comments.put(vid, list = new ArrayList<>());
        }
        return list;
    }

    /** Creates the sheet; null when one of the vids is no MV. */
    private static String createSheet(ApiServer server, Store store, String uid, String name, JSONArray vids)
            throws JSONException {
        for (int i = 0; i < vids.length(); i++) {
            if (ApiServer.find(server.mvs, "vid", vids.optString(i)) == null) {
                return null;
            }
        }
        String id = String.valueOf(store.nextSheet++);
        store.sheets.add(new JSONObject().put("sheet_id", id).put("uid", uid).put("sheet_name", name)
                .put("sheet_cover", "").put("vids", vids));
        return id;
    }

    /** The sheet named by sheet_id, when it belongs to uid. */
    private static JSONObject ownSheet(Store store, Map<String, String> p) {
        JSONObject sheet = ApiServer.find(store.sheets, "sheet_id", String.valueOf(p.get("sheet_id")));
        return sheet != null && sheet.optString("uid").equals(p.get("uid")) ? sheet : null;
    }

    private static List<String> vids(JSONObject sheet) {
        List<String> list = new ArrayList<>();
        JSONArray vids = sheet.optJSONArray("vids");
        for (int i = 0; vids != null && i < vids.length(); i++) {
            list.add(vids.optString(i));
        }
        return list;
    }

    /** A sheet in ResMusicCollect's keys; its cover is its own, else its first MV's. */
    private static JSONObject sheetItem(ApiServer server, JSONObject sheet) throws JSONException {
        List<String> vids = vids(sheet);
        String cover = sheet.optString("sheet_cover");
        if (cover.isEmpty() && !vids.isEmpty()) {
            JSONObject first = ApiServer.find(server.mvs, "vid", vids.get(0));
            cover = first == null ? "" : first.optString("cover");
        }
        String id = sheet.optString("sheet_id");
        return new JSONObject().put("sheet_id", id).put("sheet_name", sheet.optString("sheet_name"))
                .put("sheet_cover", cover).put("video_num", String.valueOf(vids.size()))
                .put("share_url", server.base() + "/share/sheet?sheet_id=" + id)
                .put("share_title", sheet.optString("sheet_name")).put("preset", 0);
    }

    /** An MV in ResSongInfo's keys. */
    private static JSONObject song(JSONObject mv) throws JSONException {
        return new JSONObject().put("vid", mv.optString("vid")).put("uid", mv.optString("uid"))
                .put("nickname", mv.optString("nickname")).put("avatar", mv.optString("avatar"))
                .put("title", mv.optString("title")).put("video_url", mv.optJSONArray("video_url"))
                .put("cover_url", mv.optString("cover")).put("play_num", mv.optInt("play_num"))
                .put("direction", 0).put("share_url", mv.optString("share_url"))
                .put("share_title", mv.optString("share_title"));
    }

    /** The "#topic#" names in a video's title. */
    private static List<String> topics(JSONObject video) {
        List<String> list = new ArrayList<>();
        Matcher m = TOPIC.matcher(video.optString("title"));
        while (m.find()) {
            list.add(m.group(1));
        }
        return list;
    }
}
