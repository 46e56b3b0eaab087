package com.obdavex.haokanlive;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities so that all of them can be finished at once (log out, re-login).
 */
public class AppManager {

    private static final AppManager INSTANCE = new AppManager();

    private final List<Activity> activities = new ArrayList<>();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishAllActivities() {
        // Iterates a copy, so removeActivity reached while finishing cannot change the list under
        // the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // Emptied here as well, so the list is clear even before the finished activities call
        // removeActivity.
        activities.clear();
    }
}
