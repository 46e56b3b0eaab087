/*
 * Landscape playback controls: a top bar and a bottom bar with play toggle, seek bar and time
 * labels. The bars hide themselves two seconds after they are shown or after a seek ends. User
 * actions are not applied here; they are forwarded to a ControllerOperationListener, and the owner
 * pushes state back in through the setters. Auto-hide works through delayed what-1 messages on a
 * handler from FragmentHandlerHelper, whose callback handleUiMessage hides the bars. The handler
 * is dropped on detach and rebuilt on reattach. Tapping the control layout toggles the bars.
 */
package com.obdavex.haokanlive.view.mvcontroller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.common.FragmentHandlerHelper;

/**
 * 横向播放的类
 *
 */

public class HorizontalControllerView extends FrameLayout implements View.OnClickListener,
        CheckBox.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, FragmentHandlerHelper.UiMessageCallback
{
    private RelativeLayout controlLayout, upLayout, downLayout;
    private ImageView      backButton, closeButton, fullScreenButton;
    private TextView       title, playTime, totalTime;
    private CheckBox       playToggle;
    private SeekBar        progressBar;
    private Context        context;
    private Handler        uiHandler;
    private FragmentHandlerHelper    uiHelper;
    private ControllerOperationListener operationListener;
    private View                        root;
    /**
     * True while the up and down bars are shown; the tap toggle and the reschedule in
     * onAttachedToWindow both read it.
     */
    private boolean                     controlsVisible = true;

    /**
     * Each method is called when its control fires; onControlsHidden fires on every hide, whether
     * from a tap or from the timer.
     */
    public interface ControllerOperationListener
    {
        void onStartSeek(SeekBar seekBar);
        void onProgressChange(SeekBar seekBar, int progress, boolean fromUser);
        void onPlayToggle(boolean state);
        void onStopSeek(SeekBar seekBar);
        void onCloseClick();
        void onControlsHidden();
        void onLandscapeBackClick();
        void onExitFullScreenClick();
    }

    /**
     * Replaces any earlier listener; every call site checks for null, so passing null stops
     * forwarding.
     */
    public void setOnHorControllerOperationListener(ControllerOperationListener operationListener)
    {
        this.operationListener = operationListener;
    }

    public HorizontalControllerView(Context context)
    {
        this(context,null);
    }

    public HorizontalControllerView(Context context, AttributeSet attrs)
    {
        this(context, attrs,0);
    }

    public HorizontalControllerView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
        // bindListeners uses the views and handler created in initView, so it must run after it;
        // it also schedules the first auto-hide.
        bindListeners();
    }

    private void initView(Context context)
    {
        this.context = context;
        root         = View.inflate(context, R.layout.horizontal_control_view, this);
        uiHelper     = new FragmentHandlerHelper(this);
        uiHandler    = uiHelper.getHandler();
        controlLayout = (RelativeLayout) findViewById(R.id.rl_control_horizontal);
        upLayout      = (RelativeLayout) findViewById(R.id.rl_control_up);
        downLayout    = (RelativeLayout) findViewById(R.id.rl_control_down);
        backButton    = (ImageView) findViewById(R.id.iv_back);
        title         = (TextView)  findViewById(R.id.tv_title);
        closeButton   = (ImageView) findViewById(R.id.iv_mv_close);
        playToggle    = (CheckBox)  findViewById(R.id.cb_video);
        playTime      = (TextView)  findViewById(R.id.tv_play_time);
        progressBar   = (SeekBar)   findViewById(R.id.sb_progress);
        totalTime     = (TextView)  findViewById(R.id.tv_total_time);
        fullScreenButton = (ImageView) findViewById(R.id.iv_full_screen);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Cancels the pending auto-hide before the handler is dropped. The handler is recreated
        // when the view is attached again.
        uiHandler.removeMessages(1);
        uiHandler = null;
        uiHelper  = null;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // On the first attach the handler from initView still exists, so nothing is rescheduled;
        // only after a detach is a new helper built and, if the bars were visible, a fresh
        // 2-second hide posted.
        if(uiHandler == null)
        {
            uiHelper  = new FragmentHandlerHelper(this);
            uiHandler = uiHelper.getHandler();
            if(controlsVisible)
            {
                uiHandler.sendEmptyMessageDelayed(1,2000);
            }
        }
    }

    private void bindListeners()
    {
        backButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        playToggle.setOnCheckedChangeListener(this);
        progressBar.setOnSeekBarChangeListener(this);
        controlLayout.setOnClickListener(this);
        // Starts the first 2-second countdown during construction, before the view is attached.
        uiHandler.sendEmptyMessageDelayed(1,2000);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if(operationListener != null)
        {
            operationListener.onPlayToggle(isChecked);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if(operationListener != null)
        {
            operationListener.onProgressChange(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        if(operationListener != null)
        {
            operationListener.onStartSeek(seekBar);
        }
        // Cancels the auto-hide so the bars stay up while the user drags; onStopTrackingTouch
        // restarts the 2-second countdown.
        uiHandler.removeMessages(1);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        if(operationListener != null)
        {
            operationListener.onStopSeek(seekBar);
        }
        uiHandler.sendEmptyMessageDelayed(1,2000);
    }

    @Override
    public void onClick(View v)
    {
        if(v == backButton && operationListener != null)
        {
            operationListener.onLandscapeBackClick();
        }

        if(v == fullScreenButton && operationListener != null)
        {
            operationListener.onExitFullScreenClick();
        }

        if(v == closeButton && operationListener != null)
        {
            operationListener.onCloseClick();
        }

        // Only taps on the control layout itself toggle the bars; taps on a button are delivered
        // to that button.
        if(v == controlLayout)
        {
            if(controlsVisible)
            {
                hideControls();
            }
            else
            {
                showControls();
            }
        }
    }

    public void setSeekBarProgress(int progress)
    {
        // SeekBar.setProgress calls onProgressChanged with fromUser false when the value changes,
        // so updates from code also reach onProgressChange.
        progressBar.setProgress(progress);
    }

    public void setSeekBarMax(int max)
    {
        progressBar.setMax(max);
    }

    public void setTimeText(String time1, String time2)
    {
        playTime.setText(time1);
        totalTime.setText(time2);
    }

    public void setPlayState(boolean state)
    {
        // setChecked fires onCheckedChanged only when the state actually changes, so this also
        // calls onPlayToggle with the new value.
        playToggle.setChecked(state);
    }

    public void setTitle(String text)
    {
        title.setText(text);
    }

    public void show()
    {
        // Also restarts the auto-hide timer through showControls.
        root.setVisibility(VISIBLE);
        showControls();
    }

    public void hide()
    {
        // Only the root visibility changes; a pending auto-hide still runs and marks the bars
        // hidden.
        root.setVisibility(GONE);
    }

    @Override
    public boolean handleUiMessage(Message msg, int loopCount, boolean isStart)
    {
        // Only a loopCount of 1 hides the bars; other values are ignored.
        switch (loopCount)
        {
            case 1:
                hideControls();
                break;
            default:break;
        }
        return false;
    }

    private void hideControls()
    {
        controlsVisible = false;
        // INVISIBLE rather than GONE keeps the bars' space in the layout.
        downLayout.setVisibility(INVISIBLE);
        upLayout.setVisibility(INVISIBLE);

        if(operationListener != null)
        {
            operationListener.onControlsHidden();
        }
    }

    private void showControls()
    {
        controlsVisible = true;
        downLayout.setVisibility(VISIBLE);
        upLayout.setVisibility(VISIBLE);
        // Removing before sending restarts the countdown instead of leaving an earlier hide
        // pending alongside the new one.
        uiHandler.removeMessages(1);
        uiHandler.sendEmptyMessageDelayed(1,2000);
    }
}
