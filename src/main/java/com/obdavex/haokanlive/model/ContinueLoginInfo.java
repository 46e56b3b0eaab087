/*
 * Reads a consecutive-login record from a JSONObject: two flags copied as strings and two string
 * lists, prize_list and receive_list. Both lists are created empty at declaration, so they are
 * never null after construction, even for a null JSONObject or when the arrays are absent.
 */
package com.obdavex.haokanlive.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 连续登录
 */
public class ContinueLoginInfo {
    public String is_first_login;
    public String receive_prize;
    public List<String> prize_list = new ArrayList<>();
    public List<String> receive_list = new ArrayList<>();

    public ContinueLoginInfo(JSONObject jo) {
        if (jo != null) {
            this.is_first_login = jo.optString("is_first_login");
            this.receive_prize = jo.optString("receive_prize");

            // optJSONArray returns null when the key is missing or not an array, and the list
            // then stays empty.
            JSONArray prizeList = jo.optJSONArray("prize_list");
            for (int i = 0; prizeList != null && i < prizeList.length(); i++) {
                this.prize_list.add(prizeList.optString(i));
            }

            JSONArray receiveList = jo.optJSONArray("receive_list");
            // Same loop as prize_list; the null test in the condition ends it at once when
            // receive_list is absent.
            for (int i = 0; receiveList != null && i < receiveList.length(); i++) {
                this.receive_list.add(receiveList.optString(i));
            }
        }
    }
}
