/*
 * Parses a daily ranking: user is built from the "user" object, and lists gets one RankingDayInfo
 * per "rank" element. lists is created at declaration, so it is an empty list rather than null
 * when jObj or the array is missing.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResRankingDayInfo implements Serializable {
    public RankingUser user;
    public List<RankingDayInfo> lists=new ArrayList<>();

    public ResRankingDayInfo(JSONObject jObj) {
        if (jObj!=null) {
            user=new RankingUser(jObj.optJSONObject("user"));
            JSONArray jArray = jObj.optJSONArray("rank");
            if (jArray != null) {
                for (int i = 0; i < jArray.length(); i++) {
                    RankingDayInfo rankingDayInfo = new RankingDayInfo(jArray.optJSONObject(i));
                    lists.add(rankingDayInfo);
                }
            }
        }
    }
}
