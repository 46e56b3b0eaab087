/*
 * Holds an item's icon, desc, grant and tips, taken from the nested data.item object of a
 * response, with a getter and setter for each.
 */
package com.obdavex.haokanlive.model;

import org.json.JSONObject;

public class MallGoodsDetails {

    public final static String TIPS = "tips";
    public final static String ICON = "icon";
    public final static String DESC = "desc";
    public final static String GRANT = "grant";

    private String icon;
    private String desc;
    private String grant;
    private String tips;

    public MallGoodsDetails() {
        super();
    }

    public MallGoodsDetails(JSONObject obj) {
        // Expects both data and data.item to be present. Neither level is checked for null, so a
        // missing one throws NullPointerException out of the constructor.
        JSONObject dataObj = obj.optJSONObject(MallGoods.DATA);
        JSONObject itemObj = dataObj.optJSONObject("item");
        // Inside item each value uses optString, so a missing key gives an empty string.
        this.icon = itemObj.optString(ICON);
        this.desc = itemObj.optString(DESC);
        this.grant = itemObj.optString(GRANT);
        this.tips = itemObj.optString(TIPS);
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getGrant() {
        return grant;
    }

    public void setGrant(String grant) {
        this.grant = grant;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
