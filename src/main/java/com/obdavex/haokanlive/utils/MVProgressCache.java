package com.obdavex.haokanlive.utils;

/**
 * The player's side of the MV play positions: the preview player records progress here while it
 * plays, and the MV screens read it back through PlayProgressStore, which holds the values.
 */
public class MVProgressCache {

    /**
     * Holds no state of its own; both methods forward to PlayProgressStore.
     */
    private static final MVProgressCache INSTANCE = new MVProgressCache();

    public static MVProgressCache getInstance() {
        return INSTANCE;
    }

    private MVProgressCache() {
    }

    /** Records how far url has played; 0 means the next play starts at the top. */
    public void saveProgress(String url, int progress) {
        // The url is the store key, so PlayProgressStore.getProgress(url) returns this value. A
        // null or empty url is ignored.
        PlayProgressStore.getInstance().saveProgress(url, progress);
    }

    /** Drops the recorded position of url, e.g. when its playback has ended. */
    public void clearProgress(String url) {
        PlayProgressStore.getInstance().clearProgress(url);
    }
}
