package standin;

import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.RequestEncryptor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.TIMGroupManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Stand-in for the app's API server (ApiClient.BASE_URL), which can't be had here: a small HTTP
 * server on loopback. POST bodies arrive as the form field "body", encrypted with the API's
 * RequestEncryptor scheme, and POST answers go back encrypted the same way; GET answers are plain
 * JSON. It keeps its users and the rest in memory and answers each path with the "state"/"data"
 * JSON that the app's parsers read, computed from the request and its store. start() points
 * ApiClient.BASE_URL at it.
 */
public class ApiServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** State codes, as ErrorMessages maps them. */
    static final int OK = 0, MISSING_PARAMS = 2, INVALID = 3, WRONG_CODE = 4, NOT_FOUND = 5, WRONG_PASSWORD = 7,
            BALANCE_TOO_LOW = 10, HAS_GAME_ROOM = 6003;

    /** Items on one page of a paged list; the MV screen's artist row holds three. */
    static final int PAGE_SIZE = 10, ARTIST_PAGE_SIZE = 3, RECOMMENDED_ANCHORS = 6;
    static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** One registered account: the profile fields the app reads, and its password. */
    public static class Account {
        public final JSONObject profile = new JSONObject();
        public String password;
    }

    interface Route {
        JSONObject answer(Map<String, String> params) throws JSONException;
    }

    final HttpServer server;
    final Map<String, Route> routes = new HashMap<>();
    final Map<String, Account> accountsByPhone = new LinkedHashMap<>();
    final Map<String, String> codesByPhone = new HashMap<>();
    private final Random random = new Random();
    private int nextUid = 10001;
    private int nextId = 50001;

    // The store behind the feed, game, mount and ranking routes. Items are kept as the JSON the
    // app reads, so a route only selects, pages and adds the per-user fields.
    /** Live rooms (type "0") and videos (type "1"), in HotVideo's keys; newest first. */
    final List<JSONObject> videos = new ArrayList<>();
    /** Carousel banners in Banner's keys, each with the "category" it shows under. */
    private final List<JSONObject> banners = new ArrayList<>();
    /** Music videos in RecommendMV's keys; newest first. */
    final List<JSONObject> mvs = new ArrayList<>();
    /** Games a room can be created for, by game_id, in GameChooseModel's keys. */
    private final Map<String, JSONObject> games = new LinkedHashMap<>();
    /** Game rooms, one per owner, with the room password under "passwd"; newest first. */
    final List<JSONObject> gameRooms = new ArrayList<>();
    /** Mounts on sale, in MountCarList.CarListBean's keys without remainTime. */
    private final List<JSONObject> cars = new ArrayList<>();
    /** uid -> carid -> {user_car_id, expiry in ms}. */
    private final Map<String, Map<String, long[]>> ownedCars = new HashMap<>();
    /** uid -> the uids it follows. */
    private final Map<String, Set<String>> follows = new HashMap<>();
    /** Gifts sent: {from uid, to uid, diamonds}. */
    final List<String[]> gifts = new ArrayList<>();

    public ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        routes.put("/user/send_verification_code", new Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                return sendCode(p);
            }
        });
        routes.put("/user/reset_password", new Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                return resetPassword(p);
            }
        });
        routes.put("/user/login", new Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                return login(p);
            }
        });
        routes.put("/config/check_update", new Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                // This server knows no newer build: the version info carries no link.
                return ok(new JSONObject().put("version", p.get("version")));
            }
        });
        routes.put("/user/get_info", new Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                return userInfo(p);
            }
        });
        routes.put("/live/hot_list", new Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                return hotList(p);
            }
        });
        routes.put("/live/follow_video_list", new Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                return followVideoList(p);
            }
        });
        routes.put("/live/video_info", new Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                return videoInfo(p);
            }
        });
        routes.put("/interaction/recommend_anchor_list", new Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                return recommendAnchors(p);
            }
        });
        routes.put("/interaction/batch_follow", new Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                return batchFollow(p);
            }
        });
        routes.put("/revolve/get_revolve_list", new Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                return revolveList(p);
            }
        });
        routes.put("/mv/chosen_list", new Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                return mvChosenList(p);
            }
        });
        routes.put("/mv/recommend_singer", new Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                return recommendSingers(p);
            }
        });
        routes.put("/mv/singer_follow", new Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                return singerFollow(p);
            }
        });
        routes.put("/game/mini_game_list", new Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                return miniGameList(p);
            }
        });
        routes.put("/game/create", new Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                return createGameRoom(p);
            }
        });
        routes.put("/game/my_room", new Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                return myRoom(p);
            }
        });
        routes.put("/game/get_room_pwd", new Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                return roomByPassword(p);
            }
        });
        routes.put("/game/room_list", new Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                return gameRoomList(p);
            }
        });
        routes.put("/game/follow_room_list", new Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                return followRoomList(p);
            }
        });
        routes.put("/car/carList", new Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                return carList(p);
            }
        });
        routes.put("/car/myCarList", new Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                return myCarList(p);
            }
        });
        routes.put("/car/buycar", new Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                return buyCar(p);
            }
        });
        routes.put("/gift/top_send_ranking", new Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                return topSendRanking(p);
            }
        });
        ShopRoutes.install(this);
        MessageRoutes.install(this);
        RoomRoutes.install(this);
        AccountRoutes.install(this);
        HostRoutes.install(this);
        ProfileRoutes.install(this);
        GameRoutes.install(this);
        HomeRoutes.install(this);
        MediaRoutes.install(this);
    }

    private final Map<Class<?>, Object> areaStores = new HashMap<>();

    /** The store that an area's routes file keeps for this server, made on first use. */
    synchronized <T> T areaStore(Class<T> type, Supplier<T> make) {
        Object store = areaStores.get(type);
        if (store == null) {
            areaStores.put(type, store = make.get());
        }
        return type.cast(store);
    }

    /** Adds the answer for a path; the areas' route files (…Routes.install) call it. */
    void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Starts serving and points the app's ApiClient at this server. */
    public ApiServer start() {
        server.start();
        ApiClient.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers an account, as the SMS registration would. */
    public synchronized Account register(String phone, String password, String nickname) throws JSONException {
        Account account = new Account();
        account.password = password;
        account.profile.put("uid", String.valueOf(nextUid++))
                .put("phone", phone)
                .put("nickname", nickname)
                .put("avatar", "")
                .put("level", "1")
                .put("gender", "0")
                .put("diamonds", "0")
                .put("auth", "0");
        accountsByPhone.put(phone, account);
        return account;
    }

    public synchronized Account account(String phone) {
        return accountsByPhone.get(phone);
    }

    /** The last code sent to a phone, as its owner would read it from the SMS. */
    public synchronized String codeSentTo(String phone) {
        return codesByPhone.get(phone);
    }

    Account byUid(String uid) {
        for (Account account : accountsByPhone.values()) {
            if (account.profile.optString("uid").equals(uid)) {
                return account;
            }
        }
        return null;
    }

    private JSONObject sendCode(Map<String, String> p) throws JSONException {
        String phone = p.get("phone");
        if (phone == null || phone.isEmpty()) {
            return state(MISSING_PARAMS);
        }
        codesByPhone.put(phone, String.format("%06d", random.nextInt(1000000)));
        return state(OK);
    }

    /** Sets the password of the phone's account after checking its code; a new phone registers. */
    private JSONObject resetPassword(Map<String, String> p) throws JSONException {
        String phone = p.get("phone");
        String password = p.get("new_password");
        if (phone == null || password == null || password.isEmpty()) {
            return state(MISSING_PARAMS);
        }
        String code = codesByPhone.get(phone);
        if (code == null || !code.equals(p.get("verification_code"))) {
            return state(WRONG_CODE);
        }
        codesByPhone.remove(phone);
        Account account = accountsByPhone.get(phone);
        if (account == null) {
            register(phone, password, phone);
        } else {
            account.password = password;
        }
        return state(OK);
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        Account account = accountsByPhone.get(p.get("phone"));
        if (account == null || !account.password.equals(p.get("password"))) {
            return state(WRONG_PASSWORD);
        }
        return ok(account.profile);
    }

    // ---- Seeding, for tests: anchors, owners and buyers are accounts made by register(). ----

    /** Opens a live room for the account's uid; returns its vid. */
    public synchronized String addLiveRoom(String uid, String title, int viewers) throws JSONException {
        JSONObject room = feedItem("0", owner(uid), title, viewers, new JSONArray());
        room.put("play_rtmp", "rtmp://127.0.0.1/live/" + room.optString("vid"))
                .put("stream_url", room.optString("play_rtmp"));
        return room.optString("vid");
    }

    /** Publishes a recorded video of the account's; returns its vid. */
    public synchronized String addVideo(String uid, String title, String videoUrl, int views) throws JSONException {
        return feedItem("1", owner(uid), title, views, new JSONArray().put(videoUrl)).optString("vid");
    }

    /**
     * Adds a banner to a carousel (category "0" hot feed, "3" MV). Types "0" to "2" open the video
     * whose vid is target, "3" opens the link target, "4" names the topic target.
     */
    public synchronized void addBanner(String category, String type, String coverUrl, String target, boolean inner)
            throws JSONException {
        JSONObject data = new JSONObject();
        if ("3".equals(type)) {
            data.put("link_url", target);
        } else if ("4".equals(type)) {
            data.put("topic", target);
        } else {
            JSONObject video = find(videos, "vid", target);
            data.put("vid", target).put("video_url", video == null ? "" : video.optString("video_url"));
        }
        banners.add(new JSONObject().put("category", category).put("type", type).put("cover_url", coverUrl)
                .put("inner", inner ? "1" : "0").put("data", data));
    }

    /** Publishes a music video of the account's (who then shows as a recommended singer); returns its vid. */
    public synchronized String addMV(String uid, String title, String videoUrl, String coverUrl) throws JSONException {
        Account owner = owner(uid);
        String vid = String.valueOf(nextId++);
        mvs.add(0, new JSONObject().put("vid", vid).put("uid", uid)
                .put("nickname", owner.profile.optString("nickname")).put("avatar", owner.profile.optString("avatar"))
                .put("title", title).put("cover", coverUrl).put("video_url", new JSONArray().put(videoUrl))
                .put("play_num", "0").put("share_url", base() + "/share/mv?vid=" + vid).put("share_title", title));
        return vid;
    }

    /** Adds a game that rooms can be created for. */
    public synchronized void addGame(String gameId, String name, String coverUrl) throws JSONException {
        games.put(gameId, new JSONObject().put("game_id", gameId).put("name", name).put("cover_url", coverUrl));
    }

    /** Opens a game room for the account, as /game/create does; returns the room, with "vid" and "passwd". */
    public synchronized JSONObject addGameRoom(String uid, String gameId, String groupId) throws JSONException {
        if (roomOf(uid) != null || !games.containsKey(gameId)) {
            throw new IllegalStateException("room exists or unknown game: " + uid + "/" + gameId);
        }
        return openGameRoom(owner(uid), gameId, groupId);
    }

    /** The account's game room, or null. */
    public synchronized JSONObject gameRoomOf(String uid) {
        return roomOf(uid);
    }

    /** Puts a mount on sale at the given diamond prices; luxury mounts are listed first. Returns its carid. */
    public synchronized String addCar(String title, String icon, long dayPrice, long weekPrice, long monthPrice,
                                      boolean luxury) throws JSONException {
        String carid = String.valueOf(nextId++);
        cars.add(new JSONObject().put("carid", carid).put("title", title).put("icon", icon)
                .put("price_day", String.valueOf(dayPrice)).put("price_week", String.valueOf(weekPrice))
                .put("price_month", String.valueOf(monthPrice)).put("subtype", luxury ? "0" : "1"));
        return carid;
    }

    /** Seconds left on the account's mount, 0 when it has none. */
    public synchronized long carSecondsLeft(String uid, String carid) {
        long[] owned = owned(uid).get(carid);
        return owned == null ? 0 : Math.max(0, (owned[1] - System.currentTimeMillis()) / 1000);
    }

    public synchronized void setDiamonds(String phone, long diamonds) throws JSONException {
        accountsByPhone.get(phone).profile.put("diamonds", String.valueOf(diamonds));
    }

    public synchronized long diamonds(String phone) {
        return Long.parseLong(accountsByPhone.get(phone).profile.optString("diamonds", "0"));
    }

    public synchronized void follow(String selfUid, String uid) {
        following(selfUid).add(uid);
    }

    public synchronized boolean isFollowing(String selfUid, String uid) {
        return following(selfUid).contains(uid);
    }

    /** Records a gift sent: the receiver's tickets (and charm ranking) and the sender's spending grow. */
    public synchronized void addGift(String fromUid, String toUid, long diamonds) throws JSONException {
        Account from = owner(fromUid);
        owner(toUid);
        from.profile.put("expenditure", String.valueOf(from.profile.optLong("expenditure") + diamonds));
        gifts.add(new String[]{fromUid, toUid, String.valueOf(diamonds)});
        HomeRoutes.addTickets(this, toUid, diamonds, 0);
    }

    // ---- Store helpers ----

    String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    Account owner(String uid) {
        Account account = byUid(uid);
        if (account == null) {
            throw new IllegalArgumentException("no account with uid " + uid);
        }
        return account;
    }

    Set<String> following(String uid) {
        Set<String> set = follows.get(uid);
        if (set == null) {
            follows.put(uid, set = new LinkedHashSet<>());
        }
        return set;
    }

    Map<String, long[]> owned(String uid) {
        Map<String, long[]> map = ownedCars.get(uid);
        if (map == null) {
            ownedCars.put(uid, map = new LinkedHashMap<>());
        }
        return map;
    }

    static JSONObject find(List<JSONObject> items, String key, String value) {
        for (JSONObject item : items) {
            if (item.optString(key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    JSONObject roomOf(String uid) {
        return find(gameRooms, "uid", uid);
    }

    static int intParam(Map<String, String> p, String key, int fallback) {
        try {
            return Integer.parseInt(p.get(key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * The "page" param's slice of items under key, with next_page: the following page when this
     * one had items, else this page again (so load-more past the end adds nothing).
     */
    static JSONObject page(List<JSONObject> items, Map<String, String> p, String key, int size)
            throws JSONException {
        int page = Math.max(1, intParam(p, "page", 1));
        JSONArray list = new JSONArray();
        for (long i = (long) (page - 1) * size; i < items.size() && i < (long) page * size; i++) {
            list.put(items.get((int) i));
        }
        return new JSONObject().put(key, list).put("next_page", list.length() > 0 ? page + 1 : page);
    }

    JSONObject feedItem(String type, Account owner, String title, int viewers, JSONArray urls)
            throws JSONException {
        JSONObject profile = owner.profile;
        String vid = String.valueOf(nextId++);
        JSONObject item = new JSONObject().put("vid", vid).put("type", type).put("uid", profile.optString("uid"))
                .put("to_uid", profile.optString("uid")).put("nickname", profile.optString("nickname"))
                .put("avatar", profile.optString("avatar")).put("city", profile.optString("city"))
                .put("title", title).put("group_id", "group" + vid).put("video_url", urls)
                .put("cover_url", profile.optString("avatar")).put("current_viewer", String.valueOf(viewers))
                .put("share_url", base() + "/share/live?vid=" + vid).put("share_title", title);
        videos.add(0, item);
        TIMGroupManager.openRoomGroup("group" + vid);
        return item;
    }

    private JSONObject openGameRoom(Account owner, String gameId, String groupId) throws JSONException {
        JSONObject profile = owner.profile;
        JSONObject game = games.get(gameId);
        String vid = String.valueOf(nextId++);
        String passwd;
        do {
            passwd = String.format("%06d", random.nextInt(1000000));
        } while (find(gameRooms, "passwd", passwd) != null);
        String name = game.optString("name");
        JSONObject room = new JSONObject().put("vid", vid).put("uid", profile.optString("uid"))
                .put("haokan_id", profile.optString("uid")).put("nickname", profile.optString("nickname"))
                .put("avatar", profile.optString("avatar")).put("vip", profile.optString("vip", "0"))
                .put("level", profile.optString("level")).put("city", profile.optString("city"))
                .put("title", name).put("group_id", groupId).put("cover_url", game.optString("cover_url"))
                .put("current_viewer", "0").put("game_id", gameId).put("game_name", name).put("gamename", name)
                .put("share_url", base() + "/share/game?vid=" + vid)
                .put("share_title", profile.optString("nickname") + " " + name).put("passwd", passwd);
        gameRooms.add(0, room);
        TIMGroupManager.openRoomGroup(groupId);
        return room;
    }

    /** The public part of a profile, as user lists carry it. */
    private static JSONObject publicUser(Account account) throws JSONException {
        JSONObject profile = account.profile;
        return new JSONObject().put("uid", profile.optString("uid")).put("nickname", profile.optString("nickname"))
                .put("avatar", profile.optString("avatar")).put("level", profile.optString("level"))
                .put("gender", profile.optString("gender")).put("vip", profile.optString("vip", "0"))
                .put("signature", profile.optString("signature"));
    }

    // ---- Routes ----

    /** The profile of uid, with its counts and whether self_uid follows it. */
    private JSONObject userInfo(Map<String, String> p) throws JSONException {
        String uid = p.get("uid");
        Account account = byUid(uid);
        if (account == null) {
            return state(NOT_FOUND);
        }
        int fans = 0;
        for (Set<String> set : follows.values()) {
            fans += set.contains(uid) ? 1 : 0;
        }
        long ticket = 0;
        for (String[] gift : gifts) {
            ticket += gift[1].equals(uid) ? Long.parseLong(gift[2]) : 0;
        }
        JSONObject info = new JSONObject(account.profile.toString());
        return ok(info.put("haokan_id", uid).put("sex", info.optString("gender")).put("vip", info.optString("vip", "0"))
                .put("residual_amount", info.optString("diamonds", "0"))
                .put("expenditure", info.optString("expenditure", "0"))
                .put("follow_num", String.valueOf(following(uid).size())).put("fans_num", String.valueOf(fans))
                .put("is_follow", following(String.valueOf(p.get("self_uid"))).contains(uid) ? "1" : "0")
                .put("ticket", ticket));
    }

    /** Live rooms and videos, most watched first. */
    private JSONObject hotList(Map<String, String> p) throws JSONException {
        List<JSONObject> sorted = new ArrayList<>(videos);
        Collections.sort(sorted, (a, b) -> Integer.compare(b.optInt("current_viewer"), a.optInt("current_viewer")));
        return ok(page(sorted, p, "video_list", PAGE_SIZE));
    }

    /** Live rooms and videos of the accounts uid follows, newest first. */
    private JSONObject followVideoList(Map<String, String> p) throws JSONException {
        Set<String> followed = following(String.valueOf(p.get("uid")));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject video : videos) {
            if (followed.contains(video.optString("uid"))) {
                list.add(video);
            }
        }
        return ok(page(list, p, "video_list", PAGE_SIZE));
    }

    private JSONObject videoInfo(Map<String, String> p) throws JSONException {
        JSONObject video = find(videos, "vid", String.valueOf(p.get("vid")));
        return video == null ? state(NOT_FOUND) : ok(video);
    }

    /** Owners of live rooms and videos that uid does not follow yet, as many as the screen shows. */
    private JSONObject recommendAnchors(Map<String, String> p) throws JSONException {
        String uid = String.valueOf(p.get("uid"));
        Set<String> seen = new LinkedHashSet<>(following(uid));
        seen.add(uid);
        JSONArray list = new JSONArray();
        for (JSONObject video : videos) {
            String owner = video.optString("uid");
            if (seen.add(owner) && list.length() < RECOMMENDED_ANCHORS) {
                list.put(publicUser(byUid(owner)));
            }
        }
        return ok(new JSONObject().put("user_list", list));
    }

    /** self_uid follows every uid of the JSON array uid_list. */
    private JSONObject batchFollow(Map<String, String> p) throws JSONException {
        String self = p.get("self_uid");
        String uidList = p.get("uid_list");
        if (self == null || uidList == null) {
            return state(MISSING_PARAMS);
        }
        JSONArray uids;
        try {
            uids = new JSONArray(uidList);
        } catch (JSONException e) {
            return state(INVALID);
        }
        if (byUid(self) == null) {
            return state(NOT_FOUND);
        }
        for (int i = 0; i < uids.length(); i++) {
            if (byUid(uids.optString(i)) == null) {
                return state(NOT_FOUND);
            }
        }
        for (int i = 0; i < uids.length(); i++) {
            following(self).add(uids.optString(i));
        }
        return ok(new JSONObject().put("follow_num", following(self).size()));
    }

    private JSONObject revolveList(Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject banner : banners) {
            if (banner.optString("category").equals(p.get("category"))) {
                list.put(new JSONObject(banner.toString()).put("position", list.length()));
            }
        }
        return ok(new JSONObject().put("revolve_list", list));
    }

    private JSONObject mvChosenList(Map<String, String> p) throws JSONException {
        return ok(page(mvs, p, "list", PAGE_SIZE));
    }

    /** Owners of music videos, with whether uid follows each. */
    private JSONObject recommendSingers(Map<String, String> p) throws JSONException {
        Set<String> followed = following(String.valueOf(p.get("uid")));
        Set<String> seen = new LinkedHashSet<>();
        List<JSONObject> singers = new ArrayList<>();
        for (JSONObject mv : mvs) {
            String uid = mv.optString("uid");
            if (seen.add(uid)) {
                JSONObject user = publicUser(byUid(uid));
                singers.add(user.put("desc", user.optString("signature"))
                        .put("follow", followed.contains(uid) ? "1" : "0"));
            }
        }
        return ok(page(singers, p, "list", ARTIST_PAGE_SIZE));
    }

    /** Toggles whether self_uid follows the singer uid, as the screen's follow label flips. */
    private JSONObject singerFollow(Map<String, String> p) throws JSONException {
        String uid = p.get("uid");
        String self = p.get("self_uid");
        if (byUid(uid) == null || byUid(self) == null) {
            return state(NOT_FOUND);
        }
        Set<String> followed = following(self);
        boolean follow = !followed.remove(uid);
        if (follow) {
            followed.add(uid);
        }
        return ok(new JSONObject().put("follow", follow ? "1" : "0"));
    }

    /** The games uid may create a room for: all of them, none while it has a room. */
    private JSONObject miniGameList(Map<String, String> p) throws JSONException {
        String uid = p.get("uid");
        if (byUid(uid) == null) {
            return state(NOT_FOUND);
        }
        JSONArray list = new JSONArray();
        if (roomOf(uid) == null) {
            for (JSONObject game : games.values()) {
                list.put(game);
            }
        }
        return ok(list);
    }

    private JSONObject createGameRoom(Map<String, String> p) throws JSONException {
        String uid = p.get("uid");
        String gameId = p.get("game_id");
        String groupId = p.get("group_id");
        if (gameId == null || gameId.isEmpty() || groupId == null || groupId.isEmpty()) {
            return state(MISSING_PARAMS);
        }
        Account owner = byUid(uid);
        if (owner == null) {
            return state(NOT_FOUND);
        }
        if (!games.containsKey(gameId)) {
            return state(INVALID);
        }
        if (roomOf(uid) != null) {
            return state(HAS_GAME_ROOM);
        }
        JSONObject room = openGameRoom(owner, gameId, groupId);
        return ok(new JSONObject().put("vid", room.optString("vid")).put("passwd", room.optString("passwd"))
                .put("share_url", room.optString("share_url")));
    }

    /** uid's room as an object; an empty array when it has none. */
    private JSONObject myRoom(Map<String, String> p) throws JSONException {
        JSONObject room = roomOf(String.valueOf(p.get("uid")));
        return ok(room == null ? new JSONArray() : room);
    }

    /** The room with password passwd as an object; an empty array when there is none. */
    private JSONObject roomByPassword(Map<String, String> p) throws JSONException {
        String passwd = p.get("passwd");
        if (passwd == null || passwd.isEmpty()) {
            return state(MISSING_PARAMS);
        }
        JSONObject room = find(gameRooms, "passwd", passwd);
        return ok(room == null ? new JSONArray() : room);
    }

    private JSONObject gameRoomList(Map<String, String> p) throws JSONException {
        return ok(page(gameRooms, p, "list", PAGE_SIZE));
    }

    /** Rooms of the accounts uid follows. */
    private JSONObject followRoomList(Map<String, String> p) throws JSONException {
        Set<String> followed = following(String.valueOf(p.get("uid")));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject room : gameRooms) {
            if (followed.contains(room.optString("uid"))) {
                list.add(room);
            }
        }
        return ok(page(list, p, "list", PAGE_SIZE));
    }

    /** Mounts on sale, luxury first, with the seconds uid still owns each. */
    private JSONObject carList(Map<String, String> p) throws JSONException {
        String uid = String.valueOf(p.get("uid"));
        JSONArray list = new JSONArray();
        for (int pass = 0; pass < 2; pass++) {
            for (JSONObject car : cars) {
                if (car.optString("subtype").equals(pass == 0 ? "0" : "1")) {
                    list.put(new JSONObject(car.toString())
                            .put("remainTime", String.valueOf(carSecondsLeft(uid, car.optString("carid")))));
                }
            }
        }
        return ok(new JSONObject().put("carList", list));
    }

    /** The mounts uid owns and has time left on. */
    private JSONObject myCarList(Map<String, String> p) throws JSONException {
        String uid = String.valueOf(p.get("uid"));
        Account account = byUid(uid);
        if (account == null) {
            return state(NOT_FOUND);
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, long[]> entry : owned(uid).entrySet()) {
            long left = carSecondsLeft(uid, entry.getKey());
            if (left > 0) {
                list.put(new JSONObject(find(cars, "carid", entry.getKey()).toString())
                        .put("user_car_id", String.valueOf(entry.getValue()[0]))
                        .put("remainTime", String.valueOf(left))
                        .put("isShow", entry.getKey().equals(account.profile.optString("carid")) ? "1" : "0"));
            }
        }
        return ok(new JSONObject().put("myCarList", list));
    }

    /**
     * Buys or extends a mount for duration "1" (a day), "2" (a week) or "3" (a month), charging the
     * store's price for it from uid's diamonds.
     */
    private JSONObject buyCar(Map<String, String> p) throws JSONException {
        String uid = p.get("uid");
        Account account = byUid(uid);
        JSONObject car = find(cars, "carid", String.valueOf(p.get("carid")));
        if (account == null || car == null) {
            return state(NOT_FOUND);
        }
        int duration = intParam(p, "duration", 0);
        if (duration < 1 || duration > 3) {
            return state(INVALID);
        }
        long price = car.optLong(new String[]{"price_day", "price_week", "price_month"}[duration - 1]);
        long days = new long[]{1, 7, 30}[duration - 1];
        long balance = account.profile.optLong("diamonds");
        if (balance < price) {
            return state(BALANCE_TOO_LOW);
        }
        account.profile.put("diamonds", String.valueOf(balance - price))
                .put("expenditure", String.valueOf(account.profile.optLong("expenditure") + price));
        long now = System.currentTimeMillis();
        long[] owned = owned(uid).get(car.optString("carid"));
        if (owned == null) {
            owned(uid).put(car.optString("carid"), owned = new long[]{nextId++, now});
        }
        owned[1] = Math.max(owned[1], now) + days * DAY_MS;
        return ok(new JSONObject().put("residual_amount", String.valueOf(balance - price))
                .put("remainTime", String.valueOf(carSecondsLeft(uid, car.optString("carid")))));
    }

    /** The three accounts that sent uid the most diamonds in gifts, most first. */
    private JSONObject topSendRanking(Map<String, String> p) throws JSONException {
        String uid = String.valueOf(p.get("uid"));
        final Map<String, Long> totals = new LinkedHashMap<>();
        for (String[] gift : gifts) {
            if (gift[1].equals(uid)) {
                Long sum = totals.get(gift[0]);
                totals.put(gift[0], (sum == null ? 0 : sum) + Long.parseLong(gift[2]));
            }
        }
        List<String> senders = new ArrayList<>(totals.keySet());
        Collections.sort(senders, (a, b) -> Long.compare(totals.get(b), totals.get(a)));
        JSONArray list = new JSONArray();
        for (int i = 0; i < senders.size() && i < 3; i++) {
            list.put(publicUser(byUid(senders.get(i))).put("diamonds", String.valueOf(totals.get(senders.get(i)))));
        }
        return ok(new JSONObject().put("send_ranking", list));
    }

    static JSONObject state(int state) throws JSONException {
        return new JSONObject().put("state", state);
    }

    static JSONObject ok(Object data) throws JSONException {
        return state(OK).put("data", data);
    }

    private void serve(HttpExchange exchange) throws IOException {
        boolean post = "POST".equals(exchange.getRequestMethod());
        String path = exchange.getRequestURI().getPath();
        byte[] out;
        int status = 200;
        try {
            Map<String, String> params = post ? bodyParams(read(exchange.getRequestBody()))
                    : form(exchange.getRequestURI().getRawQuery());
            Route route = routes.get(path);
            JSONObject answer;
            synchronized (this) {
                answer = route == null ? state(INVALID) : route.answer(params);
            }
            String json = answer.toString();
            out = (post ? RequestEncryptor.encrypt(json) : json).getBytes(UTF8);
        } catch (Exception e) {
            status = 400;
            out = String.valueOf(e.getMessage()).getBytes(UTF8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        OutputStream body = exchange.getResponseBody();
        body.write(out);
        body.close();
    }

    /** The POST form's "body" field holds the encrypted JSON of the parameters. */
    private static Map<String, String> bodyParams(String formText) throws Exception {
        Map<String, String> form = form(formText);
        Map<String, String> params = new HashMap<>();
        String body = form.get("body");
        if (body != null) {
            JSONObject json = new JSONObject(RequestEncryptor.decrypt(body.getBytes(UTF8)));
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, json.optString(key));
            }
        }
        params.putAll(withoutBody(form));
        return params;
    }

    private static Map<String, String> withoutBody(Map<String, String> form) {
        Map<String, String> rest = new HashMap<>(form);
        rest.remove("body");
        return rest;
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            map.put(key, value);
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), UTF8);
    }
}
