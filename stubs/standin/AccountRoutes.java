package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The stand-in server's paths behind the account screens: SMS codes (four digits, as the reset
 * form asks for, one a minute per phone), login by password or by the code sent to the phone (the
 * bind-phone check), profile updates (binding a phone), the settings screen's info and message
 * switch, and feedback. Codes and accounts live in ApiServer's store; the rest in a per-server
 * store here.
 */
public class AccountRoutes {

    /** "Codes asked for too often", as the code screens read it. */
    static final int TOO_OFTEN = 1010;
    /** Milliseconds before a phone may be sent another code. */
    static final long RESEND_MS = 60 * 1000;

    /** Per-server store. */
    static class Store {
        /** phone -> when its last code was sent. */
        final Map<String, Long> codeSentAt = new HashMap<>();
        /** uid -> "1" when message notifications are on, "0" when off; on by default. */
        final Map<String, String> messageSwitch = new HashMap<>();
        /** Feedback received: {uid, content}, oldest first. */
        final List<String[]> feedback = new ArrayList<>();
        final Random random = new Random();
    }

    static Store store(final ApiServer server) {
        return server.areaStore(Store.class, () -> new Store());
    }

    /**
     * Registers an account with no phone bound (as a third-party sign-in makes one); it can log in
     * only once a phone is bound.
     */
    public static ApiServer.Account registerWithoutPhone(ApiServer server, String nickname) throws JSONException {
        synchronized (server) {
            String key = "unbound-" + server.accountsByPhone.size();
            ApiServer.Account account = server.register(key, Long.toHexString(store(server).random.nextLong()), nickname);
            account.profile.put("phone", "");
            String uid = account.profile.optString("uid");
            server.accountsByPhone.remove(key);
            server.accountsByPhone.put("uid:" + uid, account);
            return account;
        }
    }

    /** The feedback texts the account uid has sent, oldest first. */
    public static List<String> feedbackOf(ApiServer server, String uid) {
        synchronized (server) {
            List<String> texts = new ArrayList<>();
            for (String[] item : store(server).feedback) {
                if (item[0].equals(uid)) {
                    texts.add(item[1]);
                }
            }
            return texts;
        }
    }

    /** Whether message notifications are on for uid. */
    public static boolean messageSwitchOn(ApiServer server, String uid) {
        synchronized (server) {
            return "1".equals(switchOf(store(server), uid));
        }
    }

    private static String switchOf(Store store, String uid) {
        String value = store.messageSwitch.get(uid);
        return value == null ? "1" : value;
    }

    /** A parameter the app sent with a value: ApiClient sends a missing one as "" or "null". */
    private static String given(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null || value.isEmpty() || "null".equals(value) ? null : value;
    }

    static void install(final ApiServer server) {
        final Store store = store(server);

        server.route("/user/send_verification_code", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String phone = given(p, "phone");
                if (phone == null) {
                    return ApiServer.state(ApiServer.MISSING_PARAMS);
                }
                long now = System.currentTimeMillis();
                Long last = store.codeSentAt.get(phone);
                if (last != null && now - last < RESEND_MS) {
                    return ApiServer.state(TOO_OFTEN);
                }
                store.codeSentAt.put(phone, now);
                server.codesByPhone.put(phone, String.format("%04d", store.random.nextInt(10000)));
                return ApiServer.state(ApiServer.OK);
            }
        });

        // By password, or by the code last sent to the phone (used once): the code proves the
        // number, so a number without an account answers just the number.
        server.route("/user/login", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String phone = given(p, "phone");
                String password = given(p, "password");
                if (phone == null || password == null) {
                    return ApiServer.state(ApiServer.MISSING_PARAMS);
                }
                ApiServer.Account account = server.account(phone);
                if (account != null && account.password.equals(password)) {
                    return ApiServer.ok(account.profile);
                }
                if (password.equals(server.codesByPhone.get(phone))) {
                    server.codesByPhone.remove(phone);
                    return ApiServer.ok(account != null ? account.profile : new JSONObject().put("phone", phone));
                }
                return ApiServer.state(ApiServer.WRONG_PASSWORD);
            }
        });

        // Sets the fields given; a phone already bound to another account is refused.
        server.route("/user/update_info", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                ApiServer.Account account = server.byUid(String.valueOf(p.get("uid")));
                if (account == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                String phone = given(p, "phone");
                if (phone != null) {
                    ApiServer.Account owner = server.accountsByPhone.get(phone);
                    if (owner != null && owner != account) {
                        return ApiServer.state(6);
                    }
                    server.accountsByPhone.values().remove(account);
                    server.accountsByPhone.put(phone, account);
                    account.profile.put("phone", phone);
                }
                String[][] fields = {{"nickname", "nickname"}, {"avatar", "avatar"}, {"city", "city"},
                        {"sex", "gender"}, {"age", "age"}, {"emotion", "emotion"}, {"career", "career"},
                        {"signature", "signature"}};
                for (String[] field : fields) {
                    String value = given(p, field[0]);
                    if (value != null) {
                        account.profile.put(field[1], value);
                    }
                }
                return ApiServer.ok(account.profile);
            }
        });

        // The settings screen: the id, "1" (high) safety when a phone is bound, and the switch.
        server.route("/config/set_info", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String uid = String.valueOf(p.get("uid"));
                ApiServer.Account account = server.byUid(uid);
                if (account == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                boolean bound = account.profile.optString("phone").length() > 0;
                return ApiServer.ok(new JSONObject().put("haokan_id", uid).put("security", bound ? "1" : "0")
                        .put("message_switch", switchOf(store, uid)));
            }
        });

        // Flips uid's message notifications.
        server.route("/config/change_message_switch", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String uid = String.valueOf(p.get("uid"));
                if (server.byUid(uid) == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                String flipped = "1".equals(switchOf(store, uid)) ? "0" : "1";
                store.messageSwitch.put(uid, flipped);
                return ApiServer.ok(new JSONObject().put("message_switch", flipped));
            }
        });

        server.route("/user/feedback", new ApiServer.Route() {
            public JSONObject answer(Map<String, String> p) throws JSONException {
                String uid = String.valueOf(p.get("uid"));
                String content = given(p, "content");
                if (content == null) {
                    return ApiServer.state(ApiServer.MISSING_PARAMS);
                }
                if (server.byUid(uid) == null) {
                    return ApiServer.state(ApiServer.NOT_FOUND);
                }
                store.feedback.add(new String[]{uid, content});
                return ApiServer.state(ApiServer.OK);
            }
        });
    }
}
