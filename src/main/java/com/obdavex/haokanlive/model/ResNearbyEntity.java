/*
 * Builds the NearbyEntity list from a JSON object, one entry per element of its "user_list" array,
 * in array order; a null object or a missing array leaves it empty.
 */
package com.obdavex.haokanlive.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Nearby users, read from the "user_list" array; user_list is never null.
 */
public class ResNearbyEntity {
    public List<NearbyEntity> user_list = new ArrayList<>();

    public ResNearbyEntity(JSONObject jObj) {
        if (jObj != null) {
            JSONArray array = jObj.optJSONArray("user_list");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // optJSONObject gives null for an element that is not an object, and
                    // NearbyEntity receives that null.
                    user_list.add(new NearbyEntity(array.optJSONObject(i)));
                }
            }
        }
    }
}
