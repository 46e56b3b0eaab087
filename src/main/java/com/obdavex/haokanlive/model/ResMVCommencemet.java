/*
 * Parses one page of video comments: next_page and avg_star are read as ints and become 0 when
 * missing or non-numeric, comment_num stays text, and comment_list holds one MVCommencement per
 * array element in order. The no-argument constructor and a null jObj leave every field at its
 * default, with comment_list null.
 */
package com.obdavex.haokanlive.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResMVCommencemet {
    public int next_page;
    public String comment_num;
    public int avg_star;
    public List<MVCommencement> comment_list;

    public ResMVCommencemet() {

    }

    public ResMVCommencemet(JSONObject jObj) {
        if (jObj != null) {
            next_page = jObj.optInt("next_page");

            comment_num = jObj.optString("comment_num");

            avg_star = jObj.optInt("avg_star");

            // "comment_list" may be absent; it then yields an empty list.
            JSONArray comment_list_array = jObj.optJSONArray("comment_list");
            comment_list = new ArrayList<>();
            int len = comment_list_array != null ? comment_list_array.length() : 0;
            for (int i = 0; i < len; i++) {
                MVCommencement mvCommencement = new MVCommencement(comment_list_array.optJSONObject(i));
                comment_list.add(mvCommencement);
            }
        }
    }
}
