package standin;

import com.tencent.TIMManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The stand-in server's paths behind the message screens: the IM signature, the private chat's
 * price, blacklist, gift catalogue, and the push message list (the balance the gift panel reads
 * is ShopRoutes' /user/account_balance); and the IM service's question before a private message
 * goes out, which charges it. Each server keeps its own store.
 */
public class MessageRoutes {

    /** The IM service's codes for a private message the app's server refuses, as the chat reads them. */
    static final int IM_BALANCE_TOO_LOW = 120001, IM_NO_SUCH_GIFT = 120002;

    /** Per-server store. */
    static class Store {
        final Map<String, String> signatures = new HashMap<>();
        /** uid -> diamonds each private message to that uid costs. */
        final Map<String, String> chatPrices = new HashMap<>();
        /** uid -> the uids it has blacklisted. */
        final Map<String, Set<String>> blacklists = new HashMap<>();
        /** Gifts sendable in a chat, in Gift's keys. */
        final List<JSONObject> chatGifts = new ArrayList<>();
        int giftVersion = 1;
        /** Push messages in Message's keys, oldest first; message ids grow. */
        final List<JSONObject> pushMessages = new ArrayList<>();
        int nextMessageId = 1;
        int nextGiftId = 1;
        final Random random = new Random();
    }

    static Store store(final ApiServer server) {
        return server.areaStore(Store.class, () -> new Store());
    }

    static void install(final ApiServer server) {
        final Store store = store(server);
        server.route("/chatRoom/get_im_config", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String uid = p.get("uid");
                if (uid == null || uid.isEmpty()) {
                    return ApiServer.state(ApiServer.MISSING_PARAMS);
                }
                if (server.byUid(uid) == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                String sig = store.signatures.get(uid);
                if (sig == null) {
                    store.signatures.put(uid, sig = Long.toHexString(store.random.nextLong()) + uid);
                }
                return ApiServer.ok(new JSONObject().put("user_sig", sig));
            }
        });
        // The IM service asks this server before each private message goes out.
        TIMManager.setBeforeSendCallback(server.base() + "/im/before_send");
        server.route("/im/before_send", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                return beforeSend(server, store, p);
            }
        });
        server.route("/config/chat_price", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String to = p.get("to_uid");
                if (to == null || to.isEmpty() || server.byUid(to) == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                String price = store.chatPrices.get(to);
                return ApiServer.ok(new JSONObject().put("price", price == null ? "0" : price));
            }
        });
        server.route("/interaction/is_black", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String self = p.get("self_uid");
                String uid = p.get("uid");
                if (self == null || self.isEmpty() || uid == null || uid.isEmpty()) {
                    return ApiServer.state(ApiServer.MISSING_PARAMS);
                }
                Set<String> blocked = store.blacklists.get(uid);
                boolean black = blocked != null && blocked.contains(self);
                return ApiServer.ok(new JSONObject().put("is_black", black ? "1" : "0"));
            }
        });
        server.route("/interaction/put_black", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                // Puts uid on self_uid's blacklist, or takes it off when it is there.
                String self = p.get("self_uid");
                String uid = p.get("uid");
                if (self == null || self.isEmpty() || uid == null || uid.isEmpty()) {
                    return ApiServer.state(ApiServer.MISSING_PARAMS);
                }
                if (server.byUid(self) == null || server.byUid(uid) == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                Set<String> blocked = store.blacklists.get(self);
                if (blocked == null) {
                    store.blacklists.put(self, blocked = new HashSet<>());
                }
                boolean black = !blocked.remove(uid);
                if (black) {
                    blocked.add(uid);
                }
                return ApiServer.ok(new JSONObject().put("is_black", black ? "1" : "0"));
            }
        });
        server.route("/gift/gift_type", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                JSONArray list = new JSONArray();
                for (JSONObject gift : store.chatGifts) {
                    list.put(gift);
                }
                return ApiServer.ok(new JSONObject().put("version", String.valueOf(store.giftVersion))
                        .put("gift_list", list));
            }
        });
        server.route("/message/push_message_list", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String uid = p.get("uid");
                if (uid == null || uid.isEmpty()) {
                    return ApiServer.state(ApiServer.MISSING_PARAMS);
                }
                if (server.byUid(uid) == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                long after;
                try {
                    after = Long.parseLong(String.valueOf(p.get("message_id")));
                } catch (NumberFormatException e) {
                    return ApiServer.state(ApiServer.INVALID);
                }
                JSONArray list = new JSONArray();
                for (JSONObject message : store.pushMessages) {
                    String to = message.optString("to_uid");
                    if (message.optLong("message_id") > after && (to.isEmpty() || to.equals(uid))) {
                        JSONObject copy = new JSONObject(message.toString());
                        copy.remove("to_uid");
                        list.put(copy);
                    }
                }
                return ApiServer.ok(new JSONObject().put("message_list", list));
            }
        });
    }

    /**
     * A private message from one uid to another: a gift (custom data of msgType "gift") costs its
     * catalogue price times its count and is recorded as sent, a typing notice nothing, any other
     * message the receiver's chat price. The sender's diamonds pay it; the answer's ErrorCode is 0
     * when the message may go.
     */
    static JSONObject beforeSend(ApiServer server, Store store, Map<String, String> p) throws JSONException {
        String from = String.valueOf(p.get("from"));
        String to = String.valueOf(p.get("to"));
        String data = p.get("custom");
        JSONObject custom = new JSONObject(data == null || data.isEmpty() ? "{}" : data);
        JSONObject gift = null;
        int count = Math.max(1, custom.optInt("increaseNum", 1));
        long cost;
        if ("gift".equals(custom.optString("msgType"))) {
            gift = ApiServer.find(store.chatGifts, "gift_id", custom.optString("giftID"));
            if (gift == null) {
                return new JSONObject().put("ErrorCode", IM_NO_SUCH_GIFT);
            }
            cost = gift.optLong("price") * count;
        } else if ("typing".equals(custom.optString("msgType"))) {
            cost = 0;
        } else {
            String price = store.chatPrices.get(to);
            cost = price == null ? 0 : Long.parseLong(price);
        }
        ApiServer.Account sender = server.byUid(from);
        long balance = sender == null ? 0 : sender.profile.optLong("diamonds");
        if (cost > balance) {
            return new JSONObject().put("ErrorCode", IM_BALANCE_TOO_LOW);
        }
        if (gift != null) {
            ShopRoutes.sendGift(server, from, to, gift.optString("gift_id"), gift.optString("title"), count,
                    gift.optLong("price"));
        } else if (cost > 0) {
            sender.profile.put("expenditure", String.valueOf(sender.profile.optLong("expenditure") + cost));
        }
        if (cost > 0) {
            sender.profile.put("diamonds", String.valueOf(balance - cost));
        }
        return new JSONObject().put("ErrorCode", 0);
    }

    // ---- Seeding, for tests (under the server's lock, as its routes run). ----

    /** Sets what each private message to uid costs. */
    public static void setChatPrice(ApiServer server, String uid, int diamonds) {
        synchronized (server) {
            store(server).chatPrices.put(uid, String.valueOf(diamonds));
        }
    }

    /** Adds a gift to the chat's gift catalogue (a new catalogue version); returns its gift_id. */
    public static String addChatGift(ApiServer server, String title, int price) throws JSONException {
        synchronized (server) {
            Store store = store(server);
            String id = String.valueOf(store.nextGiftId++);
            store.chatGifts.add(new JSONObject().put("gift_id", id).put("title", title).put("icon", "")
                    .put("price", price).put("is_sequence", 0).put("version", String.valueOf(++store.giftVersion)));
            return id;
        }
    }

    /**
     * Publishes a push message (type "0" plain text, "2"/"3" a video by vid, "4" a link) to every
     * user, or to toUid alone when it is not null; returns its message_id.
     */
    public static String addPushMessage(ApiServer server, String toUid, String type, String text,
                                         String vid, String linkUrl) throws JSONException {
        synchronized (server) {
            Store store = store(server);
            String id = String.valueOf(store.nextMessageId++);
            store.pushMessages.add(new JSONObject().put("message_id", id).put("type", type)
                    .put("time", String.valueOf(System.currentTimeMillis() / 1000)).put("inner", "1")
                    .put("to_uid", toUid == null ? "" : toUid)
                    .put("data", new JSONObject().put("text", text).put("uid", toUid == null ? "" : toUid)
                            .put("vid", vid == null ? "" : vid).put("link_url", linkUrl == null ? "" : linkUrl)));
            return id;
        }
    }

    /** Whether owner has blocked uid. */
    public static boolean isBlacklisted(ApiServer server, String owner, String uid) {
        synchronized (server) {
            Set<String> set = store(server).blacklists.get(owner);
            return set != null && set.contains(uid);
        }
    }

    /** The IM signature the server gave uid, or null. */
    public static String signatureOf(ApiServer server, String uid) {
        synchronized (server) {
            return store(server).signatures.get(uid);
        }
    }
}
