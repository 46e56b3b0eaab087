package com.obdavex.haokanlive.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obdavex.haokanlive.HkApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Where each video stopped playing, so it can resume there. Positions are keyed by the video's
 * play URL (or id) and kept in SharedPreferences, so they survive a restart; an in-memory copy
 * answers repeated reads and stands in when no application context is available.
 */
public class PlayProgressStore {

    private static final String PREFS_NAME = "play_progress";

    private static PlayProgressStore instance;

    /**
     * Guarded by the instance lock; every method touching it is synchronized.
     */
    private final Map<String, Integer> cache = new HashMap<>();

    public static synchronized PlayProgressStore getInstance() {
        if (instance == null) {
            instance = new PlayProgressStore();
        }
        return instance;
    }

    private PlayProgressStore() {
    }

    private SharedPreferences prefs() {
        Context context = HkApplication.getInstance();
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The saved position for key, in the unit it was saved in; 0 when none was saved. */
    public synchronized int getProgress(String key) {
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        Integer cached = cache.get(key);
        if (cached != null) {
            return cached;
        }
        SharedPreferences prefs = prefs();
        int progress = prefs == null ? 0 : prefs.getInt(key, 0);
        // Misses are cached as 0 too, so each key reads SharedPreferences at most once until it is
        // saved or cleared.
        cache.put(key, progress);
        return progress;
    }

    /** Remembers progress for key, replacing any earlier value. A null or empty key is ignored. */
    public synchronized void saveProgress(String key, int progress) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Memory is updated first because apply() writes to disk in the background. Without an
        // application context the value lives only here and is lost on restart.
        cache.put(key, progress);
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putInt(key, progress).apply();
        }
    }

    /** Forgets the position for key, so the next play starts from the beginning. */
    public synchronized void clearProgress(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Once removed from both, getProgress falls back to prefs, finds nothing and returns 0.
        cache.remove(key);
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().remove(key).apply();
        }
    }
}
