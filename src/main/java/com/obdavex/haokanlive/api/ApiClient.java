/*
 * Builds Volley requests for the server's HTTP endpoints, one method per endpoint, and provides a
 * shared queue to run them. Each request method returns a request that has not been sent yet. GET
 * methods fix their arguments into a query string through buildUrl at call time. POST methods
 * override getParams, so that when the body is built the arguments go into a JSON object, which is
 * passed through RequestEncryptor.encrypt and AppUtils.formatParam and sent as the single form
 * field body. Every request built here turns off the Volley cache and shares RETRY_POLICY, which
 * allows one attempt with an 8 second timeout. Callers pass the returned request to addRequest,
 * which queues it on the singleton's queue; the static URL helpers turn stored image names into
 * full addresses.
 */
package com.obdavex.haokanlive.api;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.obdavex.haokanlive.AppConstants;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播接口
 */
public class ApiClient {

    /**
     * request header content type
     */
    private static final String JSON_CONTENT_TYPE = String.format("application/json; charset=%s", "utf-8");
    /**
     * Fixed when the class is loaded; the format call gives application/x-www-form-urlencoded;
     * charset=utf-8, the same charset as JSON_CONTENT_TYPE above.
     */
    private static final String FORM_CONTENT_TYPE = String.format("application/x-www-form-urlencoded; charset=%s", "utf-8");
    /**
     * Mirrors AppConstants.DEBUG; the value is read once during class initialization and does not
     * follow later changes to the source.
     */
    public final static boolean DEBUG = AppConstants.DEBUG;
    /**
     * Prefix for a member web page that ends in uid=, so a caller appends the user id, for example
     * uid 1001 gives the address ending in ?uid=1001. The field is public and not final, so code
     * elsewhere can reassign it at runtime.
     */
    public static String WEB_MEMBER_URL = "http://api.stream.example/member/index.html?uid=";
    /**
     * Root of every endpoint in this class. Each request method concatenates it when that method
     * is called, so reassigning it affects only requests built afterwards; a request already
     * created keeps the address it was built with.
     */
    public static String BASE_URL = "http://api.stream.example";
    /**
     * One policy object is shared by every request: an initial socket timeout of 8000 ms, zero
     * retries and a backoff multiplier of 1. DefaultRetryPolicy keeps counters and a current
     * timeout as state. Sharing one instance works here because the override below never lets the
     * parent update that state, so every request sees the same 8000 ms.
     */
    public static DefaultRetryPolicy RETRY_POLICY = new DefaultRetryPolicy(8000, 0, 1f) {
        @Override
        public void retry(VolleyError error) throws VolleyError {
            // Rethrowing at once ends the request on its first timeout or network error, so Volley
            // reports the error to the request's error path with no second attempt. The parent's
            // retry counter and timeout growth never run, which keeps the shared policy object
            // unchanged between requests.
            throw error;
        }
    };

    public static ApiClient getInstance() {
        // Returns the instance held by Holder. The JVM runs Holder's static initializer once, on
        // the first access here, so concurrent first callers all get the same object and the
        // request queue is created at that moment.
        return Holder.INSTANCE;
    }

    /**
     * Created together with the singleton from the application instance, so
     * HkApplication.getInstance() must already return the running application before getInstance()
     * or addRequest is first called. Volley.newRequestQueue also starts the queue's cache and
     * network dispatcher threads straight away.
     */
    private final RequestQueue requestQueue = Volley.newRequestQueue(HkApplication.getInstance());


    /**
     * Private, so Holder.INSTANCE is the only ApiClient; callers reach the instance request
     * methods through getInstance().
     */
    private ApiClient() {
    }

