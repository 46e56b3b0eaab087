package com.obdavex.haokanlive.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Recent results of a room's game, newest first; each entry is the winning position ("1" to "3").
 */
public class GameHistory {

    /**
     * Never null. Read from the "win_list" array, or from a comma-separated "win_list" string.
     */
    public List<String> win_list = new ArrayList<>();

    /**
     * A null object leaves win_list empty.
     */
    public GameHistory(JSONObject jo) {
        if (jo == null) {
            return;
        }
        // The array form wins; the string form is read only when "win_list" is not an array.
        JSONArray array = jo.optJSONArray("win_list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                win_list.add(array.optString(i));
            }
        } else {
            String value = jo.optString("win_list");
            if (!value.isEmpty()) {
                // String.split drops trailing empty entries: "1,2," gives ["1","2"], while "1,,2"
                // keeps an empty middle entry.
                String[] split = value.split(",");
                for (int i = 0; i < split.length; i++) {
                    win_list.add(split[i]);
                }
            }
        }
    }
}
