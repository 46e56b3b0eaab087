/*
 * Holds one user entry read from JSON: uid, nickname, avatar and sex as strings, and ticket and
 * level as ints, which become 0 when missing or non-numeric. A null object leaves every field at
 * its Java default.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;

import org.json.JSONObject;

public class GuessingInfo implements Serializable {

    public String uid;
    public String nickname;
    public String avatar;
    public String sex;
    public int ticket;
    public int level;

    public GuessingInfo() {
    }

    public GuessingInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            uid = jsonObject.optString("uid");
            nickname = jsonObject.optString("nickname");
            avatar = jsonObject.optString("avatar");
            sex = jsonObject.optString("sex");
            ticket = jsonObject.optInt("ticket");
            level = jsonObject.optInt("level");
        }

    }

}
