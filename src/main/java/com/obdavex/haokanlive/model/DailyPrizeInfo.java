/*
 * Parses daily cumulative reward status from a JSONObject, keeping last_receive and server_time as
 * strings, so any time arithmetic needs a parse first.
 */
package com.obdavex.haokanlive.model;

import org.json.JSONObject;

/**
 * 每日累计奖励
 */
public class DailyPrizeInfo {
    public String has_prize;
    public String max_times;//int类型 , 累计最大次数
    public String receive_times;//int类型, 当天已获得次数
    public String last_receive;//int类型， 上次领取时间戳 last receive time stamp
    public String server_time;
    public String prize;//当天奖牌累计领取是否领取
    public long duration;

    public DailyPrizeInfo(JSONObject jo) {
        if (jo != null) {
            this.has_prize = jo.optString("has_prize");
            this.max_times = jo.optString("max_times");
            this.receive_times = jo.optString("receive_times");
            this.last_receive = jo.optString("last_receive");
            this.server_time = jo.optString("server_time");
            // duration is the only numeric field here; optLong gives 0 when it is absent.
            this.duration = jo.optLong("duration");
            this.prize = jo.optString("prize");
        }
    }
}
