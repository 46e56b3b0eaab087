/*
 * Builds a replay entry from a JSONObject, reading strings with optString so a missing key gives
 * an empty string rather than an exception. video_url is turned into a list: a bracketed JSON
 * array string yields one entry per element, and anything else yields a single entry. A null
 * JSONObject leaves every field null, video_url included. position is never read from JSON and
 * stays 0 until the caller sets it.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主播回看
 */
public class AnchorVideo implements Serializable {

    public String vid;
    public String title;
    public String group_id;
    public String room_id;
    public ArrayList<String> video_url;
    public String total_viewer;
    public String time;
    public String type;
    public int position;//在列表中的索引位置

    private static final String VID = "vid";
    private static final String TITLE = "title";
    private static final String GROUP_ID = "group_id";
    private static final String ROOM_ID = "room_id";
    private static final String VIDEO_URL = "video_url";
    private static final String TOTAL_VIEWER = "total_viewer";
    private static final String TIME = "time";
    private static final String TYPE = "type";

    public AnchorVideo(JSONObject json) {
        if (json != null) {
            this.vid = json.optString(VID);
            this.title = json.optString(TITLE);
            this.group_id = json.optString(GROUP_ID);
            this.room_id = json.optString(ROOM_ID);
            String videoUrl = json.optString(VIDEO_URL);
            // The list exists before parsing starts, so a malformed array string leaves it empty
            // rather than null.
            this.video_url = new ArrayList<>();
            try {
                // video_url 可能是 JSON 数组字符串，也可能是单个地址
                if (videoUrl.startsWith("[") && videoUrl.endsWith("]")) {
                    JSONArray arrayVideo = new JSONArray(videoUrl);
                    for (int index = 0; index < arrayVideo.length(); index++) {
                        video_url.add(arrayVideo.optString(index));
                    }
                }else {
                    video_url.add(videoUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.total_viewer = json.optString(TOTAL_VIEWER);
            this.time = json.optString(TIME);
            this.type = json.optString(TYPE);
        }
    }
}
