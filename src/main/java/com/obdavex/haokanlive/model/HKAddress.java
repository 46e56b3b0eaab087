/*
 * Holds one address read from JSON. Every field, including is_default, is stored as a string; a
 * missing key gives an empty string, and a null object leaves every field null.
 */
package com.obdavex.haokanlive.model;

import org.json.JSONObject;

public class HKAddress {
    public String address_id;
    public String receiver;
    public String phone;
    public String address;
    public String is_default;

    public HKAddress(JSONObject dic) {
        if (dic != null) {
            this.address_id = dic.optString("address_id");
            this.receiver = dic.optString("receiver");
            this.phone = dic.optString("phone");
            this.address = dic.optString("address");
            this.is_default = dic.optString("is_default");
        }
    }
}
