/*
 * Parses a recommended-video response from its "data" object's "list" array into inner
 * ResRecommenMV entries, whose video_url is a single string and whose play_num is an int. The list
 * always begins with a placeholder entry built by the boolean constructor, so real entries start
 * at index 1 and the size is the array length plus one.
 */
package com.obdavex.haokanlive.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendMVInfo {

    public int id;
    public List<ResRecommenMV> resRecommenMVs;

    /**
     * jObj, its "data" object and the "list" array must all be present, since each is dereferenced
     * with no null check.
     */
    public RecommendMVInfo(JSONObject jObj) {
        JSONObject jData = jObj.optJSONObject("data");
        JSONArray jArray = jData.optJSONArray("list");

        this.resRecommenMVs = new ArrayList<ResRecommenMV>();
        resRecommenMVs.add(new ResRecommenMV(false));
        int len = jArray.length();

        for (int index = 0; index < len; index++) {
            JSONObject jMapList = jArray.optJSONObject(index);
            ResRecommenMV mResQuestion = new ResRecommenMV(jMapList);
            resRecommenMVs.add(mResQuestion);
        }
    }

    /**
     * A non-static inner class, so an instance can only be created through an enclosing
     * RecommendMVInfo, as the constructor above does.
     */
    public class ResRecommenMV {

        public String title;
        public String uid;
        public String vid;
        public String nickname;
        public String avatar;
        public String video_url;
        public String cover_url;
        public int play_num;
        public int id;
        public boolean isChecked = false;

        public ResRecommenMV(JSONObject jObj) {
            this.vid = jObj.optString("vid");
            this.uid = jObj.optString("uid");
            this.nickname = jObj.optString("nickname");
            this.avatar = jObj.optString("avatar");
            this.title = jObj.optString("title");
            this.video_url = jObj.optString("video_url");
            this.cover_url = jObj.optString("cover_url");
            this.play_num = jObj.optInt("play_num");
        }

        /**
         * Used for the placeholder entry; only isChecked is set, so its strings stay null and its
         * ints stay 0.
         */
        public ResRecommenMV(boolean b) {
            isChecked = b;
        }
    }


}
