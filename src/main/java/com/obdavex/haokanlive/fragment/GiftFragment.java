/*
 * Shows a record menu with a back button and two entries. Taps on the entries are forwarded to the
 * host activity through GiftActionListener, so the host decides what the received and sent records
 * open.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdavex.haokanlive.R;

public class GiftFragment extends HkFragment implements View.OnClickListener {
    /**
     * The host must implement this; each callback receives the fragment so the host knows which
     * instance was tapped.
     */
    public interface GiftActionListener {
        void onReceivedRecordClick(GiftFragment fragment);
        void onSendRecordClick(GiftFragment fragment);
    }

    private GiftActionListener listener;
    private RelativeLayout backButton, receiveButton, sendButton;
    private TextView titleView;

    public static GiftFragment newInstance() {
        GiftFragment fragment = new GiftFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without GiftActionListener throws IllegalArgumentException.
        if (context instanceof GiftActionListener) {
            listener = (GiftActionListener) context;
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gift_record, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        backButton = (RelativeLayout) findViewByIdCompat(R.id.rl_head_back);
        titleView = (TextView) findViewByIdCompat(R.id.tv_head_title);

        receiveButton = (RelativeLayout) findViewByIdCompat(R.id.rl_gift_record_receive);
        sendButton = (RelativeLayout) findViewByIdCompat(R.id.rl_gift_record_send);
        titleView.setText("我的记录");
        backButton.setOnClickListener(this);

        receiveButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onResumeState() {
        super.onResumeState();
    }

    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();
    }

    @Override
    public boolean handleBackPressed() {
        super.handleActivityBack();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity with the stored references; clicks on any other view are
        // ignored.
        if (v == backButton) {
            handleBackPressed();
        } else if (v == receiveButton) {
            listener.onReceivedRecordClick(this);
        } else if (v == sendButton) {
            listener.onSendRecordClick(this);
        }
    }
}
