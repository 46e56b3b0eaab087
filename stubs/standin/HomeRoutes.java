package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stand-in server's paths behind the home and discovery screens: user search, the category
 * video lists (stars, recommended, artists), the nearby users, and the rankings (charm by tickets
 * received, hero by mini-game winnings, boss by diamonds recharged, each for the day, the last
 * seven days and all time; and the hosts' week, progress and champion lists). Accounts, follows
 * and videos live in ApiServer's store; the dated ranking records, mentors and locations in a
 * per-server store here. A gift recorded (ApiServer.addGift), a round's win (GameRoutes) and a
 * paid recharge (ShopRoutes.payOrder) add their records; tests may add dated ones.
 */
public class HomeRoutes {

    /** Rows a ranking answers with. */
    static final int RANK_SIZE = 50;
    static final String TICKET = "ticket", CHARGE = "charge", WIN = "win";

    /** One dated amount: tickets received, diamonds recharged or diamonds won by uid. */
    static class Record {
        final String kind, uid;
        final long amount, time;

        Record(String kind, String uid, long amount, long time) {
            this.kind = kind;
            this.uid = uid;
            this.amount = amount;
            this.time = time;
        }
    }

    /** Per-server store. */
    static class Store {
        final List<Record> records = new ArrayList<>();
        /** host uid -> mentor uid. */
        final Map<String, String> mentors = new HashMap<>();
        /** uid -> {longitude, latitude}, the last place known. */
        final Map<String, double[]> locations = new LinkedHashMap<>();
    }

    static Store store(final ApiServer server) {
        return server.areaStore(Store.class, () -> new Store());
    }

    // ---- Seeding, for tests ----

    /** uid received gifts worth the tickets, the given number of days ago. */
    public static void addTickets(ApiServer server, String uid, long tickets, int daysAgo) {
        add(server, TICKET, uid, tickets, daysAgo);
    }

    /** uid recharged the diamonds, the given number of days ago. */
    public static void addCharge(ApiServer server, String uid, long diamonds, int daysAgo) {
        add(server, CHARGE, uid, diamonds, daysAgo);
    }

    /** uid won the diamonds in mini games, the given number of days ago. */
    public static void addGameWin(ApiServer server, String uid, long diamonds, int daysAgo) {
        add(server, WIN, uid, diamonds, daysAgo);
    }

    private static void add(ApiServer server, String kind, String uid, long amount, int daysAgo) {
        synchronized (server) {
            server.owner(uid);
            store(server).records.add(new Record(kind, uid, amount,
                    System.currentTimeMillis() - daysAgo * ApiServer.DAY_MS));
        }
    }

    public static void setMentor(ApiServer server, String uid, String mentorUid) {
        synchronized (server) {
            server.owner(uid);
            server.owner(mentorUid);
            store(server).mentors.put(uid, mentorUid);
        }
    }

    /** Puts the video under a category: "1" stars, "2" recommended, "5" artists. */
    public static void setCategory(ApiServer server, String vid, String category) throws JSONException {
        synchronized (server) {
            ApiServer.find(server.videos, "vid", vid).put("category", category);
        }
    }

    public static void setLocation(ApiServer server, String uid, double longitude, double latitude) {
        synchronized (server) {
            server.owner(uid);
            store(server).locations.put(uid, new double[]{longitude, latitude});
        }
    }

    /** The last place uid was seen at, or null. */
    public static double[] locationOf(ApiServer server, String uid) {
        synchronized (server) {
            return store(server).locations.get(uid);
        }
    }

    // ---- Routes ----

    static void install(final ApiServer server) {
        final Store store = store(server);

        server.route("/search/search_user", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                return searchUser(server, p);
            }
        });
        server.route("/live/category_video_list", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject video : server.videos) {
                    if (video.optString("category").equals(p.get("category"))) {
                        list.add(video);
                    }
                }
                return ApiServer.ok(ApiServer.page(list, p, "video_list", ApiServer.PAGE_SIZE));
            }
        });
        server.route("/location/nearby_user_list", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                return nearby(server, store, p);
            }
        });
        String[][] periods = {{"daily", "1"}, {"weekly", "7"}, {"total", "0"}};
        String[][] kinds = {{"ticket", TICKET, "ticket"}, {"charge", CHARGE, "diamond"},
                {"mini_game_win", WIN, "diamond"}};
        for (final String[] period : periods) {
            for (final String[] kind : kinds) {
                server.route("/rank/" + period[0] + "_" + kind[0], new ApiServer.Route() {
                    public JSONObject answer(Map<String, String> p) throws JSONException {
                        return ranking(server, store, p, kind[1], kind[2], since(Integer.parseInt(period[1])));
                    }
                });
            }
        }
        server.route("/rank/user_ranking_list", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                return hostRanking(server, store, p);
            }
        });
    }

    /** Accounts other than uid whose nickname holds the keyword, or whose uid is it. */
    static JSONObject searchUser(ApiServer server, Map<String, String> p) throws JSONException {
        String self = String.valueOf(p.get("uid"));
        String keyword = p.get("keyword");
        if (keyword == null || keyword.trim().isEmpty()) {
            return ApiServer.state(ApiServer.MISSING_PARAMS);
        }
        keyword = keyword.trim().toLowerCase(Locale.ROOT);
        JSONArray list = new JSONArray();
        for (ApiServer.Account account : server.accountsByPhone.values()) {
            JSONObject profile = account.profile;
            String uid = profile.optString("uid");
            if (!uid.equals(self) && (uid.equals(keyword)
                    || profile.optString("nickname").toLowerCase(Locale.ROOT).contains(keyword))) {
                list.put(new JSONObject().put("uid", uid).put("nickname", profile.optString("nickname"))
                        .put("avatar", profile.optString("avatar")).put("sex", profile.optString("gender"))
                        .put("level", profile.optString("level", "1")).put("age", profile.optString("age", "0"))
                        .put("auth", hostFlag(profile))
                        .put("is_follow", server.following(self).contains(uid) ? "1" : "0"));
            }
        }
        return ApiServer.ok(new JSONObject().put("user_list", list).put("next_page", 1));
    }

    /** Users with a known place other than uid, nearest first, with their distance in km. */
    static JSONObject nearby(ApiServer server, Store store, Map<String, String> p) throws JSONException {
        String self = String.valueOf(p.get("uid"));
        double longitude, latitude;
        try {
            longitude = Double.parseDouble(p.get("longitude"));
            latitude = Double.parseDouble(p.get("latitude"));
        } catch (RuntimeException e) {
            return ApiServer.state(ApiServer.INVALID);
        }
        if (server.byUid(self) != null) {
            store.locations.put(self, new double[]{longitude, latitude});
        }
        String type = p.get("type") == null ? "" : p.get("type");
        List<JSONObject> users = new ArrayList<>();
        for (Map.Entry<String, double[]> entry : store.locations.entrySet()) {
            ApiServer.Account account = server.byUid(entry.getKey());
            if (entry.getKey().equals(self) || account == null) {
                continue;
            }
            String auth = hostFlag(account.profile);
            // "1" hosts only, "2" audience only, anything else everyone.
            if (("1".equals(type) && !"1".equals(auth)) || ("2".equals(type) && "1".equals(auth))) {
                continue;
            }
            double km = distanceKm(longitude, latitude, entry.getValue()[0], entry.getValue()[1]);
            users.add(new JSONObject().put("uid", entry.getKey()).put("nickname", account.profile.optString("nickname"))
                    .put("avatar", account.profile.optString("avatar")).put("auth", auth)
                    .put("vip", account.profile.optString("vip", "0")).put("distance", km));
        }
        Collections.sort(users, (a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
        return ApiServer.ok(new JSONObject().put("user_list", new JSONArray(users)));
    }

    /** One kind of record summed per user since the time given, most first, with uid's own sum. */
    static JSONObject ranking(ApiServer server, Store store, Map<String, String> p, String kind, String key,
                              long since) throws JSONException {
        String self = p.get("uid");
        if (self == null || self.isEmpty()) {
            return ApiServer.state(ApiServer.MISSING_PARAMS);
        }
        Map<String, Long> sums = sums(store, kind, since, Long.MAX_VALUE);
        JSONArray rank = new JSONArray();
        for (String uid : ordered(sums)) {
            if (rank.length() == RANK_SIZE) {
                break;
            }
            ApiServer.Account account = server.byUid(uid);
            rank.put(new JSONObject().put("uid", uid).put("nickname", account.profile.optString("nickname"))
                    .put("avatar", account.profile.optString("avatar")).put("auth", hostFlag(account.profile))
                    .put(key, sums.get(uid)));
        }
        ApiServer.Account me = server.byUid(self);
        JSONObject user = new JSONObject().put("uid", self)
                .put("avatar", me == null ? "" : me.profile.optString("avatar"))
                .put(key, sums.containsKey(self) ? sums.get(self) : 0);
        return ApiServer.ok(new JSONObject().put("user", user).put("rank", rank));
    }

    /**
     * Hosts by tickets: type "1" the last seven days, "2" the growth of the last seven days over the
     * seven before (growing hosts only), "3" all time; each with its mentor.
     */
    static JSONObject hostRanking(ApiServer server, Store store, Map<String, String> p) throws JSONException {
        String type = String.valueOf(p.get("type"));
        long week = since(7);
        Map<String, Long> sums;
        if ("1".equals(type)) {
            sums = sums(store, TICKET, week, Long.MAX_VALUE);
        } else if ("3".equals(type)) {
            sums = sums(store, TICKET, 0, Long.MAX_VALUE);
        } else if ("2".equals(type)) {
            sums = sums(store, TICKET, week, Long.MAX_VALUE);
            Map<String, Long> before = sums(store, TICKET, week - 7 * ApiServer.DAY_MS, week);
            for (String uid : new ArrayList<>(sums.keySet())) {
                long growth = sums.get(uid) - (before.containsKey(uid) ? before.get(uid) : 0);
                if (growth > 0) {
                    sums.put(uid, growth);
                } else {
                    sums.remove(uid);
                }
            }
        } else {
            return ApiServer.state(ApiServer.INVALID);
        }
        JSONArray lists = new JSONArray();
        for (String uid : ordered(sums)) {
            if (lists.length() == RANK_SIZE) {
                break;
            }
            JSONObject profile = server.byUid(uid).profile;
            JSONObject row = new JSONObject().put("uid", uid).put("nickname", profile.optString("nickname"))
                    .put("avatar", profile.optString("avatar")).put("sex", profile.optString("gender"))
                    .put("ticket", String.valueOf(sums.get(uid)));
            ApiServer.Account mentor = server.byUid(store.mentors.get(uid));
            if (mentor != null) {
                row.put("mentor_uid", mentor.profile.optString("uid"))
                        .put("mentor_nickname", mentor.profile.optString("nickname"))
                        .put("mentor_avatar", mentor.profile.optString("avatar"));
            }
            lists.put(row);
        }
        return ApiServer.ok(new JSONObject().put("lists", lists));
    }

    // ---- Helpers ----

    /** "1" for a host account (its auth flag set to "1"), else "0". */
    static String hostFlag(JSONObject profile) {
        return "1".equals(profile.optString("auth")) ? "1" : "0";
    }

    /** The start of today for 1 day, of the last seven days for 7, of all time for 0. */
    static long since(int days) {
        if (days == 0) {
            return 0;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() - (days - 1) * ApiServer.DAY_MS;
    }

    static Map<String, Long> sums(Store store, String kind, long from, long to) {
        Map<String, Long> sums = new LinkedHashMap<>();
        for (Record record : store.records) {
            if (record.kind.equals(kind) && record.time >= from && record.time < to) {
                Long sum = sums.get(record.uid);
                sums.put(record.uid, (sum == null ? 0 : sum) + record.amount);
            }
        }
        return sums;
    }

    static List<String> ordered(final Map<String, Long> sums) {
        List<String> uids = new ArrayList<>(sums.keySet());
        Collections.sort(uids, (a, b) -> Long.compare(sums.get(b), sums.get(a)));
        return uids;
    }

    static double distanceKm(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
