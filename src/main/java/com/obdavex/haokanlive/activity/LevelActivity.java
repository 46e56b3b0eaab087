/*
 * Shows the current user's level number and experience progress. onCreate binds the views, reads
 * the current user, then requests experience data for that user's uid. A state-0 reply fills the
 * level label, an "obtained/span" text and a bar whose maximum is the span. Any failure goes
 * through the callback's onFailure, which clears the stored request, and onDestroy cancels
 * whatever is still pending.
 */
package com.obdavex.haokanlive.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.model.Experience;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.widget.TextViewWithFont;

import org.json.JSONObject;

/**
 * 等级
 */
public class LevelActivity extends HkActivity implements View.OnClickListener {

    public static final String TAG = ProfileEditActivity.class.getSimpleName();

    private RelativeLayout backLayout;
    private TextView titleView;


    private ImageView starImage;
    private TextView levelNumber;
    private TextViewWithFont levelTotal;
    private ProgressBar levelProgress;

    private User user;

    private Request experienceRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level);
        initViews();
        // Must run before loadExperience, which reads user.uid.
        loadUser();
        // Set after initViews, which is what assigns backLayout.
        backLayout.setOnClickListener(this);
        loadExperience();
    }

    private void loadExperience() {
        // Only one experience request is kept; an earlier one is cancelled before it is replaced.
        if (experienceRequest != null) {
            experienceRequest.cancel();
        }
        experienceRequest = ApiClient.getInstance().experienceProgress(user.uid, new ApiCallback<JSONObject>() {
            @Override
            public void onFailure(VolleyError volleyError) {
                if (experienceRequest != null) {
                    experienceRequest.cancel();
                    experienceRequest = null;
                }
                if (volleyError != null) {
                    dealWithVolleyError(volleyError);
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                int state = jsonObject.optInt("state");
                if (state == 0) {
                    Experience experience = AppUtils.parseJson(jsonObject.optString("data"), Experience.class);
                    if (experience != null) {
                        levelNumber.setText("LV " + experience.level);
                        levelTotal.setText(experience.obtain + "/" + experience.span);
                        // span becomes the bar's maximum and obtain its progress: obtain 30 and
                        // span 120 show "30/120" and a quarter-filled bar. Non-integer strings
                        // make Integer.parseInt throw NumberFormatException.
                        levelProgress.setMax(Integer.parseInt(experience.span));
                        levelProgress.setProgress(Integer.parseInt(experience.obtain));
                    }
                } else {
                    String errorMessage = ErrorMessages.getErrorMessage(state, getApplicationContext());
                    CustomToast.makeText(getActivityContext(), errorMessage, 2000).show();
                    // Passing null reuses onFailure's cleanup without calling dealWithVolleyError,
                    // since the toast above already reported the state.
                    onFailure((VolleyError) null);
                }
            }
        });
        ApiClient.addRequest(experienceRequest);
    }

    private void loadUser() {
        user = HkApplication.getInstance().getCurrentUser();
    }

    private void initViews() {
        backLayout = (RelativeLayout) findView(R.id.rl_head_back);
        titleView = (TextView) findView(R.id.tv_head_title);

        starImage = (ImageView) findView(R.id.iv_level_star);
        levelNumber = (TextView) findView(R.id.tv_level_number);
        levelTotal = (TextViewWithFont) findView(R.id.tv_level_number_total);
        levelProgress = (ProgressBar) findView(R.id.pb_level);


        titleView.setText("等级");
    }

    @Override
    public void onClick(View v) {
        // Back simply finishes this activity.
        if (v == backLayout) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (experienceRequest != null) {
            experienceRequest.cancel();
            experienceRequest = null;
        }
    }
}
