/*
 * Tracks whether the soft keyboard was opened by a touch and tells an OnToggleListener when it is
 * shown and when composing finishes. A touch-down while the flag is false sets it and reports
 * onSoftInputShown. The wrapped InputConnection clears the flag and reports onInputFinished when
 * the input method calls finishComposingText. Static helpers show or hide the keyboard for any
 * view through InputMethodManager.
 */
package com.obdavex.haokanlive.view.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.obdavex.haokanlive.log.Logger;

public class SoftInputEditText extends AppCompatEditText{

    private OnToggleListener toggleListener = null;

    /**
     * Set by the first touch-down and cleared by finishComposingText, so each callback fires once
     * per cycle rather than on every touch.
     */
    private boolean softInputShown = false;

    public SoftInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hideKeyboard() {
        hideSoftInput(SoftInputEditText.this);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The base connection is wrapped, not replaced, so every input call other than
        // finishComposingText passes straight through.
        return new ToggleInputConnection(super.onCreateInputConnection(outAttrs), false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && !softInputShown) {
            this.softInputShown = true;
            if (this.toggleListener != null) {
                toggleListener.onSoftInputShown(this);
            }
        }
        return super.onTouchEvent(event);
    }

    public void setOnToggleListener(OnToggleListener listener) {
        toggleListener = listener;
    }

    public void showKeyboard() {
        showSoftInput(this);
    }

    public interface OnToggleListener {
        void onInputFinished(EditText widget);

        void onSoftInputShown(EditText widget);
    }

    public static void hideSoftInput(@NonNull View view) {
        Logger.info("LiveRoom", "hide soft");
        InputMethodManager im = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token identifies which window's keyboard to hide, and flags of 0 add no extra
        // conditions.
        im.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    public static void showSoftInput(@NonNull View view) {
        Logger.info("LiveRoom", "show soft");
        InputMethodManager im = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks for the keyboard even when the user has not explicitly requested it.
        im.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }


    private class ToggleInputConnection extends InputConnectionWrapper {

        public ToggleInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean finishComposingText() {
            // When no touch opened the keyboard, finishing the composition reports nothing, and
            // the super call runs either way.
            if (softInputShown) {
                softInputShown = false;
                if (toggleListener != null) {
                    toggleListener.onInputFinished(SoftInputEditText.this);
                    Logger.info("SoftInput", "软键盘完成输入");
                }
            }
            return super.finishComposingText();
        }
    }
}
