/*
 * Holds one received game entry read from JSON: the game id, vid, the uid and anchor uid, the vote
 * party, an int vote value, the game code and a multiple. Missing keys become empty strings or 0.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;

import org.json.JSONObject;

public class GameReceiveEntity implements Serializable {

    public String gameID;
    public String vid;
    public String uid;
    public String anchor_uid;
    public String voteParty;
    public int    voteValue;
    public String gameCode;
    /**
     * multiple is kept as the raw string and is not parsed here.
     */
    public String multiple;

    public GameReceiveEntity() {
    }

    public GameReceiveEntity(JSONObject jsonObject) {
        if (jsonObject != null) {
            gameID = jsonObject.optString("gameID");
            vid = jsonObject.optString("vid");
            uid = jsonObject.optString("uid");
            anchor_uid = jsonObject.optString("anchor_uid");
            voteParty = jsonObject.optString("voteParty");
            voteValue = jsonObject.optInt("voteValue");
            gameCode = jsonObject.optString("gameCode");
            multiple = jsonObject.optString("multiple");
        }

    }

}
