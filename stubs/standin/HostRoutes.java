package standin;

import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The stand-in API server's paths for going live as a host: pre-creating a room (its vid, share
 * link and the games a room can be opened with), creating it with the host's title, topic and game
 * (it then shows in the feed), the push's start and end, the end-of-live summary (viewers, length,
 * tickets from the gifts sent meanwhile) and the prize the rooms show; the end of a pushed live
 * records a replay among the host's videos (ProfileRoutes lists them).
 * Each server keeps its own store.
 */
public final class HostRoutes {

    /** Room states, as /live/live_status sends them: pushing, ended. */
    static final String LIVE = "0", ENDED = "1";
    /** The store's status of a room that pushes, and of one that ended. */
    public static final String LIVE_STATUS = LIVE, ENDED_STATUS = ENDED;

    /** One server's store. */
    static final class Store {
        /** Games a live room can be opened with, in LiveGameInfo's keys, by game_id. */
        final Map<String, JSONObject> games = new LinkedHashMap<>();
        /**
         * Rooms by vid: uid, share_url, then from /live/create group_id, title, topic, game_id;
         * status ("" pre-created, "created", LIVE, ENDED), start and end in ms, gifts_from (the index
         * in the server's gifts where the live began), total_viewer, replay (the replay's vid).
         */
        final Map<String, JSONObject> rooms = new LinkedHashMap<>();
        /** vid -> the uids that watched the room. */
        final Map<String, Set<String>> viewers = new LinkedHashMap<>();
        /** Heartbeats reported by /live/track: {group_id, video_id, duration}. */
        final List<String[]> heartbeats = new ArrayList<>();
        /** Prizes offered to the hosts' rooms, in Prize's keys; the last one is on offer. */
        final List<JSONObject> prizes = new ArrayList<>();
        int nextVid = 70001;
    }

    private HostRoutes() {
    }

    static Store store(final ApiServer server) {
        return server.areaStore(Store.class, () -> new Store());
    }

