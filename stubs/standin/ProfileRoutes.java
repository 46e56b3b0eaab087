package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The stand-in server's paths behind the profile screens: a user's details (the profile's fields
 * that an account never edited answer as unset, and "auth" as the host flag), whether a host is
 * live now and the host's replays (newest or most watched first, deletable by their owner), the
 * follow and fans lists, the upload signature, experience and level, the KPI figures, and the
 * host application. Accounts, follows and videos live in ApiServer's store; the rest in a
 * per-server store here.
 */
public class ProfileRoutes {

    /** Experience points a level spans: level L needs L times this to reach L + 1. */
    static final int POINTS_PER_LEVEL = 100;

    /** Per-server store. */
    static class Store {
        /** uid -> experience points gained within the current level. */
        final Map<String, Integer> experience = new HashMap<>();
        /** uid -> {diamond, live_day, share}, the KPI counters. */
        final Map<String, String[]> kpi = new HashMap<>();
        /** vid -> when the video was published, in seconds. */
        final Map<String, Long> publishedAt = new HashMap<>();
        /** Upload signatures handed out, by uid. */
        final Map<String, List<String>> signatures = new HashMap<>();
        /** uid -> the host application: pic_face, pic_back, pic_body, phone. */
        final Map<String, JSONObject> applications = new LinkedHashMap<>();
        final Random random = new Random();
    }

    static Store store(final ApiServer server) {
        return server.areaStore(Store.class, () -> new Store());
    }

    // ---- Seeding and reading, for tests ----

    /** Makes the account a host (its "auth" becomes "1"). */
    public static void makeHost(ApiServer server, String uid) throws JSONException {
        synchronized (server) {
            server.owner(uid).profile.put("auth", "1");
        }
    }

    /** Adds experience points to uid; each full span raises the level by one. */
    public static void addExperience(ApiServer server, String uid, int points) throws JSONException {
        synchronized (server) {
            JSONObject profile = server.owner(uid).profile;
            Store store = store(server);
            int level = Math.max(1, profile.optInt("level", 1));
            Integer had = store.experience.get(uid);
            int obtain = (had == null ? 0 : had) + points;
            while (obtain >= level * POINTS_PER_LEVEL) {
                obtain -= level * POINTS_PER_LEVEL;
                level++;
            }
            store.experience.put(uid, obtain);
            profile.put("level", String.valueOf(level));
        }
    }

    /** Sets uid's KPI counters: diamonds won, days live and shares. */
    public static void setKpi(ApiServer server, String uid, long diamonds, int liveDays, int shares) {
        synchronized (server) {
            server.owner(uid);
            store(server).kpi.put(uid, new String[]{String.valueOf(diamonds), String.valueOf(liveDays),
                    String.valueOf(shares)});
        }
    }

    /** Publishes a replay of uid's at the given time (seconds); returns its vid. */
    public static String addReplay(ApiServer server, String uid, String title, String videoUrl, int views,
                                   long publishedSeconds) throws JSONException {
        synchronized (server) {
            String vid = server.addVideo(uid, title, videoUrl, views);
            store(server).publishedAt.put(vid, publishedSeconds);
            return vid;
        }
    }

    /** Whether the video vid is still published. */
    public static boolean hasVideo(ApiServer server, String vid) {
        synchronized (server) {
            return ApiServer.find(server.videos, "vid", vid) != null;
        }
    }

    /** The host application uid sent (pic_face, pic_back, pic_body, phone), or null. */
    public static JSONObject applicationOf(ApiServer server, String uid) {
        synchronized (server) {
            return store(server).applications.get(uid);
        }
    }

    // ---- Routes ----

