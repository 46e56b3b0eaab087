/*
 * Parses game room listings into one of two shapes, chosen by constructor. The single-argument
 * constructor reads the "data" object's "list" array into commons, giving each GameCommon its
 * array index as position, and reads the next page number; the two-argument one builds a single
 * MyselfGameCommon from "data" when isMySelf is true and sets it null otherwise. msg is read from
 * the top level in both, and in the list constructor an absent "data" returns early with commons
 * empty and nextpage 0.
 */
package com.obdavex.haokanlive.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomGameCommon {


    /**
     * Created at declaration, so commons is an empty list after the no-argument or two-argument
     * constructor, not null.
     */
    public List<GameCommon> commons=new ArrayList<GameCommon>();
    public MyselfGameCommon myselfGameCommon;
    public String msg;
    public int nextpage;

    public RoomGameCommon() {

    }

    /**
     * jObj must be non-null, and when isMySelf is true the "data" object must be present too, as
     * MyselfGameCommon reads from it directly. This constructor fills neither commons nor
     * nextpage.
     */
    public RoomGameCommon(JSONObject jObj,boolean isMySelf) {

        msg=jObj.optString("msg");

        JSONObject dataJObj = jObj.optJSONObject("data");


        if (isMySelf)
        {
            myselfGameCommon=new MyselfGameCommon(dataJObj);
        }else {
            myselfGameCommon=null;
        }



    }

    public RoomGameCommon(JSONObject jObj) {
        commons.clear();
        msg=jObj.optString("msg");

        JSONObject dataJObj = jObj.optJSONObject("data");
        if (dataJObj == null) {
            return;
        }
        // next_page is read as a number from "data"; nextpage stays 0 when it is absent,
        // empty or non-numeric.
        nextpage=dataJObj.optInt("next_page", 0);
        JSONArray jsonArray = dataJObj.optJSONArray("list");

        if (jsonArray!=null) {
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                GameCommon gameCommon = new GameCommon(jsonArray.optJSONObject(i));
                // position records the element's index in the response, e.g. the third element
                // gets 2; every element is added, so it also matches the index in commons.
                gameCommon.position=i;
                commons.add(gameCommon);
            }
        }


    }

    /**
     * Mirrors GameCommon, but reads the game name from the "gamename" key where GameCommon reads
     * "game_name"; both take password from "passwd". Nothing in this class sets position, so it
     * stays 0.
     */
    public class MyselfGameCommon {
        public String vid;
        public String uid;
        public String nickname;

        public String gamename;
        public String vip;
        public String level;
        public String avatar;
        public String city;
        public String title;
        public String group_id;
        public String cover_url;
        public String current_viewer;
        public String haokan_id;
        public String game_id;
        public String share_url;
        public String share_title;
        public String password;
        public int position;

        public MyselfGameCommon(JSONObject jObj) {
            vid = jObj.optString("vid");
            uid = jObj.optString("uid");

            nickname = jObj.optString("nickname");

            gamename = jObj.optString("gamename");
            vip = jObj.optString("vip");
            level = jObj.optString("level");

            avatar = jObj.optString("avatar");
            city = jObj.optString("city");
            title = jObj.optString("title");

            group_id = jObj.optString("group_id");
            cover_url = jObj.optString("cover_url");
            current_viewer = jObj.optString("current_viewer");

            haokan_id = jObj.optString("haokan_id");
            game_id = jObj.optString("game_id");
            share_url = jObj.optString("share_url");
            share_title = jObj.optString("share_title");
            password = jObj.optString("passwd");
        }
    }

    public class GameCommon {
        public String vid;
        public String uid;
        public String nickname;

        public String gamename;
        public String vip;
        public String level;
        public String avatar;
        public String city;
        public String title;
        public String group_id;
        public String cover_url;
        public String current_viewer;
        public String haokan_id;
        public String game_id;
        public String share_url;
        public String share_title;
        public String password;
        public int position;

        public GameCommon(JSONObject jObj) {
            vid = jObj.optString("vid");
            uid = jObj.optString("uid");

            nickname = jObj.optString("nickname");

            gamename = jObj.optString("game_name");
            vip = jObj.optString("vip");
            level = jObj.optString("level");

            avatar = jObj.optString("avatar");
            city = jObj.optString("city");
            title = jObj.optString("title");

            group_id = jObj.optString("group_id");
            cover_url = jObj.optString("cover_url");
            current_viewer = jObj.optString("current_viewer");

            haokan_id = jObj.optString("haokan_id");
            game_id = jObj.optString("game_id");
            share_url = jObj.optString("share_url");
            share_title = jObj.optString("share_title");
            password = jObj.optString("passwd");
        }
    }
}
