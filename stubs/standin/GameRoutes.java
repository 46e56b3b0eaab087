package standin;

import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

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
 * The stand-in API server's paths for the game rooms, and the game server's part of a round: a
 * round of a room's game starts with the start command sent into the room's IM group, the bets
 * (vote commands the players send to the group) are paid from the players' diamonds, and the end
 * command carries the winning side and each winner's bonus (stake times the game's multiple for
 * that side), which is paid back. Each server keeps its own store.
 */
public final class GameRoutes {

    /** The player's vote command. */
    static final int VOTE = 2041;
    /** Start and end commands by game id: "1" cattle, "2" horse, "3" dice, "4" disk, "5" flower, "6" shark. */
    static final Map<String, Integer> START = new HashMap<>(), END = new HashMap<>();

    static {
        String[] ids = {"1", "2", "3", "4", "5", "6"};
        int[] starts = {2022, 5011, 5013, 5015, 5018, 5019};
        int[] ends = {2032, 5012, 5014, 5016, 5017, 5020};
        for (int i = 0; i < ids.length; i++) {
            START.put(ids[i], starts[i]);
            END.put(ids[i], ends[i]);
        }
    }

    /** One bet: who, on which side, how many diamonds. */
    static final class Bet {
        final String uid;
        final String party;
        final long value;
        /** Placed after the flower game's mid-game cards were shown: paid at the mid-game multiple. */
        boolean late;

        Bet(String uid, String party, long value) {
            this.uid = uid;
            this.party = party;
            this.value = value;
        }
    }

    /** A room's round in play. */
    static final class Round {
        String vid, gameId, groupId, gameCode;
        long beginTime, endTime;
        /** When (s) the flower game shows its mid-game cards; 0 for the other games. */
        long processAt;
        /** The start command's game-specific fields (the cattle and flower games' cards, ...). */
        JSONObject extra = new JSONObject();
        final List<Bet> bets = new ArrayList<>();
    }

    /** One server's store. */
    static final class Store {
        final ApiServer server;
        /** game_id -> the multiple of each side. */
        final Map<String, List<Double>> multiples = new LinkedHashMap<>();
        /** game_id -> the multiple of each side for bets after the mid-game cards (the flower game). */
        final Map<String, List<Double>> midMultiples = new LinkedHashMap<>();
        /** vid -> the round in play. */
        final Map<String, Round> rounds = new HashMap<>();
        /** vid -> the winning sides of the rounds played, newest first. */
        final Map<String, List<String>> history = new HashMap<>();
        /** uid -> daily tasks, in DailyTask's keys. */
        final Map<String, List<JSONObject>> tasks = new HashMap<>();
        /** vid -> the last heartbeat (ms) of the room's owner. */
        final Map<String, Long> tracks = new HashMap<>();
        int nextCode = 1;

        Store(ApiServer server) {
            this.server = server;
        }
    }

    /** The store of the server installed last: the one the IM service reports the votes to. */
    private static volatile Store current;
    private static boolean listening;

    private GameRoutes() {
    }

    static Store store(final ApiServer server) {
        return server.areaStore(Store.class, () -> new Store(server));
    }

