/*
 * Reads one song video from JSON, taking video_url as a list of strings and keeping play_num and
 * direction as ints, which become 0 when missing or non-numeric. String fields read with optString
 * are empty rather than null when their keys are missing, and id is not set by this constructor,
 * so it stays 0. SongInfo builds these from its "video_list", and RecommendMV can turn one into
 * its all-text form.
 */
package com.obdavex.haokanlive.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One song video; jObj must be non-null, and a missing "video_url" array leaves video_url empty.
 */
public class ResSongInfo {
    public int id;
    public String title;
    public String uid;
    public String vid;
    public String nickname;
    public String avatar;
    public List<String> video_url;
    public String cover_url;
    public int play_num;
    public int direction;
    public String share_url;
    public String share_title;

    public ResSongInfo(JSONObject jObj) {

        vid = jObj.optString("vid");
        uid = jObj.optString("uid");
        nickname = jObj.optString("nickname");
        avatar = jObj.optString("avatar");
        title = jObj.optString("title");
        JSONArray jsonArray = jObj.optJSONArray("video_url");
        video_url=new ArrayList<>();
        int len = jsonArray == null ? 0 : jsonArray.length();
        for (int i = 0; i < len; i++) {
            String uri=jsonArray.optString(i);
            video_url.add(uri);
        }
        cover_url = jObj.optString("cover_url");
        play_num = jObj.optInt("play_num");
        direction = jObj.optInt("direction");
        share_url = jObj.optString("share_url");
        share_title = jObj.optString("share_title");
    }
}
