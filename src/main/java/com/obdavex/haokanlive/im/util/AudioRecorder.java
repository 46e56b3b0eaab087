/*
 * Shows the voice-recording dialog, built in code rather than from a layout, and switches its hint
 * text and level bar as recording goes on. showRecordingDialog and showTooShort create the dialog
 * through ensureDialog, which fills the shared fields dialog, levelBar and hintView. The other
 * show and update methods do nothing until that has happened. dismissDialog clears dialog, so the
 * next show builds new views.
 */
package com.obdavex.haokanlive.im.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdavex.haokanlive.utils.DensityUtils;

/**
 * 录音提示框
 *
 * The dialog shown while a voice message is recorded: the microphone level while recording, and
 * what letting go will do (send, cancel, or nothing because the recording is too short).
 */
public class AudioRecorder {

    /** Levels shown by the level bar, as AudioRecordHelper.getVoiceLevel(MAX_LEVEL) gives them. */
    private static final int MAX_LEVEL = 7;

    /**
     * Builds every view; when it is an Activity, its finishing state also decides whether the
     * dialog may be shown.
     */
    private final Context context;
    /**
     * Set only once show() has succeeded and cleared by dismissDialog; the hint methods treat null
     * as "no views yet".
     */
    private Dialog dialog;
    private TextView hintView;
    private ProgressBar levelBar;

    public AudioRecorder(Context context) {
        this.context = context;
    }

    /**
     * Shows the dialog in its recording state.
     */
    public void showRecordingDialog() {
        // When ensureDialog returns false nothing was shown, so the hint views are left untouched.
        if (ensureDialog()) {
            showRecording();
        }
    }

    public void showRecording() {
        if (dialog == null) {
            return;
        }
        levelBar.setVisibility(View.VISIBLE);
        hintView.setText("手指上滑，取消发送");
        hintView.setBackgroundColor(Color.TRANSPARENT);
    }

    public void showWantToCancel() {
        if (dialog == null) {
            return;
        }
        // INVISIBLE rather than GONE keeps the bar's space, so the dialog keeps its size while the
        // hint changes.
        levelBar.setVisibility(View.INVISIBLE);
        hintView.setText("松开手指，取消发送");
        hintView.setBackgroundColor(Color.parseColor("#99ff4444"));
    }

    /**
     * Tells that the recording was too short; shows the dialog if it was not showing yet.
     */
    public void showTooShort() {
        // Unlike showRecording and showWantToCancel, this builds the dialog when it is missing, so
        // the message appears even if showRecordingDialog never showed anything.
        if (!ensureDialog()) {
            return;
        }
        levelBar.setVisibility(View.INVISIBLE);
        hintView.setText("录音时间过短");
        hintView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Shows the microphone level, 1 to 7.
     */
    public void updateVoiceLevel(int level) {
        if (dialog != null && dialog.isShowing()) {
            // Clamped to the bar's range: a level of 9 shows as 7, and -2 shows as 0.
            levelBar.setProgress(Math.max(0, Math.min(level, MAX_LEVEL)));
        }
    }

    public void dismissDialog() {
        if (dialog != null) {
            // Only a showing dialog is dismissed, but the reference is dropped either way.
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // The window went away with its activity.
                    e.printStackTrace();
                }
            }
            // Once cleared, showRecording and showWantToCancel do nothing until a new dialog is
            // built.
            dialog = null;
        }
    }

    /**
     * Makes and shows the dialog when it is not showing; false when it cannot be shown (the
     * activity is gone).
     */
    private boolean ensureDialog() {
        // A dialog that is already showing is reused, so calling showTooShort during a recording
        // changes the same views instead of stacking a second dialog.
        if (dialog != null && dialog.isShowing()) {
            return true;
        }
        // A finishing activity can no longer take a window, so the dialog is not built at all.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return false;
        }

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        int padding = DensityUtils.dpToPx(16);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#b3000000"));
        background.setCornerRadius(DensityUtils.dpToPx(8));
        content.setBackground(background);

        TextView title = new TextView(context);
        title.setText("正在录音");
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setGravity(Gravity.CENTER);
        content.addView(title, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The bar's maximum equals MAX_LEVEL and it starts at 1, the lowest level getVoiceLevel
        // reports.
        levelBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        levelBar.setMax(MAX_LEVEL);
        levelBar.setProgress(1);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(120), DensityUtils.dpToPx(8));
        barParams.topMargin = DensityUtils.dpToPx(12);
        content.addView(levelBar, barParams);

        hintView = new TextView(context);
        hintView.setTextColor(Color.WHITE);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        hintView.setGravity(Gravity.CENTER);
        hintView.setPadding(DensityUtils.dpToPx(6), DensityUtils.dpToPx(2), DensityUtils.dpToPx(6), DensityUtils.dpToPx(2));
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        hintParams.topMargin = DensityUtils.dpToPx(12);
        content.addView(hintView, hintParams);

        Dialog newDialog = new Dialog(context);
        newDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        newDialog.setContentView(content);
        // Back does not close the dialog; only dismissDialog does.
        newDialog.setCancelable(false);
        Window window = newDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undarkened.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        try {
            // Showing fails with BadTokenException when the window token is no longer valid; the
            // exception is caught and false is returned.
            newDialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
            return false;
        }
        // dialog is assigned only after a successful show, so a failed attempt leaves the previous
        // state unchanged.
        dialog = newDialog;
        return true;
    }
}
