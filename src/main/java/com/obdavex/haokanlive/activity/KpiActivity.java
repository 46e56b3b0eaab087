/*
 * Shows the current user's progress on three targets (diamonds, live days, shares) as bars split
 * into five 20-point segments, next to a fixed table of five reward percentages. onCreate starts
 * the request first, then fills the threshold lists and looks up the views. The success callback
 * passes each parsed value through showStatus into updateStep, so it relies on the lists and views
 * being set before it runs. Each target has a six-entry threshold list whose last entry also picks
 * which bar and label updateStep writes to. The request is cancelled on failure and in onDestroy.
 */
package com.obdavex.haokanlive.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.model.KpiStatusModel;
import com.obdavex.haokanlive.utils.StringUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class KpiActivity extends HkActivity implements View.OnClickListener {


    private RelativeLayout headBackLayout;

    private TextView headTitle;

    private RelativeLayout stepView1;
    private RelativeLayout stepView2;
    private RelativeLayout stepView3;

    private LinearLayout proportionLayout1;
    private LinearLayout proportionLayout2;
    private LinearLayout proportionLayout3;
    private LinearLayout proportionLayout4;
    private LinearLayout proportionLayout5;
    private Request pendingRequest;
    /**
     * Holds the KPI request while it is in flight so that failure handling and onDestroy can
     * cancel it; it is null when nothing is pending or after a failure.
     */
    private Request kpiRequest;
    /**
     * Each list holds six ascending numeric strings: index 0 is the floor and the last entry is
     * the value that fills the bar. The last entries must differ across the three lists, because
     * updateStep uses them to tell which bar to update.
     */
    private ArrayList<String> diamondThresholds;
    private ArrayList<String> liveDayThresholds;
    private ArrayList<String> shareThresholds;


    private ProgressBar progressDiamond;

    private ProgressBar progressLiveDays;
    private ProgressBar progressShare;

    private TextView diamondValue;
    private TextView liveDaysValue;
    private TextView shareValue;

    private FrameLayout diamondProgressFrame;

    private FrameLayout liveDayProgressFrame;
    private FrameLayout shareProgressFrame;

    private LinearLayout stepContent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kpi);
        // Started before initThresholds and initViews even though the callback needs both, so the
        // response must be delivered after onCreate returns; with no user id no request is made.
        loadKpi();
        initThresholds();
        initViews();

    }

    private void initThresholds() {
        diamondThresholds = new ArrayList<>();
        // Because of the repeated 0, a diamond count never lands in step 1. A value of 0 gives
        // currentStep 2, so the bar shows (0-0)/200*20 + 20 = 20 and the first indicator is
        // already marked.
        diamondThresholds.add("0");
        diamondThresholds.add("0");
        diamondThresholds.add("200");
        diamondThresholds.add("500");
        diamondThresholds.add("700");
        diamondThresholds.add("900");

        liveDayThresholds = new ArrayList<>();
        liveDayThresholds.add("0");
        liveDayThresholds.add("50");
        liveDayThresholds.add("70");
        liveDayThresholds.add("100");
        liveDayThresholds.add("120");
        liveDayThresholds.add("150");

        shareThresholds = new ArrayList<>();
        shareThresholds.add("0");
        shareThresholds.add("15");
        shareThresholds.add("18");
        shareThresholds.add("20");
        shareThresholds.add("22");
        shareThresholds.add("25");

    }

    private void loadKpi() {
        String userId = HkApplication.getInstance().getCurrentUserId();
        // Without a current user id nothing is requested and kpiRequest stays null.
        if (StringUtils.isEmpty(userId)) {
            return;
        }
        kpiRequest = ApiClient.getInstance().miniGameDiamondBonus(userId, new ApiCallback<JSONObject>() {
            @Override
            public void onFailure(VolleyError volleyError) {
                if (volleyError != null) {
                    Toast.makeText(KpiActivity.this, "获取KPI信息失败，原因" + volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(KpiActivity.this, "获取KPI信息失败,请重试", Toast.LENGTH_SHORT).show();
                }
                // Cancelling and clearing here leaves nothing for onDestroy to cancel.
                if (kpiRequest != null) {
                    kpiRequest.cancel();
                    kpiRequest = null;
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Only state 0 reaches showStatus; any other state just shows a toast and leaves
                // the bars as they were.
                int state = jsonObject.optInt("state");
                if (state == 0) {
                    String data = jsonObject.optString("data");
                    KpiStatusModel model = new Gson().fromJson(data, KpiStatusModel.class);
                    // Blank fields become "0" so the labels show 0 rather than an empty string;
                    // updateStep also treats a blank value as 0 for the bar itself.
                    if (StringUtils.isEmpty(model.getDiamond())) {
                        model.setDiamond("0");
                    }
                    if (StringUtils.isEmpty(model.getLive_day())) {
                        model.setLive_day("0");
                    }
                    if (StringUtils.isEmpty(model.getShare())) {
                        model.setShare("0");
                    }
                    showStatus(model);
                } else {
                    Toast.makeText(KpiActivity.this, "获取KPI信息异常,请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ApiClient.addRequest(kpiRequest);
    }

    private void showStatus(KpiStatusModel status) {
        // Each target is paired with its own threshold list and indicator frame; the bar and label
        // are chosen inside updateStep.
        updateStep(diamondThresholds, status.getDiamond(), diamondProgressFrame);
        updateStep(liveDayThresholds, status.getLive_day(), liveDayProgressFrame);
        updateStep(shareThresholds, status.getShare(), shareProgressFrame);
    }

    /**
     * Finds which of the five segments the value falls in and how far through it, sets the
     * matching bar (0–100) and label, then marks reached indicators in progressFrame. A
     * non-numeric value makes Float.parseFloat throw NumberFormatException; a negative value
     * counts as 0 for the bar but is still shown as text.
     */
    private void updateStep(ArrayList<String> thresholds, String value, FrameLayout progressFrame) {
        float finalThreshold = Float.parseFloat(thresholds.get(thresholds.size() - 1));
        float currentValue = !StringUtils.isEmpty(value) ? Float.parseFloat(value) : 0;
        currentValue = currentValue < 0 ? 0 : currentValue;
        // currentStep ends as the index of the first threshold above the value, or the list size
        // (6) if there is none. Since threshold 0 is "0" and the value is clamped at 0, index 0
        // never matches, so currentStep is at least 1 and currentStep - 1 below is a valid index.
        int currentStep = thresholds.size();
        for (int i = 0; i < thresholds.size(); i++) {
            float currentThreshold = Float.parseFloat(thresholds.get(i));
            if (currentValue - currentThreshold < 0) {
                currentStep = i;
                break;
            }
        }
        float progress;
        // Values at or above the final threshold fill the bar completely.
        if (currentValue - finalThreshold >= 0) {
            progress = 100;
        } else {
            // This branch runs only below the last threshold, so currentStep is at most 5 and
            // get(currentStep) exists. For example, 350 diamonds is step 3 (200 to 500):
            // (350-200)/300*20 + 2*20 = 50. And 60 live days is step 2 (50 to 70): 10/20*20 + 20 =
            // 30.
            float currentStepThreshold = Float.parseFloat(thresholds.get(currentStep - 1));
            float nextStepThreshold = Float.parseFloat(thresholds.get(currentStep));
            // diff is never 0 here: the only equal pair, the two diamond zeros, sits at step 1,
            // which currentStep never takes.
            float diff = nextStepThreshold - currentStepThreshold;
            progress = (currentValue - currentStepThreshold) / diff * 20 + (currentStep - 1) * 20;
        }
        //set progress
        if (thresholds.get(thresholds.size() - 1).equals("900")) {
            progressDiamond.setProgress(Math.round(progress));
            diamondValue.setText(value);
        }
        if (thresholds.get(thresholds.size() - 1).equals("150")) {
            progressLiveDays.setProgress(Math.round(progress));
            liveDaysValue.setText(value + "天");
        }
        if (thresholds.get(thresholds.size() - 1).equals("25")) {
            progressShare.setProgress(Math.round(progress));
            shareValue.setText(value + "次");
        }
        //find views
        ImageView ivIndicator1 = (ImageView) progressFrame.findViewById(R.id.iv_progress_0);
        ImageView ivIndicator2 = (ImageView) progressFrame.findViewById(R.id.iv_progress_1);
        ImageView ivIndicator3 = (ImageView) progressFrame.findViewById(R.id.iv_progress_2);
        ImageView ivIndicator4 = (ImageView) progressFrame.findViewById(R.id.iv_progress_3);
        ImageView ivIndicator5 = (ImageView) progressFrame.findViewById(R.id.iv_progress_4);
        //mark the indicators of the reached steps
        if (currentStep > 5) {
            ivIndicator5.setImageResource(R.drawable.ic_kpi_indicator_reach);
        }
        if (currentStep > 4) {
            ivIndicator4.setImageResource(R.drawable.ic_kpi_indicator_reach);
        }
        if (currentStep > 3) {
            ivIndicator3.setImageResource(R.drawable.ic_kpi_indicator_reach);
        }
        if (currentStep > 2) {
            ivIndicator2.setImageResource(R.drawable.ic_kpi_indicator_reach);
        }
        if (currentStep > 1) {
            ivIndicator1.setImageResource(R.drawable.ic_kpi_indicator_reach);
        }
    }

    /**
     * The three step views and the five proportion rows reuse the same inner layout, so each child
     * is looked up inside its own parent rather than across the whole activity.
     */
    private void initViews() {
        headBackLayout = (RelativeLayout) findViewById(R.id.rl_head_back);
        if (headBackLayout != null) {
            headBackLayout.setOnClickListener(this);
        }
        headTitle = (TextView) findViewById(R.id.tv_head_title);
        if (headTitle != null) {
            headTitle.setText("我的奖金");
        }
        stepView1 = (RelativeLayout) findViewById(R.id.kpi_step_view_1);
        stepView2 = (RelativeLayout) findViewById(R.id.kpi_step_view_2);
        stepView3 = (RelativeLayout) findViewById(R.id.kpi_step_view_3);

        proportionLayout1 = (LinearLayout) findViewById(R.id.ll_proportion_1);
        proportionLayout2 = (LinearLayout) findViewById(R.id.ll_proportion_2);
        proportionLayout3 = (LinearLayout) findViewById(R.id.ll_proportion_3);
        proportionLayout4 = (LinearLayout) findViewById(R.id.ll_proportion_4);
        proportionLayout5 = (LinearLayout) findViewById(R.id.ll_proportion_5);

        TextView porportion1 = (TextView) proportionLayout1.findViewById(R.id.tv_reward_proportion);
        TextView porportion2 = (TextView) proportionLayout2.findViewById(R.id.tv_reward_proportion);
        TextView porportion3 = (TextView) proportionLayout3.findViewById(R.id.tv_reward_proportion);
        TextView porportion4 = (TextView) proportionLayout4.findViewById(R.id.tv_reward_proportion);
        TextView porportion5 = (TextView) proportionLayout5.findViewById(R.id.tv_reward_proportion);

        // Fixed reward rates, one per proportion row, rising by 5 points from 10% to 30%.
        porportion1.setText("10%");
        porportion2.setText("15%");
        porportion3.setText("20%");
        porportion4.setText("25%");
        porportion5.setText("30%");

        // Step views 1, 2 and 3 hold the diamond, live-day and share rows that updateStep writes
        // to.
        progressDiamond = (ProgressBar) stepView1.findViewById(R.id.progress_kpi);
        progressLiveDays = (ProgressBar) stepView2.findViewById(R.id.progress_kpi);
        progressShare = (ProgressBar) stepView3.findViewById(R.id.progress_kpi);

        diamondValue = (TextView) stepView1.findViewById(R.id.tv_step_value);
        liveDaysValue = (TextView) stepView2.findViewById(R.id.tv_step_value);
        shareValue = (TextView) stepView3.findViewById(R.id.tv_step_value);


        diamondProgressFrame = (FrameLayout) stepView1.findViewById(R.id.fl_progress);
        liveDayProgressFrame = (FrameLayout) stepView2.findViewById(R.id.fl_progress);
        shareProgressFrame = (FrameLayout) stepView3.findViewById(R.id.fl_progress);

        stepContent = (LinearLayout) findViewById(R.id.ll_step_content);



    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            // The back area leaves through the shared onActivityBackPressed path.
            case R.id.rl_head_back:
                onActivityBackPressed();
                break;
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cancelled Volley request does not deliver its response, so a late reply cannot reach
        // views of this destroyed activity.
        if (kpiRequest != null) {
            kpiRequest.cancel();
            kpiRequest = null;
        }
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
    }

}
