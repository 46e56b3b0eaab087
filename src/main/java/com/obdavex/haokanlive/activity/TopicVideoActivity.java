/*
 * Shows videos for one topic. It works out the topic text from the launching intent, shows it
 * wrapped in # signs in the header, and passes it to a TopicVideoFragment through the fragment's
 * arguments.
 */
package com.obdavex.haokanlive.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.fragment.TopicVideoFragment;

public class TopicVideoActivity extends HkActivity implements View.OnClickListener {

    public static final String TAG = TopicVideoActivity.class.getSimpleName();

    private LinearLayout headBackLayout;
    private TextView topicText;

    private String topic;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_video);

        Intent intent = getIntent();
        if (intent != null) {
            // A flag of 1 means the topic arrives bare. Any other flag, including a missing one,
            // expects one wrapping character on each side and cuts them off. For example,
            // "#music#" becomes music, and the header then shows #music#.
            int flag = intent.getIntExtra("flag", 0);
            if (flag == 1) {
                topic = intent.getStringExtra("topic");
            } else {
                String str = intent.getStringExtra("topic");
                topic = str.substring(1, str.length() - 1);
            }
        }
        headBackLayout = (LinearLayout) findViewById(R.id.ll_head_back);
        topicText = (TextView) findViewById(R.id.tv_topic);

        topicText.setText("#" + topic + "#");

        headBackLayout.setOnClickListener(this);
        TopicVideoFragment fragment = TopicVideoFragment.newInstance();
        Bundle bundle = new Bundle();
        // The fragment reads the unwrapped topic from its arguments under the key topic.
        bundle.putString("topic", topic);
        fragment.setArguments(bundle);

        getSupportFragmentTransaction().replace(R.id.container, fragment, "TopicVideoFragment")
            .commit();
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    @Override public void onClick(View v) {
        if (v == headBackLayout) {
            finish();
        }
    }
}
