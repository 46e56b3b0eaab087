/*
 * Turns a mall response into state and msg strings plus a list of item maps, one HashMap per
 * element of data.item_list. Each map is keyed by the constants and "ptype", and each value comes
 * from optString, so a missing key gives an empty string.
 */
package com.obdavex.haokanlive.model;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallGoods {

    public final static String STATE = "state";
    public final static String MSG = "msg";
    public final static String DATA = "data";
    public final static String ITEM_LIST = "item_list";
    public final static String ITEM_ID = "item_id";
    public final static String TITLE = "title";
    public final static String ICON = "icon";
    public final static String PRICE = "price";
    public final static String NUM = "num";

    public String state;
    public String msg;
    public String data;
    /**
     * Typed with Object keys, but only the String constants and "ptype" are put in.
     */
    public ArrayList<HashMap<Object, String>> item_list;

    public MallGoods() {

    }

    public MallGoods(JSONObject obj) {
        if (obj == null)
            return;

        try {
            state = obj.optString(STATE);
            msg = obj.optString(MSG);
            JSONObject dataObj = obj.optJSONObject(DATA);
            JSONArray itemListObj = dataObj.optJSONArray(ITEM_LIST);
            // Created before the loop, so an empty item_list array yields an empty list rather
            // than null.
            item_list = new ArrayList<HashMap<Object, String>>();
            HashMap<Object, String> map;
            for (int i = 0; i < itemListObj.length(); i++) {
                map = new HashMap<Object, String>();
                // getJSONObject throws JSONException for an element that is not an object. The
                // catch then ends the loop, keeping only the maps added before it.
                JSONObject tempObj = itemListObj.getJSONObject(i);
                map.put(ITEM_ID, tempObj.optString(ITEM_ID));
                map.put(TITLE, tempObj.optString(TITLE));
                map.put(ICON, tempObj.optString(ICON));
                map.put(PRICE, tempObj.optString(PRICE));
                map.put(NUM, tempObj.optString(NUM));
                map.put("ptype", tempObj.optString("ptype"));
                item_list.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
