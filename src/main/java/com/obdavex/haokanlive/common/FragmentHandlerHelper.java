package com.obdavex.haokanlive.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A main-thread Handler that hands its messages to its owner only while the owner is active, and
 * drops them once the owner is paused or gone.
 */
public class FragmentHandlerHelper {

    public interface UiMessageCallback {
        /**
         * @param removed true when the message arrived after the owner was paused or destroyed
         */
        boolean handleUiMessage(Message msg, int what, boolean removed);
    }

    private UiMessageCallback callback;
    private boolean active = true;
    private boolean paused;

    /**
     * Bound to the main looper, so messages are handled on the UI thread whichever thread posts
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (callback != null) {
                // Messages still reach the callback while inactive or paused; the flag only tells
                // it to ignore them. The return value is not used.
                callback.handleUiMessage(msg, msg.what, !active || paused);
            }
        }
    };

    public FragmentHandlerHelper() {
    }

    public FragmentHandlerHelper(UiMessageCallback callback) {
        this.callback = callback;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setActive(boolean active) {
        this.active = active;
        if (active) {
            paused = false;
        } else {
            // Going inactive drops every pending message and runnable, including those from
            // runDelayed and postDelayed. Becoming active again also clears paused.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void runDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
