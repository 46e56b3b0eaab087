/*
 * Parses music sheets from data.list into ResMusicCollect items, giving each item its index in the
 * array as its id.
 */
package com.obdavex.haokanlive.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicCollect {

    public List<ResMusicCollect> resMusicCollectList;
    public int id;


    public MusicCollect(JSONObject jsonobj) {
        if (jsonobj == null)
            return;

        // Assumes a data object is present. A missing or empty list returns early and leaves
        // resMusicCollectList null rather than empty.
        JSONArray array = jsonobj.optJSONObject("data").optJSONArray("list");
        if (array == null || array.length() == 0) {
            return;
        }
        resMusicCollectList = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            resMusicCollectList.add(new ResMusicCollect(array.optJSONObject(i), i));
        }

    }


    /**
     * A non-static inner class, so each instance holds a reference to its MusicCollect and must be
     * created through one.
     */
    public class ResMusicCollect {
        public int id;
        public String sheet_id;
        public String sheet_name;
        public String sheet_cover;
        public String video_num;
        public String share_url;
        public String share_title;
        /**
         * Starts true for every item; nothing in this class changes it.
         */
        public boolean SHRINK_UP = true;
        public int preset;


        public ResMusicCollect(JSONObject object, int index) {
            // Set before the null check, so a null array element still becomes an item with its
            // index and no other data.
            id = index;
            if (object == null)
                return;

            sheet_id = object.optString("sheet_id");
            sheet_name = object.optString("sheet_name");
            sheet_cover = object.optString("sheet_cover");
            video_num = object.optString("video_num");
            share_url = object.optString("share_url");
            share_title = object.optString("share_title");
            preset = object.optInt("preset");

        }
    }
}
