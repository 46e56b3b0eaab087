/*
 * Pre-create response holding vid, share_url and a game list, each game built by LiveGameInfo from
 * its JSON object.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreCreateInfo implements Serializable {
    public String vid;
    public String share_url;
    public List<LiveGameInfo> game_list;

    public PreCreateInfo(JSONObject obj) {
        if (obj == null)
            return;

        vid = obj.optString("vid");
        share_url = obj.optString("share_url");

        // game_list stays null when the key is absent and becomes an empty list for an empty
        // array. A non-object element gives a LiveGameInfo with all fields null.
        JSONArray array = obj.optJSONArray("game_list");
        if (array != null) {
            game_list = new ArrayList<LiveGameInfo>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject gameObj = array.optJSONObject(i);

                game_list.add(new LiveGameInfo(gameObj));
            }
        }
    }
}
