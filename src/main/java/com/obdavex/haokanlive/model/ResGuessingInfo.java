/*
 * Parses guessing results into one GuessingInfo per "user_list" element, keeping the array order.
 * A non-null jObj always yields a list, while the no-argument constructor and a null jObj leave
 * user_list null, so callers of those must check for null.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResGuessingInfo implements Serializable {
    public List<GuessingInfo> user_list;

    public ResGuessingInfo() {

    }

    public ResGuessingInfo(JSONObject jObj) {
        if (jObj != null) {
            user_list = new ArrayList<GuessingInfo>();
            // "user_list" may be absent; the list is then left empty.
            JSONArray user_list_array = jObj.optJSONArray("user_list");
            int len = user_list_array == null ? 0 : user_list_array.length();
            for (int i = 0; i < len; i++) {
                GuessingInfo guessingInfo = new GuessingInfo(user_list_array.optJSONObject(i));
                user_list.add(guessingInfo);
            }
        }
    }
}
