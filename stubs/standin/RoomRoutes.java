package standin;

import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The stand-in API server's paths for watching a live room: the room's audience and managers, its
 * bet config, the anchor's guards and buying a guard term, follow and report from the user card,
 * share reports, and the mounts' entrance animations (car_type, with their images served from
 * folders that tests make). It also hears the room's IM group through the IM stand-in's server callback
 * and answers the viewers' commands to the whole room as the real server does: a gift is paid
 * from the sender's diamonds (catalogue and balance of MessageRoutes / ApiServer) and shown, an
 * entry or exit announced, a silence or manager change kept. Each server keeps its own store; a
 * room's audience is the IM stand-in's group membership plus viewers seeded by tests.
 */
public final class RoomRoutes {

    /**
     * Room commands a member sends (gift, enter, leave, silence, set or cancel a manager), each
     * answered to the whole room by the server's command one higher.
     */
    static final int GIFT = 1001, GIFT_SHOWN = 1002, ENTER = 3001, ENTERED = 3002, LEAVE = 4001, LEFT = 4002,
            FORBID = 5001, SET_MANAGER = 6001, CANCEL_MANAGER = 7001;
    /** The IM identifier the server's room messages come from. */
    static final String SERVER_SENDER = "admin";

    /** One server's store. */
    static final class Store {
        /** Gifts sent in rooms: {from uid, anchor uid, gift_id, count, diamonds}. */
        final List<String[]> gifts = new ArrayList<>();
        /** group_id -> the uids managing it. */
        final Map<String, Set<String>> managers = new LinkedHashMap<>();
        /** group_id -> viewers in the room besides those in its IM group (seeded by tests). */
        final Map<String, Set<String>> audience = new LinkedHashMap<>();
        /** group_id -> the uids silenced in it. */
        final Map<String, Set<String>> forbidden = new LinkedHashMap<>();
        /** Guard terms on sale, in GuardTypeModel.DataBean's keys plus "days". */
        final List<JSONObject> guardTypes = new ArrayList<>();
        /** anchor uid -> guard uid -> end of the guard's term (ms), in order of purchase. */
        final Map<String, Map<String, Long>> guards = new LinkedHashMap<>();
        int nextGuardTypeId = 1;
        /** Shares reported: {from uid, to uid, vid, channel}. */
        final List<String[]> shares = new ArrayList<>();
        /** Reports made: {uid, reported uid, vid, reason}. */
        final List<String[]> reports = new ArrayList<>();
        /** carid -> the folder holding its entrance animation's images, in car_type's order. */
        final Map<String, File> mountFolders = new LinkedHashMap<>();
        /** Bumped whenever a mount's resources change; /car/car_type answers "[]" to this version. */
        int mountVersion;
    }

    private RoomRoutes() {
    }

    static Store store(final ApiServer server) {
        return server.areaStore(Store.class, () -> new Store());
    }

