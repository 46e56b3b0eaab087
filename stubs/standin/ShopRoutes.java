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
import java.util.WeakHashMap;

/**
 * The stand-in server's paths behind the wallet and shop screens: recharge and VIP orders (made
 * here; the billing stand-in answers unpaid), VIP standing, tickets (the diamonds of
 * the gifts an account received, less those it spent) with their exchange into diamonds and the
 * WeChat binding for cash draws, gift records and ticket contributors, the goods mall, the
 * current mount, delivery addresses, the day's first-login prize of a login streak, and the
 * prizes of done daily tasks (the tasks live in GameRoutes' store). Accounts, diamonds, mounts and
 * the gift totals live in ApiServer's store; the rest in a per-server store here.
 */
public class ShopRoutes {

    /** Tickets that make one diamond, and one yuan. */
    static final long TICKETS_PER_DIAMOND = 10, TICKETS_PER_YUAN = 100;
    /** Diamonds that a yuan buys, as the recharge screen offers them. */
    static final long DIAMONDS_PER_YUAN = 10;
    /** The tickets an exchange offer takes; it gives a tenth of them in diamonds. */
    static final long[] EXCHANGE_OFFERS = {100, 500, 1000, 5000, 10000, 50000};
    /** VIP experience a level needs: level L from VIP_LEVEL_EXP[L - 1] on. */
    static final long[] VIP_LEVEL_EXP = {1, 1000, 5000, 20000, 50000, 100000};
    /** The payment plugin's merchant number that orders carry. */
    static final String AGENT_ID = "2000001";

    /** Per-server store. */
    static class Store {
        /** Orders made at /pay/getHeePayTokenId, in the request's keys plus order_no and token_id. */
        final List<JSONObject> orders = new ArrayList<>();
        /** uid -> VIP experience. */
        final Map<String, Long> vipExp = new HashMap<>();
        /** uid -> when its VIP ends, in seconds (absent: never was a VIP). */
        final Map<String, Long> vipExpire = new HashMap<>();
        /** uid -> tickets spent on exchanges and goods. */
        final Map<String, Long> ticketsSpent = new HashMap<>();
        /** uid -> {open_id, union_id} of the bound WeChat account. */
        final Map<String, String[]> wechat = new HashMap<>();
        /** Gifts sent, by type: {from uid, to uid, gift_id, title, icon, count, diamonds}. */
        final List<String[]> gifts = new ArrayList<>();
        /** Goods in the mall, in the item list's keys plus desc, grant and tips. */
        final List<JSONObject> goods = new ArrayList<>();
        /** Lines of who received what, newest first. */
        final List<String> receiveHistory = new ArrayList<>();
        /** Applications for goods: {uid, item_id, address_id}. */
        final List<String[]> applications = new ArrayList<>();
        /** uid -> its delivery addresses, in HKAddress's keys plus region. */
        final Map<String, List<JSONObject>> addresses = new LinkedHashMap<>();
        /** uid -> {the day (days since the epoch) of its last login, the days in a row it logged in}. */
        final Map<String, long[]> logins = new HashMap<>();
        int nextId = 70001;
    }

    /** The diamonds of each day of a seven-day login streak; day eight starts over at day one. */
    static final long[] LOGIN_PRIZES = {10, 20, 30, 40, 50, 60, 100};

    static Store store(final ApiServer server) {
        return server.areaStore(Store.class, () -> new Store());
    }

    // ---- Seeding and reading, for tests ----

