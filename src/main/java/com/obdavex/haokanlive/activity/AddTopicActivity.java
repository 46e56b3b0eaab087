/*
 * Lets the user pick a topic, either typed into the input or tapped in a list, and returns it to
 * the caller as the topic extra with result code 1. On creation it fetches topics through
 * ApiClient.searchTopic with a single-space query. It fills SimpleTopicAdapter only when the
 * response state is 0 and the list is non-empty. The in-flight request is kept in one field, so a
 * new fetch or onDestroy can cancel it.
 */
package com.obdavex.haokanlive.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.adapter.SimpleTopicAdapter;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.ResTopicInfo;
import com.obdavex.haokanlive.model.TopicInfo;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.AppUtils;

import org.json.JSONObject;

public class AddTopicActivity extends HkActivity implements View.OnClickListener {

    public static final String TAG = AddTopicActivity.class.getSimpleName();

    private EditText topicInput;
    private TextView addTopicButton;
    private RecyclerView topicList;
    /**
     * The pending network request, or null when none is pending or after an error; requestTopics,
     * its callback and onDestroy all share it.
     */
    private Request request;
    private SimpleTopicAdapter topicAdapter;
    private String topic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_topic);
        initViews();
    }

    private void initViews() {
        topicInput = (EditText) findViewById(R.id.et_input_topic);
        addTopicButton = (TextView) findViewById(R.id.tv_add_topic);
        topicList = (RecyclerView) findViewById(R.id.rv_show_topic);

        addTopicButton.setOnClickListener(this);
        topicList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with a null list; rows arrive later through replaceData.
        topicAdapter = new SimpleTopicAdapter(this, null);
        topicList.setAdapter(topicAdapter);
        topicList.setItemAnimator(new DefaultItemAnimator());
        topicAdapter.setListener(new TopicSelectListener());

        requestTopics();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With Volley, a cancelled request delivers no callback, so no result reaches the views of
        // a destroyed activity.
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    @Override
    public void onClick(View view) {
        if (view == addTopicButton) {
            // The input is trimmed, so whitespace-only text such as "   " becomes empty and the
            // click does nothing.
            topic = topicInput.getText().toString().trim();
            if (!"".equals(topic)) {
                Intent intent = new Intent();
                intent.putExtra("topic", topic);
                // Result code 1 matches the one TopicSelectListener uses, so the caller handles
                // typed and tapped topics alike.
                setResult(1, intent);
                finish();
            }
        }
    }

    private void requestTopics() {
        // Any earlier pending request is cancelled, so only the newest one can deliver results.
        if (request != null) {
            request.cancel();
        }
        request = ApiClient.getInstance().searchTopic(
                " ",
                new ApiCallback<JSONObject>() {

                    @Override
                    public void onError(VolleyError error) {
                        Log.e(TAG, error + "/////////////");
                        if (request != null) {
                            request.cancel();
                            request = null;
                        }
                        if (error != null) {
                            dealWithVolleyError(error);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        int state = jsonObject.optInt("state");
                        if (state == 0) {
                            String dataString = jsonObject.optString("data");
                            ResTopicInfo resInfo = AppUtils.parseJson(dataString,
                                    ResTopicInfo.class);
                            // A null parse result, a missing list or an empty list all leave the
                            // adapter as it was.
                            if (resInfo != null && resInfo.topic_list != null && resInfo.topic_list.size() > 0) {
                                topicAdapter.replaceData(resInfo.topic_list, true);
                            }
                        } else {
                            String content = ErrorMessages.getErrorMessage(state,
                                    getApplicationContext());
                            CustomToast.makeText(getActivityContext(), content, 2000).show();
                            // A non-zero state shows the mapped message, then reuses onError with
                            // null to clear the request field; the null check there skips
                            // dealWithVolleyError.
                            onError(null);
                        }
                    }
                });
        // The request is queued only after the field is assigned, so the callback can find it and
        // clear it.
        ApiClient.addRequest(request);
    }

    /**
     * Handles a tap on a list row the same way as the add button, but passes the row's topic on as
     * is, without trimming it.
     */
    private class TopicSelectListener implements SimpleTopicAdapter.OnSimpleTopicClickListener {
        @Override
        public void onItemClick(TopicInfo topicInfo) {
            topic = topicInfo.topic;
            Intent intent = new Intent();
            intent.putExtra("topic", topic);
            setResult(1, intent);
            finish();
        }
    }
}
