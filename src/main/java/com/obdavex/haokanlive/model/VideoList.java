/*
 * Represents one list entry parsed from a server JSON object and passed between Android components
 * as a Parcel. The JSON constructor reads the keys named by the public constants and turns
 * video_url into a list of strings. writeToParcel and the Parcel constructor then carry all twelve
 * fields in one fixed order.
 */
package com.obdavex.haokanlive.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoList implements Parcelable {
    public static final String GROUP_ID = "group_id";
    public static final String ROOM_ID = "room_id";
    public static final String UID = "uid";
    public static final String VID = "vid";
    public static final String NICK_NAME = "nickname";
    public static final String AVATAR = "avatar";
    public static final String CITY = "city";
    public static final String VIDEO_URL = "video_url";
    public static final String COVER_URL = "cover_url";
    public static final String CURRENT_VIEW = "current_viewer";
    public static final String TYPE = "type";
    public static final String TITLE = "title";
    public String vid;
    public String uid;
    public String nickname;
    public String avatar;
    public String city;
    public String group_id;
    public int room_id;
    public ArrayList<String> video_url;
    public String cover_url;
    public String title;
    public String current_viewer;
    public String type;

    /**
     * A null object leaves every field null, including video_url, and room_id 0. Otherwise,
     * missing keys give "" for strings and 0 for room_id.
     */
    public VideoList(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.vid = jsonObject.optString(VID);
            this.uid = jsonObject.optString(UID);
            this.nickname = jsonObject.optString(NICK_NAME);
            this.avatar = jsonObject.optString(AVATAR);
            this.city = jsonObject.optString(CITY);
            this.title = jsonObject.optString(TITLE);
            this.group_id = jsonObject.optString(GROUP_ID);
            this.room_id = jsonObject.optInt(ROOM_ID);
            // optString turns a JSON array value into its text form, so both a real array and a
            // string holding one reach the bracket check.
            String video_url_str = jsonObject.optString(VIDEO_URL);
            this.video_url = new ArrayList<>();
            try {
                // Only text wrapped in brackets is parsed: ["a","b"] gives two entries, while a
                // plain a.mp4 or an empty value leaves the list empty. A malformed array throws
                // inside the JSONArray constructor before any entry is added, so the list stays
                // empty and the exception is logged.
                if (video_url_str.startsWith("[") && video_url_str.endsWith("]")) {
                    JSONArray jsonArray = new JSONArray(video_url_str);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        this.video_url.add(jsonArray.optString(i));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.cover_url = jsonObject.optString(COVER_URL);
            this.current_viewer = jsonObject.optString(CURRENT_VIEW);
            this.type = jsonObject.optString(TYPE);
        }
    }

    public VideoList() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.vid);
        dest.writeString(this.uid);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeString(this.city);
        dest.writeString(this.group_id);
        dest.writeInt(this.room_id);
        // writeList stores each string with a type tag, and the Parcel constructor reads them back
        // with readArrayList at this same position.
        dest.writeList(this.video_url);
        dest.writeString(this.cover_url);
        dest.writeString(this.title);
        dest.writeString(this.current_viewer);
        dest.writeString(this.type);
    }

    protected VideoList(Parcel in) {
        this.vid = in.readString();
        this.uid = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.city = in.readString();
        this.group_id = in.readString();
        this.room_id = in.readInt();
        this.video_url = in.readArrayList(ArrayList.class.getClassLoader());
        this.cover_url = in.readString();
        this.title = in.readString();
        this.current_viewer = in.readString();
        this.type = in.readString();
    }

    public static final Parcelable.Creator<VideoList> CREATOR = new Parcelable.Creator<VideoList>() {
        @Override
        public VideoList createFromParcel(Parcel source) {
            return new VideoList(source);
        }

        @Override
        public VideoList[] newArray(int size) {
            return new VideoList[size];
        }
    };
}