    static void install(final ApiServer server) {
        final Store store = store(server);

        // The details of a user: fields an account never set answer as unset (birthday 0, no
        // city, career or signature, emotion "0" undisclosed), and "auth" is the host flag.
        final ApiServer.Route userInfo = server.routes.get("/user/get_info");
        server.route("/user/get_info", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                JSONObject answer = userInfo.answer(p);
                JSONObject data = answer.optJSONObject("data");
                if (data != null) {
                    withUnset(data);
                    data.put("auth", hostFlag(data));
                    data.put("experience", String.valueOf(experienceOf(store, data.optString("uid"))));
                }
                return answer;
            }
        });

        server.route("/interaction/follow_list", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String uid = p.get("uid");
                if (server.byUid(uid) == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                return userPage(server, new ArrayList<>(server.following(uid)), p);
            }
        });

        server.route("/interaction/fans_list", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String uid = p.get("uid");
                if (server.byUid(uid) == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                List<String> fans = new ArrayList<>();
                for (ApiServer.Account account : server.accountsByPhone.values()) {
                    String fan = account.profile.optString("uid");
                    if (server.following(fan).contains(uid)) {
                        fans.add(fan);
                    }
                }
                return userPage(server, fans, p);
            }
        });

        // The room a host broadcasts in now; an empty object when not live.
        server.route("/user/now_publish", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String uid = p.get("uid");
                if (server.byUid(uid) == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                for (JSONObject item : server.videos) {
                    if ("0".equals(item.optString("type")) && uid.equals(item.optString("uid"))) {
                        return ApiServer.ok(new JSONObject().put("vid", item.optString("vid"))
                                .put("group_id", item.optString("group_id"))
                                .put("room_id", item.optString("group_id"))
                                .put("share_url", item.optString("share_url")));
                    }
                }
                return ApiServer.ok(new JSONObject());
            }
        });

        // A user's recorded videos: type "0" newest first, "1" most watched first.
        server.route("/user/video_list", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String uid = p.get("uid");
                if (server.byUid(uid) == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                String order = p.get("type");
                if (!"0".equals(order) && !"1".equals(order)) {
                    return ApiServer.state(ApiServer.INVALID);
                }
                List<JSONObject> own = new ArrayList<>();
                for (JSONObject item : server.videos) {
                    if ("1".equals(item.optString("type")) && uid.equals(item.optString("uid"))) {
                        own.add(item);
                    }
                }
                if ("1".equals(order)) {
                    Collections.sort(own, (a, b) -> Long.compare(b.optLong("current_viewer"),
                            a.optLong("current_viewer")));
                }
                JSONArray list = new JSONArray();
                for (JSONObject item : own) {
                    Long published = store.publishedAt.get(item.optString("vid"));
                    if (published == null) {
                        store.publishedAt.put(item.optString("vid"),
                                published = System.currentTimeMillis() / 1000);
                    }
                    list.put(new JSONObject(item.toString()).put("vid", item.optString("vid")).put("title", item.optString("title"))
                            .put("group_id", item.optString("group_id")).put("room_id", item.optString("group_id"))
                            .put("video_url", item.optJSONArray("video_url"))
                            .put("total_viewer", item.optString("current_viewer"))
                            .put("time", String.valueOf(published)).put("type", item.optString("type")));
                }
                return ApiServer.ok(new JSONObject().put("video_list", list));
            }
        });

        // Deletes a video; only its owner may.
        server.route("/live/delete", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                JSONObject item = ApiServer.find(server.videos, "vid", String.valueOf(p.get("vid")));
                if (item == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                if (!item.optString("uid").equals(p.get("uid"))) {
                    return ApiServer.state(ApiServer.INVALID);
                }
                server.videos.remove(item);
                return ApiServer.state(ApiServer.OK);
            }
        });

        // A signature for the upload storage, for a known account.
        server.route("/user/get_cos_signature", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String uid = p.get("uid");
                if (server.byUid(uid) == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                String signature = Long.toHexString(store.random.nextLong()) + Long.toHexString(store.random.nextLong());
                List<String> issued = store.signatures.get(uid);
                if (issued == null) {
                    store.signatures.put(uid, issued = new ArrayList<>());
                }
                issued.add(signature);
                return ApiServer.ok(new JSONObject().put("signature", signature));
            }
        });

        server.route("/user/get_experience_progress", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                ApiServer.Account account = server.byUid(p.get("uid"));
                if (account == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                int level = Math.max(1, account.profile.optInt("level", 1));
                return ApiServer.ok(new JSONObject().put("level", String.valueOf(level))
                        .put("span", String.valueOf(level * POINTS_PER_LEVEL))
                        .put("obtain", String.valueOf(experienceOf(store, p.get("uid")))));
            }
        });

        // The KPI counters; an account with none answers an empty object.
        server.route("/user/mini_game_diamond_bonus", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                if (server.byUid(p.get("uid")) == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                String[] kpi = store.kpi.get(p.get("uid"));
                JSONObject data = new JSONObject();
                if (kpi != null) {
                    data.put("diamond", kpi[0]).put("live_day", kpi[1]).put("share", kpi[2]);
                }
                return ApiServer.ok(data);
            }
        });

        // The application to be a host: three photos' names and an 11-digit mobile number.
        server.route("/user/auth_apply", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String uid = p.get("uid");
                if (server.byUid(uid) == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                String[] keys = {"pic_face", "pic_back", "pic_body", "phone"};
                JSONObject application = new JSONObject();
                for (String key : keys) {
                    String value = p.get(key);
                    if (value == null || value.isEmpty() || "null".equals(value)) {
                        return ApiServer.state(ApiServer.MISSING_PARAMS);
                    }
                    application.put(key, value);
                }
                if (!p.get("phone").matches("1\\d{10}")) {
                    return ApiServer.state(ApiServer.INVALID);
                }
                store.applications.put(uid, application);
                return ApiServer.state(ApiServer.OK);
            }
        });
    }

    private static int experienceOf(Store store, String uid) {
        Integer obtain = store.experience.get(uid);
        return obtain == null ? 0 : obtain;
    }

    private static String hostFlag(JSONObject profile) {
        return "1".equals(profile.optString("auth")) ? "1" : "0";
    }

    private static JSONObject withUnset(JSONObject profile) throws JSONException {
        String[][] unset = {{"age", "0"}, {"city", ""}, {"career", ""}, {"emotion", "0"}, {"signature", ""}};
        for (String[] field : unset) {
            if (profile.optString(field[0]).isEmpty()) {
                profile.put(field[0], field[1]);
            }
        }
        return profile;
    }

    /** The "page" param's slice of the users, as UserSimpleInfo rows seen by self_uid. */
    private static JSONObject userPage(ApiServer server, List<String> uids, Map<String, String> p)
            throws JSONException {
        int page = Math.max(1, ApiServer.intParam(p, "page", 1));
        int from = (page - 1) * ApiServer.PAGE_SIZE;
        Set<String> followedBySelf = server.following(String.valueOf(p.get("self_uid")));
        JSONArray list = new JSONArray();
        for (int i = from; i < uids.size() && i < from + ApiServer.PAGE_SIZE; i++) {
            JSONObject profile = server.byUid(uids.get(i)).profile;
            list.put(new JSONObject().put("uid", profile.optString("uid"))
                    .put("nickname", profile.optString("nickname")).put("avatar", profile.optString("avatar"))
                    .put("is_follow", followedBySelf.contains(uids.get(i)) ? "1" : "0")
                    .put("auth", hostFlag(profile)).put("sex", profile.optString("gender", "0"))
                    .put("level", profile.optString("level", "1"))
                    .put("age", profile.optString("age").isEmpty() ? "0" : profile.optString("age"))
                    .put("residual_amount", profile.optString("diamonds", "0")));
        }
        return ApiServer.ok(new JSONObject().put("next_page", list.length() > 0 ? page + 1 : page)
                .put("user_list", list));
    }
}
