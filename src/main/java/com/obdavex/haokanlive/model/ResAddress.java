package com.obdavex.haokanlive.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's delivery addresses, read from the "list" array of the address-list data.
 */
public class ResAddress {

    /**
     * Never null after construction; empty when the array is missing.
     */
    public List<HKAddress> HKAddressList = new ArrayList<>();

    /**
     * A null object or a missing "list" leaves HKAddressList empty.
     */
    public ResAddress(JSONObject jObj) {
        if (jObj != null) {
            JSONArray array = jObj.optJSONArray("list");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // optJSONObject gives null for a non-object element, and that null is passed
                    // to HKAddress as is.
                    HKAddressList.add(new HKAddress(array.optJSONObject(i)));
                }
            }
        }
    }
}
