/*
 * Detects the soft keyboard showing and hiding by measuring how far the window's visible frame
 * falls short of the root view's height, and notifies registered listeners on each change. The
 * constructor registers the watcher for every layout pass of the given view's tree. keyboardShown
 * holds the last known state, so each transition is reported once rather than on every layout.
 */
package com.obdavex.haokanlive.view.mvcontroller;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

public class SoftKeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    private boolean keyboardShown;

    private final View contentView;

    private final List<SoftKeyboardListener> listeners = new LinkedList<>();

    private int keyboardHeight;

    /**
     * @param contentView A view in the window whose visible frame is watched.
     */
    public SoftKeyboardWatcher(View contentView, boolean isKeyboardShown) {
        this.contentView = contentView;
        this.keyboardShown = isKeyboardShown;
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public SoftKeyboardWatcher(View contentView) {
        this(contentView, false);
    }

    @Override
    public void onGlobalLayout() {
        final Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // Example: a root view 1920 px tall with a visible frame from top 0 to bottom 1100 gives
        // 820, which is above the 100 px threshold, so listeners get onKeyboardShown(820). A
        // difference of exactly 100 matches neither branch and changes nothing.
        int heightDiff = contentView.getRootView().getHeight()
                - (r.bottom - r.top);

        if (!keyboardShown && heightDiff > 100) {
            keyboardShown = true;
            dispatchKeyboardShown(heightDiff);
        } else if (keyboardShown && heightDiff < 100) {
            keyboardShown = false;
            dispatchKeyboardHidden();
        }
    }

    public void addListener(SoftKeyboardListener listener) {
        listeners.add(listener);
    }

    private void dispatchKeyboardShown(int keyboardShown) {
        keyboardHeight = keyboardShown;
        for (SoftKeyboardListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardShown(keyboardShown);
            }
        }
    }

    private void dispatchKeyboardHidden() {
        for (SoftKeyboardListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardHidden();
            }
        }
    }

    public interface SoftKeyboardListener {

        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden();
    }

}
