package com.obdavex.haokanlive.utils;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.RequestEncryptor;
import com.obdavex.haokanlive.model.ValidShareMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App-wide helpers: request parameters and signing, JSON parsing, stored preferences, sizes,
 * number and date texts, user level / VIP / gender badges, game card images, sharing, files and
 * images.
 * <p>
 * Badge and card images that the app may or may not ship are looked up by resource name, so a
 * missing one gives 0 (no image) or, where the caller checks for it, -1. The names are:
 * "ic_gender_male" / "ic_gender_female", "ic_auth", "ic_level_&lt;n&gt;", "ic_vip_&lt;n&gt;",
 * "ic_vip_logo_&lt;n&gt;", "ic_vip_head_&lt;n&gt;", "ic_vip_circle_&lt;n&gt;",
 * "ic_vip_rect_&lt;n&gt;", "ic_niu_&lt;points&gt;" (cattle game result) and, for cards, the card
 * code itself (e.g. "a_1"), or "card_" plus the code when the code starts with a digit.
 */
public class AppUtils {

    private static final String TAG = "AppUtils";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** A timestamp below this is taken to be in seconds, at or above it in milliseconds. */
    private static final long SECONDS_LIMIT = 100000000000L;

    /** A second share request for the same link and platform within this time is not shown. */
    private static final long SHARE_REPEAT_MS = 3000L;
    /**
     * Both are read and written only under the AppUtils class lock in launchShare. The key is
     * platform and link joined by '|'.
     */
    private static String lastShareKey;
    private static long lastShareTime;

    // ------------------------------------------------------------------ requests and JSON

    /** A request parameter value: null becomes "", anything else is sent as is. */
    public static String formatParam(String value) {
        return value == null ? "" : value;
    }

    /** Hex MD5 of apiSign, the API token sent with every request (the caller lower-cases it). */
    public static String sign(String apiSign) {
        return md5(apiSign);
    }

    /** Lower-case hex MD5 (32 characters) of text's UTF-8 bytes; null counts as "". */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // null is hashed as the empty string.
            byte[] hash = digest.digest((text == null ? "" : text).getBytes(UTF8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // High nibble first. Masking with 0xF drops the sign of negative bytes, so (byte)
                // 0xA5 gives "a5". forDigit writes lower-case letters.
                hex.append(Character.forDigit((b >> 4) & 0xF, 16));
                hex.append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this only turns the checked exception into
            // an unchecked one.
            throw new IllegalStateException("MD5 not available", e);
        }
    }

    /** The 32-character MD5 hex of text, used to derive upload file names. */
    public static String digest(String text) {
        return md5(text);
    }

    /** The 32-character MD5 hex of text, used to derive upload file names. */
    public static String hashString(String text) {
        return md5(text);
    }

    /** URL-encodes text as UTF-8 form data ("a b+" gives "a+b%2B"); null gives "". */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            // Form encoding: spaces become '+', not "%20", and only letters, digits and ". - * _"
            // are left as they are. UTF-8 is always supported, so the catch never runs.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Gson parse of an API "data" payload; null for empty or malformed text. */
    public static <T> T fromJson(String json, Class<T> type) {
        return JsonUtils.fromJson(json, type);
    }

    /** Same as fromJson. */
    public static <T> T parseJson(String json, Class<T> type) {
        return JsonUtils.fromJson(json, type);
    }

    /** Same as fromJson. */
    public static <T> T parseObject(String json, Class<T> type) {
        return JsonUtils.fromJson(json, type);
    }

    /** Gson serialisation, e.g. a list of ids becomes ["1","2"]. */
    public static String toJson(Object value) {
        return JsonUtils.toJson(value);
    }

