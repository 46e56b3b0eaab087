/*
 * Plain holder with a getter and setter for each of three string values: diamond, live_day and
 * share; nothing here parses or checks them.
 */
package com.obdavex.haokanlive.model;

public class KpiStatusModel {

    private String diamond;
    private String live_day;
    private String share;

    public String getDiamond() {
        return diamond;
    }

    public void setDiamond(String diamond) {
        this.diamond = diamond;
    }

    public String getLive_day() {
        return live_day;
    }

    public void setLive_day(String live_day) {
        this.live_day = live_day;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }
}
