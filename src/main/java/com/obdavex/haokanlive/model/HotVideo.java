/*
 * Holds one entry of a live or video list and passes it between Android components as a
 * Parcelable. An entry is filled from a JSON object, key by key through the string constants, or
 * from one of three game records. Each game record makes it an all-day game entry of type "3" with
 * empty play_rtmp, category and stream_url. writeToParcel and the Parcel constructor are a pair
 * that must write and read the same fields in the same order. CREATOR gives the Parcel constructor
 * to the Android framework.
 */
package com.obdavex.haokanlive.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotVideo implements Parcelable {

    /**
     * The type field is a String, so these int codes appear there as digit strings; the game
     * constructors write "3", the value of TYPE_ALL_DAY_GAME.
     */
    public final static int TYPE_LIVE = 0;
    public final static int TYPE_VIDEO = 1;
    public final static int TYPE_RECORD = 2;
    public final static int TYPE_ALL_DAY_GAME = 3;// 用来表示全天轮播游戏的类型

    public final static String VID = "vid";
    public final static String UID = "uid";
    public final static String NICK_NAME = "nickname";
    public final static String AVATAR = "avatar";
    public final static String CITY = "city";
    public final static String PLAY_RTMP = "play_rtmp";
    public final static String TITLE = "title";
    public final static String TYPE = "type";
    public final static String GROUP_ID = "group_id";
    public final static String VIDEO_URL = "video_url";
    public final static String COVER_URL = "cover_url";
    public final static String CURRENT_VIEW = "current_viewer";
    public final static String CATEGORY = "category";
    public final static String TO_UID = "to_uid";
    public final static String STREAM_URL = "stream_url";
    public final static String GAME_ID = "game_id";
    public final static String SHARE_URL = "share_url";
    public final static String SHARE_TITLE = "share_title";
    public String vid;
    public String uid;
    public String nickname;
    public String avatar;
    public String city;
    public String play_rtmp;
    public String title;
    public String group_id;
    /**
     * Null after a game constructor, an empty or filled list after the JSON constructor, and
     * carried as either through a Parcel round trip.
     */
    public ArrayList<String> video_url;
    public String cover_url;
    public String current_viewer;
    public String type;
    public String to_uid;
    public String share_url;
    public String share_title;
    public String category;
    /**
     * Only the game constructors copy a value in; the JSON constructor sets it to an empty string.
     */
    public String password;
    /**
     * Set by the game constructors and the Parcel constructor only; the JSON constructor leaves it
     * at 0.
     */
    public int position;
    public String game_id;
    public String fromList = "0";// 用来表示这里的需要显示的东西在哪些列表：0代表都可以在，
    // 1代表只能在主页，2代表能在在房间轮播，3代表只能在观看历史
    public String stream_url;

    /**
     * Leaves every field null except position, which is 0, and fromList, which is "0".
     */
    public HotVideo() {

    }

    /**
     * Copies a followed-game record into an all-day game entry; to_uid repeats uid and title stays
     * null. A null argument returns at once, giving the same state as the no-argument constructor.
     */
    public HotVideo(RoomGameFollow.GameFollow gameFollow) {
        if (gameFollow == null) {
            return;
        }
        vid = gameFollow.vid;
        uid = gameFollow.uid;
        nickname = gameFollow.nickname;
        avatar = gameFollow.avatar;
        city = gameFollow.city;
        group_id = gameFollow.group_id;
        play_rtmp = "";
        video_url = null;
        cover_url = gameFollow.cover_url;
        current_viewer = gameFollow.current_viewer;
        type = "3";
        share_url = gameFollow.share_url;
        share_title = gameFollow.share_title;
        category = "";
        position = gameFollow.position;
        game_id = gameFollow.game_id;
        to_uid = gameFollow.uid;
        fromList = "0";
        stream_url = "";
        password = gameFollow.password;
    }

    /**
     * Same mapping as the GameFollow constructor, field for field, applied to a MyselfGameCommon.
     */
    public HotVideo(RoomGameCommon.MyselfGameCommon gameCommon) {
        if (gameCommon == null) {
            return;
        }
        vid = gameCommon.vid;
        uid = gameCommon.uid;
        nickname = gameCommon.nickname;
        avatar = gameCommon.avatar;
        city = gameCommon.city;
        group_id = gameCommon.group_id;
        play_rtmp = "";
        video_url = null;
        cover_url = gameCommon.cover_url;
        current_viewer = gameCommon.current_viewer;
        type = "3";
        share_url = gameCommon.share_url;
        share_title = gameCommon.share_title;
        category = "";
        position = gameCommon.position;
        game_id = gameCommon.game_id;
        to_uid = gameCommon.uid;
        fromList = "0";
        stream_url = "";
        password = gameCommon.password;
    }

    /**
     * Same mapping as the GameFollow constructor, field for field, applied to a GameCommon.
     */
    public HotVideo(RoomGameCommon.GameCommon gameCommon) {
        if (gameCommon == null) {
            return;
        }
        vid = gameCommon.vid;
        uid = gameCommon.uid;
        nickname = gameCommon.nickname;
        avatar = gameCommon.avatar;
        city = gameCommon.city;
        group_id = gameCommon.group_id;
        play_rtmp = "";
        video_url = null;
        cover_url = gameCommon.cover_url;
        current_viewer = gameCommon.current_viewer;
        type = "3";
        share_url = gameCommon.share_url;
        share_title = gameCommon.share_title;
        category = "";
        position = gameCommon.position;
        game_id = gameCommon.game_id;
        to_uid = gameCommon.uid;
        fromList = "0";
        stream_url = "";
        password = gameCommon.password;
    }

    /**
     * optString yields an empty string for a missing key, so after a non-null object every string
     * field is non-null. position stays 0 and fromList stays "0".
     */
    public HotVideo(JSONObject object) {
        if (object == null)
            return;
        vid = object.optString(VID);
        uid = object.optString(UID);
        nickname = object.optString(NICK_NAME);
        avatar = object.optString(AVATAR);
        city = object.optString(CITY);
        play_rtmp = object.optString(PLAY_RTMP);
        title = object.optString(TITLE);
        group_id = object.optString(GROUP_ID);
        // optString also turns a JSONArray value into its JSON text, so both a real array and a
        // string holding array text reach the bracket check.
        String videoUrl = object.optString(VIDEO_URL);
        video_url = new ArrayList<String>();
        try {
            // Text without the brackets, such as "" for a missing key, leaves the list empty; the
            // text ["a","b"] gives a list of a and b.
            if (videoUrl.startsWith("[") && videoUrl.endsWith("]")) {
                JSONArray videoUrlArr = new JSONArray(videoUrl);
                for (int i = 0; i < videoUrlArr.length(); i++) {
                    video_url.add(videoUrlArr.optString(i));
                }
            }
        } catch (Exception e) {
            // Malformed array text fails inside the JSONArray constructor before any add, so the
            // list stays empty and the remaining keys are still read.
            e.printStackTrace();
        }

        cover_url = object.optString(COVER_URL);
        current_viewer = object.optString(CURRENT_VIEW);
        type = object.optString(TYPE);
        share_url = object.optString(SHARE_URL);
        share_title = object.optString(SHARE_TITLE);
        category = object.optString(CATEGORY);
        game_id = object.optString(GAME_ID);
        to_uid = object.optString(TO_UID);
        stream_url = object.optString(STREAM_URL);
        password = "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match HotVideo(Parcel) exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(vid);
        dest.writeString(uid);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(city);
        dest.writeString(group_id);
        dest.writeString(play_rtmp);
        dest.writeString(title);
        // writeList records a null list as well as a filled one, so the null video_url of game
        // entries survives the round trip.
        dest.writeList(video_url);
        dest.writeString(cover_url);
        dest.writeString(current_viewer);
        dest.writeString(type);
        dest.writeString(share_url);
        dest.writeString(share_title);
        dest.writeString(category);
        // position is the only int; it must sit between category and game_id in both methods.
        dest.writeInt(position);
        dest.writeString(game_id);
        dest.writeString(to_uid);
        dest.writeString(fromList);
        dest.writeString(stream_url);
        dest.writeString(password);
    }

    protected HotVideo(Parcel in) {
        vid = in.readString();
        uid = in.readString();
        nickname = in.readString();
        avatar = in.readString();
        city = in.readString();
        group_id = in.readString();
        play_rtmp = in.readString();
        title = in.readString();
        // Reads back what writeList wrote; a null list comes back as null.
        video_url = in.readArrayList(ArrayList.class.getClassLoader());
        cover_url = in.readString();
        current_viewer = in.readString();
        type = in.readString();
        share_url = in.readString();
        share_title = in.readString();
        category = in.readString();
        position = in.readInt();
        game_id = in.readString();
        to_uid = in.readString();
        fromList = in.readString();
        stream_url = in.readString();
        password = in.readString();
    }

    /**
     * Lets the Android framework rebuild entries, or arrays of them, from a Parcel, for example
     * when they travel in an Intent or Bundle.
     */
    public static final Creator<HotVideo> CREATOR = new Creator<HotVideo>() {
        @Override
        public HotVideo createFromParcel(Parcel in) {
            return new HotVideo(in);
        }

        @Override
        public HotVideo[] newArray(int size) {
            return new HotVideo[size];
        }
    };
}