    /**
     * 发送验证码
     *
     * @param phone    手机号
     * @param listener 接口回调
     * @return
     */
    public Request sendVerificationCode(String phone, final ApiCallback listener) {
        // POST to /user/send_verification_code. The anonymous JsonApiRequest subclass captures
        // phone and builds nothing yet. Volley's Request builds its default POST body from
        // getParams when the request is sent, so the JSON below is made on the network thread
        // after addRequest. Until it is passed to addRequest, the returned request does nothing.
        return new JsonApiRequest(Request.Method.POST,
                BASE_URL + "/user/send_verification_code", listener) {
            @Override
            protected Map<String, String> getParams() {
                // A new JSON object is made on each getParams call, so the body always comes from
                // the captured arguments and carries no state between calls.
                JSONObject jsonObject = new JSONObject();
                try {
                    // The number passes through AppUtils.formatParam before it is stored under the
                    // key phone. If a put throws, the JSONException is printed, and the body is
                    // still built from whatever keys were added before the failure.
                    jsonObject.put("phone", AppUtils.formatParam(phone));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The form map carries exactly one field, body; the server gets the individual
                // values only inside its encrypted text.
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    // The JSON text, for example {"phone":"<number>"}, is encrypted by
                    // RequestEncryptor.encrypt, and the result goes through formatParam. Every
                    // POST method in this class follows this same order: build the JSON, then
                    // encrypt, then format.
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 重置密码
     *
     * @param phone    手机号
     * @param code     验证码
     * @param password 新密码
     * @param listener 接口回调
     * @return
     */
    public Request resetPassword(String phone, String code, String password, final ApiCallback listener) {
        // POST to /user/reset_password. The three arguments become the keys phone,
        // verification_code and new_password, each run through formatParam, and are then encrypted
        // into the single body field like the other POST methods.
        return new JsonApiRequest(Request.Method.POST,
                BASE_URL + "/user/reset_password", listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("phone", AppUtils.formatParam(phone));
                    jsonObject.put("verification_code", AppUtils.formatParam(code));
                    // The new password appears only in the JSON before encryption. It is never
                    // placed in a URL, unlike the GET parameters that buildUrl writes into the
                    // query string in plain text.
                    jsonObject.put("new_password", AppUtils.formatParam(password));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 登录
     *
     * @param phone    手机号
     * @param password 密码
     * @param listener 接口回调
     * @return
     */
    public Request login(String phone, String password, final ApiCallback listener) {
        // POST to /user/login with the keys phone, password and os. The body is built later from
        // the captured phone and password, when Volley encodes the request, and not when login()
        // returns.
        return new JsonApiRequest(Request.Method.POST,
                BASE_URL + "/user/login", listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("phone", AppUtils.formatParam(phone));
                    jsonObject.put("password", AppUtils.formatParam(password));
                    // os is a fixed literal stored without formatParam. dailyLogin and dailyTask
                    // send the same literal, while heePayTokenId sends a different literal and
                    // runs it through formatParam.
                    jsonObject.put("os", "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 社交平台登陆
     *
     * @param nickname    昵称
     * @param third_uid   第三方 uid
     * @param third_token 第三方 token
     * @param avatar      头像地址
     * @param platform    平台
     * @param union_id    union id
     * @param listener    接口回调
     * @return
     */
    public Request thirdPartyLogin(String nickname, String third_uid, String third_token,
                                   String avatar, String platform, String union_id, final ApiCallback listener) {
        // POST to /user/third_login with six values from the caller plus the fixed os value. Each
        // caller value passes through formatParam directly, with no + "" first, so a null argument
        // reaches formatParam as null rather than as the text null.
        return new JsonApiRequest(Request.Method.POST,
                BASE_URL + "/user/third_login", listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("nickname", AppUtils.formatParam(nickname));
                    jsonObject.put("third_uid", AppUtils.formatParam(third_uid));
                    jsonObject.put("third_token", AppUtils.formatParam(third_token));
                    jsonObject.put("avatar", AppUtils.formatParam(avatar));
                    jsonObject.put("platform", AppUtils.formatParam(platform));
                    jsonObject.put("union_id", AppUtils.formatParam(union_id));
                    // Added after the caller's fields; if an earlier put threw, this key would be
                    // absent from the body along with every key after the failure.
                    jsonObject.put("os", "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 检查更新
     *
     * @param uid      用户 uid
     * @param version  版本号
     * @param listener 接口回调
     * @return
     */
    public Request checkUpdate(String uid, String version, final ApiCallback listener) {
        // GET to /config/check_update. Unlike the POST methods, the parameters are fixed now, in
        // the URL, and are not encrypted; a later change to uid or version in the caller has no
        // effect on this request.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.formatParam(uid));
        params.put("version", AppUtils.formatParam(version));
        // type is a fixed literal that skips formatParam and is written into the query unchanged.
        params.put("type", "2");
        String url = BASE_URL + "/config/check_update";
        // buildUrl appends the three pairs in HashMap iteration order, not the order they were
        // put, so their position in the query string cannot be relied on.
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 热门直播列表
     *
     * @param page     页码
     * @param listener 接口回调
     * @return
     */
    public Request hotList(int page, final ApiCallback listener) {
        // GET to /live/hot_list. The int page becomes text through page + "", so page 2 gives the
        // text 2 before formatParam, and buildUrl then adds it as the only pair after a ?.
        Map<String, String> params = new HashMap<>();
        params.put("page", AppUtils.formatParam(page + ""));
        String url = BASE_URL + "/live/hot_list";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 附近的人
     *
     * @param uid       用户 uid
     * @param longitude 经度
     * @param latitude  纬度
     * @param type      附近类型
     * @param listener  接口回调
     * @return
     */
    public Request nearbyUsers(String uid, double longitude, double latitude, String type, final ApiCallback listener) {
        // GET to /location/nearby_user_list. The coordinates are doubles turned into text by
        // string concatenation, which uses Double.toString: 116.4 stays 116.4, 31.0 keeps its
        // trailing .0, and a value as small as 0.0001 becomes 1.0E-4 in scientific notation.
        Map<String, String> params = new HashMap<>();
        // uid + "" turns a null uid into the four-letter text null before formatParam sees it;
        // type gets the same treatment two lines below.
        params.put("uid", AppUtils.formatParam(uid + ""));
        params.put("longitude", AppUtils.formatParam(longitude + ""));
        params.put("latitude", AppUtils.formatParam(latitude + ""));
        params.put("type", AppUtils.formatParam(type + ""));
        String url = BASE_URL + "/location/nearby_user_list";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 小游戏列表
     *
     * @param page     页码
     * @param listener 接口回调
     * @return
     */
    public Request miniGameList(int page, final ApiCallback listener) {
        // GET to /chatRoom/mini_game_list with only the page number. No user id is sent, so the
        // URL is the same for every user and depends only on page.
        Map<String, String> params = new HashMap<>();
        params.put("page", AppUtils.formatParam(page + ""));
        String url = BASE_URL + "/chatRoom/mini_game_list";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 直播视频列表
     *
     * @param page     页码
     * @param category 视频分类
     * @param listener 接口回调
     * @return
     */
    public Request categoryVideoList(int page, String category, final ApiCallback listener) {
        // GET to /live/category_video_list. category + "" sends a null category as the text null,
        // while page is a primitive and can never be null.
        Map<String, String> params = new HashMap<>();
        params.put("page", AppUtils.formatParam(page + ""));
        params.put("category", AppUtils.formatParam(category + ""));
        String url = BASE_URL + "/live/category_video_list";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 关注直播
     *
     * @param uid      用户 uid
     * @param page     页码
     * @param listener 接口回调
     * @return
     */
    public Request followVideoList(String uid, int page, final ApiCallback listener) {
        // GET to /live/follow_video_list. uid is handed to formatParam directly, without the + ""
        // that many other methods use, so how a null uid appears depends on formatParam alone.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.formatParam(uid));
        params.put("page", AppUtils.formatParam(page + ""));
        String url = BASE_URL + "/live/follow_video_list";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 他人资料
     *
     * @param selfUid  用户 uid
     * @param uid      对方 uid
     * @param listener 接口回调
     * @return
     */
    public Request userInfo(String selfUid, String uid, final ApiCallback listener) {
        // GET to /user/get_info with the viewer's id under self_uid and the viewed user's id under
        // uid. Both are plain strings, so swapping the arguments gives no error and simply asks
        // about the other user.
        Map<String, String> params = new HashMap<>();
        params.put("self_uid", AppUtils.formatParam(selfUid + ""));
        params.put("uid", AppUtils.formatParam(uid + ""));
        String url = BASE_URL + "/user/get_info";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 关注列表
     *
     * @param selfUid  用户 uid
     * @param uid      其他人ID
     * @param page     页码
     * @param listener 接口回调
     * @return
     */
    public Request followList(String selfUid, String uid, int page, final ApiCallback listener) {
        // GET to /interaction/follow_list with three query pairs; page 1 gives the text 1. As in
        // userInfo, self_uid names the caller and uid names the user whose list is read.
        Map<String, String> params = new HashMap<>();
        params.put("self_uid", AppUtils.formatParam(selfUid));
        params.put("uid", AppUtils.formatParam(uid));
        params.put("page", AppUtils.formatParam(page + ""));
        String url = BASE_URL + "/interaction/follow_list";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 粉丝列表
     *
     * @param selfUid  用户 uid
     * @param uid      其他人ID
     * @param page     页码
     * @param listener 接口回调
     * @return
     */
    public Request fansList(String selfUid, String uid, int page, final ApiCallback listener) {
        // GET to /interaction/fans_list. It uses the same three keys as followList, but here every
        // value goes through + "" first, so null ids are sent as the text null instead of reaching
        // formatParam as null.
        Map<String, String> params = new HashMap<>();
        params.put("self_uid", AppUtils.formatParam(selfUid + ""));
        params.put("uid", AppUtils.formatParam(uid + ""));
        params.put("page", AppUtils.formatParam(page + ""));
        String url = BASE_URL + "/interaction/fans_list";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 游戏中奖榜
     *
     * @param vid      视频 id
     * @param gameId   gameId
     * @param listener 接口回调
     * @return
     */
    public Request gameWinHistory(String vid, String gameId, final ApiCallback listener) {
        // GET to /chatRoom/game_win_history. The Java argument gameId is sent under the key
        // game_id, and vid under vid.
        Map<String, String> params = new HashMap<>();
        params.put("vid", AppUtils.formatParam(vid + ""));
        params.put("game_id", AppUtils.formatParam(gameId + ""));
        String url = BASE_URL + "/chatRoom/game_win_history";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 设置个人信息设置接口
     *
     * @param uid       用户id
     * @param phone     用户手机号
     * @param nickname  用户昵称
     * @param avatar    头像地址
     * @param city      地理位置
     * @param sex       性别
     * @param age       年龄
     * @param emotion   情感状态
     * @param career    职业
     * @param signature 签名
     * @param listener  接口回调
     * @return
     */
    public Request updateUserInfo(String uid, String phone, String nickname, String avatar, String city, String sex,
                                  String age, String emotion, String career, String signature,
                                  final ApiCallback listener) {
        // POST to /user/update_info. All ten fields are sent on every call, and each passes
        // through + "" first, so a field the caller leaves null arrives as the text null rather
        // than being left out. editSheet, by contrast, skips null fields.
        return new JsonApiRequest(Request.Method.POST,
                BASE_URL + "/user/update_info", listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    // The ten puts run in order inside one try block; if any of them throws, the
                    // fields after it are missing from this body, while the ones already added are
                    // still encrypted and sent.
                    jsonObject.put("uid", AppUtils.formatParam(uid + ""));
                    jsonObject.put("phone", AppUtils.formatParam(phone + ""));
                    jsonObject.put("nickname", AppUtils.formatParam(nickname + ""));
                    jsonObject.put("avatar", AppUtils.formatParam(avatar + ""));
                    jsonObject.put("city", AppUtils.formatParam(city + ""));
                    jsonObject.put("sex", AppUtils.formatParam(sex + ""));
                    jsonObject.put("age", AppUtils.formatParam(age + ""));
                    jsonObject.put("emotion", AppUtils.formatParam(emotion + ""));
                    jsonObject.put("career", AppUtils.formatParam(career + ""));
                    jsonObject.put("signature", AppUtils.formatParam(signature + ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 微信openId更新
     *
     * @param uid      用户 uid
     * @param open_id  open id
     * @param union_id union id
     * @param listener 接口回调
     * @return
     */
    public Request wxOpenId(String uid, String open_id, String union_id, final ApiCallback listener) {
        // POST to /pay/wx_openid carrying uid, open_id and union_id. Each is turned into text with
        // + "" and then formatted, before the object is encrypted into body.
        return new JsonApiRequest(Request.Method.POST,
                BASE_URL + "/pay/wx_openid", listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid + ""));
                    jsonObject.put("open_id", AppUtils.formatParam(open_id + ""));
                    jsonObject.put("union_id", AppUtils.formatParam(union_id + ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 收礼历史
     *
     * @param uid      用户 uid
     * @param listener 接口回调
     * @return
     */
    public Request receiveGiftHistory(String uid, final ApiCallback listener) {
        // GET to /gift/receive_history. Only uid is sent, so the URL is BASE_URL followed by
        // /gift/receive_history?uid= and the formatted id.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.formatParam(uid + ""));
        String url = BASE_URL + "/gift/receive_history";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 轮动资源列表
     *
     * @param uid      用户 uid
     * @param category 分类
     * @param listener 接口回调
     * @return
     */
    public Request revolveList(String uid, String category, final ApiCallback listener) {
        // GET to /revolve/get_revolve_list with uid and category. Both are converted with + "", so
        // formatParam never receives null from this method.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.formatParam(uid + ""));
        params.put("category", AppUtils.formatParam(category + ""));
        String url = BASE_URL + "/revolve/get_revolve_list";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 送礼历史
     *
     * @param uid      用户 uid
     * @param listener 接口回调
     * @return
     */
    public Request sendGiftHistory(String uid, final ApiCallback listener) {
        // GET to /gift/send_history. It takes the same single uid parameter as receiveGiftHistory
        // and differs only in the path.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.formatParam(uid + ""));
        String url = BASE_URL + "/gift/send_history";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 打赏榜
     *
     * @param uid      用户 uid
     * @param listener 接口回调
     * @return
     */
    public Request topSendRanking(String uid, final ApiCallback listener) {
        // GET to /gift/top_send_ranking. uid is the only parameter, so buildUrl writes exactly one
        // pair, after a ?.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.formatParam(uid + ""));
        String url = BASE_URL + "/gift/top_send_ranking";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 送出礼物排行榜
     *
     * @param uid      用户 uid
     * @param listener 接口回调
     * @return
     */
    public Request sendRanking(String uid, final ApiCallback listener) {
        // GET to /gift/send_ranking; apart from the final path segment it matches topSendRanking.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.formatParam(uid + ""));
        String url = BASE_URL + "/gift/send_ranking";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 房间成员列表
     *
     * @param groupId  groupId
     * @param listener 接口回调
     * @return
     */
    public Request chatRoomMembers(String groupId, final ApiCallback listener) {
        // GET to /chatRoom/member_list. The Java groupId becomes the query key group_id and is
        // turned into text with + "" before formatting.
        Map<String, String> params = new HashMap<>();
        params.put("group_id", AppUtils.formatParam(groupId + ""));
        String url = BASE_URL + "/chatRoom/member_list";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 票收入
     *
     * @param uid      用户 uid
     * @param listener 接口回调
     * @return
     */
    public Request incomeTicket(String uid, final ApiCallback listener) {
        // GET to /user/income_ticket with the uid as the only query pair. Because the cache is
        // off, each call goes to the network.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.formatParam(uid + ""));
        String url = BASE_URL + "/user/income_ticket";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }


    /**
     * 获取IM Signature
     *
     * @param uid      用户 uid
     * @param listener 接口回调
     * @return
     */
    public Request imSignature(String uid, final ApiCallback listener) {
        // Writes the uid to the Android log at error level, under the tag request, on every call;
        // this line does not check DEBUG.
        Log.e("request", "getIMSignature: " + uid);
        // POST to /chatRoom/get_im_config. The uid alone forms the JSON that is encrypted into
        // body.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/chatRoom/get_im_config",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid + ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 反馈接口
     *
     * @param uid      用户 uid
     * @param content  反馈内容
     * @param listener 接口回调
     * @return
     */
    public Request feedback(String uid, String content, final ApiCallback listener) {
        // POST to /user/feedback. The content text travels inside the encrypted body, so it is not
        // placed in the URL the way a GET parameter would be, and + "" sends null content as the
        // text null.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/user/feedback",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid + ""));
                    jsonObject.put("content", AppUtils.formatParam(content + ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 消息通知接口
     *
     * @param uid      用户 uid
     * @param listener 接口回调
     * @return
     */
    public Request changeMessageSwitch(String uid, final ApiCallback listener) {
        // POST to /config/change_message_switch. The body holds only the uid; no on or off value
        // is part of the request.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/config/change_message_switch",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid + ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 搜索用户
     *
     * @param uid      用户 uid
     * @param keyword  关键词
     * @param listener 接口回调
     * @return
     */
    public Request searchUser(String uid, String keyword, final ApiCallback listener) {
        // GET to /search/search_user. The keyword goes into the query string through buildUrl,
        // which does no URL encoding of its own, so any escaping of spaces or non-ASCII text can
        // only come from formatParam.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.formatParam(uid + ""));
        params.put("keyword", AppUtils.formatParam(keyword + ""));
        String url = BASE_URL + "/search/search_user";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 搜索话题
     *
     * @param keyword  关键词
     * @param listener 接口回调
     * @return
     */
    public Request searchTopic(String keyword, final ApiCallback listener) {
        // GET to /search/search_topic. The keyword is the only pair, and buildUrl appends it
        // exactly as formatParam returns it.
        Map<String, String> params = new HashMap<>();
        params.put("keyword", AppUtils.formatParam(keyword + ""));
        String url = BASE_URL + "/search/search_topic";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 话题视频列表
     *
     * @param page     页码
     * @param topic    话题
     * @param listener 接口回调
     * @return
     */
    public Request topicVideoList(int page, String topic, final ApiCallback listener) {
        // GET to /live/topic_video_list. Page 3 with topic t yields the pairs page and topic
        // holding the formatted texts 3 and t, in HashMap order.
        Map<String, String> params = new HashMap<>();
        params.put("page", AppUtils.formatParam(page + ""));
        params.put("topic", AppUtils.formatParam(topic + ""));
        String url = BASE_URL + "/live/topic_video_list";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 经验进度
     *
     * @param uid      用户 uid
     * @param listener 接口回调
     * @return
     */
    public Request experienceProgress(String uid, final ApiCallback listener) {
        // GET to /user/get_experience_progress with only the uid, which passes through + "" before
        // formatting.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.formatParam(uid + ""));
        String url = BASE_URL + "/user/get_experience_progress";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 余额接口
     *
     * @param uid      用户 uid
     * @param listener 接口回调
     * @return
     */
    public Request accountBalance(String uid, final ApiCallback listener) {
        // GET to /user/account_balance. setShouldCache(false) stops Volley from answering from a
        // stored response, so each call asks the server again.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.formatParam(uid + ""));
        String url = BASE_URL + "/user/account_balance";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 个人直播列表
     *
     * @param uid      用户 uid
     * @param listener 接口回调
     * @return
     */
    public Request nowPublish(String uid, final ApiCallback listener) {
        // GET to /user/now_publish with uid as its single query pair.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.formatParam(uid + ""));
        String url = BASE_URL + "/user/now_publish";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 个人视频列表
     *
     * @param uid      用户 uid
     * @param type     类型
     * @param listener 接口回调
     * @return
     */
    public Request videoList(String uid, String type, final ApiCallback listener) {
        // GET to /user/video_list. type is passed on as text and is not checked against any set of
        // values in this method.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.formatParam(uid + ""));
        params.put("type", AppUtils.formatParam(type + ""));
        String url = BASE_URL + "/user/video_list";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 推流信息
     *
     * @param uid      用户 uid
     * @param listener 接口回调
     * @return
     */
    public Request setInfo(String uid, final ApiCallback listener) {
        // POST to /config/set_info. The encrypted body holds only the uid.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/config/set_info",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid + ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 关注取消关注用户
     *
     * @param selfUid  用户id
     * @param uid      被关注和取消关注的用户id
     * @param listener 接口回调
     * @return
     */
    public Request follow(String selfUid, String uid, final ApiCallback listener) {
        // POST to /interaction/follow. The body holds only self_uid and the target uid; no field
        // in it states which direction is wanted.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/interaction/follow",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("self_uid", AppUtils.formatParam(selfUid + ""));
                    jsonObject.put("uid", AppUtils.formatParam(uid + ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 获取cos签名
     *
     * @param uid      用户 uid
     * @param type     类型
     * @param listener 接口回调
     * @return
     */
    public Request cosSignature(String uid, String type, final ApiCallback listener) {
        // POST to /user/get_cos_signature with uid and type, both turned into text with + "" and
        // then formatted before encryption.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/user/get_cos_signature",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid + ""));
                    jsonObject.put("type", AppUtils.formatParam(type + ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 礼物类型
     *
     * @param uid      用户 uid
     * @param version  礼物类型更新版本号
     * @param listener 接口回调
     * @return
     */
    public Request giftType(String uid, String version, final ApiCallback listener) {
        // GET to /gift/gift_type. version is the caller's value and is formatted; os is a fixed
        // literal inserted without formatParam.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.formatParam(uid));
        params.put("version", AppUtils.formatParam(version));
        params.put("os", "2");
        String url = BASE_URL + "/gift/gift_type";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 拉取通知信息列表
     *
     * @param uid             用户id
     * @param push_message_id 最后一条推送消息id
     * @param listener        接口回调
     * @return
     */
    public Request pushMessageList(String uid, String push_message_id, final ApiCallback listener) {
        // GET to /message/push_message_list. The argument push_message_id is sent under the
        // shorter key message_id, so the server-side name and the Java name differ.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.formatParam(uid));
        params.put("message_id", AppUtils.formatParam(push_message_id));
        String url = BASE_URL + "/message/push_message_list";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 票兑换钻石项目
     *
     * @param uid      用户 uid
     * @param listener 接口回调
     * @return
     */
    public Request ticketDiamondItems(String uid, final ApiCallback listener) {
        // GET to /exchange/ticket_diamond_item with the uid. uid is not turned into text first, so
        // a null goes straight to formatParam.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.formatParam(uid));
        String url = BASE_URL + "/exchange/ticket_diamond_item";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 获取推荐主播
     *
     * @param uid      用户 uid
     * @param listener 接口回调
     * @return
     */
    public Request recommendAnchors(String uid, final ApiCallback listener) {
        // GET to /interaction/recommend_anchor_list with one query pair, uid.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.formatParam(uid));
        String url = BASE_URL + "/interaction/recommend_anchor_list";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 地址列表
     *
     * @param uid      用户 uid
     * @param listener 接口回调
     * @return
     */
    public Request addressList(String uid, final ApiCallback listener) {
        // GET to /delivery/get_address_list. This is the read endpoint under /delivery;
        // addAddress, setDefaultAddress and deleteAddress are the POST methods under the same path
        // prefix.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.formatParam(uid));
        String url = BASE_URL + "/delivery/get_address_list";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 每日游戏中奖榜
     *
     * @param uid      用户 uid
     * @param listener 接口回调
     * @return
     */
    public Request dailyMiniGameWin(String uid, final ApiCallback listener) {
        // GET to /rank/daily_mini_game_win. This method and the five ranking methods after it
        // (weekly and total mini game wins, and daily, weekly and total charge) all send the
        // single pair uid and differ only in the path.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.formatParam(uid));
        String url = BASE_URL + "/rank/daily_mini_game_win";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 每周游戏中奖榜
     *
     * @param uid      用户 uid
     * @param listener 接口回调
     * @return
     */
    public Request weeklyMiniGameWin(String uid, final ApiCallback listener) {
        // Weekly variant; only the path segment differs from dailyMiniGameWin.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.formatParam(uid));
        String url = BASE_URL + "/rank/weekly_mini_game_win";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 大神榜
     *
     * @param uid      用户 uid
     * @param listener 接口回调
     * @return
     */
    public Request totalMiniGameWin(String uid, final ApiCallback listener) {
        // Cumulative variant of the mini game ranking, at path /rank/total_mini_game_win.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.formatParam(uid));
        String url = BASE_URL + "/rank/total_mini_game_win";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 每日充值榜
     *
     * @param uid      用户 uid
     * @param listener 接口回调
     * @return
     */
    public Request dailyCharge(String uid, final ApiCallback listener) {
        // GET to /rank/daily_charge, with the same single uid pair as the mini game rankings
        // above.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.formatParam(uid));
        String url = BASE_URL + "/rank/daily_charge";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 每周充值榜
     *
     * @param uid      用户 uid
     * @param listener 接口回调
     * @return
     */
    public Request weeklyCharge(String uid, final ApiCallback listener) {
        // Weekly counterpart of dailyCharge, at path /rank/weekly_charge.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.formatParam(uid));
        String url = BASE_URL + "/rank/weekly_charge";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 土豪榜
     *
     * @param uid      用户 uid
     * @param listener 接口回调
     * @return
     */
    public Request totalCharge(String uid, final ApiCallback listener) {
        // Cumulative counterpart of dailyCharge, at path /rank/total_charge.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.formatParam(uid));
        String url = BASE_URL + "/rank/total_charge";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 活跃度或签到
     *
     * @param uid      用户 uid
     * @param listener 接口回调
     * @return
     */
    public Request dailyLogin(String uid, final ApiCallback listener) {
        // POST to /task/daily_login with uid and the fixed os literal. Because RETRY_POLICY allows
        // no second attempt, a timeout goes straight to the error path and the request is not sent
        // again.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/task/daily_login",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                    jsonObject.put("os", "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 视频信息
     *
     * @param vid      视频ID
     * @param listener 接口回调
     * @return
     */
    public Request videoInfo(String vid, final ApiCallback listener) {
        // POST to /live/video_info. The video id goes in the encrypted body rather than the query
        // string, although the call only reads data.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/live/video_info",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("vid", AppUtils.formatParam(vid));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 发布直播预创建
     *
     * @param uid       用户 uid
     * @param longitude 经度
     * @param latitude  纬度
     * @param listener  接口回调
     * @return
     */
    public Request preCreateLive(String uid, String longitude, String latitude, final ApiCallback listener) {
        // POST to /live/pre_create. Here longitude and latitude arrive already as strings, unlike
        // nearbyUsers, which formats doubles itself, so the caller decides how many digits are
        // sent.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/live/pre_create",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                    jsonObject.put("longitude", AppUtils.formatParam(longitude));
                    jsonObject.put("latitude", AppUtils.formatParam(latitude));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 票兑换钻石
     *
     * @param uid     用户 uid
     * @param ticket  兑换多少票
     * @param diamond 兑换多少钻石
     * @param listener 接口回调
     * @return
     */
    public Request ticketToDiamond(String uid, String ticket, String diamond, final ApiCallback listener) {
        // POST to /exchange/ticket_to_diamond. Both amounts are the caller's strings and are
        // passed on as given; this method does not parse them or compare them.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/exchange/ticket_to_diamond",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                    jsonObject.put("ticket", AppUtils.formatParam(ticket));
                    jsonObject.put("diamond", AppUtils.formatParam(diamond));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 举报
     *
     * @param uid         用户 uid
     * @param report_uid  举报相关用户 uid
     * @param vid         直播 id
     * @param type        举报原因
     * @param listener    接口回调
     */
    public Request reportVideo(
            String uid, String report_uid, String vid, String type, final ApiCallback listener) {
        // POST to /report/report. uid is the reporting user, report_uid the reported user, vid the
        // stream and type the reason; all four are formatted and then encrypted into body.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/report/report", listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                    jsonObject.put("report_uid", AppUtils.formatParam(report_uid));
                    jsonObject.put("vid", AppUtils.formatParam(vid));
                    jsonObject.put("type", AppUtils.formatParam(type));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 直播幸运大奖
     *
     * @param uid       用户 uid
     * @param group_id  房间组 ID
     * @param listener  接口回调
     */
    public Request livePrize(
            String uid, String group_id, final ApiCallback listener) {
        // POST to /live/prize with uid and group_id, formatted without the + "" step.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/live/prize", listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                    jsonObject.put("group_id", AppUtils.formatParam(group_id));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 每日任务
     *
     * @param uid       用户 uid
     * @param listener  接口回调
     */
    public Request dailyTask(String uid, final ApiCallback listener) {
        // POST to /task/daily_task. The body has the same shape as dailyLogin, uid plus the fixed
        // os literal, on a different path.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/task/daily_task",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                    jsonObject.put("os", "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 领取每日任务奖励
     *
     * @param uid       用户 uid
     * @param task_id   任务 ID
     * @param listener  接口回调
     */
    public Request receiveTaskPrize(String uid, String task_id, final ApiCallback listener) {
        // POST to /task/receive_prize with uid and task_id, both passed directly to formatParam.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/task/receive_prize",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                    jsonObject.put("task_id", AppUtils.formatParam(task_id));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                // The body is stored with no null test on jsonObject; the object is created a few
                // lines above, so it is never null at this point.
                map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 批量关注
     *
     * @param selfUid  我的用户 uid
     * @param uidList  批量关注 uid列表
     * @param listener 接口回调
     * @return
     */
    public Request batchFollow(String selfUid, String uidList, final ApiCallback listener) {
        // POST to /interaction/batch_follow. uidList is one string holding the whole list, and it
        // is stored as given rather than being split into separate values.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/interaction/batch_follow",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("self_uid", AppUtils.formatParam(selfUid));
                    // Stored without formatParam, unlike self_uid. With org.json, putting a null
                    // value removes the key, so a null uidList leaves uid_list out of the body
                    // entirely.
                    jsonObject.put("uid_list", uidList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 删除直播
     *
     * @param uid       用户 uid
     * @param vid       直播 ID
     * @param listener  接口回调
     */
    public Request deleteLive(String uid, String vid, final ApiCallback listener) {
        // POST to /live/delete with uid and vid, both formatted and encrypted into body.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/live/delete",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                    jsonObject.put("vid", AppUtils.formatParam(vid));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 轨迹跟踪
     *
     * @param group_id   直播间 id
     * @param video_id   视频 id
     * @param last_msg   最新消息
     * @param last_gift  最新礼物
     * @param last_enter 最新入场
     * @param duration   时长
     * @param listener 接口回调
     * @return
     */
    public Request trackLive(String group_id, String video_id, String last_msg, String last_gift,
                             String last_enter, String duration, final ApiCallback listener) {
        // POST to /live/track reporting a room's last message, last gift, last entry and duration.
        // All six values are caller strings, formatted and encrypted into one body.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/live/track", listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("group_id", AppUtils.formatParam(group_id));
                    jsonObject.put("video_id", AppUtils.formatParam(video_id));
                    jsonObject.put("last_msg", AppUtils.formatParam(last_msg));
                    jsonObject.put("last_gift", AppUtils.formatParam(last_gift));
                    jsonObject.put("last_enter", AppUtils.formatParam(last_enter));
                    jsonObject.put("duration", AppUtils.formatParam(duration));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 直播状态检查
     *
     * @param vid       直播间 id
     * @param uid       用户 uid
     * @param status    视频状态
     * @param listener 接口回调
     * @return
     */
    public Request liveStatus(String vid, String uid, String status, final ApiCallback listener) {
        // POST to /live/live_status. status is the caller's text, passed on without being limited
        // to any set of values here.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/live/live_status", listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("vid", AppUtils.formatParam(vid));
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                    jsonObject.put("status", AppUtils.formatParam(status));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 主播关闭直播
     *
     * @param group_id  房间组ID
     * @param uid       用户 uid
     * @param listener  接口回调
     */
    public Request anchorCloseLive(String group_id, String uid, final ApiCallback listener) {
        // POST to /live/anchor_close_live keyed by group_id and uid.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/live/anchor_close_live", listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("group_id", AppUtils.formatParam(group_id));
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 发布视频/直播
     *
     * @param vid       视频 id
     * @param uid       用户 uid
     * @param group_id  房间组ID
     * @param title     视频/直播标题
     * @param topic     视频/直播话题
     * @param game_id   直播小游戏房间
     * @param listener  接口回调
     */
    public Request createLive(String vid, String uid, String group_id, String title, String topic,
                              String game_id, final ApiCallback listener) {
        // POST to /live/create with vid, uid, group_id, title, topic and game_id, all formatted
        // and encrypted together. Title and topic text therefore stay out of the URL.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/live/create", listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("vid", AppUtils.formatParam(vid));
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                    jsonObject.put("group_id", AppUtils.formatParam(group_id));
                    jsonObject.put("title", AppUtils.formatParam(title));
                    jsonObject.put("topic", AppUtils.formatParam(topic));
                    jsonObject.put("game_id", AppUtils.formatParam(game_id));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 添加常用地址
     *
     * @param uid     用户 uid
     * @param receiver    领取人
     * @param phone    手机号
     * @param region    地区
     * @param detail_address    详细地址
     * @param listener  接口回调
     */
    public Request addAddress(String uid, String receiver, String phone, String region,
                              String detail_address, final ApiCallback listener) {
        // POST to /delivery/add_address. The receiver's name, phone, region and detailed address
        // travel only inside the encrypted body.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/delivery/add_address", listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                    jsonObject.put("receiver", AppUtils.formatParam(receiver));
                    jsonObject.put("phone", AppUtils.formatParam(phone));
                    jsonObject.put("region", AppUtils.formatParam(region));
                    jsonObject.put("detail_address", AppUtils.formatParam(detail_address));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 设置默认地址
     *
     * @param uid     用户 uid
     * @param address_id    地址ID
     * @param listener  接口回调
     */
    public Request setDefaultAddress(String uid, String address_id, final ApiCallback listener) {
        // POST to /delivery/set_default_address with uid and address_id.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/delivery/set_default_address", listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                    jsonObject.put("address_id", AppUtils.formatParam(address_id));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 删除地址
     *
     * @param uid     用户 uid
     * @param address_id    地址ID
     * @param listener  接口回调
     */
    public Request deleteAddress(String uid, String address_id, final ApiCallback listener) {
        // POST to /delivery/delete_address with the same two keys as setDefaultAddress, on a
        // different path.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/delivery/delete_address", listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                    jsonObject.put("address_id", AppUtils.formatParam(address_id));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 充值
     *
     * @param uid        用户 uid
     * @param money      充值金额
     * @param channel    充值渠道
     * @param anchor_uid 主播 uid
     * @param type       类型
     * @param listener   接口回调
     */
    public Request heePayTokenId(
            String uid,
            String money,
            String channel,
            String anchor_uid,
            String type,
            final ApiCallback listener) {
        // POST to /pay/getHeePayTokenId. uid, money and channel are formatted; os is a fixed
        // literal that is also run through formatParam here; anchor_uid and type are stored as
        // given.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/pay/getHeePayTokenId", listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                    jsonObject.put("money", AppUtils.formatParam(money));
                    jsonObject.put("channel", AppUtils.formatParam(channel));
                    jsonObject.put("os", AppUtils.formatParam("0"));
                    // These two skip formatParam. With org.json, a null value removes the key, so
                    // a null anchor_uid or type gives a body with fewer fields instead of an
                    // error.
                    jsonObject.put("anchor_uid", anchor_uid);
                    jsonObject.put("type", type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * Appends params to base as a query string. Keys and values are copied as given, with no
     * encoding, in the map's iteration order. For example, base BASE_URL + /gift/send_history with
     * {uid=7} gives that address followed by ?uid=7, while a null or empty map returns base
     * unchanged. The first pair always begins with ?, so base must not already carry a query.
     */
    public static String buildUrl(String base, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        sb.append(base);
        // flag stays true until the first pair is written; it picks ? for that pair and & for
        // every later one.
        boolean flag = true;
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (flag) {
                    sb.append("?");
                    flag = false;
                } else
                    sb.append("&");
                // StringBuilder.append writes a null key or value as the text null.
                sb.append(entry.getKey()).append("=").append(entry.getValue());
            }
        }
        return sb.toString();
    }

    public static String giftImageUrl(String url) {
        String pic = "";
        if (url != null && !url.startsWith("http")) {
            pic = "http://images.stream.example/gift/" + url;
        } else if (url != null) {
            pic = url;
        }
        return pic;
    }

    /**
     * Follows the same rules as giftImageUrl with the cover prefix, plus one extra branch for
     * absolute addresses that contain the word avatar.
     */
    public static String coverUrl(String url) {
        String pic = "";
        if (url != null && !url.startsWith("http")) {
            pic = "http://images.stream.example/cover/" + url;
        } else if (url != null && url.contains("http") && url.contains("avatar")) {
            pic = url.replace("avatar", "cover");
        } else if (url != null) {
            pic = url;
        }
        return pic;
    }

    /**
     * Same three-way rule as giftImageUrl with the banner prefix: null becomes an empty string,
     * absolute addresses are kept, and relative names are prefixed.
     */
    public static String bannerUrl(String url) {
        String pic = "";
        if (url != null && !url.startsWith("http")) {
            pic = "http://images.stream.example/banner/" + url;
        } else if (url != null) {
            pic = url;
        }
        return pic;
    }

    /**
     * Same rule with the avatar prefix. An address produced here, once passed to coverUrl, is
     * rewritten to the cover path by coverUrl's replace branch.
     */
    public static String avatarUrl(String url) {
        String pic = "";
        if (url != null && !url.startsWith("http")) {
            pic = "http://images.stream.example/avatar/" + url;
        } else if (url != null) {
            pic = url;
        }
        return pic;
    }

    public static void addRequest(Request<?> request) {
        // Runs a request built by the methods above by adding it to the singleton's queue, which
        // sends it on a Volley network thread. If nothing has used getInstance yet, this call also
        // creates the singleton and its queue.
        ApiClient.getInstance().requestQueue.add(request);
    }

    /**
     * 主播认证申请
     *
     * @param uid      用户 uid
     * @param picFace      身份证正面存放临时路径
     * @param picBack      身份证反面存放临时路径
     * @param picBody      个人手持身份证照片存放临时路径
     * @param phone      手机号
     * @param listener 接口回调
     * @return
     */
    public Request authApply(String uid, String picFace, String picBack,
                             String picBody, String phone, final ApiCallback listener) {
        // POST to /user/auth_apply. The three pic_ values are sent as text together with uid and
        // phone; this request attaches no image bytes itself.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/user/auth_apply",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                    jsonObject.put("pic_face", AppUtils.formatParam(picFace));
                    jsonObject.put("pic_back", AppUtils.formatParam(picBack));
                    jsonObject.put("pic_body", AppUtils.formatParam(picBody));
                    jsonObject.put("phone", AppUtils.formatParam(phone));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 获取导师列表
     *
     * @param uid   用户 uid
     * @param listener 接口回调
     * @return
     */
    public Request mentorList(String uid, final ApiCallback listener) {
        // GET to /user/mentor_list with the uid, turned into text with + "" before formatting.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.formatParam(uid + ""));
        String url = BASE_URL + "/user/mentor_list";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 用户排行榜
     *
     * @param uid   用户 uid
     * @param type   榜单类型
     * @param listener 接口回调
     * @return
     */
    public Request userRankingList(String uid, String type, final ApiCallback listener) {
        // GET to /rank/user_ranking_list. type selects the list and is passed on as the caller's
        // text.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.formatParam(uid + ""));
        params.put("type", AppUtils.formatParam(type + ""));
        String url = BASE_URL + "/rank/user_ranking_list";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 获取七牛token
     *
     * @param uid      用户 uid
     * @param type     类型
     * @param listener 接口回调
     * @return
     */
    public Request qiniuToken(String uid, String type, final ApiCallback listener) {
        // POST to /user/get_qiniu_token with the same uid and type keys as cosSignature and
        // preUpload. Here the values go to formatParam directly, with no + "" step.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/user/get_qiniu_token",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                    jsonObject.put("type", AppUtils.formatParam(type));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 预上传
     *
     * @param uid      用户 uid
     * @param type     类型
     * @param listener 接口回调
     * @return
     */
    public Request preUpload(String uid, String type, final ApiCallback listener) {
        // POST to /live/pre_upload with uid and type, built the same way as qiniuToken.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/live/pre_upload",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                    jsonObject.put("type", AppUtils.formatParam(type));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 当前直播中的小游戏详情
     *
     * @param uid     用户 uid
     * @param vid    视频id
     * @param listener  接口回调
     */
    public Request currentGameStatus(String uid, String vid, final ApiCallback listener) {
        // GET to /chatRoom/current_game_status with uid and vid, each turned into text with + "".
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.formatParam(uid + ""));
        params.put("vid", AppUtils.formatParam(vid + ""));
        String url = BASE_URL + "/chatRoom/current_game_status";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 每日票榜
     *
     * @param uid      用户 uid
     * @param listener 接口回调
     * @return
     */
    public Request dailyTicket(String uid, final ApiCallback listener) {
        // GET to /rank/daily_ticket. This method and the weekly and total ticket rankings after it
        // each send one uid pair.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.formatParam(uid + ""));
        String url = BASE_URL + "/rank/daily_ticket";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 每周票榜
     *
     * @param uid      用户 uid
     * @param listener 接口回调
     * @return
     */
    public Request weeklyTicket(String uid, final ApiCallback listener) {
        // Weekly ticket ranking; only the path differs from dailyTicket.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.formatParam(uid + ""));
        String url = BASE_URL + "/rank/weekly_ticket";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 总票榜
     *
     * @param uid      用户 uid
     * @param listener 接口回调
     * @return
     */
    public Request totalTicket(String uid, final ApiCallback listener) {
        // Cumulative ticket ranking at /rank/total_ticket.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.formatParam(uid + ""));
        String url = BASE_URL + "/rank/total_ticket";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 商品列表
     *
     * @param uid     用户 uid
     * @param os    系统类型
     * @param listener  接口回调
     */
    public Request shopItemList(String uid, String os, final ApiCallback listener) {
        // GET to /shop/item_list. Unlike giftType, os here comes from the caller and is formatted.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.formatParam(uid + ""));
        params.put("os", AppUtils.formatParam(os + ""));
        String url = BASE_URL + "/shop/item_list";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 商品详情
     *
     * @param item_id    商品ID
     * @param listener  接口回调
     */
    public Request shopItemDetail(String item_id, final ApiCallback listener) {
        // GET to /shop/item_detail. item_id is the only parameter and is turned into text with +
        // "".
        Map<String, String> params = new HashMap<>();
        params.put("item_id", AppUtils.formatParam(item_id + ""));
        String url = BASE_URL + "/shop/item_detail";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 商品领取历史
     *
     * @param uid     用户 uid
     * @param os    系统类型
     * @param listener  接口回调
     */
    public Request shopReceiveHistory(String uid, String os, final ApiCallback listener) {
        // GET to /shop/receive_history with uid and a caller-supplied os, the same pair as
        // shopItemList.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.formatParam(uid + ""));
        params.put("os", AppUtils.formatParam(os + ""));
        String url = BASE_URL + "/shop/receive_history";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 商品兑换申请
     *
     * @param uid      用户 uid
     * @param item_id      商品id
     * @param listener 接口回调
     */
    public Request shopReceiveApply(String uid, String item_id, final ApiCallback listener) {
        // POST to /shop/receive_apply with uid and item_id, encrypted into body.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/shop/receive_apply",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                    jsonObject.put("item_id", AppUtils.formatParam(item_id));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 游戏奖励钻石接口
     *
     * @param uid      用户 uid
     * @param listener 接口回调
     * @return
     */
    public Request miniGameDiamondBonus(String uid, final ApiCallback listener) {
        // POST to /user/mini_game_diamond_bonus. The body holds only the uid.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/user/mini_game_diamond_bonus",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 直播分享
     *
     * @param from_uid      分享人uid
     * @param to_uid      被分享人
     * @param vid      直播id
     * @param channel      分享渠道
     * @param listener 接口回调
     */
    public Request shareUser(String from_uid, String to_uid, String vid, String channel, final ApiCallback listener) {
        // POST to /user/share with from_uid, to_uid, vid and channel, each formatted before
        // encryption.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/user/share",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("from_uid", AppUtils.formatParam(from_uid));
                    jsonObject.put("to_uid", AppUtils.formatParam(to_uid));
                    jsonObject.put("vid", AppUtils.formatParam(vid));
                    jsonObject.put("channel", AppUtils.formatParam(channel));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 分享直播
     *
     * @param uid     用户 uid
     * @param game_id      直播小游戏ID
     * @param listener  接口回调
     */
    public Request createShare(String uid, String game_id, final ApiCallback listener) {
        // GET to /live/create_share. uid and game_id go into the query string, not into an
        // encrypted body.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.formatParam(uid + ""));
        params.put("game_id", AppUtils.formatParam(game_id + ""));
        String url = BASE_URL + "/live/create_share";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 游戏当前赔率
     *
     * @param game_id      直播小游戏ID
     * @param listener 接口回调
     */
    public Request miniGameMultiple(String game_id, final ApiCallback listener) {
        // POST to /chatRoom/mini_game_multiple. Besides game_id, it sends type as a fixed literal
        // that skips formatParam.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/chatRoom/mini_game_multiple",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("game_id", AppUtils.formatParam(game_id));
                    jsonObject.put("type", "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * vip
     *
     * @param uid      用户id
     * @param listener  接口回调
     */
    public Request vipInfo(String uid, final ApiCallback listener) {
        // GET to /member/vip_info with the uid as the only pair.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.formatParam(uid + ""));
        String url = BASE_URL + "/member/vip_info";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }




    /**
     * 拉黑用户
     *
     * @param selfUid     操作人uid
     * @param uid      被拉黑用户uid
     * @param listener 接口回调
     */
    public Request putBlack(String selfUid, String uid, final ApiCallback listener) {
        // POST to /interaction/put_black with self_uid and uid.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/interaction/put_black",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("self_uid", AppUtils.formatParam(selfUid));
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 是否已拉黑
     *
     * @param self_uid      操作人uid
     * @param uid      被拉黑用户uid
     * @param listener  接口回调
     */
    public Request isBlack(String self_uid, String uid, final ApiCallback listener) {
        // GET to /interaction/is_black. It reads the relation that putBlack writes and uses the
        // same two id keys.
        Map<String, String> params = new HashMap<>();
        params.put("self_uid", AppUtils.formatParam(self_uid + ""));
        params.put("uid", AppUtils.formatParam(uid + ""));
        String url = BASE_URL + "/interaction/is_black";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 私信价格
     *
     * @param self_uid    操作人uid
     * @param to_uid    被私信用户uid
     * @param listener  接口回调
     */
    public Request chatPrice(String self_uid, String to_uid, final ApiCallback listener) {
        // GET to /config/chat_price keyed by the sender self_uid and the recipient to_uid, both
        // formatted without + "".
        Map<String, String> params = new HashMap<>();
        params.put("self_uid", AppUtils.formatParam(self_uid));
        params.put("to_uid", AppUtils.formatParam(to_uid));
        String url = BASE_URL + "/config/chat_price";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 用户对主播是否购买守护的最高的身份
     *
     * @param anchor_uid   主播ID
     * @param listener 接口回调
     * @return
     */
    public Request getGuardian(String anchor_uid, final ApiCallback listener) {
        // GET to /guard/get_guardian with anchor_uid as the only pair.
        Map<String, String> params = new HashMap<>();
        params.put("anchor_uid", AppUtils.formatParam(anchor_uid + ""));
        String url = BASE_URL + "/guard/get_guardian";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 汽车商店
     *
     * @param uid      用户 uid
     * @param listener 接口回调
     */
    public Request carList(String uid, final ApiCallback listener) {
        // POST to /car/carList. Path segments under /car mix camelCase (carList, myCarList,
        // setShowCar) with lower case (buycar, car_type), so each one must be copied exactly.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/car/carList", listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 我的汽车
     *
     * @param uid      用户 uid
     * @param listener 接口回调
     */
    public Request myCarList(String uid, final ApiCallback listener) {
        // POST to /car/myCarList with only the uid.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/car/myCarList", listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 购买汽车
     *
     * @param uid      用户 uid
     * @param car_id      汽车ID
     * @param durations      天数
     * @param price      价格
     * @param listener 接口回调
     */
    public Request buyCar(String uid, String car_id, String durations, String price, final ApiCallback listener) {
        // POST to /car/buycar. The Java names differ from the body keys: car_id is sent as carid
        // and durations as duration.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/car/buycar",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                    jsonObject.put("carid", AppUtils.formatParam(car_id));
                    jsonObject.put("duration", AppUtils.formatParam(durations));
                    jsonObject.put("price", AppUtils.formatParam(price));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 设置显示汽车
     *
     * @param uid      用户 uid
     * @param user_car_id      汽车ID
     * @param listener 接口回调
     */
    public Request setShowCar(String uid, String user_car_id, final ApiCallback listener) {
        // POST to /car/setShowCar with uid and user_car_id.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/car/setShowCar",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                    jsonObject.put("user_car_id", AppUtils.formatParam(user_car_id));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 汽车类型
     *
     * @param uid      用户 uid，未使用
     * @param version  版本号
     * @param listener 接口回调
     */
    public Request carType(String uid, String version, final ApiCallback listener) {
        // GET to /car/car_type. The single query pair comes from version, so version 5 gives the
        // formatted text 5 under the key version.
        Map<String, String> params = new HashMap<>();
        params.put("version", AppUtils.formatParam(version));
        String url = BASE_URL + "/car/car_type";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 获取最新的守护价格，免费守护数量
     *
     * @param uid      用户 uid
     * @param listener 接口回调
     */
    public Request guardianPrice(String uid, final ApiCallback listener) {
        // POST to /config/guardian_price. The body holds only the uid.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/config/guardian_price", listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 视频列表
     *
     * @param uid      用户 uid
     * @param page     页码，未发送
     * @param listener 接口回调
     *
     */
    public Request sheetList(String uid, int page, final ApiCallback listener) {
        // POST to /sheet/sheet_list. The encrypted body carries the uid alone.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/sheet/sheet_list", listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 创建列表
     *
     * @param uid      用户 uid
     * @param sheet_name      视频列表名称
     * @param video_list      视频ID列表
     * @param listener 接口回调
     */
    public Request createSheet(String uid, String sheet_name, String video_list, final ApiCallback listener) {
        // POST to /sheet/create. uid and sheet_name are always present; video_list is optional.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/sheet/create",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                    jsonObject.put("sheet_name", AppUtils.formatParam(sheet_name));
                    // Added only when non-null, so a sheet can be created with a name and no
                    // videos.
                    if (null != video_list) {
                        jsonObject.put("video_list", AppUtils.formatParam(video_list));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 编辑视频列表
     *
     * @param uid      用户 uid
     * @param sheet_id      列表ID
     * @param sheet_name    视频列表名称
     * @param sheet_cover   视频列表封面
     * @param listener 接口回调
     */
    public Request editSheet(String uid, String sheet_id, String sheet_name, String sheet_cover, final ApiCallback listener) {
        // POST to /sheet/edit. uid and sheet_id are always sent; the name and cover are included
        // only when given.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/sheet/edit",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                    jsonObject.put("sheet_id", AppUtils.formatParam(sheet_id));
                    // Each of sheet_name and sheet_cover is added only when non-null, so a caller
                    // can change one and leave the other out. For example, passing null for
                    // sheet_cover sends just uid, sheet_id and sheet_name.
                    if (null != sheet_name) {
                        jsonObject.put("sheet_name", AppUtils.formatParam(sheet_name));
                    }
                    if (null != sheet_cover) {
                        jsonObject.put("sheet_cover", AppUtils.formatParam(sheet_cover));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 删除视频列表
     *
     * @param uid      用户 uid
     * @param sheet_id      列表ID
     * @param listener 接口回调
     */
    public Request deleteSheet(String uid, String sheet_id, final ApiCallback listener) {
        // POST to /sheet/delete with uid and sheet_id.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/sheet/delete",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                    jsonObject.put("sheet_id", AppUtils.formatParam(sheet_id));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 视频列表添加视频
     *
     * @param uid      用户 uid
     * @param sheet_id      列表ID
     * @param video_list      视频ID
     * @param listener 接口回调
     */
    public Request addSheetVideo(String uid, String sheet_id, String video_list, final ApiCallback listener) {
        // POST to /sheet/add_video. video_list is one string, run through formatParam like the
        // other fields and added without a null test, unlike in createSheet.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/sheet/add_video",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                    jsonObject.put("sheet_id", AppUtils.formatParam(sheet_id));
                    jsonObject.put("video_list", AppUtils.formatParam(video_list));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 视频列表删除视频
     *
     * @param uid      用户 uid
     * @param sheet_id      列表ID
     * @param video_list      视频ID
     * @param listener 接口回调
     */
    public Request removeSheetVideo(String uid, String sheet_id, String video_list, final ApiCallback listener) {
        // POST to /sheet/remove_video, with the same three keys as addSheetVideo on a different
        // path.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/sheet/remove_video",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                    jsonObject.put("sheet_id", AppUtils.formatParam(sheet_id));
                    jsonObject.put("video_list", AppUtils.formatParam(video_list));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 视频列表信息
     *
     * @param sheet_id      列表ID
     * @param pageNumber   当前页码，未发送
     * @param listener 接口回调
     *
     */
    public Request sheetInfo(String sheet_id, int pageNumber, final ApiCallback listener) {
        // POST to /sheet/sheet_info. The body holds sheet_id only.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/sheet/sheet_info", listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("sheet_id", AppUtils.formatParam(sheet_id));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 广场推荐视频列表
     *
     * @param uid      用户 uid
     * @param pageNumber   当前页码，未发送
     * @param listener 接口回调
     *
     */
    public Request recommendSheetVideo(String uid, int pageNumber, final ApiCallback listener) {
        // POST to /sheet/recommend_video. The body holds the uid only.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/sheet/recommend_video", listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * MV精选列表
     *
     * @param page    当前页码
     * @param listener  接口回调
     */
    public Request mvChosenList(int page, final ApiCallback listener) {
        // GET to /mv/chosen_list with the page number as its only pair; page 1 gives the text 1.
        Map<String, String> params = new HashMap<>();
        params.put("page", AppUtils.formatParam(page + ""));
        String url = BASE_URL + "/mv/chosen_list";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * MV评论列表
     *
     * @param vid      视频ID
     * @param page    当前页码
     * @param listener  接口回调
     */
    public Request mvCommentList(String vid, int page, final ApiCallback listener) {
        // GET to /mv/comment_list with vid and page, so the same vid with different pages yields
        // different URLs.
        Map<String, String> params = new HashMap<>();
        params.put("vid", AppUtils.formatParam(vid + ""));
        params.put("page", AppUtils.formatParam(page + ""));
        String url = BASE_URL + "/mv/comment_list";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 推荐歌手
     *
     * @param uid      用户ID
     * @param page    当前页码
     * @param listener  接口回调
     */
    public Request recommendSinger(String uid, int page, final ApiCallback listener) {
        // POST to /mv/recommend_singer. Unlike most list calls here, page travels inside the
        // encrypted body; page 2 becomes the text 2 there.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/mv/recommend_singer",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid + ""));
                    jsonObject.put("page", AppUtils.formatParam(page + ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * MV评论
     *
     * @param uid      用户ID
     * @param vid      视频ID
     * @param comment    评论内容
     * @param star    评分
     * @param listener  接口回调
     */
    public Request mvComment(String uid, String vid, String comment, int star, final ApiCallback listener) {
        // POST to /mv/comment. star is an int turned into text, so 5 gives 5, and comment + ""
        // sends a null comment as the text null.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/mv/comment",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid + ""));
                    jsonObject.put("vid", AppUtils.formatParam(vid + ""));
                    jsonObject.put("comment", AppUtils.formatParam(comment + ""));
                    jsonObject.put("star", AppUtils.formatParam(star + ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * MV信息
     *
     * @param uid      用户ID
     * @param vid      视频ID
     * @param listener  接口回调
     */
    public Request mvInfo(String uid, String vid, final ApiCallback listener) {
        // POST to /mv/mv_info with uid and vid, formatted without + "".
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/mv/mv_info",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                    jsonObject.put("vid", AppUtils.formatParam(vid));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 关注歌手
     *
     * @param uid      用户ID
     * @param self_uid      歌手ID
     * @param listener  接口回调
     */
    public Request singerFollow(String uid, String self_uid, final ApiCallback listener) {
        // POST to /mv/singer_follow. The two ids are stored under uid and self_uid exactly as
        // passed, so the order of the arguments decides which id lands under which key.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/mv/singer_follow",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                    jsonObject.put("self_uid", AppUtils.formatParam(self_uid));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 关注的房间列表
     *
     * @param uid     用户ID
     * @param page    当前页码
     * @param listener  接口回调
     */
    public Request followRoomList(String uid, int page, final ApiCallback listener) {
        // GET to /game/follow_room_list with uid and page.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.formatParam(uid));
        params.put("page", AppUtils.formatParam(page + ""));
        String url = BASE_URL + "/game/follow_room_list";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 房间列表
     *
     * @param page    当前页码
     * @param listener  接口回调
     */
    public Request gameRoomList(int page, final ApiCallback listener) {
        // GET to /game/room_list with only the page, so it sends no user id.
        Map<String, String> params = new HashMap<>();
        params.put("page", AppUtils.formatParam(page + ""));
        String url = BASE_URL + "/game/room_list";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 用户小游戏列表
     *
     * @param uid 用户ID
     * @param listener 接口回调
     * @return
     */
    public Request userMiniGameList(String uid, final ApiCallback listener) {
        // GET to /game/mini_game_list. It differs from miniGameList in both path and parameter:
        // uid instead of page.
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.formatParam(uid + ""));
        String url = BASE_URL + "/game/mini_game_list";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 发布游戏房间
     *
     * @param uid      用户ID
     * @param game_id      游戏ID
     * @param group_id      房间ID
     * @param longitude      经度
     * @param latitude      纬度
     * @param listener 接口回调
     */
    public Request createGameRoom(String uid, String game_id, String group_id, String longitude, String latitude, final ApiCallback listener) {
        // POST to /game/create. uid, game_id and group_id are always sent; the coordinates are
        // optional.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/game/create",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                    jsonObject.put("game_id", AppUtils.formatParam(game_id));
                    jsonObject.put("group_id", AppUtils.formatParam(group_id));
                    // Each coordinate is added only when non-null, so a room can be created
                    // without a location, or with just one of the two values.
                    if (null != longitude) {
                        jsonObject.put("longitude", AppUtils.formatParam(longitude));
                    }
                    if (null != latitude) {
                        jsonObject.put("latitude", AppUtils.formatParam(latitude));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 我的房间
     *
     * @param uid      用户ID
     * @param listener 接口回调
     */
    public Request myRoom(String uid, final ApiCallback listener) {
        // POST to /game/my_room with only the uid.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/game/my_room", listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 获取房间密码
     *
     * @param passwd      房间密码
     * @param listener 接口回调
     */
    public Request getRoomPwd(String passwd, final ApiCallback listener) {
        // POST to /game/get_room_pwd. passwd is the only field, and it travels encrypted in the
        // body rather than in a URL.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/game/get_room_pwd", listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("passwd", AppUtils.formatParam(passwd));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 轨迹跟踪
     *
     * @param vid      视频ID
     * @param group_id      房间ID
     * @param listener 接口回调
     */
    public Request gameTrack(String vid, String group_id, final ApiCallback listener) {
        // POST to /game/track with vid and group_id.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/game/track",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("vid", AppUtils.formatParam(vid));
                    jsonObject.put("group_id", AppUtils.formatParam(group_id));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 关闭游戏房间
     *
     * @param vid      视频ID
     * @param uid      用户ID
     * @param listener 接口回调
     *
     */
    public Request closeGameRoom(String vid, String uid, final ApiCallback listener) {
        // POST to /game/close_room with vid and uid.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/game/close_room",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("vid", AppUtils.formatParam(vid));
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                if (jsonObject != null) {
                    map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                }
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 获取管理员列表
     *
     * @param group_id 群ID
     * @param listener  接口回调
     */
    public Request adminList(String group_id, final ApiCallback listener) {
        // POST to /imadmin/admin_list. The body holds only group_id.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/imadmin/admin_list", listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("group_id", AppUtils.formatParam(group_id));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 获取主播守护的用户列表
     *
     * @param anchor_uid  主播ID
     * @param listener   接口回调
     */
    public Request guardians(String anchor_uid, final ApiCallback listener) {
        // GET to /guard/get_guardians. It takes the same single anchor_uid pair as getGuardian and
        // differs only in the final path segment.
        Map<String, String> params = new HashMap<>();
        params.put("anchor_uid", AppUtils.formatParam(anchor_uid + ""));
        String url = BASE_URL + "/guard/get_guardians";
        return new JsonApiRequest(Request.Method.GET,
                buildUrl(url, params), listener).setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 守护类型接口
     *
     * @param self_uid 用户ID
     * @param anchor_uid 主播ID
     * @param listener 接口回调
     * @return
     */
    public Request guardianType(String self_uid, String anchor_uid, final ApiCallback listener) {
        // POST to /config/guardian_type with anchor_uid and self_uid. Note that the argument order
        // (self_uid first) differs from the order in which the keys are added.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/config/guardian_type",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("anchor_uid", AppUtils.formatParam(anchor_uid));
                    jsonObject.put("self_uid", AppUtils.formatParam(self_uid));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 付款守护接口
     *
     * @param self_uid   操作人
     * @param anchor_uid 主播id
     * @param gid        gid
     * @param listener   接口回调
     */
    public Request payGuardians(String self_uid, String anchor_uid, String gid, final ApiCallback listener) {
        // POST to /guard/pay_guardians. The Java argument gid is sent under the key id.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/guard/pay_guardians",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("self_uid", AppUtils.formatParam(self_uid));
                    jsonObject.put("anchor_uid", AppUtils.formatParam(anchor_uid));
                    jsonObject.put("id", AppUtils.formatParam(gid));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 直播小游戏配置接口
     *
     * @param game_id   直播小游戏ID
     * @param listener   接口回调
     */
    public Request videoConfig(String game_id, final ApiCallback listener) {
        // POST to /config/video_config. The body holds only game_id.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/config/video_config",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("game_id", AppUtils.formatParam(game_id));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 获取奖品
     *
     * @param uid        用户id
     * @param group_id   房间组ID
     * @param listener   接口回调
     */
    public Request getPrizes(String uid, String group_id, final ApiCallback listener) {
        // POST to /wheel/get_prizes with uid and group_id.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/wheel/get_prizes",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                    jsonObject.put("group_id", AppUtils.formatParam(group_id));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * 领取奖励
     *
     * @param uid      用户id
     * @param price      钻石
     * @param type      礼物类型
     * @param gift_id      礼物id
     * @param group_id 房间组ID
     * @param listener 接口回调
     */
    public Request acceptPrize(String uid, String price, String type, String gift_id, String group_id, final ApiCallback listener) {
        // POST to /wheel/accept_prize. price, type, gift_id and group_id are the caller's strings,
        // passed on as given after formatParam, and are then encrypted with uid into body.
        return new JsonApiRequest(Request.Method.POST, BASE_URL + "/wheel/accept_prize",
                listener) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", AppUtils.formatParam(uid));
                    jsonObject.put("price", AppUtils.formatParam(price));
                    jsonObject.put("type", AppUtils.formatParam(type));
                    jsonObject.put("gift_id", AppUtils.formatParam(gift_id));
                    jsonObject.put("group_id", AppUtils.formatParam(group_id));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                map.put("body", AppUtils.formatParam(RequestEncryptor.encrypt(jsonObject.toString())));
                return map;
            }
        }.setShouldCache(false).setRetryPolicy(RETRY_POLICY);
    }

    /**
     * Holds the singleton. Its static field is created when Holder is first used, which happens
     * inside getInstance, so loading ApiClient alone does not build the request queue.
     */
    private static class Holder {
        private final static ApiClient INSTANCE = new ApiClient();
    }

}
