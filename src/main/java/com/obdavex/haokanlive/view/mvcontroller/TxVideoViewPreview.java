/*
 * Floating-window content that takes over an existing CommonVideoPreview. bindPreview moves that
 * player view into this layout's container, sets its showVideo flag, and installs a listener that
 * reports exit on events -2301 and 2006. The exit button also reports exit, and both paths go to
 * one StateListener. When this view detaches it clears the player's listener and releases the
 * player, so that player instance is finished once the window closes.
 */
package com.obdavex.haokanlive.view.mvcontroller;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.model.RecommendMV;

public class TxVideoViewPreview extends FrameLayout implements View.OnClickListener
{
    private CommonVideoPreview player;
    private FrameLayout        container;
    private ImageView          exitButton;
    private Context            context;
    private String             url;
    /**
     * Holds only the value passed to bindPreview; nothing here updates it during playback.
     */
    private int progress = 0;
    private boolean autoPlay = true;
    private StateListener stateListener;
    private RecommendMV mv;
    private boolean showVideo;

    public TxVideoViewPreview(Context context)
    {
        this(context, null);
    }

    public TxVideoViewPreview(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TxVideoViewPreview(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // The listener is cleared first, so this view's exit callback is not run for events raised
        // during or after release.
        if(player != null)
        {
            player.clearPlayerListener();
            player.release();
            player = null;
        }
    }

    private void initView(Context context)
    {
        this.context = context;
        View rootView = View.inflate(context, R.layout.layout_floating_txvideoview, this);
        container = (FrameLayout) rootView.findViewById(R.id.fl_container);
        exitButton = (ImageView) rootView.findViewById(R.id.iv_exit);
        exitButton.setOnClickListener(this);
    }

    public void bindPreview(String url, int progress,
                            boolean showVideo, RecommendMV mv,
                            CommonVideoPreview player)
    {
        this.player = player;

        // A view can have only one parent, so the player is removed from its current one first;
        // addView would otherwise throw.
        if(this.player.getParent()!=null)
        {
            ((ViewGroup)this.player.getParent()).removeView(this.player);
        }

        container.addView(this.player);

        this.progress = progress;
        this.url = url;
        this.showVideo = showVideo;
        this.mv = mv;

        // Only the flag changes; the player keeps the render setup from its last play() call.
        this.player.setShowVideo(showVideo);
        this.player.setPlayerListener(new CommonVideoPreview.PlayerListener()
        {
            @Override
            public void onPlayEvent(int event, Bundle param)
            {
                // Both -2301 and 2006 close the window; all other events and net status are
                // ignored.
                switch (event)
                {
                    case -2301:
                        notifyExit();
                        break;
                    case 2006:
                        notifyExit();
                        break;
                }
            }

            @Override
            public void onNetStatus(Bundle bundle)
            {
            }
        });
    }

    public int getProgress()
    {
        return progress;
    }

    @Override
    public void onClick(View view)
    {
        if(view == exitButton)
        {
            notifyExit();
        }
    }

    public void setStateListener(StateListener listener)
    {
        this.stateListener = listener;
    }

    private void notifyExit()
    {
        // Does nothing when no StateListener has been set.
        if(stateListener != null)
        {
            stateListener.onExit();
        }
    }

    public interface StateListener
    {
        void onExit();
    }

}
