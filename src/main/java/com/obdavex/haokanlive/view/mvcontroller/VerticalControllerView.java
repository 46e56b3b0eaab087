/*
 * Portrait playback controls that combine the same auto-hiding top and bottom bars as the
 * landscape controller with a RecyclerView of MV comments, a comment entry hint and a danmu
 * toggle. One ControllerListener receives everything: button taps, seek-bar and play-toggle
 * changes, adapter callbacks, and comments typed into a CommenceDialog. The owner feeds progress,
 * times, title, play state and comment data back through the public setters. Auto-hide uses
 * delayed what-1 messages on a FragmentHandlerHelper handler, which is dropped on detach and
 * rebuilt on reattach. Unlike the landscape version, hiding the bars does not notify the listener.
 */
package com.obdavex.haokanlive.view.mvcontroller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.adapter.MvCommenceAdapter;
import com.obdavex.haokanlive.common.FragmentHandlerHelper;
import com.obdavex.haokanlive.model.MVCommencement;
import com.obdavex.haokanlive.model.MVDetailInfo;
import com.obdavex.haokanlive.view.widget.CommenceDialog;

import java.util.List;

/**
 * 竖向播放的工具类
 *
 */

public class VerticalControllerView extends FrameLayout implements View.OnClickListener,
        CheckBox.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, FragmentHandlerHelper.UiMessageCallback
{
    private RelativeLayout controlLayout, upLayout, downLayout;
    private ImageView      backButton, closeButton, fullScreenButton;
    private TextView       title, playTime, totalTime, commentHint;
    private CheckBox       playToggle;
    private SeekBar        progressBar;
    private Context        context;
    private FragmentHandlerHelper    uiHelper;
    private Handler uiHandler;
    private ControllerListener listener;
    private View root;
    /**
     * True while the up and down bars are shown; the tap toggle reads it, and so does
     * onAttachedToWindow when deciding whether to reschedule the auto-hide.
     */
    private boolean controlsVisible = true;
    private RecyclerView  commencementList;
    private MvCommenceAdapter adapter;
    private ToggleButton danmuToggle;

    /**
     * Every call site checks for null, so events raised before a listener is set are dropped.
     */
    public interface ControllerListener
    {
        void    onHeadInfo(MVDetailInfo detail);
        void    onStartSeek(SeekBar seekBar);
        void    onProgressChange(SeekBar seekBar, int progress, boolean fromUser);
        void    onItemClick(String   nickname);
        void    onPlayToggle(boolean state);
        void    onCommentSend(int  type, String content);
        void    onStopSeek(SeekBar seekBar);
        void    onTagClick(String tag);
        void    onBackClick();
        void    onFullScreenClick();
        void    onCloseClick();
        void    onLoadMore();
        void    onOtherClick();
    }

    /**
     * Replaces any earlier listener; passing null stops all forwarding.
     */
    public void setOnVerticalControllerOpreationLlistener(ControllerListener listener)
    {
        this.listener = listener;
    }

    public VerticalControllerView(Context context)
    {
        this(context,null);
    }

    public VerticalControllerView(Context context, AttributeSet attrs)
    {
        this(context, attrs,0);
    }

    public VerticalControllerView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
        // bindListeners needs the views, handler and context set in initView, so the order
        // matters; it also schedules the first auto-hide.
        bindListeners();
    }

    private void initView(Context context)
    {
        this.context = context;
        root         = View.inflate(context, R.layout.vertical_control_view, this);
        uiHelper     = new FragmentHandlerHelper(this);
        uiHandler    = uiHelper.getHandler();
        controlLayout = (RelativeLayout) findViewById(R.id.rl_vertical_controller);
        upLayout      = (RelativeLayout) findViewById(R.id.rl_control_up);
        downLayout    = (RelativeLayout) findViewById(R.id.rl_control_down);
        backButton    = (ImageView) findViewById(R.id.iv_back);
        title         = (TextView)  findViewById(R.id.tv_title);
        playToggle    = (CheckBox)  findViewById(R.id.cb_video);
        playTime      = (TextView)  findViewById(R.id.tv_play_time);
        progressBar   = (SeekBar)   findViewById(R.id.sb_progress);
        totalTime     = (TextView)  findViewById(R.id.tv_total_time);
        closeButton   = (ImageView) findViewById(R.id.iv_mv_close);
        fullScreenButton = (ImageView) findViewById(R.id.iv_full_screen);
        commencementList = (RecyclerView) findViewById(R.id.rl_mv_commencement);
        commentHint = (TextView)    findViewById(R.id.tv_comment);
        danmuToggle = (ToggleButton) findViewById(R.id.tg_danmu);
    }

    private void bindListeners()
    {
        playToggle.setOnCheckedChangeListener(this);
        progressBar.setOnSeekBarChangeListener(this);
        backButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        controlLayout.setOnClickListener(this);
        // First 2-second auto-hide, posted during construction before the view is attached.
        uiHandler.sendEmptyMessageDelayed(1,2000);
        commentHint.setOnClickListener(this);
        danmuToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
            }
        });

        commencementList.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts with null data; loadItems and setCommencement supply comments later.
        adapter = new MvCommenceAdapter(getContext(),null);
        commencementList.setAdapter(adapter);
        // Each adapter callback is wired to one listener method: concern to onItemClick, profile
        // to onTagClick with the user id, foot to onOtherClick, collect to onHeadInfo, and share
        // to onLoadMore.
        adapter.setListener(new MvCommenceAdapter.CommenceListener()
        {
            @Override
            public void onConcernClick(String nickname)
            {
                if(VerticalControllerView.this.listener != null)
                {
                    VerticalControllerView.this.listener.onItemClick(nickname);
                }
            }

            @Override
            public void onProfileClick(String userId)
            {
                if(VerticalControllerView.this.listener != null)
                {
                    VerticalControllerView.this.listener.onTagClick(userId);
                }
            }

            @Override
            public void onFootClick()
            {
                if(VerticalControllerView.this.listener != null)
                {
                    VerticalControllerView.this.listener.onOtherClick();
                }
            }

            @Override
            public void onCollectClick(MVDetailInfo detailInfo)
            {
                if(VerticalControllerView.this.listener != null)
                {
                    VerticalControllerView.this.listener.onHeadInfo(detailInfo);
                }
            }

            @Override
            public void onShareClick()
            {
                if(VerticalControllerView.this.listener != null)
                {
                    VerticalControllerView.this.listener.onLoadMore();
                }
            }
        });
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if(listener != null)
        {
            listener.onPlayToggle(isChecked);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user drags and, with fromUser false, for setSeekBarProgress updates.
        if(this.listener != null)
        {
            this.listener.onProgressChange(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        if(listener != null)
        {
            listener.onStartSeek(seekBar);
        }
        // Keeps the bars up for the whole drag; onStopTrackingTouch restarts the 2-second
        // countdown.
        uiHandler.removeMessages(1);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        if(listener != null)
        {
            listener.onStopSeek(seekBar);
        }
        uiHandler.sendEmptyMessageDelayed(1,2000);
    }

    @Override
    public void onClick(View v)
    {
        // These checks are independent, and a click matches at most one of the views.
        if(v == backButton && listener != null)
        {
            listener.onBackClick();
        }

        if(v == fullScreenButton && listener != null)
        {
            listener.onFullScreenClick();
        }

        if(v == closeButton && listener != null)
        {
            listener.onCloseClick();
        }

        // A tap on the control layout toggles the bars; showing them also restarts the auto-hide.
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

        if(v == commentHint)
        {
            // A new dialog is built on every tap of the comment hint; its callback forwards size
            // and comment as onCommentSend's type and content.
            CommenceDialog commenceDialog = new CommenceDialog(context);
            commenceDialog.setCommenceListener(new CommenceDialog.OnCommenceListener()
            {
                @Override
                public void onCommence(int size, String comment)
                {
                    if(VerticalControllerView.this.listener != null)
                    {
                        VerticalControllerView.this.listener.onCommentSend(size, comment);
                    }
                }
            });
            commenceDialog.show();
        }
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
        // Only true after a detach, since initView already created a handler; the first attach
        // schedules nothing extra.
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

    public void setSeekBarProgress(int progress)
    {
        // Triggers onProgressChanged with fromUser false when the value changes.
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

    public void setTitle(String text)
    {
        title.setText(text);
    }

    public void setPlayState(boolean state)
    {
        // Fires onPlayToggle through onCheckedChanged only when the checked state actually
        // changes.
        playToggle.setChecked(state);
    }

    public void show()
    {
        // Also restarts the auto-hide timer through showControls.
        root.setVisibility(VISIBLE);
        showControls();
    }

    public void hide()
    {
        // A pending auto-hide stays queued, so controlsVisible can turn false while the root is
        // gone.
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

    /**
     * 设置评论列表
     */
    public void loadItems(List datas, int length, String mvName)
    {
        adapter.loadCommence(datas, false,
                length, mvName);
    }

    /**
     * 添加一条(发评论)
     */
    public void setCommencement(MVCommencement mvCommencement)
    {
        adapter.addCommence(mvCommencement);
    }


    public void setMVCommenceHead(MVDetailInfo detailInfo)
    {
        // Header data for the list; toggleFollow later edits that header row's tv_concern text
        // directly.
        adapter.setDetailInfo(detailInfo);
    }

    private void hideControls()
    {
        controlsVisible = false;
        // INVISIBLE rather than GONE keeps the bars' space in the layout.
        downLayout.setVisibility(INVISIBLE);
        upLayout.setVisibility(INVISIBLE);
    }

    private void showControls()
    {
        controlsVisible = true;
        downLayout.setVisibility(VISIBLE);
        upLayout.setVisibility(VISIBLE);
        // Remove-then-send restarts the 2-second countdown rather than leaving an earlier hide
        // pending.
        uiHandler.removeMessages(1);
        uiHandler.sendEmptyMessageDelayed(1,2000);
    }

    /**
     * Position 0 is expected to be the header row. findViewHolderForLayoutPosition returns null
     * when that row is not laid out, and then this does nothing.
     */
    public void toggleFollow()
    {
        RecyclerView.ViewHolder holder = commencementList.findViewHolderForLayoutPosition(0);
        if(holder == null)
        {
            return;
        }
        ViewGroup parent = (ViewGroup) holder.itemView;
        // The header row's layout must contain tv_concern, or concern is null and the next line
        // fails.
        TextView concern = (TextView) parent.findViewById(R.id.tv_concern);
        // Any text other than "关注", including "已关注", switches back to "关注"; the change is only on
        // screen and is not reported to the listener.
        if(concern.getText().equals("关注"))
        {
            concern.setText("已关注");
        }
        else
        {
            concern.setText("关注");
        }
    }
}