    static void install(final ApiServer server) {
        final Store store = store(server);
        current = store;
        synchronized (GameRoutes.class) {
            if (!listening) {
                listening = true;
                // The IM service hands this server every room message; a vote is paid here.
                TIMManager.getInstance().addMessageListener(new TIMMessageListener() {
                    @Override
                    public boolean onNewMessages(List<TIMMessage> messages) {
                        Store target = current;
                        for (TIMMessage message : messages) {
                            if (target != null && message.isSelf()) {
                                onRoomMessage(target, message);
                            }
                        }
                        return false;
                    }
                });
            }
        }
        server.route("/chatRoom/mini_game_multiple", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String gameId = p.get("game_id");
                if (gameId == null || gameId.isEmpty()) {
                    return ApiServer.state(ApiServer.MISSING_PARAMS);
                }
                JSONArray multiple = multiples(store, gameId);
                if (multiple == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                return ApiServer.ok(new JSONObject().put("multiple", multiple));
            }
        });
        server.route("/chatRoom/mini_game_list", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                // The all-day rooms that the game server itself keeps (owner "admin"), as feed items of type "3".
                List<JSONObject> items = new ArrayList<>();
                synchronized (server) {
                    for (JSONObject room : server.gameRooms) {
                        if ("admin".equals(room.optString("uid"))) {
                            items.add(new JSONObject(room.toString()).put("type", "3"));
                        }
                    }
                }
                return ApiServer.ok(ApiServer.page(items, p, "video_list", 20));
            }
        });
        server.route("/chatRoom/current_game_status", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                Round round = store.rounds.get(String.valueOf(p.get("vid")));
                if (round == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                return ApiServer.ok(roundJson(round));
            }
        });
        server.route("/chatRoom/game_win_history", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                List<String> wins = store.history.get(String.valueOf(p.get("vid")));
                return ApiServer.ok(new JSONObject().put("win_list",
                        new JSONArray(wins == null ? new ArrayList<String>() : wins)));
            }
        });
        server.route("/task/daily_task", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String uid = p.get("uid");
                if (server.byUid(uid) == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                List<JSONObject> tasks = store.tasks.get(uid);
                JSONArray list = new JSONArray(tasks == null ? new ArrayList<JSONObject>() : tasks);
                return ApiServer.ok(new JSONObject().put("has_task", list.length() > 0 ? "1" : "0").put("task", list));
            }
        });
        server.route("/game/track", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String vid = p.get("vid");
                if (ApiServer.find(server.gameRooms, "vid", vid) == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                store.tracks.put(vid, System.currentTimeMillis());
                return ApiServer.state(ApiServer.OK);
            }
        });
        server.route("/game/close_room", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                JSONObject room = ApiServer.find(server.gameRooms, "vid", p.get("vid"));
                if (room == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                if (!room.optString("uid").equals(p.get("uid"))) {
                    return ApiServer.state(ApiServer.INVALID);
                }
                server.gameRooms.remove(room);
                store.rounds.remove(room.optString("vid"));
                return ApiServer.state(ApiServer.OK);
            }
        });
    }

    // ---- Seeding, and the game server's moves, for tests ----

    /** Sets the multiple of each side of a game's bets. */
    public static synchronized void setMultiples(ApiServer server, String gameId, double... sides) {
        List<Double> list = new ArrayList<>();
        for (double side : sides) {
            list.add(side);
        }
        store(server).multiples.put(gameId, list);
    }

    /** Opens an all-day room of the game server's own (owner "admin", no password); returns it. */
    public static JSONObject addAllDayRoom(ApiServer server, String gameId, String title, String groupId)
            throws JSONException {
        synchronized (server) {
            String vid = String.valueOf(90000 + server.gameRooms.size());
            JSONObject room = new JSONObject().put("vid", vid).put("uid", "admin").put("nickname", title)
                    .put("title", title).put("group_id", groupId).put("game_id", gameId).put("current_viewer", "0")
                    .put("vip", "0").put("level", "1");
            server.gameRooms.add(room);
            TIMGroupManager.openRoomGroup(groupId);
            return room;
        }
    }

    /** Sets the multiples of the flower game's bets placed after its mid-game cards are shown. */
    public static synchronized void setMidMultiples(ApiServer server, String gameId, double... sides) {
        List<Double> list = new ArrayList<>();
        for (double side : sides) {
            list.add(side);
        }
        store(server).midMultiples.put(gameId, list);
    }

    /** Gives the account a daily task; completed tasks count toward the room's task info. */
    public static synchronized void addDailyTask(ApiServer server, String uid, String title, boolean completed)
            throws JSONException {
        Store store = store(server);
        List<JSONObject> tasks = store.tasks.get(uid);
        if (tasks == null) {
            store.tasks.put(uid, tasks = new ArrayList<>());
        }
        tasks.add(new JSONObject().put("task_id", String.valueOf(tasks.size() + 1)).put("title", title)
                .put("img", "").put("completion", completed ? "1" : "0").put("completed", completed ? "1" : "0")
                .put("total", "1").put("prize", "10"));
    }

    /**
     * Starts a round in the game room, or live room with a game, vid that lasts the given seconds:
     * the start command goes into the room's group. Returns the round's gameCode.
     */
    public static String startRound(ApiServer server, String vid, int seconds) throws JSONException {
        return startRound(server, vid, seconds, new JSONObject());
    }

    /**
     * Starts a round whose start command also carries the game's own fields: the cattle game's
     * "cards" (its three open cards), the flower game's "cards" (each group's first card) and
     * "processTime" ("x-N": the mid-game cards show N seconds before the end).
     */
    public static String startRound(ApiServer server, String vid, int seconds, JSONObject extra) throws JSONException {
        Store store = store(server);
        Round round = new Round();
        synchronized (server) {
            JSONObject room = ApiServer.find(server.gameRooms, "vid", vid);
            if (room == null) {
                room = ApiServer.find(server.videos, "vid", vid);
            }
            if (room == null || "0".equals(room.optString("game_id", "0"))) {
                throw new IllegalArgumentException("no game room " + vid);
            }
            round.vid = vid;
            round.gameId = room.optString("game_id");
            round.groupId = room.optString("group_id");
            round.gameCode = vid + "-" + store.nextCode++;
            round.beginTime = System.currentTimeMillis() / 1000;
            round.endTime = round.beginTime + seconds;
            round.extra = extra;
            String process = extra.optString("processTime");
            if (process.contains("-")) {
                round.processAt = round.endTime - Long.parseLong(process.substring(process.indexOf('-') + 1));
            }
            store.rounds.put(vid, round);
        }
        JSONObject start = roundJson(round).put("cmdID", START.get(round.gameId));
        send(round.groupId, start);
        return round.gameCode;
    }

    /**
     * Ends the room's round with the winning side and the result the game shows (its fields, e.g.
     * the dice "points", the horses' "position" stages, the flower game's "cards"): each winner
     * gets back stake times the side's multiple (a win of the hero ranking), the side joins the
     * room's history, and the end command goes into the group. Returns uid -> bonus.
     */
    public static Map<String, Long> endRound(ApiServer server, String vid, String winner, JSONObject result)
            throws JSONException {
        Store store = store(server);
        final Map<String, Long> bonuses = new LinkedHashMap<>();
        Round round;
        JSONArray best = new JSONArray();
        StringBuilder bonus = new StringBuilder();
        synchronized (server) {
            round = store.rounds.remove(vid);
            if (round == null) {
                throw new IllegalStateException("no round in play in " + vid);
            }
            double multiple = multipleOf(store.multiples, round.gameId, winner);
            double midMultiple = multipleOf(store.midMultiples, round.gameId, winner);
            for (Bet bet : round.bets) {
                if (bet.party.equals(winner)) {
                    Long sum = bonuses.get(bet.uid);
                    bonuses.put(bet.uid, (sum == null ? 0 : sum) + Math.round(bet.value * (bet.late ? midMultiple : multiple)));
                }
            }
            List<String> winners = new ArrayList<>(bonuses.keySet());
            Collections.sort(winners, (a, b) -> Long.compare(bonuses.get(b), bonuses.get(a)));
            for (String uid : winners) {
                ApiServer.Account account = server.byUid(uid);
                long won = bonuses.get(uid);
                account.profile.put("diamonds", String.valueOf(account.profile.optLong("diamonds") + won));
                HomeRoutes.addGameWin(server, uid, won, 0);
                if (bonus.length() > 0) {
                    bonus.append(',');
                }
                bonus.append(uid).append('-').append(won);
                if (best.length() < 3) {
                    best.put(new JSONObject().put("uid", uid).put("nickName", account.profile.optString("nickname"))
                            .put("avatar", account.profile.optString("avatar")).put("bonus", String.valueOf(won)));
                }
            }
            List<String> wins = store.history.get(vid);
            if (wins == null) {
                store.history.put(vid, wins = new ArrayList<>());
            }
            wins.add(0, winner);
        }
        JSONObject end = new JSONObject().put("cmdID", END.get(round.gameId)).put("gameID", round.gameId)
                .put("gameCode", round.gameCode).put("winner", winner).put("bonus", bonus.toString())
                .put("game_best", best.toString());
        if (result != null) {
            for (java.util.Iterator<String> keys = result.keys(); keys.hasNext(); ) {
                String key = keys.next();
                end.put(key, result.get(key));
            }
        }
        send(round.groupId, end);
        return bonuses;
    }

    /** Makes the room's round in play one that began the given seconds ago (its end moves back as well). */
    public static void backdate(ApiServer server, String vid, int seconds) {
        synchronized (server) {
            Round round = store(server).rounds.get(vid);
            round.beginTime -= seconds;
            round.endTime -= seconds;
            if (round.processAt > 0) {
                round.processAt -= seconds;
            }
        }
    }

    /** The bets taken in the room's round in play: {uid, side, diamonds}. */
    public static List<String[]> bets(ApiServer server, String vid) {
        List<String[]> list = new ArrayList<>();
        synchronized (server) {
            Round round = store(server).rounds.get(vid);
            if (round != null) {
                for (Bet bet : round.bets) {
                    list.add(new String[]{bet.uid, bet.party, String.valueOf(bet.value)});
                }
            }
        }
        return list;
    }

    /** Whether the room's owner has sent a heartbeat. */
    public static synchronized boolean tracked(ApiServer server, String vid) {
        return store(server).tracks.containsKey(vid);
    }

    // ---- The game server's part ----

    /**
     * The game's multiples as the rooms show them, from the table its rounds pay by: each side's,
     * then (the flower game) each side's after the mid-game cards; null for a game without any.
     */
    static JSONArray multiples(Store store, String gameId) {
        List<Double> sides = store.multiples.get(gameId);
        if (sides == null) {
            return null;
        }
        JSONArray multiple = new JSONArray().put(new JSONArray(sides));
        if (store.midMultiples.containsKey(gameId)) {
            multiple.put(new JSONArray(store.midMultiples.get(gameId)));
        }
        return multiple;
    }

    private static double multipleOf(Map<String, List<Double>> multiples, String gameId, String side) {
        List<Double> sides = multiples.get(gameId);
        int index = Integer.parseInt(side) - 1;
        return sides == null || index < 0 || index >= sides.size() ? 0 : sides.get(index);
    }

    /** A round as the start command and the game status carry it: times in seconds, stakes per side, the game's own fields. */
    private static JSONObject roundJson(Round round) throws JSONException {
        long[] totals = new long[3];
        for (Bet bet : round.bets) {
            int index = Integer.parseInt(bet.party) - 1;
            if (index >= 0 && index < 3) {
                totals[index] += bet.value;
            }
        }
        return new JSONObject(round.extra.toString()).put("gameID", round.gameId).put("gameCode", round.gameCode)
                .put("beginTime", String.valueOf(round.beginTime)).put("endTime", String.valueOf(round.endTime))
                .put("serverTime", String.valueOf(System.currentTimeMillis() / 1000))
                .put("voteValue", "1".equals(round.gameId)
                        // The cattle game names each side's total: "side-total".
                        ? "1-" + totals[0] + ",2-" + totals[1] + ",3-" + totals[2]
                        : totals[0] + "," + totals[1] + "," + totals[2]);
    }

    /** A player's vote: taken while the round is open and the player's diamonds cover it. */
    private static void onRoomMessage(Store store, TIMMessage message) {
        for (int i = 0; i < message.getElementCount(); i++) {
            TIMElem elem = message.getElement(i);
            if (!(elem instanceof TIMCustomElem)) {
                continue;
            }
            try {
                JSONObject command = new JSONObject(new String(((TIMCustomElem) elem).getData(), "UTF-8"));
                if (command.optInt("cmdID") != VOTE) {
                    continue;
                }
                ApiServer server = store.server;
                synchronized (server) {
                    Round round = store.rounds.get(command.optString("vid"));
                    ApiServer.Account account = server.byUid(command.optString("uid"));
                    long value = command.optLong("voteValue");
                    long balance = account == null ? 0 : account.profile.optLong("diamonds");
                    if (round == null || !round.gameCode.equals(command.optString("gameCode"))
                            || System.currentTimeMillis() / 1000 > round.endTime || value <= 0 || balance < value) {
                        continue;
                    }
                    account.profile.put("diamonds", String.valueOf(balance - value));
                    Bet bet = new Bet(command.optString("uid"), command.optString("voteParty"), value);
                    bet.late = round.processAt > 0 && System.currentTimeMillis() / 1000 >= round.processAt;
                    round.bets.add(bet);
                }
            } catch (Exception e) {
                // Not a room command: nothing for the server to do.
            }
        }
    }

    /** The server's command into the room's group, as the IM service delivers it. */
    private static void send(String groupId, JSONObject command) {
        if (TIMManager.getInstance().getLoginUser() == null) {
            // No one is online here to receive it.
            return;
        }
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(command.toString().getBytes(java.nio.charset.Charset.forName("UTF-8")));
        elem.setDesc("");
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        TIMManager.injectIncomingMessage(TIMConversationType.Group, groupId, RoomRoutes.SERVER_SENDER, message);
    }
}
