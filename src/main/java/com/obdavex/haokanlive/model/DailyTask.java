/*
 * Builds a daily task entry from a JSONObject, copying its seven fields with optString, so a
 * missing key yields an empty string and a null JSONObject leaves every field null.
 */
package com.obdavex.haokanlive.model;

import org.json.JSONObject;

/**
 * 任务
 */
public class DailyTask {
    public String task_id;
    public String img;
    public String title;
    public String completion;
    public String completed;//true:完成，false:未完成
    public String total;
    public String prize;

    public DailyTask(JSONObject jo) {
        if (jo != null) {
            this.task_id = jo.optString("task_id");
            this.img = jo.optString("img");
            this.title = jo.optString("title");
            this.completion = jo.optString("completion");
            // completed stays a string such as "true" or "false", so callers compare text instead
            // of reading a boolean.
            this.completed = jo.optString("completed");
            this.total = jo.optString("total");
            this.prize = jo.optString("prize");
        }
    }
}