    static void install(final ApiServer server) {
        final Store store = store(server);
        // The IM service tells this server of every room message; a gift (cmdID 1001) is paid here.
        TIMManager.setGroupMessageCallback(new TIMManager.GroupMessageCallback() {
            @Override
            public void afterSend(String groupId, String sender, TIMMessage message) {
                for (int i = 0; i < message.getElementCount(); i++) {
                    if (message.getElement(i) instanceof TIMCustomElem) {
                        try {
                            JSONObject command = new JSONObject(new String(((TIMCustomElem) message.getElement(i)).getData(), "UTF-8"));
                            int cmd = command.optInt("cmdID");
                            if (cmd == GIFT) {
                                onGift(server, store, groupId, sender, command);
                            } else if (cmd == ENTER || cmd == LEAVE) {
                                onEnterOrLeave(server, store, groupId, sender, cmd == ENTER);
                            } else if (cmd == FORBID || cmd == SET_MANAGER || cmd == CANCEL_MANAGER) {
                                onManage(server, store, groupId, sender, command);
                            }
                        } catch (Exception e) {
                            // Not a room command: nothing for the server to do.
                        }
                    }
                }
            }
        });
        // The mounts' entrance animations, for a client whose cached version is not the current one.
        server.route("/car/car_type", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                synchronized (store) {
                    if (String.valueOf(store.mountVersion).equals(p.get("version"))) {
                        return ApiServer.ok(new JSONArray());
                    }
                    JSONArray cars = new JSONArray();
                    for (Map.Entry<String, File> mount : store.mountFolders.entrySet()) {
                        cars.put(new JSONObject().put("carid", mount.getKey())
                                .put("resource", mountResource(server.base() + "/car/res/" + mount.getKey() + "/", mount.getValue())));
                    }
                    return ApiServer.ok(new JSONObject().put("version", String.valueOf(store.mountVersion))
                            .put("car_list", cars));
                }
            }
        });
        // The images car_type names: /car/res/<carid>/<file name> from the mount's folder.
        server.server.createContext("/car/res/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String[] parts = exchange.getRequestURI().getPath().substring("/car/res/".length()).split("/", 2);
                File folder;
                synchronized (store) {
                    folder = store.mountFolders.get(parts[0]);
                }
                File file = folder == null || parts.length < 2 ? null : new File(folder, parts[1]);
                byte[] out = file != null && file.isFile() && file.getParentFile().equals(folder)
                        ? Files.readAllBytes(file.toPath()) : new byte[0];
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(out.length > 0 ? 200 : 404, out.length > 0 ? out.length : -1);
                exchange.getResponseBody().write(out);
                exchange.close();
            }
        });
        server.route("/chatRoom/member_list", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String groupId = p.get("group_id");
                if (groupId == null || groupId.isEmpty()) {
                    return ApiServer.state(ApiServer.MISSING_PARAMS);
                }
                JSONArray list = new JSONArray();
                List<String> uids = audienceOf(server, groupId);
                for (String uid : uids) {
                    ApiServer.Account account = server.byUid(uid);
                    if (account != null) {
                        JSONObject profile = account.profile;
                        list.put(new JSONObject().put("uid", uid).put("nickname", profile.optString("nickname"))
                                .put("avatar", profile.optString("avatar")).put("level", profile.optString("level"))
                                .put("vip", profile.optString("vip", "0"))
                                .put("expenditure_diamond", profile.optString("expenditure", "0")));
                    }
                }
                return ApiServer.ok(new JSONObject().put("member_num", String.valueOf(list.length()))
                        .put("user_list", list));
            }
        });
        server.route("/imadmin/admin_list", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String groupId = p.get("group_id");
                if (groupId == null || groupId.isEmpty()) {
                    return ApiServer.state(ApiServer.MISSING_PARAMS);
                }
                JSONArray list = new JSONArray();
                synchronized (store) {
                    Set<String> uids = store.managers.get(groupId);
                    if (uids != null) {
                        for (String uid : uids) {
                            list.put(uid);
                        }
                    }
                }
                return ApiServer.ok(list);
            }
        });
        server.route("/config/video_config", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                // A room without a game ("0") has no bet multiples; a game's are those its rounds
                // pay by. The wheel triggers every 10 gifts.
                String gameId = String.valueOf(p.get("game_id"));
                JSONArray multiple = "0".equals(gameId) ? new JSONArray()
                        : GameRoutes.multiples(GameRoutes.store(server), gameId);
                if (multiple == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                return ApiServer.ok(new JSONObject().put("wheel_trigger", 10).put("multiple", multiple));
            }
        });
        server.route("/config/guardian_type", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                if (server.byUid(p.get("anchor_uid")) == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                JSONArray list = new JSONArray();
                synchronized (store) {
                    for (JSONObject type : store.guardTypes) {
                        list.put(new JSONObject().put("id", type.optString("id")).put("title", type.optString("title"))
                                .put("price", type.optString("price")));
                    }
                }
                return ApiServer.ok(list);
            }
        });
        server.route("/guard/get_guardians", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String anchor = p.get("anchor_uid");
                if (server.byUid(anchor) == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                JSONArray list = new JSONArray();
                long now = System.currentTimeMillis();
                synchronized (store) {
                    for (Map.Entry<String, Long> guard : guardsOf(store, anchor).entrySet()) {
                        ApiServer.Account account = server.byUid(guard.getKey());
                        if (guard.getValue() > now && account != null) {
                            JSONObject profile = account.profile;
                            list.put(new JSONObject().put("uid", guard.getKey())
                                    .put("nickname", profile.optString("nickname"))
                                    .put("avatar", profile.optString("avatar")).put("level", profile.optString("level"))
                                    .put("expire_time", String.valueOf((guard.getValue() - now) / 1000)));
                        }
                    }
                }
                return ApiServer.ok(new JSONObject().put("guardians", list));
            }
        });
        server.route("/guard/get_guardian", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String anchor = p.get("anchor_uid");
                if (server.byUid(anchor) == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                // The room's guard: the first whose term still runs.
                String first = "";
                synchronized (store) {
                    for (Map.Entry<String, Long> guard : guardsOf(store, anchor).entrySet()) {
                        if (guard.getValue() > System.currentTimeMillis()) {
                            first = guard.getKey();
                            break;
                        }
                    }
                }
                return ApiServer.ok(new JSONObject().put("guardian_uid", first));
            }
        });
        server.route("/guard/pay_guardians", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String self = p.get("self_uid");
                String anchor = p.get("anchor_uid");
                ApiServer.Account buyer = server.byUid(self);
                if (buyer == null || server.byUid(anchor) == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                if (self.equals(anchor)) {
                    return ApiServer.state(ApiServer.INVALID);
                }
                synchronized (store) {
                    JSONObject type = ApiServer.find(store.guardTypes, "id", String.valueOf(p.get("id")));
                    if (type == null) {
                        return ApiServer.state(ApiServer.INVALID);
                    }
                    long price = type.optLong("price");
                    synchronized (server) {
                        long balance = buyer.profile.optLong("diamonds");
                        if (balance < price) {
                            return ApiServer.state(ApiServer.BALANCE_TOO_LOW);
                        }
                        buyer.profile.put("diamonds", String.valueOf(balance - price))
                                .put("expenditure", String.valueOf(buyer.profile.optLong("expenditure") + price));
                    }
                    Map<String, Long> guards = guardsOf(store, anchor);
                    Long end = guards.get(self);
                    long from = Math.max(end == null ? 0 : end, System.currentTimeMillis());
                    guards.put(self, from + type.optLong("days") * ApiServer.DAY_MS);
                }
                return ApiServer.ok(new JSONObject().put("result", "1"));
            }
        });
        server.route("/user/share", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String from = p.get("from_uid");
                String vid = p.get("vid");
                if (vid == null || vid.isEmpty()) {
                    return ApiServer.state(ApiServer.MISSING_PARAMS);
                }
                if (server.byUid(from) == null || server.byUid(p.get("to_uid")) == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                synchronized (store) {
                    store.shares.add(new String[]{from, p.get("to_uid"), vid, String.valueOf(p.get("channel"))});
                }
                return ApiServer.state(ApiServer.OK);
            }
        });
        server.route("/interaction/follow", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String self = p.get("self_uid");
                String uid = p.get("uid");
                if (server.byUid(self) == null || server.byUid(uid) == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                if (self.equals(uid)) {
                    return ApiServer.state(ApiServer.INVALID);
                }
                // Follows, or unfollows one already followed, as the room's follow buttons flip.
                Set<String> followed = server.following(self);
                boolean follow = !followed.remove(uid);
                if (follow) {
                    followed.add(uid);
                }
                return ApiServer.ok(new JSONObject().put("is_follow", follow ? "1" : "0"));
            }
        });
        server.route("/report/report", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String uid = p.get("uid");
                String reported = p.get("report_uid");
                String reason = p.get("type");
                if (reason == null || reason.isEmpty()) {
                    return ApiServer.state(ApiServer.MISSING_PARAMS);
                }
                if (server.byUid(uid) == null || server.byUid(reported) == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                synchronized (store) {
                    store.reports.add(new String[]{uid, reported, String.valueOf(p.get("vid")), reason});
                }
                return ApiServer.state(ApiServer.OK);
            }
        });
    }

    /**
     * A viewer sends a gift: the catalogue's price times the count is taken from the sender's
     * diamonds (nothing happens when they don't cover it) and the room hears cmdID 1002 with the
     * sender and the anchor's tickets from it.
     */
    static void onGift(ApiServer server, Store store, String groupId, String sender, JSONObject command)
            throws JSONException {
        JSONObject data = command.optJSONObject("data");
        if (data == null) {
            data = command;
        }
        String anchor = data.optString("uid");
        JSONObject gift;
        synchronized (MessageRoutes.class) {
            gift = ApiServer.find(MessageRoutes.store(server).chatGifts, "gift_id", data.optString("giftID"));
        }
        int count = Math.max(1, data.optInt("increaseNum", 1));
        JSONObject gifted;
        synchronized (server) {
            ApiServer.Account from = server.byUid(sender);
            if (gift == null || from == null || server.byUid(anchor) == null) {
                return;
            }
            long cost = gift.optLong("price") * count;
            long balance = from.profile.optLong("diamonds");
            if (balance < cost) {
                return;
            }
            from.profile.put("diamonds", String.valueOf(balance - cost));
            server.addGift(sender, anchor, cost);
            synchronized (store) {
                store.gifts.add(new String[]{sender, anchor, gift.optString("gift_id"), String.valueOf(count),
                        String.valueOf(cost)});
            }
            JSONObject profile = from.profile;
            gifted = new JSONObject().put("cmdID", GIFT_SHOWN).put("giftID", gift.optString("gift_id"))
                    .put("giftTitle", gift.optString("title")).put("giftIcon", gift.optString("icon"))
                    .put("increaseNum", count).put("giftValue", gift.optInt("price")).put("ticket", cost)
                    .put("uid", sender).put("nickname", profile.optString("nickname"))
                    .put("avatar", profile.optString("avatar")).put("level", profile.optString("level"))
                    .put("gender", profile.optString("gender"));
        }
        toRoom(groupId, gifted);
    }

    /**
     * A viewer enters or leaves: the room hears who, with the profile the room shows on entry
     * (level, mount, spending, guard).
     */
    static void onEnterOrLeave(ApiServer server, Store store, String groupId, String sender, boolean enter)
            throws JSONException {
        JSONObject said;
        synchronized (server) {
            ApiServer.Account account = server.byUid(sender);
            if (account == null) {
                return;
            }
            JSONObject profile = account.profile;
            said = new JSONObject().put("cmdID", enter ? ENTERED : LEFT).put("uid", sender)
                    .put("nickname", profile.optString("nickname")).put("avatar", profile.optString("avatar"))
                    .put("level", profile.optString("level", "1")).put("gender", profile.optString("gender"))
                    .put("vip", profile.optString("vip", "0"));
            if (enter) {
                said.put("carid", profile.optString("carid")).put("billboard", profile.optString("billboard", "0"))
                        .put("expenditure_diamond", profile.optLong("expenditure"));
            }
        }
        if (enter) {
            // A guard of the room's anchor comes in with the rank of their term among the guards.
            String anchor;
            synchronized (server) {
                JSONObject room = ApiServer.find(server.videos, "group_id", groupId);
                anchor = room == null ? "" : room.optString("uid");
            }
            int rank = 0;
            synchronized (store) {
                int i = 0;
                for (Map.Entry<String, Long> guard : guardsOf(store, anchor).entrySet()) {
                    if (guard.getValue() > System.currentTimeMillis()) {
                        i++;
                        if (guard.getKey().equals(sender)) {
                            rank = i;
                        }
                    }
                }
            }
            said.put("is_guard", rank > 0 ? 1 : 0).put("guard_rank", rank);
        }
        toRoom(groupId, said);
    }

    /**
     * A room's anchor or manager silences (isForbidden "0") or frees a member, or the anchor makes
     * a member manager or no longer manager: the server keeps it and the room hears the command
     * one higher. Anyone else's command is ignored.
     */
    static void onManage(ApiServer server, Store store, String groupId, String sender, JSONObject command)
            throws JSONException {
        int cmd = command.optInt("cmdID");
        String uid = command.optString("uid");
        String anchor;
        synchronized (server) {
            JSONObject room = ApiServer.find(server.videos, "group_id", groupId);
            anchor = room == null ? null : room.optString("uid");
        }
        synchronized (store) {
            boolean manager = uid(store.managers, groupId).contains(sender);
            if (anchor == null || uid.isEmpty() || !(sender.equals(anchor) || (cmd == FORBID && manager))) {
                return;
            }
            if (cmd == FORBID) {
                if ("0".equals(command.optString("isForbidden"))) {
                    uid(store.forbidden, groupId).add(uid);
                } else {
                    uid(store.forbidden, groupId).remove(uid);
                }
            } else if (cmd == SET_MANAGER) {
                uid(store.managers, groupId).add(uid);
            } else {
                uid(store.managers, groupId).remove(uid);
            }
        }
        toRoom(groupId, new JSONObject(command.toString()).put("cmdID", cmd + 1));
    }

    static Map<String, Long> guardsOf(Store store, String anchor) {
        Map<String, Long> guards = store.guards.get(anchor);
        if (guards == null) {
            store.guards.put(anchor, guards = new LinkedHashMap<>());
        }
        return guards;
    }

    static Set<String> uid(Map<String, Set<String>> byGroup, String groupId) {
        Set<String> uids = byGroup.get(groupId);
        if (uids == null) {
            byGroup.put(groupId, uids = new LinkedHashSet<>());
        }
        return uids;
    }

    /** The server's command reaches everyone in the room's group. */
    static void toRoom(String groupId, JSONObject command) {
        TIMCustomElem elem = new TIMCustomElem();
        try {
            elem.setData(command.toString().getBytes("UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        TIMMessage shown = new TIMMessage();
        shown.addElement(elem);
        TIMManager.injectIncomingMessage(TIMConversationType.Group, groupId, SERVER_SENDER, shown);
    }

    // ---- Seeding and looking, for tests ----

    /** Opens a live room without a game (game_id "0") for the account; returns the room as the feed lists it. */
    public static JSONObject openRoom(ApiServer server, String uid, String title, int viewers) throws JSONException {
        synchronized (server) {
            String vid = server.addLiveRoom(uid, title, viewers);
            return ApiServer.find(server.videos, "vid", vid).put("game_id", "0");
        }
    }

    /**
     * Puts a mount on sale whose entrance animation is the images in the folder (names starting
     * "cloud" are its clouds, "aircraft" its plane, the rest car frames, each in name order), and
     * makes it the mount uid shows for the days given. Returns its carid.
     */
    public static String addMount(ApiServer server, String uid, String title, File folder, int days) throws JSONException {
        synchronized (server) {
            String carid = server.addCar(title, "", 10, 60, 200, true);
            server.owned(uid).put(carid, new long[]{Long.parseLong(carid), System.currentTimeMillis() + days * ApiServer.DAY_MS});
            server.owner(uid).profile.put("carid", carid);
            Store store = store(server);
            synchronized (store) {
                store.mountFolders.put(carid, folder);
                store.mountVersion++;
            }
            return carid;
        }
    }

    /** A mount's resource as car_type answers it: the folder's images under the base URL. */
    static JSONObject mountResource(String base, File folder) throws JSONException {
        JSONObject resource = new JSONObject();
        JSONArray car = new JSONArray();
        JSONArray clouds = new JSONArray();
        String[] names = folder.list();
        java.util.Arrays.sort(names);
        for (String name : names) {
            if (name.startsWith("aircraft")) {
                resource.put("airCraft_image", base + name);
            } else {
                (name.startsWith("cloud") ? clouds : car).put(base + name);
            }
        }
        return resource.put("car_images", car).put("cloud_images", clouds);
    }

    static Set<String> audience(Store store, String groupId) {
        Set<String> uids = store.audience.get(groupId);
        if (uids == null) {
            store.audience.put(groupId, uids = new LinkedHashSet<>());
        }
        return uids;
    }

    /** uid is watching the room (the room's group) on another device. */
    public static void addViewer(ApiServer server, String groupId, String uid) {
        Store store = store(server);
        synchronized (store) {
            audience(store, groupId).add(uid);
        }
    }

    /** The uids the server counts in the room's audience, as /chatRoom/member_list gives them. */
    public static List<String> audienceOf(ApiServer server, String groupId) {
        Set<String> uids;
        Store store = store(server);
        synchronized (store) {
            uids = new LinkedHashSet<>(audience(store, groupId));
        }
        uids.addAll(com.tencent.TIMGroupManager.membersOf(groupId));
        return new ArrayList<>(uids);
    }

    /** The room's anchor makes uid a manager: the server keeps it and the room hears cmdID 6002. */
    public static void addManager(ApiServer server, String groupId, String uid) throws JSONException {
        Store store = store(server);
        synchronized (store) {
            uid(store.managers, groupId).add(uid);
        }
        JSONObject profile = server.byUid(uid).profile;
        toRoom(groupId, new JSONObject().put("cmdID", SET_MANAGER + 1).put("uid", uid)
                .put("nickname", profile.optString("nickname")).put("avatar", profile.optString("avatar"))
                .put("level", profile.optString("level", "1")));
    }

    /** Puts a guard term of the given days on sale; returns its id. */
    public static String addGuardType(ApiServer server, String title, int price, int days) throws JSONException {
        Store store = store(server);
        synchronized (store) {
            String id = String.valueOf(store.nextGuardTypeId++);
            store.guardTypes.add(new JSONObject().put("id", id).put("title", title).put("price", String.valueOf(price))
                    .put("days", days));
            return id;
        }
    }

    /** uid guards the anchor for the given days from now, as if bought. */
    public static void addGuard(ApiServer server, String anchor, String uid, int days) {
        Store store = store(server);
        synchronized (store) {
            guardsOf(store, anchor).put(uid, System.currentTimeMillis() + days * ApiServer.DAY_MS);
        }
    }

    /** Whether uid guards the anchor now. */
    public static boolean isGuard(ApiServer server, String anchor, String uid) {
        Store store = store(server);
        synchronized (store) {
            Long end = guardsOf(store, anchor).get(uid);
            return end != null && end > System.currentTimeMillis();
        }
    }

    /** The shares reported, each {from uid, to uid, vid, channel}. */
    public static List<String[]> shares(ApiServer server) {
        Store store = store(server);
        synchronized (store) {
            return new ArrayList<>(store.shares);
        }
    }

    /**
     * The anchor ends the live room after the given seconds: it leaves the feed and the room hears
     * cmdID 2002 with its audience and the tickets its anchor has been given in rooms.
     */
    public static void endRoom(ApiServer server, String vid, long seconds) throws JSONException {
        JSONObject room;
        synchronized (server) {
            room = ApiServer.find(server.videos, "vid", vid);
            server.videos.remove(room);
        }
        String groupId = room.optString("group_id");
        long tickets = 0;
        Store store = store(server);
        synchronized (store) {
            for (String[] gift : store.gifts) {
                tickets += gift[1].equals(room.optString("uid")) ? Long.parseLong(gift[4]) : 0;
            }
        }
        toRoom(groupId, new JSONObject().put("cmdID", 2002).put("totalViewer", String.valueOf(audienceOf(server, groupId).size()))
                .put("ticket", String.valueOf(tickets)).put("duration_time", seconds));
    }

    /** The uids silenced in the room. */
    public static Set<String> forbidden(ApiServer server, String groupId) {
        Store store = store(server);
        synchronized (store) {
            return new LinkedHashSet<>(uid(store.forbidden, groupId));
        }
    }

    /** The gifts sent in rooms, each {from uid, anchor uid, gift_id, count, diamonds}. */
    public static List<String[]> gifts(ApiServer server) {
        Store store = store(server);
        synchronized (store) {
            return new ArrayList<>(store.gifts);
        }
    }

    /** The reports made, each {uid, reported uid, vid, reason}. */
    public static List<String[]> reports(ApiServer server) {
        Store store = store(server);
        synchronized (store) {
            return new ArrayList<>(store.reports);
        }
    }
}
