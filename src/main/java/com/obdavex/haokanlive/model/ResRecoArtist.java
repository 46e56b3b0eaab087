package com.obdavex.haokanlive.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of recommended artists: the "list" array and the page to request next.
 */
public class ResRecoArtist {
    /**
     * Defaults to 1 when the key is missing.
     */
    public int next_page = 1;
    public List<RecommendArtist> list = new ArrayList<>();

    public ResRecoArtist(JSONObject jObj) {
        if (jObj != null) {
            // optInt converts numeric text such as "2", and falls back to 1 for a missing or
            // non-numeric value.
            next_page = jObj.optInt("next_page", 1);
            JSONArray array = jObj.optJSONArray("list");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // A non-object element reaches RecommendArtist as null.
                    list.add(new RecommendArtist(array.optJSONObject(i)));
                }
            }
        }
    }
}
