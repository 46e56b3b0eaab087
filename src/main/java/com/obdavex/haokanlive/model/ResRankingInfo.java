package com.obdavex.haokanlive.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * User ranking, read from the "lists" array in server order; lists is never null.
 */
public class ResRankingInfo implements Serializable {
    public List<RankingInfo> lists = new ArrayList<>();

    /**
     * A null object or a missing "lists" leaves lists empty.
     */
    public ResRankingInfo(JSONObject jObj) {
        if (jObj != null) {
            JSONArray array = jObj.optJSONArray("lists");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // Kept in server order; a non-object element reaches RankingInfo as null.
                    lists.add(new RankingInfo(array.optJSONObject(i)));
                }
            }
        }
    }
}