    static void install(final ApiServer server) {
        final Store store = store(server);
        server.route("/live/pre_create", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                return preCreate(server, store, p);
            }
        });
        server.route("/live/create_share", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                ApiServer.Account account = server.byUid(p.get("uid"));
                if (account == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                JSONObject game = store.games.get(String.valueOf(p.get("game_id")));
                String what = game == null ? "" : " " + game.optString("name");
                return ApiServer.ok(new JSONObject().put("share_title",
                        account.profile.optString("nickname") + what));
            }
        });
        server.route("/live/create", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                return create(server, store, p);
            }
        });
        server.route("/live/live_status", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                return liveStatus(server, store, p);
            }
        });
        server.route("/live/anchor_close_live", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                return closeLive(server, store, p);
            }
        });
        server.route("/live/prize", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                // The prize last offered, which the host's room shows after its interval; none
                // before a prize is offered.
                if (store.prizes.isEmpty()) {
                    return ApiServer.ok(new JSONObject().put("has_prize", "0").put("url", "").put("inner", "0")
                            .put("duration", "").put("prize_image_url", "").put("interval", ""));
                }
                return ApiServer.ok(store.prizes.get(store.prizes.size() - 1));
            }
        });
        server.route("/live/track", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                JSONObject room = store.rooms.get(String.valueOf(p.get("video_id")));
                if (room == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                seeAudience(store, room);
                store.heartbeats.add(new String[]{p.get("group_id"), p.get("video_id"), p.get("duration")});
                return ApiServer.state(ApiServer.OK);
            }
        });
    }

    /** A new vid for uid's next live, its share link, and the games it may be opened with. */
    private static JSONObject preCreate(ApiServer server, Store store, Map<String, String> p) throws JSONException {
        String uid = p.get("uid");
        if (uid == null || uid.isEmpty()) {
            return ApiServer.state(ApiServer.MISSING_PARAMS);
        }
        if (server.byUid(uid) == null) {
            return ApiServer.state(ApiServer.NOT_FOUND);
        }
        String vid = String.valueOf(store.nextVid++);
        String shareUrl = server.base() + "/share/live?vid=" + vid;
        store.rooms.put(vid, new JSONObject().put("vid", vid).put("uid", uid).put("share_url", shareUrl)
                .put("status", ""));
        JSONArray games = new JSONArray();
        for (JSONObject game : store.games.values()) {
            games.put(game);
        }
        return ApiServer.ok(new JSONObject().put("vid", vid).put("share_url", shareUrl).put("game_list", games));
    }

    /**
     * Creates the pre-created room vid of uid with the title, topic and game (game_id "0": none),
     * puts it in the feed, and answers the address to push to.
     */
    private static JSONObject create(ApiServer server, Store store, Map<String, String> p) throws JSONException {
        String vid = p.get("vid");
        String uid = p.get("uid");
        String groupId = p.get("group_id");
        String gameId = p.get("game_id");
        if (vid == null || vid.isEmpty() || uid == null || uid.isEmpty() || groupId == null || groupId.isEmpty()) {
            return ApiServer.state(ApiServer.MISSING_PARAMS);
        }
        JSONObject room = store.rooms.get(vid);
        if (room == null || !room.optString("uid").equals(uid)) {
            return ApiServer.state(ApiServer.NOT_FOUND);
        }
        if (gameId == null || !(gameId.equals("0") || store.games.containsKey(gameId)) || !room.optString("status").isEmpty()) {
            return ApiServer.state(ApiServer.INVALID);
        }
        String title = String.valueOf(p.get("title"));
        room.put("group_id", groupId).put("title", title).put("topic", String.valueOf(p.get("topic")))
                .put("game_id", gameId).put("status", "created");
        String pushUrl = "rtmp://127.0.0.1/live/" + vid;
        JSONObject item = server.feedItem("0", server.owner(uid), title, 0, new JSONArray());
        item.put("vid", vid).put("group_id", groupId).put("game_id", gameId).put("share_url", room.optString("share_url"))
                .put("play_rtmp", pushUrl).put("stream_url", pushUrl);
        return ApiServer.ok(new JSONObject().put("stream_push_url", pushUrl));
    }

    /** Status "0": the push began; "1": the live ended. */
    private static JSONObject liveStatus(ApiServer server, Store store, Map<String, String> p) throws JSONException {
        JSONObject room = store.rooms.get(String.valueOf(p.get("vid")));
        if (room == null || !room.optString("uid").equals(p.get("uid"))) {
            return ApiServer.state(ApiServer.NOT_FOUND);
        }
        String status = p.get("status");
        if (LIVE.equals(status)) {
            if (!"created".equals(room.optString("status"))) {
                return ApiServer.state(ApiServer.INVALID);
            }
            room.put("status", LIVE).put("start", System.currentTimeMillis()).put("gifts_from", server.gifts.size());
        } else if (ENDED.equals(status)) {
            end(server, store, room);
        } else {
            return ApiServer.state(ApiServer.INVALID);
        }
        return ApiServer.state(ApiServer.OK);
    }

    /** The summary of uid's live in the group: viewers, seconds and tickets; ends it if still on. */
    private static JSONObject closeLive(ApiServer server, Store store, Map<String, String> p) throws JSONException {
        String uid = p.get("uid");
        JSONObject room = null;
        for (JSONObject r : store.rooms.values()) {
            if (r.optString("group_id").equals(p.get("group_id")) && r.optString("uid").equals(uid)) {
                room = r;
            }
        }
        if (room == null) {
            return ApiServer.state(ApiServer.NOT_FOUND);
        }
        end(server, store, room);
        long ticket = 0;
        for (int i = room.optInt("gifts_from", server.gifts.size()); i < server.gifts.size(); i++) {
            String[] gift = server.gifts.get(i);
            ticket += gift[1].equals(uid) ? Long.parseLong(gift[2]) : 0;
        }
        long seconds = room.has("start") ? (room.optLong("end") - room.optLong("start")) / 1000 : 0;
        return ApiServer.ok(new JSONObject().put("totalViewer", String.valueOf(room.optInt("total_viewer")))
                .put("duration_time", seconds).put("ticket", String.valueOf(ticket)));
    }

    /** Adds the room's group members to its audience. */
    private static void seeAudience(Store store, JSONObject room) {
        Set<String> seen = viewers(store, room.optString("vid"));
        if (!room.optString("group_id").isEmpty()) {
            seen.addAll(TIMGroupManager.membersOf(room.optString("group_id")));
        }
        seen.remove(room.optString("uid"));
    }

    /**
     * Ends a live once: a live that was pushed stays as its recording, a video (type "1") of the
     * same vid and title among the host's; one that never pushed leaves the feed.
     */
    private static void end(ApiServer server, Store store, JSONObject room) throws JSONException {
        if (ENDED.equals(room.optString("status"))) {
            return;
        }
        boolean pushed = LIVE.equals(room.optString("status"));
        seeAudience(store, room);
        room.put("status", ENDED).put("end", System.currentTimeMillis())
                .put("total_viewer", viewers(store, room.optString("vid")).size());
        JSONObject item = ApiServer.find(server.videos, "vid", room.optString("vid"));
        if (!pushed || item == null) {
            server.videos.remove(item);
            return;
        }
        item.put("type", "1").put("current_viewer", String.valueOf(room.optInt("total_viewer")))
                .put("video_url", new JSONArray().put(server.base() + "/vod/" + room.optString("vid") + ".mp4"));
        room.put("replay", item.optString("vid"));
    }

    private static Set<String> viewers(Store store, String vid) {
        Set<String> set = store.viewers.get(vid);
        if (set == null) {
            store.viewers.put(vid, set = new LinkedHashSet<>());
        }
        return set;
    }

    // ---- Seeding and looking, for tests ----

    /** Offers a game (game_id "1" to "6") that a live room can be opened with. */
    public static void addLiveGame(ApiServer server, String gameId, String name) throws JSONException {
        Store store = store(server);
        synchronized (server) {
            store.games.put(gameId, new JSONObject().put("game_id", gameId).put("name", name).put("cover_url", ""));
        }
    }

    /**
     * Offers a prize to the hosts' rooms: its image shows for the seconds given, every interval
     * seconds, and opens the link (inside the app when inner).
     */
    public static void offerPrize(ApiServer server, String imageUrl, String link, boolean inner, int seconds,
                                  int interval) throws JSONException {
        synchronized (server) {
            store(server).prizes.add(new JSONObject().put("has_prize", "1").put("url", link)
                    .put("inner", inner ? "1" : "0").put("duration", String.valueOf(seconds))
                    .put("prize_image_url", imageUrl).put("interval", String.valueOf(interval)));
        }
    }

    /** Records that uid watched the room vid. */
    public static void addViewer(ApiServer server, String vid, String uid) {
        Store store = store(server);
        synchronized (server) {
            viewers(store, vid).add(uid);
        }
    }

    /**
     * A viewer comes into the room vid: the audience counts uid, and the room's group hears the
     * server's entry command (cmdID 3002) with the viewer's profile.
     */
    public static void viewerEnters(ApiServer server, String vid, String uid) throws JSONException {
        JSONObject enter;
        String groupId;
        synchronized (server) {
            JSONObject room = store(server).rooms.get(vid);
            JSONObject profile = server.owner(uid).profile;
            viewers(store(server), vid).add(uid);
            groupId = room.optString("group_id");
            enter = new JSONObject().put("cmdID", 3002).put("uid", uid).put("nickname", profile.optString("nickname"))
                    .put("avatar", profile.optString("avatar")).put("level", profile.optString("level", "1"))
                    .put("gender", profile.optString("gender")).put("vip", profile.optString("vip", "0"))
                    .put("carid", profile.optString("carid")).put("billboard", profile.optString("billboard", "0"))
                    .put("expenditure_diamond", profile.optLong("expenditure"));
        }
        RoomRoutes.addViewer(server, groupId, uid);
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(enter.toString().getBytes(java.nio.charset.Charset.forName("UTF-8")));
        elem.setDesc("");
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        TIMManager.injectIncomingMessage(TIMConversationType.Group, groupId, RoomRoutes.SERVER_SENDER, message);
    }

    /** The vids of uid's videos (replays included), newest first. */
    public static List<String> videosOf(ApiServer server, String uid) {
        synchronized (server) {
            List<String> vids = new ArrayList<>();
            for (JSONObject video : server.videos) {
                if ("1".equals(video.optString("type")) && video.optString("uid").equals(uid)) {
                    vids.add(video.optString("vid"));
                }
            }
            return vids;
        }
    }

    /** The room vid as the store keeps it (see Store.rooms), or null. */
    public static JSONObject room(ApiServer server, String vid) throws JSONException {
        Store store = store(server);
        synchronized (server) {
            JSONObject room = store.rooms.get(vid);
            return room == null ? null : new JSONObject(room.toString());
        }
    }

    /** The host's room last pre-created, as room() gives it, or null. */
    public static JSONObject lastRoomOf(ApiServer server, String uid) throws JSONException {
        Store store = store(server);
        synchronized (server) {
            JSONObject last = null;
            for (JSONObject room : store.rooms.values()) {
                if (room.optString("uid").equals(uid)) {
                    last = room;
                }
            }
            return last == null ? null : new JSONObject(last.toString());
        }
    }
}
