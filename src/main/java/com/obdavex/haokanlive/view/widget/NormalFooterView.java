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

import com.ybao.pullrefreshview.layout.BaseFooterView;

/**
 * The app's load-more footer: a spinner and "正在加载..." while more items are loading. The content
 * sits at the footer's top edge, next to the list's last item.
 */
public class NormalFooterView extends BaseFooterView {

    private final TextView stateText;
    private final ProgressBar progressBar;

    public NormalFooterView(Context context) {
        this(context, null);
    }

    public NormalFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);

        progressBar = new ProgressBar(context);
        int spinner = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
                getResources().getDisplayMetrics());
        LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(spinner, spinner);
        spinnerParams.rightMargin = spinner / 2;
        content.addView(progressBar, spinnerParams);

        stateText = new TextView(context);
        stateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        stateText.setTextColor(Color.parseColor("#999999"));
        content.addView(stateText);

        addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                getLoadHeight(), Gravity.TOP));
        onStateChange(getState());
    }

    @Override
    protected void onStateChange(int state) {
        // Also called by the base class before this view's fields are set.
        if (stateText == null) {
            return;
        }
        boolean loading = state == STATE_LOADING;
        stateText.setText(loading ? "正在加载..." : "上拉加载更多");
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
