/*
 * Collects free-text feedback and sends it for the current user. Tapping save with non-empty text
 * calls submitFeedback, which cancels any earlier submission, queues a new request and shows a
 * toast for the server's outcome. Back finishes the activity, and onDestroy cancels open toasts
 * and any pending request.
 */
package com.obdavex.haokanlive.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.toast.CustomToast;

import org.json.JSONObject;

public class FeedBackActivity extends HkActivity implements View.OnClickListener {

    public static final String TAG = FeedBackActivity.class.getSimpleName();

    private RelativeLayout backLayout;
    private TextView saveView;
    private EditText feedbackInput;

    // User
    private User user;

    private Request feedbackRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);

        initViews();
        // The user is loaded in onCreate, before any click can reach submitFeedback, which reads
        // user.uid.
        loadUser();

        backLayout.setOnClickListener(this);
        saveView.setOnClickListener(this);
    }

    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.rl_head_back);
        saveView = (TextView) findViewById(R.id.tv_feedback_header_save);
        feedbackInput = (EditText) findViewById(R.id.et_feedback);
    }

    private void loadUser() {
        user = HkApplication.getInstance().getCurrentUser();
    }

    @Override
    public void onClick(View v) {
        if (v == backLayout) {
            finish();

        } else if (v == saveView) {

            // Only completely empty text is rejected; input made only of spaces is still sent.
            if (feedbackInput.getText().toString().length() > 0) {
                submitFeedback(feedbackInput.getText().toString());
            }

        }
    }

    private void submitFeedback(String feedback) {
        // A repeated tap on save cancels the previous submission, so only the latest one reports
        // back.
        if (feedbackRequest != null) {
            feedbackRequest.cancel();
        }

        feedbackRequest = ApiClient.getInstance().feedback(
                user.uid, feedback, new ApiCallback<JSONObject>() {
                    @Override
                    public void onError(VolleyError volleyError) {
                        // Also reached with null from onResponse on a server error, which clears
                        // the reference but skips the Volley error handling.
                        if (feedbackRequest != null) {
                            feedbackRequest.cancel();
                            feedbackRequest = null;
                        }

                        if (volleyError != null) {
                            dealWithVolleyError(volleyError);
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        // optInt gives 0 for a missing "state", so such a response counts as
                        // success.
                        int errorCode = response.optInt("state");

                        if (errorCode == 0) {
                            CustomToast.makeText(getActivityContext(),
                                    "", 2000).show();

                        } else if (errorCode != 0) {

                            // The numeric state is turned into a readable message from
                            // ErrorMessages before it is shown.
                            String errorMessage = ErrorMessages.getErrorMessage(errorCode, getApplicationContext());
                            CustomToast.makeText(getActivityContext(),
                                    errorMessage, 2000).show();

                            onError(null);
                        }
                    }
                });

        ApiClient.addRequest(feedbackRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every CustomToast so none outlive this screen, then cancels a pending submission
        // so its callback never runs.
        CustomToast.cancelAll();
        if (feedbackRequest != null) {
            feedbackRequest.cancel();
            feedbackRequest = null;
        }
    }
}
