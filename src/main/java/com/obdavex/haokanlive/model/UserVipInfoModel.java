package com.obdavex.haokanlive.model;

/**
 * The user's VIP state, parsed by Gson from the "data" of the VIP info request. Numbers arrive as
 * text: level is the VIP level, expire_time the expiry in seconds since the epoch ("0" for none),
 * exp the growth value, percent the progress to the next level (0 to 1) and ratio the bonus
 * ratio (0 to 1).
 */
public class UserVipInfoModel {

    /**
     * Only level and expire_time have setters; exp, percent and ratio are filled by Gson alone.
     */
    private String level;
    private String expire_time;
    private String exp;
    /**
     * percent and ratio are text fractions, so "0.5" means half; callers parse them.
     */
    private String percent;
    private String ratio;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(String expire_time) {
        this.expire_time = expire_time;
    }

    public String getExp() {
        return exp;
    }

    public String getPercent() {
        return percent;
    }

    public String getRatio() {
        return ratio;
    }
}
