/*
 * Playback control bar: a seek bar with a time label, plus image buttons for play state, chat,
 * share, gift and exit. User input goes to a single RecordControllerListener, while the owner
 * pushes progress, maximum and time text in through the setters. The play button keeps its own
 * isRecording flag and swaps its icon on each tap before reporting the new state.
 */
package com.obdavex.haokanlive.view.room;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.view.widget.BaseRelativeLayout;

public class RecordViewControllerView extends BaseRelativeLayout implements View.OnClickListener {

    private SeekBar progressBar;

    private ImageView videoControlButton;

    private ImageView chatButton;

    private ImageView shareButton;

    private ImageView giftButton;

    private ImageView exitButton;

    // 视频时间
    private TextView videoTimeView;

    /**
     * Single receiver of every event in this view. While it is null, taps still flip selection but
     * nothing else happens.
     */
    private RecordControllerListener listener;

    // 是否在录播中
    private boolean isRecording = false;


    public RecordViewControllerView(Context context) {
        super(context);
    }

    public RecordViewControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_record_view_controller;
    }

    @Override
    protected void initViews() {
        progressBar = (SeekBar) findViewById(R.id.sb_progress);
        videoControlButton = (ImageView) findViewById(R.id.iv_video_control);
        chatButton = (ImageView) findViewById(R.id.iv_chat);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        giftButton = (ImageView) findViewById(R.id.iv_gift);
        exitButton = (ImageView) findViewById(R.id.iv_exit);
        videoTimeView = (TextView) findViewById(R.id.tv_video_time);

        // All buttons start unselected; onClick flips the selected state on each tap.
        videoControlButton.setSelected(false);
        chatButton.setSelected(false);
        shareButton.setSelected(false);
        giftButton.setSelected(false);
        exitButton.setSelected(false);


        // 只转发用户拖动引起的进度变化
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set by code through setSeekBarProgress arrives with fromUser false and
                // is not echoed back, so the fromUser passed on is always true.
                if (listener != null && fromUser) {
                    listener.onProgressDragged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touch start and stop are forwarded for every drag, with no fromUser filter.
                if (listener != null) {
                    listener.onProgressTouchStart(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onProgressTouchStop(seekBar);
                }
            }
        });

        videoControlButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        setShowAnimation(R.anim.room_slide_in_bottom);
        setHideAnimation(R.anim.room_slide_out_bottom);
    }

    @Override
    public void onClick(View v) {
        // Selection flips for every clicked view before the listener check, so it changes even
        // with no listener set.
        v.setSelected(!v.isSelected());
        if (listener != null) {

            if (v == videoControlButton) {
                // Example: the first tap with a listener turns isRecording from false to true,
                // shows ic_record_start and reports true. The next tap reports false and shows
                // ic_record_stop.
                if (isRecording) {
                    isRecording = false;
                    videoControlButton.setImageResource(R.drawable.ic_record_stop);
                } else {
                    isRecording = true;
                    videoControlButton.setImageResource(R.drawable.ic_record_start);
                }

                listener.onVideoControlToggled(v, isRecording);
            }

            if (v == chatButton) {
                listener.onChatClicked(v);
            }

            if (v == shareButton) {
                listener.onShareClicked(v);
            }

            if (v == exitButton) {
                listener.onExitClicked(v);
            }

            if (v == giftButton) {
                listener.onGiftClicked(v);
            }
        }
    }

    public void setSeekBarProgress(int progress) {
        // ProgressBar clamps the value to 0..max, so set the max first when both change.
        progressBar.setProgress(progress);

    }

    public void setSeekBarMax(int max) {
        progressBar.setMax(max);
    }

    public void setVideoTime(String time) {
        // The text is shown exactly as given; any formatting is left to the caller.
        videoTimeView.setText(time);
    }

    public interface RecordControllerListener {
        void onVideoControlToggled(View v, boolean isRecording);

        void onProgressTouchStart(SeekBar seekBar);

        void onProgressDragged(SeekBar seekBar, int progress, boolean fromUser);

        void onProgressTouchStop(SeekBar seekBar);

        void onChatClicked(View v);

        void onGiftClicked(View v);

        void onShareClicked(View v);

        void onExitClicked(View v);
    }

    public void setListener(RecordControllerListener listener) {
        this.listener = listener;
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    public void cancelAnimations() {
        super.cancelAnimations();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
