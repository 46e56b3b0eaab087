package com.obdavex.haokanlive.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 每日任务列表
 */
public class DailyTaskInfo {
    /**
     * "0" when there is no task today.
     */
    public String has_task;
    /**
     * Never null: an absent "task" array, or a null jo, leaves it empty.
     */
    public List<DailyTask> task = new ArrayList<>();

    public DailyTaskInfo(JSONObject jo) {
        if (jo != null) {
            // optString gives "" for a missing key, so has_task is "" (not "0") when the key is
            // absent. It stays null only when jo is null.
            this.has_task = jo.optString("has_task");
            JSONArray array = jo.optJSONArray("task");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // optJSONObject gives null for an entry that is not an object, and that null
                    // is passed on to DailyTask.
                    task.add(new DailyTask(array.optJSONObject(i)));
                }
            }
        }
    }
}
