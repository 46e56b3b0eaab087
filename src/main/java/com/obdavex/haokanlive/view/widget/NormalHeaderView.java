package com.obdavex.haokanlive.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ybao.pullrefreshview.layout.BaseHeaderView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's pull-to-refresh header: a status line ("下拉刷新" / "释放立即刷新" / "正在刷新...") with
 * a spinner while refreshing, and the time of the last finished refresh below it. The content sits
 * at the header's bottom edge, so it is revealed as the list is pulled down.
 */
public class NormalHeaderView extends BaseHeaderView {

    private final TextView stateText;
    private final TextView timeText;
    private final ProgressBar progressBar;
    private long lastRefreshTime;

    public NormalHeaderView(Context context) {
        this(context, null);
    }

    public NormalHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);

        progressBar = new ProgressBar(context);
        int spinner = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
        LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(spinner, spinner);
        spinnerParams.rightMargin = spinner / 2;
        progressBar.setVisibility(View.GONE);
        content.addView(progressBar, spinnerParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        stateText = new TextView(context);
        stateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        stateText.setTextColor(Color.parseColor("#666666"));
        timeText = new TextView(context);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        timeText.setTextColor(Color.parseColor("#999999"));
        timeText.setVisibility(View.GONE);
        texts.addView(stateText);
        texts.addView(timeText);
        content.addView(texts);

        addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                getRefreshHeight(), Gravity.BOTTOM));
        onStateChange(getState());
    }

    @Override
    protected void onStateChange(int state) {
        // Also called by the base class before this view's fields are set.
        if (stateText == null) {
            return;
        }
        switch (state) {
            case STATE_PULLING:
                stateText.setText("下拉刷新");
                progressBar.setVisibility(View.GONE);
                break;
            case STATE_RELEASE_TO_REFRESH:
                stateText.setText("释放立即刷新");
                progressBar.setVisibility(View.GONE);
                break;
            case STATE_REFRESHING:
                stateText.setText("正在刷新...");
                progressBar.setVisibility(View.VISIBLE);
                break;
            default:
                // Back to idle: a refresh (if any) has just finished.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    lastRefreshTime = System.currentTimeMillis();
                }
                stateText.setText("下拉刷新");
                progressBar.setVisibility(View.GONE);
                break;
        }
        if (lastRefreshTime > 0) {
            timeText.setText("上次更新 " + new SimpleDateFormat("HH:mm", Locale.getDefault())
                    .format(new Date(lastRefreshTime)));
            timeText.setVisibility(View.VISIBLE);
        }
    }
}
