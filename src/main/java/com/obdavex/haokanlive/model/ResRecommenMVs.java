package com.obdavex.haokanlive.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of chosen MVs: the "list" array and the page to request next.
 */
public class ResRecommenMVs implements Serializable {
    /**
     * Defaults to 1 when the key is missing.
     */
    public int next_page = 1;
    public List<RecommendMV> list = new ArrayList<>();

    public ResRecommenMVs(JSONObject jObj) {
        if (jObj != null) {
            // optInt converts numeric text such as "3", and gives 1 for a missing or non-numeric
            // value.
            next_page = jObj.optInt("next_page", 1);
            JSONArray array = jObj.optJSONArray("list");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // A non-object element reaches RecommendMV as null.
                    list.add(new RecommendMV(array.optJSONObject(i)));
                }
            }
        }
    }
}
