/*
 * Parses the gift catalogue: version is read as text, empty when missing, and gift_list gets one
 * Gift per "gift_list" element, staying empty when that array is absent. A null jObj leaves both
 * fields null.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResGiftList implements Serializable {
    public String version;
    public List<Gift> gift_list;
    public ResGiftList(JSONObject jObj) {
        if (jObj != null) {
            this.version = jObj.optString("version");

            JSONArray gift_array = jObj.optJSONArray("gift_list");
            gift_list = new ArrayList<Gift>();
            if (gift_array != null)
            {
                int len = gift_array.length();
                for (int index = 0; index < len; index++) {
                    JSONObject jGift = gift_array.optJSONObject(index);
                    Gift gift = new Gift(jGift);
                    gift_list.add(gift);
                }
            }
        }
    }
}
