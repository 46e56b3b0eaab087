/*
 * Parses a game bonus ranking into one GameBonusRanking per "user_list" element, in array order. A
 * non-null jObj always gives a list, empty when the array is missing; the no-argument constructor
 * and a null jObj leave user_list null.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResGameBounsRanking implements Serializable {
    public List<GameBonusRanking> user_list;

    public ResGameBounsRanking() {

    }

    public ResGameBounsRanking(JSONObject jObj) {
        if (jObj != null) {
            user_list = new ArrayList<GameBonusRanking>();
            JSONArray user_list_array = jObj.optJSONArray("user_list");
            if (user_list_array != null) {
                int len=user_list_array.length();
                for (int i = 0; i < len; i++) {
                    GameBonusRanking gameBonusRanking = new GameBonusRanking(user_list_array.optJSONObject(i));
                    user_list.add(gameBonusRanking);
                }
            }
        }
    }
}
