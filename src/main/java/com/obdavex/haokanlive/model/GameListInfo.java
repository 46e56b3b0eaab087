/*
 * Holds one game list entry read from JSON: the game id, each side's user id, nickname and avatar,
 * and a status code. Missing keys are stored as empty strings or 0.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;

import org.json.JSONObject;

public class GameListInfo implements Serializable {

    public String game_id;
    public String first_uid;
    public String first_nickname;
    public String first_avatar;
    public String second_uid;
    public String second_nickname;
    public String second_avatar;
    /**
     * position is not read from JSON, so it stays 0 until a caller assigns it.
     */
    public int position;
    public int game_status;

    public GameListInfo() {
    }

    public GameListInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            game_id = jsonObject.optString("game_id");
            first_uid = jsonObject.optString("first_uid");
            first_nickname = jsonObject.optString("first_nickname");
            first_avatar = jsonObject.optString("first_avatar");
            second_uid = jsonObject.optString("second_uid");
            second_nickname = jsonObject.optString("second_nickname");
            second_avatar = jsonObject.optString("second_avatar");
            game_status = jsonObject.optInt("game_status");
        }

    }

}