    /**
     * What went wrong with a request, as {"code": HTTP status or 0 when no response arrived,
     * "cause": text}. The cause is the server's message from the error body when it has one (a
     * JSON body, plain or encrypted like the API's POST answers, with "msg", "message", "error"
     * or "cause"; or a short plain-text body), otherwise the error's own message, otherwise "".
     */
    public static JSONObject parseVolleyError(VolleyError error) {
        int code = 0;
        String cause = "";
        if (error != null) {
            NetworkResponse response = error.networkResponse;
            if (response != null) {
                code = response.statusCode;
                // A message from the body takes precedence over Volley's own text, e.g. a 500
                // answer {"msg":"busy"} gives cause "busy".
                cause = serverMessage(response.data);
            }
            // Without a response (timeout, no connection) code stays 0. Volley's message may
            // itself be null, and then cause stays "".
            if (TextUtils.isEmpty(cause) && error.getMessage() != null) {
                cause = error.getMessage();
            }
        }
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);
            result.put("cause", cause);
        } catch (JSONException e) {
            // keys and values are plain, so this cannot happen
            throw new IllegalStateException(e);
        }
        return result;
    }

    private static String serverMessage(byte[] body) {
        if (body == null || body.length == 0) {
            return "";
        }
        String text = new String(body, UTF8).trim();
        if (text.isEmpty()) {
            return "";
        }
        // null means the text is not a JSON object. A JSON object without any of the message keys
        // gives "", which skips decryption and ends as "".
        String message = messageOf(text);
        if (message == null) {
            try {
                // Tried only on bodies that are not a plain JSON object; any failure to decrypt or
                // parse counts as no message.
                message = messageOf(RequestEncryptor.decrypt(body));
            } catch (Exception e) {
                message = null;
            }
        }
        if (message != null) {
            return message;
        }
        boolean markup = text.startsWith("<");
        // What remains is short plain text of up to 200 characters, excluding markup such as an
        // HTML error page and broken JSON starting with '{'.
        return !markup && text.length() <= 200 && !text.startsWith("{") ? text : "";
    }

    /** The message field of a JSON object text; null when text is not a JSON object. */
    private static String messageOf(String text) {
        if (text == null || !text.trim().startsWith("{")) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            // Keys are tried in this order and the first non-empty value wins; a number value
            // comes back as its text.
            for (String key : new String[]{"msg", "message", "error", "cause"}) {
                String value = json.optString(key, "");
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            }
            return "";
        } catch (JSONException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ preferences

    private static SharedPreferences prefs(Context context) {
        // The application context keeps the lookup independent of a short-lived Activity. All
        // these helpers share one private file named after the package.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Stores a text preference; a null value removes the key. */
    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        // apply writes to disk in the background; reads through the same preferences see the value
        // at once.
        editor.apply();
    }

    /** A stored text preference, "" when never stored (never null). */
    public static String getString(Context context, String key) {
        // getAll is used instead of getString, so a value stored with another type comes back as
        // text rather than throwing ClassCastException. For example, a flag from saveFlag gives
        // "true".
        Object value = prefs(context).getAll().get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** Stores a yes/no preference. */
    public static void saveFlag(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * A stored number, whether it was saved as a number or as decimal text; 0 when missing or
     * not a number.
     */
    public static long readLongPref(Context context, String key) {
        // getLong would throw on a value stored as text. Here "42" gives 42, an int 7 gives 7, a
        // float 2.9 gives 2 and a boolean gives 0.
        Object value = prefs(context).getAll().get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        return 0L;
    }

    /** Remembers the host verification state of user uid on this device ("1" once verified). */
    public static void saveAuthState(Context context, String uid, String state) {
        // One key per user, e.g. "auth_state_1001"; a null uid gives the key "auth_state_null".
        putString(context, "auth_state_" + uid, state);
    }

    /** The host verification state saved for user uid, "" when none was saved. */
    public static String getIdentifyStatus(Context context, String uid) {
        return getString(context, "auth_state_" + uid);
    }

    // ------------------------------------------------------------------ sizes

    /** Screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Screen height in pixels. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** dp to whole pixels, rounded to the nearest; negative values such as -1 (MATCH_PARENT) stay as they are. */
    public static int dpToPx(Context context, float dp) {
        if (dp < 0) {
            // e.g. -2 (WRAP_CONTENT) stays -2.
            return Math.round(dp);
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // e.g. 10 dp at density 2.75 is 27.5 px, which rounds to 28.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

    // ------------------------------------------------------------------ numbers

    /** A ticket or diamond count, shortened in 万 / 亿 from 10,000 on ("1.2万"). */
    public static String formatNumber(long value) {
        return CommonUtils.formatCount(value);
    }

    /** Same as formatNumber. */
    public static String formatCount(long value) {
        return CommonUtils.formatCount(value);
    }

    /** Same as formatNumber. */
    public static String formatTicket(long value) {
        return CommonUtils.formatCount(value);
    }

    /** An exact amount with thousands separators, e.g. 1234567 gives "1,234,567". */
    public static String formatAmount(long value) {
        // The grouping mark comes from the device locale, so it is ',' only where that locale uses
        // it.
        return new DecimalFormat("#,##0").format(value);
    }

    /** A byte count in B, KB, MB or GB with one decimal above bytes, e.g. "12.5MB". */
    public static String formatSize(long bytes) {
        // No decimal below 1 KB: 1023 gives "1023B".
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = -1;
        // bytes is at least 1024 here, so the loop runs at least once and unit ends at 0 or more.
        // For example, 13107200 becomes 12800 KB, then 12.5 MB. Anything past 1024 TB stays in TB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal mark a '.'.
        return String.format(Locale.US, "%.1f%s", size, units[unit]);
    }

    // ------------------------------------------------------------------ dates and times

    private static long toMillis(long time) {
        // e.g. 1000000000 (seconds) becomes 1000000000000, while a value already in milliseconds
        // is kept. abs applies the same rule to times before 1970. Multiplying a value below 10^11
        // by 1000 stays far below the long limit.
        return Math.abs(time) < SECONDS_LIMIT ? time * 1000L : time;
    }

    /**
     * time written with pattern (SimpleDateFormat) in the device's time zone. time may be in
     * seconds or milliseconds since 1970; values below 10^11 are taken as seconds.
     */
    public static String formatTime(String pattern, long time) {
        // A new formatter is made per call, since SimpleDateFormat instances must not be shared
        // between threads. Locale.CHINA only affects month and day names; the time zone is the
        // device's.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(toMillis(time)));
    }

    /**
     * A comment or event time given as text: a number of seconds or milliseconds becomes
     * "yyyy-MM-dd HH:mm" (as TimeFormatter.format writes); other text is returned unchanged, and
     * null gives "".
     */
    public static String formatTime(String time) {
        if (time == null) {
            return "";
        }
        try {
            // Spaces around the number are allowed. Text such as "1.5" or "昨天" is not a whole
            // number and is returned as it came.
            return TimeFormatter.format(toMillis(Long.parseLong(time.trim())));
        } catch (NumberFormatException e) {
            return time;
        }
    }

    /** Same as formatTime(pattern, time). */
    public static String formatDate(String pattern, long time) {
        return formatTime(pattern, time);
    }

    /** A date as "yyyy-MM-dd"; time in seconds or milliseconds as for formatTime. */
    public static String formatDate(long time) {
        return formatTime("yyyy-MM-dd", time);
    }

    /** A month (1-12) and day as "MM-dd", e.g. 5, 3 gives "05-03". */
    public static String formatMonthDay(int month, int day) {
        // No range check: 13, 40 gives "13-40".
        return String.format(Locale.US, "%02d-%02d", month, day);
    }

    /**
     * A date written "yyyy-M-d" (e.g. "1990-5-3") as Unix seconds at local midnight, as text;
     * "" when it is not such a date.
     */
    public static String dateToTimestamp(String date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d", Locale.CHINA);
        // Strict parsing, so a 30th of February fails instead of rolling into March. Zero-padded
        // months and days are also accepted, and text after a valid date is ignored.
        format.setLenient(false);
        try {
            // Midnight in the device's time zone; dates before 1970 give negative seconds.
            return String.valueOf(format.parse(date.trim()).getTime() / 1000L);
        } catch (ParseException e) {
            return "";
        }
    }

    /** A length in seconds as "HH:mm:ss", e.g. 3725 gives "01:02:05"; negatives count as 0. */
    public static String formatDuration(long seconds) {
        long s = Math.max(seconds, 0L);
        // Hours are not capped at 24: 90000 gives "25:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }

    // ------------------------------------------------------------------ validation and text

    /** True for a mainland China mobile number; see PhoneValidator. */
    public static boolean isMobileNumber(String mobile) {
        return PhoneValidator.isValid(mobile);
    }

    /** Same as isMobileNumber. */
    public static boolean isValidMobile(String mobile) {
        return PhoneValidator.isValid(mobile);
    }

    /** True when text holds a value: not null, not blank and not the JSON word "null". */
    public static boolean isValid(String text) {
        // e.g. "  NULL " is not valid.
        return text != null && text.trim().length() > 0 && !"null".equalsIgnoreCase(text.trim());
    }

    /** A title being typed: line breaks are removed, everything else, spaces included, kept. */
    public static String filterText(String text) {
        return text == null ? "" : text.replace("\r", "").replace("\n", "");
    }

    /** A title for display on one line: line breaks become spaces and the ends are trimmed. */
    public static String filterTitle(String title) {
        // The CR LF pair is replaced first, so it becomes one space, not two.
        return title == null ? "" : title.replace("\r\n", " ").replace('\n', ' ').replace('\r', ' ').trim();
    }

    /** The relationship status for a profile's emotion code "0"-"4"; anything else shows as secret. */
    public static String getEmotionText(String emotion) {
        if (emotion != null) {
            // Trimmed, so " 1 " counts as "1"; "0" shows as secret like any unknown code.
            switch (emotion.trim()) {
                case "1":
                    return "单身";
                case "2":
                    return "恋爱中";
                case "3":
                    return "已婚";
                case "4":
                    return "同性";
                default:
                    break;
            }
        }
        return "保密";
    }

    /**
     * text in pinyin without tones, syllables separated by spaces ("张三" gives "zhang san");
     * non-Chinese text passes through. Where the system has no Han-to-Latin transliteration
     * (before Android 10), text is returned unchanged.
     */
    public static String toPinyin(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // android.icu.text.Transliterator is only public from API 29.
        if (Build.VERSION.SDK_INT >= 29) {
            try {
                return transliterate(text);
            } catch (Throwable e) {
                Log.w(TAG, "no transliteration", e);
            }
        }
        return text;
    }

    @TargetApi(29)
    private static String transliterate(String text) {
        // "Han-Latin" gives pinyin with tone marks, which "Latin-ASCII" then strips.
        return android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII").transliterate(text);
    }

    /** The status of a room type: "0" live, "1" video, "2" recorded, "3" game room; else "". */
    public static String getRoomStatusText(Context context, String type) {
        // parseIntOr trims, so " 3 " is 3. Null, or text that is not a number, becomes -1 and
        // gives "".
        switch (parseIntOr(type, -1)) {
            case 0:
                return context.getString(R.string.room_type_live);
            case 1:
                return context.getString(R.string.room_type_video);
            case 2:
                return "录播";
            case 3:
                return "游戏间";
            default:
                return "";
        }
    }

    /** The word after the viewer count for a room type: watching, watched or playing; else "". */
    public static String getCountTypeText(Context context, String type) {
        switch (parseIntOr(type, -1)) {
            case 0:
                return context.getString(R.string.text_live_online_count_tip);
            case 1:
                return context.getString(R.string.text_live_online_count_tip_1);
            case 3:
                return "在玩";
            default:
                return "";
        }
    }

    /** The player's status values (CPU, resolution, speeds, frame rate) as lines of text. */
    public static String formatNetStatus(Bundle status) {
        if (status == null) {
            return "";
        }
        // Missing numbers read as 0, and a missing CPU value as "".
        return "CPU: " + status.getString("CPU_USAGE", "")
                + "\nRES: " + status.getInt("VIDEO_WIDTH") + "*" + status.getInt("VIDEO_HEIGHT")
                + "\nSPD: " + status.getInt("NET_SPEED") + "Kbps"
                + "\nFPS: " + status.getInt("VIDEO_FPS")
                + "\nARA: " + status.getInt("AUDIO_BITRATE") + "Kbps"
                + "\nVRA: " + status.getInt("VIDEO_BITRATE") + "Kbps";
    }

    private static int parseIntOr(String text, int fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ------------------------------------------------------------------ badges and images

    private static int drawableByName(String name) {
        return CommonUtils.drawableByName(name);
    }

    private static int orNone(int res) {
        // Turns the 0 of a missing drawable into the -1 that the VIP lookups below return for no
        // image.
        return res == 0 ? -1 : res;
    }

    /** The app logo shown on the sign-in and about screens; every sale channel uses the same one. */
    public static int getChannelLogo(String channel) {
        // channel is not used.
        return R.drawable.ic_logo;
    }

    /** Same as getChannelLogo. */
    public static int getChannelLogoRes(String channel) {
        return R.drawable.ic_logo;
    }

    /** The gender icon for sex "1" (male) or "2" (female); 0 (no icon) otherwise. */
    public static int getGenderIcon(String sex) {
        // Exact match without trimming, so " 1" gives 0.
        if ("1".equals(sex)) {
            return drawableByName("ic_gender_male");
        }
        if ("2".equals(sex)) {
            return drawableByName("ic_gender_female");
        }
        return 0;
    }

    /** The verified mark for auth "1"; 0 (no icon) for anything else. */
    public static int getAuthIcon(String auth) {
        return "1".equals(auth) ? drawableByName("ic_auth") : 0;
    }

    /** The level badge background (see CommonUtils.getLevelBackgroundRes for the bands). */
    public static int getLevelBackground(int level) {
        return CommonUtils.getLevelBackgroundRes(level);
    }

    /** Same as getLevelBackground. */
    public static int getLevelBackgroundRes(int level) {
        return CommonUtils.getLevelBackgroundRes(level);
    }

    /** Same as getLevelBackground. */
    public static int levelDrawable(int level) {
        return CommonUtils.getLevelBackgroundRes(level);
    }

    /** Same as getLevelBackground. */
    public static int levelBadgeRes(int level) {
        return CommonUtils.getLevelBackgroundRes(level);
    }

    /** A level badge with the number on it, bounds set, for use inside text. */
    public static Drawable getLevelDrawable(Context context, int level) {
        return CommonUtils.getLevelDrawable(context, level);
    }

    /** A level as used for its icon: negative levels count as 0. */
    public static int parseLevel(int level) {
        return Math.max(level, 0);
    }

    /** A "res://" Uri of the level's icon, for Fresco views. */
    public static Uri getLevelIconUri(Context context, int level) {
        // Fresco's form for app resources: the path is the numeric resource id.
        return Uri.parse("res://" + context.getPackageName() + "/" + CommonUtils.getLevelResId(level));
    }

    /** The badge of rank positions 0-2 (first to third place); -1 for other positions. */
    public static int rankBackgroundRes(int position) {
        switch (position) {
            case 0:
                return R.drawable.live_room_rank_1;
            case 1:
                return R.drawable.live_room_rank_2;
            case 2:
                return R.drawable.live_room_rank_3;
            default:
                return -1;
        }
    }

    /** The icon of VIP level vip; -1 for level 0 (not a VIP) or a level without an icon. */
    public static int getLevelIconRes(int vip) {
        // Levels of 0 and below, and levels whose drawable is missing, give -1.
        return vip > 0 ? orNone(drawableByName("ic_vip_" + vip)) : -1;
    }

    /** The VIP mark placed after a name; -1 when there is none. */
    public static int getVipLogoRes(int vip) {
        return vip > 0 ? orNone(drawableByName("ic_vip_logo_" + vip)) : -1;
    }

    /** The frame placed around a VIP's avatar; -1 when there is none. */
    public static int getVipHeadIconRes(int vip) {
        return vip > 0 ? orNone(drawableByName("ic_vip_head_" + vip)) : -1;
    }

    /** The round VIP badge; 0 (no image) for non-VIPs. */
    public static int getCircleVipIcon(int vip) {
        // Unlike the VIP lookups above, a missing drawable gives 0 here, not -1.
        return vip > 0 ? drawableByName("ic_vip_circle_" + vip) : 0;
    }

    /** The rectangular VIP badge; 0 (no image) for non-VIPs. */
    public static int getRectangleVipIcon(int vip) {
        return vip > 0 ? drawableByName("ic_vip_rect_" + vip) : 0;
    }

    /** The game's icon for game ids "1"-"6" (cattle, horse, dice, disk, flower, shark); else 0. */
    public static int getGameImageRes(String gameId) {
        // Bad or missing ids fall back to 0, which matches no case.
        switch (parseIntOr(gameId, 0)) {
            case 1:
                return R.drawable.ic_game_cattle;
            case 2:
                return R.drawable.ic_game_horse;
            case 3:
                return R.drawable.ic_game_dice;
            case 4:
                return R.drawable.ic_game_disk;
            case 5:
                return R.drawable.ic_game_flower;
            case 6:
                return R.drawable.ic_game_shark;
            default:
                return 0;
        }
    }

    /** The game's artwork, used as the game room's background, for game ids "1"-"6"; else 0. */
    public static int getGameBackgroundRes(String gameId) {
        switch (parseIntOr(gameId, 0)) {
            case 1:
                return R.drawable.game_img_1;
            case 2:
                return R.drawable.game_img_2;
            case 3:
                return R.drawable.game_img_3;
            case 4:
                return R.drawable.game_img_4;
            case 5:
                return R.drawable.game_img_5;
            case 6:
                return R.drawable.game_img_6;
            default:
                return 0;
        }
    }

    /**
     * The face image of a card code from the game messages (e.g. "a_1", hyphens already turned
     * into underscores); the card back when the app has no image for it.
     */
    public static int toCardValue(String card) {
        int res = cardImage(card);
        // Covers null, empty and unknown codes alike.
        return res != 0 ? res : R.drawable.ic_card_bg;
    }

    /** The face image of a gold-flower card code; the card back when there is none. */
    public static int getFlowerCardRes(String card) {
        return toCardValue(card);
    }

    /** The image for a cattle-game hand's points (e.g. "10"), or 0 (no image) when there is none. */
    public static int getGameResultRes(String points) {
        // e.g. "10" looks up "ic_niu_10". Chinese text turns into underscores, usually finds
        // nothing and gives 0.
        String name = resourceName(points);
        return name.isEmpty() ? 0 : drawableByName("ic_niu_" + name);
    }

    private static int cardImage(String card) {
        String name = resourceName(card);
        if (name.isEmpty()) {
            return 0;
        }
        // Resource names cannot begin with a digit, so such codes exist only with the prefix, e.g.
        // "10_h" as "card_10_h".
        if (Character.isDigit(name.charAt(0))) {
            return drawableByName("card_" + name);
        }
        int res = drawableByName(name);
        // Codes starting with a letter or '_' try the bare name first, then the prefixed one.
        return res != 0 ? res : drawableByName("card_" + name);
    }

    /** text lower-cased with every character other than a-z, 0-9 and '_' turned into '_'. */
    private static String resourceName(String text) {
        if (text == null) {
            return "";
        }
        // Locale.US keeps lower-casing free of locale rules such as the Turkish dotless i.
        String lower = text.trim().toLowerCase(Locale.US);
        StringBuilder name = new StringBuilder(lower.length());
        for (int i = 0; i < lower.length(); i++) {
            char c = lower.charAt(i);
            // Each other character becomes one '_', so " A-1 " gives "a_1".
            name.append((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' ? c : '_');
        }
        return name.toString();
    }

    /** Shows the image at url in view; an empty url leaves the view's placeholder. */
    public static void loadImage(Context context, SimpleDraweeView view, String url) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        view.setImageURI(Uri.parse(url));
    }

    /**
     * Writes a copy of the image at srcPath scaled down to fit within maxWidth x maxHeight
     * (keeping its proportions; smaller images keep their size) to destPath, as PNG when
     * destPath ends in ".png" and JPEG otherwise. srcPath and destPath may be the same file.
     *
     * @return false when the source can't be decoded or the copy can't be written
     */
    public static boolean compressImage(String srcPath, String destPath, int maxWidth, int maxHeight) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the size, without allocating pixels. A file that cannot be decoded leaves a
        // width or height that is not positive.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while the halved image would still cover both limits. For
        // 4000x3000 into 1280x720, a size of 2 gives 2000x1500, which still covers both. A size of
        // 4 would give 1000x750, too narrow, so it stays 2. Both limits must be positive; with 0
        // the condition never becomes false.
        while (bounds.outWidth / (options.inSampleSize * 2) >= maxWidth
                && bounds.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(srcPath, options);
        if (decoded == null) {
            return false;
        }
        // Computed from the decoded size, which can differ from the sampled estimate, and capped
        // at 1 so images are never enlarged. In the example above, min(1280/2000, 720/1500) =
        // 0.48, giving 960x720.
        float scale = Math.min(1f, Math.min((float) maxWidth / decoded.getWidth(),
                (float) maxHeight / decoded.getHeight()));
        Bitmap scaled = decoded;
        if (scale < 1f) {
            // At least 1 pixel, since createScaledBitmap rejects a width or height of 0.
            int width = Math.max(1, Math.round(decoded.getWidth() * scale));
            int height = Math.max(1, Math.round(decoded.getHeight() * scale));
            scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
        }
        // destPath must not be null; ".PNG" counts as PNG too.
        boolean png = destPath.toLowerCase(Locale.US).endsWith(".png");
        OutputStream out = null;
        try {
            File dest = new File(destPath);
            File parent = dest.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // The source pixels are already in memory, so emptying the file here does not affect
            // the bitmap when destPath is srcPath.
            out = new FileOutputStream(dest);
            // Quality 85 applies to JPEG; PNG is lossless and ignores it.
            return scaled.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 85, out);
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + destPath, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // the data is written or the failure already reported
                }
            }
            // createScaledBitmap may return its source unchanged, so this check keeps one bitmap
            // from being recycled twice.
            if (scaled != decoded) {
                scaled.recycle();
            }
            decoded.recycle();
        }
    }

    // ------------------------------------------------------------------ files

    private static Context appContext() {
        // May be null before the application is created; every caller here handles that.
        return HkApplication.getInstance();
    }

    private static File ensureDir(File dir) {
        // A failed mkdirs is only logged and the path is returned anyway, so a later write into it
        // fails at that point.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            Log.w(TAG, "cannot create " + dir);
        }
        return dir;
    }

    /** The app's own folder of the given type on external storage, else in internal storage. */
    private static File appDir(String type, String fallbackName) {
        Context context = appContext();
        if (context == null) {
            // Without an application context, a folder under the JVM temp directory is used.
            return ensureDir(new File(System.getProperty("java.io.tmpdir"), fallbackName));
        }
        File dir = null;
        // getExternalFilesDir can still return null, in which case internal storage is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(type);
        }
        if (dir == null) {
            dir = new File(context.getFilesDir(), fallbackName);
        }
        return ensureDir(dir);
    }

    /** Fresco's disk cache folder (it keeps its "Small" and "Main" caches under it). */
    public static File getImageCacheDir() {
        Context context = appContext();
        File base = context == null ? new File(System.getProperty("java.io.tmpdir")) : context.getCacheDir();
        return ensureDir(new File(base, "image_cache"));
    }

    /** Where compressed videos are written before upload. */
    public static File getVideoDirectory() {
        return appDir(Environment.DIRECTORY_MOVIES, "video");
    }

    /** Where avatar photos and crops are written. */
    public static File getPictureDir() {
        return appDir(Environment.DIRECTORY_PICTURES, "pictures");
    }

    /** Where identity card photos taken for host verification are written. */
    public static File getPhotoDir() {
        // A subfolder of getPictureDir, so it follows the same choice between external and
        // internal storage.
        return ensureDir(new File(getPictureDir(), "identify"));
    }

    /** Where video cover images are written. */
    public static File getImageDir() {
        return ensureDir(new File(getPictureDir(), "cover"));
    }

    /** A cache folder for resized avatars waiting for upload. */
    public static File getCacheDir() {
        Context context = appContext();
        File base = context == null ? new File(System.getProperty("java.io.tmpdir")) : context.getCacheDir();
        return ensureDir(new File(base, "avatar"));
    }

    /**
     * The file path behind a content or file Uri from a picker (gallery, documents, downloads);
     * null when it has no path on the file system.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        // A file Uri already carries the path.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Document Uris are also "content" Uris, so they are checked first. Their ids must be
        // mapped to a row before the "_data" lookup works.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            return documentPath(context, uri);
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return dataColumn(context, uri, null, null);
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String documentPath(Context context, Uri uri) {
        String authority = uri.getAuthority();
        String docId = DocumentsContract.getDocumentId(uri);
        if ("com.android.externalstorage.documents".equals(authority)) {
            // Limit 2 keeps later colons in the path: "primary:DCIM/a:b.jpg" gives "<external
            // storage>/DCIM/a:b.jpg". Volumes other than "primary" give null.
            String[] split = docId.split(":", 2);
            if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            return null;
        }
        if ("com.android.providers.downloads.documents".equals(authority)) {
            if (docId.startsWith("raw:")) {
                // Such ids hold the path after "raw:".
                return docId.substring(4);
            }
            try {
                Uri content = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                return dataColumn(context, content, null, null);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if ("com.android.providers.media.documents".equals(authority)) {
            // e.g. "image:123" is row _id 123 of the images table.
            String[] split = docId.split(":", 2);
            if (split.length != 2) {
                return null;
            }
            Uri content;
            if ("image".equals(split[0])) {
                content = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(split[0])) {
                content = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(split[0])) {
                content = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else {
                return null;
            }
            return dataColumn(context, content, "_id=?", new String[]{split[1]});
        }
        return null;
    }

    private static String dataColumn(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            // "_data" is the column holding the file path. Query failures such as a
            // SecurityException are runtime exceptions; they are logged below and give null.
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex("_data");
                // A provider that does not expose "_data" gives index -1, and so null.
                return column >= 0 ? cursor.getString(column) : null;
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "no path for " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** True while the active network is Wi-Fi and connected. */
    @SuppressWarnings("deprecation")
    public static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Only the active network is checked, so a Wi-Fi connection that is not the active one
        // counts as false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    // ------------------------------------------------------------------ sharing

    /**
     * Shares a link to a platform: platform is one of the share platforms' names (Wechat,
     * WechatMoments, QQ, QZone, SinaWeibo). The link goes out through the system share sheet, to
     * the platform's app when it is installed. When message is given, the share is then
     * reported to the server (/user/share).
     *
     * @param text     the share text
     * @param imageUrl the picture that goes with it
     * @param url      the shared link
     * @param title    the share title
     */
    public static void share(String text, String imageUrl, String url, String platform, String title,
                             ValidShareMessage message) {
        // A repeat within SHARE_REPEAT_MS is not shown again, yet the report below is still sent.
        launchShare(text, imageUrl, url, platform, title);
        if (message != null) {
            reportShare(message.from_uid, message.to_uid, message.vid, message.channel);
        }
    }

    /**
     * Shares a video sheet of user uid to platform. The share is not reported here; the caller
     * reports it through share with its ValidShareMessage (which does not show the share twice).
     */
    public static void shareSheet(String uid, String sheetId, String platform, String imageUrl,
                                  String url, String text, String title) {
        launchShare(text, imageUrl, url, platform, title);
    }

    /** Shares MV vid of user uid to platform and reports the share for the signed-in user. */
    public static void shareMv(String uid, String vid, String platform, String imageUrl,
                               String url, String text, String title) {
        launchShare(text, imageUrl, url, platform, title);
        Context context = appContext();
        // getCurrentUserId is read only when the application exists; otherwise the sender is "".
        String from = context == null ? "" : HkApplication.getInstance().getCurrentUserId();
        reportShare(from, uid, vid, channelOf(platform));
    }

    private static void launchShare(String text, String imageUrl, String url, String platform, String title) {
        Context context = appContext();
        if (context == null) {
            return;
        }
        String key = platform + "|" + url;
        long now = System.currentTimeMillis();
        // The check and the update happen under one lock, so two quick taps cannot both pass.
        synchronized (AppUtils.class) {
            if (key.equals(lastShareKey) && now - lastShareTime < SHARE_REPEAT_MS) {
                return;
            }
            lastShareKey = key;
            lastShareTime = now;
        }

        // Text and link are joined by a space. Either may be missing, and with both missing the
        // body is "".
        StringBuilder body = new StringBuilder();
        if (!TextUtils.isEmpty(text)) {
            body.append(text);
        }
        if (!TextUtils.isEmpty(url)) {
            if (body.length() > 0) {
                body.append(' ');
            }
            body.append(url);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        if (!TextUtils.isEmpty(title)) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            // Not a standard extra; only a receiver that looks for "image_url" uses it.
            send.putExtra("image_url", imageUrl);
        }

        Intent target = send;
        String packageName = packageOf(platform);
        PackageManager pm = context.getPackageManager();
        if (packageName != null) {
            Intent direct = new Intent(send).setPackage(packageName);
            // Goes direct only when the platform's app is installed and accepts a text/plain
            // ACTION_SEND.
            if (pm.resolveActivity(direct, 0) != null) {
                target = direct;
            }
        }
        if (target == send) {
            // For an unknown platform or an app that is not installed, the system chooser is
            // shown, titled with title (untitled when it is null).
            target = Intent.createChooser(send, title);
        }
        // Needed because the context is the application, not an Activity.
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(target);
        } catch (RuntimeException e) {
            Log.w(TAG, "nothing can share to " + platform, e);
        }
    }

    /** Tells the server about a share; failures are only logged. */
    private static void reportShare(String fromUid, String toUid, String vid, String channel) {
        if (appContext() == null) {
            return;
        }
        ApiClient.addRequest(ApiClient.getInstance().shareUser(fromUid, toUid, vid, channel,
                new ApiCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Log.d(TAG, "share reported: " + response);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        Log.w(TAG, "share report failed: " + parseVolleyError(error));
                    }
                }));
    }

    private static String normalisedPlatform(String platform) {
        return platform == null ? "" : platform.toLowerCase(Locale.US);
    }

    /** The app that handles a platform, or null for an unknown platform. */
    private static String packageOf(String platform) {
        String name = normalisedPlatform(platform);
        // "WechatMoments" also contains "wechat", so it goes to the same app as "Wechat".
        if (name.contains("wechat") || name.startsWith("wx")) {
            return "com.tencent.mm";
        }
        if (name.contains("qzone")) {
            return "com.qzone";
        }
        if (name.contains("qq")) {
            return "com.tencent.mobileqq";
        }
        if (name.contains("weibo")) {
            return "com.sina.weibo";
        }
        return null;
    }

    /** The server's channel code of a platform: weibo, qq, qzone, wx or wx_timeline. */
    private static String channelOf(String platform) {
        String name = normalisedPlatform(platform);
        // Checked before "wechat", since "wechatmoments" contains both.
        if (name.contains("moments") || name.contains("timeline")) {
            return "wx_timeline";
        }
        if (name.contains("wechat") || name.startsWith("wx")) {
            return "wx";
        }
        if (name.contains("qzone")) {
            return "qzone";
        }
        if (name.contains("qq")) {
            return "qq";
        }
        if (name.contains("weibo")) {
            return "weibo";
        }
        // Unknown platforms are sent as their lower-cased name, and null as "".
        return name;
    }
}
