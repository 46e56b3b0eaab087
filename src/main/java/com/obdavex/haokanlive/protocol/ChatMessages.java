/*
 * Static builders that turn users, gifts, group links and game votes into flat JSON strings for
 * the chat channel. Each fills an insertion-ordered map and passes it with a command number to
 * build. build writes cmdID and then every pair as a string field. No state is shared between
 * calls. Null guards return "" or "{}" instead of a packet.
 */
package com.obdavex.haokanlive.protocol;

import android.util.Log;

import com.obdavex.haokanlive.model.GameReceiveEntity;
import com.obdavex.haokanlive.model.Gift;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.model.UserInfo;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessages {


    /**
     * Same five fields as userStatusPacket; only the command differs (3001 here, 4001 there).
     */
    public static String userInfoPacket(User u) {
        if (u == null) {
            return "";
        }
        // LinkedHashMap fixes the order in which build puts the fields.
        Map<String, String> data = new LinkedHashMap<>();
        data.put("uid", u.uid);
        data.put("level", u.level);
        data.put("nickname", u.nickname);
        data.put("avatar", u.avatar);
        data.put("gender", u.gender);
        return build(3001, data).toString();
    }

    public static String userStatusPacket(User u) {
        if (u == null) {
            return "";
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("uid", u.uid);
        data.put("level", u.level);
        data.put("nickname", u.nickname);
        data.put("avatar", u.avatar);
        data.put("gender", u.gender);
        return build(4001, data).toString();
    }

    public static String heartbeatPacket() {
        // Null data makes build emit only the cmdID field.
        return build(2001, null).toString();
    }

    public static String uidRequestPacket(String anchorUid) {
        if (anchorUid == null) {
            // Replacing null with "" keeps the uid key in the packet.
            anchorUid = "";
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("uid", anchorUid);
        return build(8001, data).toString();
    }

    public static String chatMessagePacket(User user, boolean mentionData, String text) {
        if (user == null) {
            return "{}";
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("uid", user.uid);
        data.put("level", user.level);
        data.put("nickname", user.nickname);
        data.put("avatar", user.avatar);
        data.put("gender", user.gender);
        data.put("message", text);
        // A mention uses 1101; a plain message uses 6001, the same command as userEnterPacket.
        int cmd = mentionData ? 1101 : 6001;
        return build(cmd, data).toString();
    }

    public static String giftPacket(User user, String receiverUid, Gift gift) {
        if (user == null) {
            return "{}";
        }
        Map<String, String> data = new LinkedHashMap<>();
        // Appending "" turns numeric gift fields into strings; a null field becomes the text
        // "null".
        data.put("giftID", gift.gift_id + "");
        data.put("giftIcon", gift.icon + "");
        data.put("giftTitle", gift.title + "");
        data.put("historyNum", gift.history_num + "");
        data.put("increaseNum", gift.increase_num + "");
        data.put("giftValue", gift.price + "");
        // uid carries receiverUid, not the sender's uid; the other sender fields still come from user.
        data.put("uid", receiverUid);
        data.put("nickname", user.nickname);
        data.put("avatar", user.avatar);
        data.put("level", user.level);
        data.put("gender", user.gender);

        return build(1001, data).toString();
    }


    //禁言
    public static String forbiddenPacket(User user, UserInfo u, String isForbidden) {
        // Only u supplies the fields; user is checked for null but not read. isForbidden is sent
        // as given, so a null becomes "null".
        if (user == null || u == null) {
            return "{}";
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("uid", u.uid + "");
        data.put("level", u.level + "");
        data.put("nickname", u.nickname + "");
        data.put("avatar", u.avatar + "");
        data.put("isForbidden", isForbidden + "");
        return build(5001, data).toString();
    }

    /**
     * Enter (6001) and leave (7001) packets carry the same four fields from u, without gender.
     */
    public static String userEnterPacket(User user, UserInfo u) {
        if (user == null || u == null) {
            return "{}";
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("uid", u.uid + "");
        data.put("level", u.level + "");
        data.put("nickname", u.nickname + "");
        data.put("avatar", u.avatar + "");
        return build(6001, data).toString();
    }

    public static String userLeavePacket(User user, UserInfo u) {
        if (user == null || u == null) {
            return "{}";
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("uid", u.uid + "");
        data.put("level", u.level + "");
        data.put("nickname", u.nickname + "");
        data.put("avatar", u.avatar + "");

        return build(7001, data).toString();
    }

    public static String groupPacket(User user, String g_id, String time, String text, String image, String isInner) {
        if (user == null) {
            return "{}";
        }
        // The sender's uid is taken from user; the other parameters are stored under different
        // keys: time under duration, text under url, isInner under inner.
        Map<String, String> data = new LinkedHashMap<>();
        data.put("uid", user.uid + "");
        data.put("group_id", g_id + "");
        data.put("duration", time + "");
        data.put("url", text + "");
        data.put("image_url", image + "");
        data.put("inner", isInner + "");
        return build(9001, data).toString();
    }

    /**
     * No null check here, unlike the other builders.
     */
    public static String  gameVotePacket(GameReceiveEntity gameReceive){
        Map<String, String> data = new LinkedHashMap<>();
        data.put("vid", gameReceive.vid + "");
        data.put("anchor_uid", gameReceive.anchor_uid + "");
        data.put("uid", gameReceive.uid + "");
        data.put("gameID", gameReceive.gameID + "");
        data.put("voteParty",gameReceive.voteParty + "");
        data.put("voteValue", gameReceive.voteValue + "");
        data.put("gameCode", gameReceive.gameCode + "");
        data.put("multiple", gameReceive.multiple + "");
        // Logs every vote field at error level before the packet is built.
        Log.e("TIMUTILS",gameReceive.vid + "----" + gameReceive.anchor_uid + "---" + gameReceive.uid + "---" + gameReceive.gameID + "---" + gameReceive.voteParty
                + gameReceive.voteValue + "---" + gameReceive.gameCode + "---" + gameReceive.multiple);
        return build(2041,data).toString();
    }

    /**
     * Puts cmdID first and then each map entry in iteration order. Any exception is printed, and
     * the object is returned with whatever fields were already added.
     */
    public static JSONObject build(int cmdID, Map<String, String> data) {
        JSONObject json = new JSONObject();
        try {
            json.put("cmdID", cmdID);
            if (data != null) {
                for (Map.Entry<String, String> e : data.entrySet()) {
                    json.put(e.getKey(), e.getValue());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        return json;
    }
}
