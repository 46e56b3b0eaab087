/*
 * Mentor profile read from JSON; the constructor fills uid, nickname and avatar, while auth is
 * never set here and stays null unless assigned.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;

import org.json.JSONObject;

public class MentorInfo implements Serializable {
    public String uid;
    public String nickname;
    public String avatar;

    public String auth;

    public MentorInfo(JSONObject obj) {
        if (obj == null)
            return;

        uid = obj.optString("uid");
        nickname = obj.optString("nickname");
        avatar = obj.optString("avatar");
    }
}