    /** The orders made for uid, oldest first: each with money, channel, type ("0" diamonds, "1" VIP), order_no. */
    public static List<JSONObject> orders(ApiServer server, String uid) {
        synchronized (server) {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject order : store(server).orders) {
                if (order.optString("uid").equals(uid)) {
                    list.add(order);
                }
            }
            return list;
        }
    }

    /** Makes uid a VIP with the given experience until the given number of days from now. */
    public static void setVip(ApiServer server, String uid, long exp, int days) throws JSONException {
        synchronized (server) {
            Store store = store(server);
            store.vipExp.put(uid, exp);
            store.vipExpire.put(uid, System.currentTimeMillis() / 1000 + days * ApiServer.DAY_MS / 1000);
            server.owner(uid).profile.put("vip", String.valueOf(vipLevel(exp)));
        }
    }

    /** When uid's VIP ends in seconds; 0 when it never was one. */
    public static long vipExpiry(ApiServer server, String uid) {
        synchronized (server) {
            Long expire = store(server).vipExpire.get(uid);
            return expire == null ? 0 : expire;
        }
    }

    /**
     * The payment service's notice that a diamond order was paid: its diamonds are credited to its
     * buyer and count toward the boss ranking.
     */
    public static void payOrder(ApiServer server, String orderNo) throws JSONException {
        synchronized (server) {
            JSONObject order = ApiServer.find(store(server).orders, "order_no", orderNo);
            if (order == null || !"0".equals(order.optString("type")) || "1".equals(order.optString("paid"))) {
                throw new IllegalArgumentException("no unpaid diamond order " + orderNo);
            }
            long diamonds = order.optLong("money") * DIAMONDS_PER_YUAN;
            ApiServer.Account buyer = server.owner(order.optString("uid"));
            buyer.profile.put("diamonds", String.valueOf(buyer.profile.optLong("diamonds") + diamonds));
            order.put("paid", "1");
            HomeRoutes.addCharge(server, order.optString("uid"), diamonds, 0);
        }
    }

    /** Records a gift: count of gift_id at diamondsEach, from one account to another. */
    public static void sendGift(ApiServer server, String fromUid, String toUid, String giftId, String title,
                                int count, long diamondsEach) throws JSONException {
        synchronized (server) {
            server.addGift(fromUid, toUid, count * diamondsEach);
            store(server).gifts.add(new String[]{fromUid, toUid, giftId, title, "", String.valueOf(count),
                    String.valueOf(count * diamondsEach)});
        }
    }

    /** The tickets uid holds: received in gifts, less spent. */
    public static long tickets(ApiServer server, String uid) {
        synchronized (server) {
            return ticketsOf(server, store(server), uid);
        }
    }

    /** Records that uid last logged in daysAgo days ago, the last of streak days in a row. */
    public static void setLastLogin(ApiServer server, String uid, int daysAgo, int streak) {
        synchronized (server) {
            store(server).logins.put(uid, new long[]{today() - daysAgo, streak});
        }
    }

    /** The days in a row uid has logged in, up to its last login; 0 when never. */
    public static long loginStreak(ApiServer server, String uid) {
        synchronized (server) {
            long[] login = store(server).logins.get(uid);
            return login == null ? 0 : login[1];
        }
    }

    /** Marks uid's daily task done (its progress at its total), as the games do; its prize is then to take. */
    public static void finishTask(ApiServer server, String uid, String taskId) throws JSONException {
        synchronized (server) {
            JSONObject task = ApiServer.find(GameRoutes.store(server).tasks.get(uid), "task_id", taskId);
            task.put("completion", task.optString("total"));
        }
    }

    static long today() {
        return System.currentTimeMillis() / ApiServer.DAY_MS;
    }

    /** The WeChat open_id bound to uid, or null. */
    public static String wechatOf(ApiServer server, String uid) {
        synchronized (server) {
            String[] bound = store(server).wechat.get(uid);
            return bound == null ? null : bound[0];
        }
    }

    /** Puts goods in the mall; ptype "1" is paid in diamonds, others in tickets. Returns its item_id. */
    public static String addGoods(ApiServer server, String title, String ptype, long price, int num, String desc)
            throws JSONException {
        synchronized (server) {
            Store store = store(server);
            String id = String.valueOf(store.nextId++);
            store.goods.add(new JSONObject().put("item_id", id).put("title", title).put("icon", "")
                    .put("price", String.valueOf(price)).put("num", String.valueOf(num)).put("ptype", ptype)
                    .put("desc", desc).put("grant", title + " x1")
                    .put("tips", "领取后将寄往您的默认收货地址"));
            return id;
        }
    }

    /** The goods left of item_id. */
    public static int goodsLeft(ApiServer server, String itemId) {
        synchronized (server) {
            return ApiServer.find(store(server).goods, "item_id", itemId).optInt("num");
        }
    }

    /** The applications uid made, each {item_id, address_id}. */
    public static List<String[]> applications(ApiServer server, String uid) {
        synchronized (server) {
            List<String[]> list = new ArrayList<>();
            for (String[] a : store(server).applications) {
                if (a[0].equals(uid)) {
                    list.add(new String[]{a[1], a[2]});
                }
            }
            return list;
        }
    }

    /** uid's delivery addresses, as the list answers them. */
    public static List<JSONObject> addresses(ApiServer server, String uid) {
        synchronized (server) {
            return new ArrayList<>(addressesOf(store(server), uid));
        }
    }

    /** Adds a delivery address for uid, as /delivery/add_address does; returns its address_id. */
    public static String addAddress(ApiServer server, String uid, String receiver, String phone, String address)
            throws JSONException {
        synchronized (server) {
            return newAddress(store(server), uid, receiver, phone, "中国", address).optString("address_id");
        }
    }

    /** The carid of uid's current mount, or "". */
    public static String currentMount(ApiServer server, String uid) {
        synchronized (server) {
            return server.owner(uid).profile.optString("carid");
        }
    }

    // ---- Rules ----

    static int vipLevel(long exp) {
        int level = 0;
        while (level < VIP_LEVEL_EXP.length && exp >= VIP_LEVEL_EXP[level]) {
            level++;
        }
        return level;
    }

    static long ticketsOf(ApiServer server, Store store, String uid) {
        long received = 0;
        for (String[] gift : server.gifts) {
            received += gift[1].equals(uid) ? Long.parseLong(gift[2]) : 0;
        }
        Long spent = store.ticketsSpent.get(uid);
        return received - (spent == null ? 0 : spent);
    }

    static void spendTickets(Store store, String uid, long tickets) {
        Long spent = store.ticketsSpent.get(uid);
        store.ticketsSpent.put(uid, (spent == null ? 0 : spent) + tickets);
    }

    static List<JSONObject> addressesOf(Store store, String uid) {
        List<JSONObject> list = store.addresses.get(uid);
        if (list == null) {
            store.addresses.put(uid, list = new ArrayList<>());
        }
        return list;
    }

    /** A new address of uid's; the first one is the default. */
    static JSONObject newAddress(Store store, String uid, String receiver, String phone, String region,
                                 String address) throws JSONException {
        List<JSONObject> list = addressesOf(store, uid);
        JSONObject item = new JSONObject().put("address_id", String.valueOf(store.nextId++))
                .put("receiver", receiver).put("phone", phone).put("region", region).put("address", address)
                .put("is_default", list.isEmpty() ? "1" : "0");
        list.add(item);
        return item;
    }

    static JSONObject defaultAddress(Store store, String uid) {
        return ApiServer.find(addressesOf(store, uid), "is_default", "1");
    }

    static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    static long longParam(Map<String, String> p, String key) {
        try {
            return Long.parseLong(String.valueOf(p.get(key)).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---- Routes ----

    static void install(final ApiServer server) {
        final Store store = store(server);

        // A user's tickets are those of the gifts received, less the ones spent here.
        final ApiServer.Route userInfo = server.routes.get("/user/get_info");
        server.route("/user/get_info", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                JSONObject answer = userInfo.answer(p);
                JSONObject data = answer.optJSONObject("data");
                if (data != null) {
                    data.put("ticket", ticketsOf(server, store, data.optString("uid")));
                }
                return answer;
            }
        });

        // The diamonds uid holds, as the recharge screen shows them.
        server.route("/user/account_balance", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                ApiServer.Account account = server.byUid(String.valueOf(p.get("uid")));
                if (account == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                return ApiServer.ok(new JSONObject().put("account", account.profile.optString("diamonds", "0")));
            }
        });

        // An order for money yuan: type "0" buys diamonds (for anchor_uid's room when given),
        // "1" VIP time. Nothing is credited until the order is paid, which the billing stand-in
        // never reports.
        server.route("/pay/getHeePayTokenId", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                if (blank(p.get("uid")) || blank(p.get("money"))) {
                    return ApiServer.state(ApiServer.MISSING_PARAMS);
                }
                if (server.byUid(p.get("uid")) == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                long money = longParam(p, "money");
                String type = p.get("type");
                if (money <= 0 || !("0".equals(type) || "1".equals(type))) {
                    return ApiServer.state(ApiServer.INVALID);
                }
                String orderNo = "HK" + (store.nextId++);
                String tokenId = Long.toHexString(Double.doubleToLongBits(Math.random()));
                store.orders.add(new JSONObject().put("uid", p.get("uid")).put("money", String.valueOf(money))
                        .put("channel", String.valueOf(p.get("channel"))).put("anchor_uid", String.valueOf(p.get("anchor_uid")))
                        .put("type", type).put("order_no", orderNo).put("token_id", tokenId).put("paid", "0"));
                return ApiServer.ok(new JSONObject().put("token_id", tokenId).put("order_no", orderNo)
                        .put("agent_id", AGENT_ID));
            }
        });

        // VIP standing: level from the experience, the end of the VIP time, the progress to the
        // next level and the share of VIP accounts with less experience.
        server.route("/member/vip_info", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String uid = String.valueOf(p.get("uid"));
                if (server.byUid(uid) == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                Long exp = store.vipExp.get(uid);
                long own = exp == null ? 0 : exp;
                int level = vipLevel(own);
                double percent = 1;
                if (level < VIP_LEVEL_EXP.length) {
                    long from = level == 0 ? 0 : VIP_LEVEL_EXP[level - 1];
                    percent = (double) (own - from) / (VIP_LEVEL_EXP[level] - from);
                }
                int below = 0;
                for (long other : store.vipExp.values()) {
                    below += other < own ? 1 : 0;
                }
                double ratio = store.vipExp.isEmpty() ? 0 : (double) below / store.vipExp.size();
                Long expire = store.vipExpire.get(uid);
                return ApiServer.ok(new JSONObject().put("level", String.valueOf(level))
                        .put("expire_time", String.valueOf(expire == null ? 0 : expire))
                        .put("exp", String.valueOf(own)).put("percent", String.valueOf(percent))
                        .put("ratio", String.valueOf(ratio)));
            }
        });

        // The tickets held, and what they are worth in diamonds and in yuan.
        server.route("/user/income_ticket", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String uid = String.valueOf(p.get("uid"));
                if (server.byUid(uid) == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                long tickets = ticketsOf(server, store, uid);
                return ApiServer.ok(new JSONObject().put("ticket", String.valueOf(tickets))
                        .put("diamond", String.valueOf(tickets / TICKETS_PER_DIAMOND))
                        .put("money", String.valueOf(tickets / TICKETS_PER_YUAN)));
            }
        });

        server.route("/exchange/ticket_diamond_item", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                JSONArray items = new JSONArray();
                for (long tickets : EXCHANGE_OFFERS) {
                    items.put(new JSONObject().put("ticket", String.valueOf(tickets))
                            .put("diamond", String.valueOf(tickets / TICKETS_PER_DIAMOND)));
                }
                return ApiServer.ok(new JSONObject().put("rate", TICKETS_PER_DIAMOND + ":1").put("item_list", items));
            }
        });

        // Takes one of the offers: its tickets go, its diamonds come.
        server.route("/exchange/ticket_to_diamond", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String uid = p.get("uid");
                if (blank(uid) || blank(p.get("ticket")) || blank(p.get("diamond"))) {
                    return ApiServer.state(ApiServer.MISSING_PARAMS);
                }
                ApiServer.Account account = server.byUid(uid);
                if (account == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                long tickets = longParam(p, "ticket");
                long diamonds = longParam(p, "diamond");
                boolean offered = false;
                for (long offer : EXCHANGE_OFFERS) {
                    offered |= offer == tickets && offer / TICKETS_PER_DIAMOND == diamonds;
                }
                if (!offered) {
                    return ApiServer.state(ApiServer.INVALID);
                }
                if (ticketsOf(server, store, uid) < tickets) {
                    return ApiServer.state(ApiServer.BALANCE_TOO_LOW);
                }
                spendTickets(store, uid, tickets);
                long balance = account.profile.optLong("diamonds") + diamonds;
                account.profile.put("diamonds", String.valueOf(balance));
                return ApiServer.ok(new JSONObject().put("ticket", String.valueOf(ticketsOf(server, store, uid)))
                        .put("diamonds", String.valueOf(balance)));
            }
        });

        // Binds the WeChat account cash is drawn to.
        server.route("/pay/wx_openid", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String uid = p.get("uid");
                if (blank(uid) || blank(p.get("open_id")) || blank(p.get("union_id"))) {
                    return ApiServer.state(ApiServer.MISSING_PARAMS);
                }
                if (server.byUid(uid) == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                boolean rebound = store.wechat.containsKey(uid);
                store.wechat.put(uid, new String[]{p.get("open_id"), p.get("union_id")});
                return ApiServer.ok(new JSONObject().put("open_id", p.get("open_id")))
                        .put("msg", rebound ? "微信已重新绑定" : "微信绑定成功");
            }
        });

        // The gifts uid received, one row a gift type with the count.
        server.route("/gift/receive_history", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String uid = String.valueOf(p.get("uid"));
                if (server.byUid(uid) == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                Map<String, JSONObject> byGift = new LinkedHashMap<>();
                for (String[] gift : store.gifts) {
                    if (gift[1].equals(uid)) {
                        JSONObject row = byGift.get(gift[2]);
                        if (row == null) {
                            byGift.put(gift[2], row = new JSONObject().put("gift_id", gift[2]).put("title", gift[3])
                                    .put("icon", gift[4]).put("amount", "0"));
                        }
                        row.put("amount", String.valueOf(row.optLong("amount") + Long.parseLong(gift[5])));
                    }
                }
                return ApiServer.ok(new JSONObject().put("gift_list", new JSONArray(byGift.values())));
            }
        });

        // The accounts uid sent gifts to, one row each with the tickets they gave.
        server.route("/gift/send_history", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String uid = String.valueOf(p.get("uid"));
                if (server.byUid(uid) == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                Map<String, Long> byReceiver = new LinkedHashMap<>();
                for (String[] gift : server.gifts) {
                    if (gift[0].equals(uid)) {
                        Long sum = byReceiver.get(gift[1]);
                        byReceiver.put(gift[1], (sum == null ? 0 : sum) + Long.parseLong(gift[2]));
                    }
                }
                JSONArray list = new JSONArray();
                for (Map.Entry<String, Long> entry : byReceiver.entrySet()) {
                    JSONObject profile = server.owner(entry.getKey()).profile;
                    list.put(new JSONObject().put("uid", entry.getKey()).put("avatar", profile.optString("avatar"))
                            .put("nickname", profile.optString("nickname"))
                            .put("ticket", String.valueOf(entry.getValue())));
                }
                return ApiServer.ok(new JSONObject().put("gift_list", list));
            }
        });

        // Everyone who gave uid tickets, most first, with the total.
        server.route("/gift/send_ranking", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String uid = String.valueOf(p.get("uid"));
                if (server.byUid(uid) == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                final Map<String, Long> totals = new LinkedHashMap<>();
                long total = 0;
                for (String[] gift : server.gifts) {
                    if (gift[1].equals(uid)) {
                        Long sum = totals.get(gift[0]);
                        totals.put(gift[0], (sum == null ? 0 : sum) + Long.parseLong(gift[2]));
                        total += Long.parseLong(gift[2]);
                    }
                }
                List<String> senders = new ArrayList<>(totals.keySet());
                Collections.sort(senders, (a, b) -> Long.compare(totals.get(b), totals.get(a)));
                JSONArray list = new JSONArray();
                for (String sender : senders) {
                    JSONObject profile = server.owner(sender).profile;
                    list.put(new JSONObject().put("uid", sender).put("auth", profile.optString("auth"))
                            .put("avatar", profile.optString("avatar")).put("level", profile.optString("level"))
                            .put("nickname", profile.optString("nickname")).put("sex", profile.optString("gender"))
                            .put("position", list.length() + 1).put("ticket", String.valueOf(totals.get(sender))));
                }
                return ApiServer.ok(new JSONObject().put("total_ticket", String.valueOf(total)).put("user_list", list));
            }
        });

        server.route("/shop/item_list", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                JSONArray items = new JSONArray();
                for (JSONObject item : store.goods) {
                    items.put(new JSONObject().put("item_id", item.optString("item_id")).put("title", item.optString("title"))
                            .put("icon", item.optString("icon")).put("price", item.optString("price"))
                            .put("num", item.optString("num")).put("ptype", item.optString("ptype")));
                }
                return ApiServer.ok(new JSONObject().put("item_list", items));
            }
        });

        server.route("/shop/receive_history", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                return ApiServer.ok(new JSONObject().put("list", new JSONArray(store.receiveHistory)));
            }
        });

        server.route("/shop/item_detail", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                JSONObject item = ApiServer.find(store.goods, "item_id", String.valueOf(p.get("item_id")));
                return item == null ? ApiServer.state(ApiServer.NOT_FOUND) : ApiServer.ok(new JSONObject().put("item", item));
            }
        });

        // Applies for goods, sent to the default address: result "2" without an address, "0"
        // when the goods are gone or the price isn't covered, "1" when granted (stock and the
        // price, in diamonds for ptype "1" else tickets, are taken).
        server.route("/shop/receive_apply", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String uid = p.get("uid");
                ApiServer.Account account = server.byUid(String.valueOf(uid));
                JSONObject item = ApiServer.find(store.goods, "item_id", String.valueOf(p.get("item_id")));
                if (account == null || item == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                JSONObject address = defaultAddress(store, uid);
                String result;
                long price = item.optLong("price");
                boolean diamonds = "1".equals(item.optString("ptype"));
                long held = diamonds ? account.profile.optLong("diamonds") : ticketsOf(server, store, uid);
                if (address == null) {
                    result = "2";
                } else if (item.optInt("num") <= 0 || held < price) {
                    result = "0";
                } else {
                    item.put("num", String.valueOf(item.optInt("num") - 1));
                    if (diamonds) {
                        account.profile.put("diamonds", String.valueOf(held - price));
                    } else {
                        spendTickets(store, uid, price);
                    }
                    store.applications.add(new String[]{uid, item.optString("item_id"), address.optString("address_id")});
                    store.receiveHistory.add(0, account.profile.optString("nickname") + " 领取了 " + item.optString("title"));
                    result = "1";
                }
                return ApiServer.ok(new JSONObject().put("result", result));
            }
        });

        // Makes one of uid's mounts with time left the one it shows.
        server.route("/car/setShowCar", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String uid = String.valueOf(p.get("uid"));
                ApiServer.Account account = server.byUid(uid);
                if (account == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                for (Map.Entry<String, long[]> entry : server.owned(uid).entrySet()) {
                    if (String.valueOf(entry.getValue()[0]).equals(p.get("user_car_id"))) {
                        if (server.carSecondsLeft(uid, entry.getKey()) <= 0) {
                            return ApiServer.state(ApiServer.INVALID);
                        }
                        account.profile.put("carid", entry.getKey());
                        return ApiServer.ok(new JSONObject().put("carid", entry.getKey()));
                    }
                }
                return ApiServer.state(ApiServer.NOT_FOUND);
            }
        });

        server.route("/delivery/add_address", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String uid = p.get("uid");
                if (blank(uid) || blank(p.get("receiver")) || blank(p.get("phone")) || blank(p.get("detail_address"))) {
                    return ApiServer.state(ApiServer.MISSING_PARAMS);
                }
                if (server.byUid(uid) == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                JSONObject item = newAddress(store, uid, p.get("receiver"), p.get("phone"),
                        String.valueOf(p.get("region")), p.get("detail_address"));
                return ApiServer.ok(new JSONObject().put("address_id", item.optString("address_id")));
            }
        });

        server.route("/delivery/get_address_list", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String uid = String.valueOf(p.get("uid"));
                if (server.byUid(uid) == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                return ApiServer.ok(new JSONObject().put("list", new JSONArray(addressesOf(store, uid))));
            }
        });

        server.route("/delivery/set_default_address", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String uid = String.valueOf(p.get("uid"));
                JSONObject chosen = ApiServer.find(addressesOf(store, uid), "address_id", String.valueOf(p.get("address_id")));
                if (chosen == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                for (JSONObject item : addressesOf(store, uid)) {
                    item.put("is_default", item == chosen ? "1" : "0");
                }
                return ApiServer.state(ApiServer.OK);
            }
        });

        // The default address can't be deleted.
        server.route("/delivery/delete_address", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String uid = String.valueOf(p.get("uid"));
                JSONObject item = ApiServer.find(addressesOf(store, uid), "address_id", String.valueOf(p.get("address_id")));
                if (item == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                if ("1".equals(item.optString("is_default"))) {
                    return ApiServer.state(ApiServer.INVALID);
                }
                addressesOf(store, uid).remove(item);
                return ApiServer.state(ApiServer.OK);
            }
        });

        // The day's first login pays that day of the streak. An account daily_login has not seen
        // yet signed up today: its sign-up was its first login, day one of its streak.
        server.route("/task/daily_login", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String uid = p.get("uid");
                ApiServer.Account account = server.byUid(uid);
                if (account == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                long today = today();
                long[] login = store.logins.get(uid);
                boolean first = login != null && login[0] < today;
                if (login == null) {
                    store.logins.put(uid, login = new long[]{today, 1});
                } else if (first) {
                    login[1] = login[0] == today - 1 && login[1] < LOGIN_PRIZES.length ? login[1] + 1 : 1;
                    login[0] = today;
                }
                int day = (int) login[1];
                long prize = LOGIN_PRIZES[day - 1];
                if (first) {
                    account.profile.put("diamonds", String.valueOf(account.profile.optLong("diamonds") + prize));
                }
                JSONArray prizes = new JSONArray(), received = new JSONArray();
                for (int i = 1; i <= LOGIN_PRIZES.length; i++) {
                    prizes.put(String.valueOf(LOGIN_PRIZES[i - 1]));
                    received.put(i < day ? "1" : i == day ? "2" : "0");
                }
                return ApiServer.ok(new JSONObject().put("is_first_login", first ? "1" : "0")
                        .put("receive_prize", String.valueOf(prize)).put("prize_list", prizes)
                        .put("receive_list", received));
            }
        });

        // A daily task's prize, once the task is done; the task then counts as received.
        server.route("/task/receive_prize", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String uid = p.get("uid");
                ApiServer.Account account = server.byUid(uid);
                if (account == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                List<JSONObject> tasks = GameRoutes.store(server).tasks.get(uid);
                JSONObject task = tasks == null ? null : ApiServer.find(tasks, "task_id", p.get("task_id"));
                if (task == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                if ("1".equals(task.optString("completed"))
                        || task.optLong("completion") < task.optLong("total")) {
                    return ApiServer.state(ApiServer.INVALID);
                }
                task.put("completed", "1");
                long prize = task.optLong("prize");
                account.profile.put("diamonds", String.valueOf(account.profile.optLong("diamonds") + prize));
                return ApiServer.ok(new JSONObject().put("prize", String.valueOf(prize)))
                        .put("msg", "领取成功，获得" + prize + "钻石");
            }
        });
    }
}
