/*
 * A game choice parsed from JSON; the checked selection flag is never set by the JSON constructor,
 * so it starts false.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;

import org.json.JSONObject;

public class LiveGameInfo implements Serializable {
    public String game_id;
    public String name;
    public String cover_url;

    public boolean checked = false;//是否选中

    public LiveGameInfo() {

    }

    public LiveGameInfo(JSONObject obj) {
        if (obj == null)
            return;

        game_id = obj.optString("game_id");
        name = obj.optString("name");
        cover_url = obj.optString("cover_url");
    }
}
