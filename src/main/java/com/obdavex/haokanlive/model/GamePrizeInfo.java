/*
 * Holds one game prize record read from JSON: the game id, each side's user id, nickname and
 * avatar, the winning and highest_bonus values, and the game time. A null object leaves every
 * field at its Java default.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;

import org.json.JSONObject;

public class GamePrizeInfo implements Serializable {

    public String game_id;
    public String first_uid;
    public String first_nickname;
    public String first_avatar;
    public String second_uid;
    public String second_nickname;
    public String second_avatar;
    /**
     * winning and highest_bonus are kept as raw strings, not numbers.
     */
    public String winning;
    public String highest_bonus;
    /**
     * game_time is read with optLong, so a missing or non-numeric value is stored as 0.
     */
    public long game_time;

    public GamePrizeInfo() {
    }

    public GamePrizeInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            game_id = jsonObject.optString("game_id");
            first_uid = jsonObject.optString("first_uid");
            first_nickname = jsonObject.optString("first_nickname");
            first_avatar = jsonObject.optString("first_avatar");
            second_uid = jsonObject.optString("second_uid");
            second_nickname = jsonObject.optString("second_nickname");
            second_avatar = jsonObject.optString("second_avatar");
            winning = jsonObject.optString("winning");
            game_time = jsonObject.optLong("game_time");
            highest_bonus = jsonObject.optString("highest_bonus");
        }

    }

}
