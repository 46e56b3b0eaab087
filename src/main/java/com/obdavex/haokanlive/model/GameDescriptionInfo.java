/*
 * Holds the description of a two-sided game read from a JSON object. For each of the first and
 * second side it keeps a user id, vid, nickname, avatar, and participation and ticket counts, plus
 * the game time, a status code and the winner. Keys are copied through optString or optInt, so a
 * missing key becomes an empty string or 0. A null object leaves every field at its Java default
 * of null or 0.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;

import org.json.JSONObject;

public class GameDescriptionInfo implements Serializable {

    public String first_uid;
    public String first_vid;
    public String first_nickname;
    public String first_avatar;
    /**
     * Counts are read with optInt, so a missing or non-numeric value is stored as 0.
     */
    public int first_participation;
    public int first_ticket;

    public String second_uid;
    public String second_vid;
    public String second_nickname;
    public String second_avatar;
    public int second_participation;
    public int second_ticket;

    /**
     * game_time is kept as the raw string and is not parsed here.
     */
    public String game_time;
    public int game_status;
    public String winner;

    public GameDescriptionInfo() {
    }

    public GameDescriptionInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            first_uid = jsonObject.optString("first_uid");
            first_vid = jsonObject.optString("first_vid");
            first_nickname = jsonObject.optString("first_nickname");
            first_avatar = jsonObject.optString("first_avatar");
            first_participation = jsonObject.optInt("first_participation");
            first_ticket = jsonObject.optInt("first_ticket");

            second_uid = jsonObject.optString("second_uid");
            second_vid = jsonObject.optString("second_vid");
            second_nickname = jsonObject.optString("second_nickname");
            second_avatar = jsonObject.optString("second_avatar");
            second_participation = jsonObject.optInt("second_participation");
            second_ticket = jsonObject.optInt("second_ticket");

            game_time = jsonObject.optString("game_time");
            game_status = jsonObject.optInt("game_status");
            winner = jsonObject.optString("winner");
        }

    }

}
