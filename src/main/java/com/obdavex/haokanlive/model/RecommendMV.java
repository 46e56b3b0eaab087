/*
 * Holds one recommended music video for display and sharing, built in one of three ways: copied
 * field by field from another instance, converted from a ResSongInfo, or read from a JSON object.
 * Every value is kept as text, so the int play_num and direction of a ResSongInfo become decimal
 * strings. Being Serializable, an instance can be passed whole wherever Java serialization is
 * used.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendMV implements Serializable {

    public String title;
    public String uid;
    public String vid;
    public String nickname;

    public String avatar;
    public List<String> video_url;
    public String cover;
    public String group_id;

    public String play_num;
    public String direction;
    public String share_url;
    public String share_title;

    public  RecommendMV(){}

    /**
     * Copy constructor; a null argument leaves every field null. video_url is assigned by
     * reference, so the new object and its source share one list, and a change made to it through
     * either one shows in both.
     */
    public RecommendMV(RecommendMV question)
    {
        if (question != null)
        {
            vid=question.vid;
            uid=question.uid;
            nickname=question.nickname;

            avatar=question.avatar;
            title=question.title;
            cover=question.cover;
            group_id=question.group_id;
            video_url=question.video_url;

            play_num=question.play_num;
            direction=question.direction;
            share_url=question.share_url;
            share_title=question.title;

        }
    }

    /**
     * group_id has no source field in ResSongInfo and stays null here, and cover is taken from
     * cover_url.
     */
    public RecommendMV(ResSongInfo question)
    {
        if (question != null)
        {
            vid=question.vid;
            uid=question.uid;
            nickname=question.nickname;
            avatar=question.avatar;
            title=question.title;
            cover=question.cover_url;
            video_url=question.video_url;

            // Appending an empty string turns the int into its decimal text, e.g. 1200 becomes
            // "1200"; direction is converted the same way on the next line.
            play_num=question.play_num+"";
            direction=question.direction+"";
            share_url=question.share_url;
            share_title=question.title;
        }
    }

    /**
     * optString yields an empty string for a missing key, so with a non-null jObj no string field
     * is left null; a null jObj leaves them all null.
     */
    public RecommendMV(JSONObject jObj)
    {
        if (jObj != null)
        {
            vid = jObj.optString("vid");
            uid = jObj.optString("uid");
            nickname = jObj.optString("nickname");

            avatar = jObj.optString("avatar");
            title = jObj.optString("title");
            cover = jObj.optString("cover");
            group_id = jObj.optString("group_id");
            // If the "video_url" key is absent or does not hold an array, video_url stays an
            // empty list.
            JSONArray jsonArray = jObj.optJSONArray("video_url");
            video_url=new ArrayList<>();
            int len = jsonArray == null ? 0 : jsonArray.length();
            for (int i = 0; i < len; i++) {
                String uri=jsonArray.optString(i);
                video_url.add(uri);
            }

            play_num= jObj.optString("play_num");
            direction= jObj.optString("direction");
            share_url= jObj.optString("share_url");
            share_title= jObj.optString("share_title");

        }
    }
}
