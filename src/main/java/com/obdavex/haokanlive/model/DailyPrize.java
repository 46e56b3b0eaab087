/*
 * Reads a daily prize-pool record from a JSONObject, keeping diamond and the counters as strings
 * and duration as a long number of seconds.
 */
package com.obdavex.haokanlive.model;

import org.json.JSONObject;

/**
 * 每日奖池
 */
public class DailyPrize {
    public String diamond;
    public String receive_prize;//int类型， 0:表示正在累计任务 ，1:表示任务已完成
    public String prize;//int类型，有值表示已获取奖励
    public long duration;//int类型， time duration 单位s
    public String max_times;//int类型 , 可获取奖励的最大次数
    public String receive_times;//int类型, 当天已获得次数

    public DailyPrize(JSONObject jo) {
        if (jo != null) {
            this.diamond = jo.optString("diamond");
            this.receive_prize = jo.optString("receive_prize");
            this.prize = jo.optString("prize");
            // optLong gives 0 when duration is missing or not numeric, and a null JSONObject
            // leaves it 0 as well.
            this.duration = jo.optLong("duration");
            this.max_times = jo.optString("max_times");
            this.receive_times = jo.optString("receive_times");
        }
    }
}
