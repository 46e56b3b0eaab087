/*
 * Parses a page of followed game rooms: msg comes from the top level, and the "data" object
 * supplies the next page number and a "list" array turned into GameFollow entries, each given its
 * array index as position. Without "data" the constructor returns after reading msg, leaving
 * follows empty and nextpage 0; the no-argument constructor leaves msg null as well.
 */
package com.obdavex.haokanlive.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomGameFollow {


    /**
     * Created at declaration, so follows is already an empty list before either constructor body
     * runs.
     */
    public List<GameFollow> follows=new ArrayList<GameFollow>();
    public String msg;
    public int nextpage;
    public class GameFollow {
        public String vid;
        public String uid;
        public String nickname;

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
        public String game_name;
        public String password;
        public int position;

        /**
         * jObj must be non-null. Missing keys give empty strings through optString; password is
         * taken from the "passwd" key and game_name from "game_name".
         */
        public GameFollow(JSONObject jObj) {
            vid = jObj.optString("vid");
            uid = jObj.optString("uid");

            nickname = jObj.optString("nickname");

            avatar = jObj.optString("avatar");
            city = jObj.optString("city");
            title = jObj.optString("title");

            group_id = jObj.optString("group_id");
            cover_url = jObj.optString("cover_url");
            current_viewer = jObj.optString("current_viewer");

            haokan_id = jObj.optString("haokan_id");
            haokan_id = jObj.optString("haokan_id");
            game_id = jObj.optString("game_id");
            share_url = jObj.optString("share_url");
            share_title = jObj.optString("share_title");
            game_name = jObj.optString("game_name");
            password = jObj.optString("passwd");
        }

        private void setGameName(String game_id)
        {
            if (game_id.equals("1"))
            {
                this.game_name="开心牛牛";
            }
            if (game_id.equals("2"))
            {
                this.game_name="激情赛马";
            }
            if (game_id.equals("3"))
            {
                this.game_name="幸运筛子";
            }
            if (game_id.equals("4"))
            {
                this.game_name="萌宠转转";
            }
            if (game_id.equals("5"))
            {
                this.game_name="炸金花";
            }
            if (game_id.equals("6"))
            {
                this.game_name="金鲨银鲨";
            }
        }
    }

    public RoomGameFollow() {

    }

    /**
     * jObj must be non-null; only the "data" object is checked for absence.
     */
    public RoomGameFollow(JSONObject jObj) {
        follows.clear();
        msg= jObj.optString("msg");

        JSONObject dataJObj  = jObj.optJSONObject("data");
        if (dataJObj == null) {
            return;
        }
        // nextpage stays 0 unless next_page is a number or numeric text.
        nextpage=dataJObj.optInt("next_page", 0);
        JSONArray jsonArray = dataJObj.optJSONArray("list");

        if (jsonArray!=null) {
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                GameFollow gameFollow = new GameFollow(jsonArray.optJSONObject(i));
                // position equals the element's index in both the response array and follows, e.g.
                // the first entry gets 0.
                gameFollow.position=i;
                follows.add(gameFollow);
            }
        }
    }


}
