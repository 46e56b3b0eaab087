/*
 * Wraps a Tencent TXLivePlayer in a FrameLayout that plays an on-demand URL, optionally rendering
 * into the inflated TXCloudVideoView, and resumes at a saved position. play() creates the player
 * and config lazily, stores the URL, start position and mode, then starts playback. onPlayEvent
 * does three things with the stored position: it seeks to it on the first 2004 event, writes
 * progress to MVProgressCache on each 2005 event and clears it on 2006. When video is hidden,
 * progress and start or stop are broadcast as "mv_progress", "mv_on" and "mv_off" intents. Every
 * player event and net status is then forwarded to the optional PlayerListener.
 */
package com.obdavex.haokanlive.view.mvcontroller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.model.RecommendMV;
import com.obdavex.haokanlive.utils.MVProgressCache;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * 基于腾讯的视频预览功能
 */

public class CommonVideoPreview extends FrameLayout implements ITXLivePlayListener
{
    private             Context            context;
    private             TXCloudVideoView   videoView;
    private             TXLivePlayer       player;
    private             TXLivePlayConfig   playConfig;
    private             PlayerListener     playerListener;
    private             String             url;
    /**
     * Set by play() as the start position, then overwritten by every 2005 event, so getProgress
     * returns the latest reported value.
     */
    private             int                progress;
    /**
     * True until the first 2004 event after play(), which limits the saved-position seek to one
     * per play() call.
     */
    private             boolean            firstSeek      = true;
    /**
     * When false the video view is GONE and broadcasts stand in for on-screen output; see
     * onPlayEvent.
     */
    private             boolean            showVideo;
    private             RecommendMV        mv;

    public CommonVideoPreview(@NonNull Context context, @Nullable AttributeSet attrs,
                              @AttrRes int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CommonVideoPreview(@NonNull Context context)
    {
        this(context,null);
    }

    public CommonVideoPreview(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs,0);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    private void initView(Context context)
    {
        this.context = context;
        // Inflates straight into this view, so the layout is attached here and tcvv is found
        // inside it.
        View view = View.inflate(context, R.layout.layout_common_preview, this);
        videoView = (TXCloudVideoView) view.findViewById(R.id.tcvv);
    }

    /**
     * pause, resume, setProgress and release all dereference player, which only this method
     * creates, so it must be called first.
     */
    public void play(String url, int progress, boolean showVideo, RecommendMV mv)
    {
        this.progress = progress;
        this.url = url;
        this.showVideo = showVideo;
        this.mv = mv;
        // Re-arms the one-time seek so a new or repeated URL also jumps to its start position once
        // playback begins.
        this.firstSeek = true;

        //开始渲染播放
        if(player == null)
        {
            player = new TXLivePlayer(context);
        }
        if(playConfig == null)
        {
            playConfig = new TXLivePlayConfig();
            playConfig.setConnectRetryCount(5);
        }
        if(showVideo) //渲染画面
        {
            videoView.setVisibility(VISIBLE);
            // The render view is bound only in video mode; otherwise the player is started with no
            // view set here.
            player.setPlayerView(videoView);
        }
        else
        {
            videoView.setVisibility(GONE);
        }
        player.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);
        player.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
        player.setConfig(playConfig);

        player.setPlayListener(this);
        // getPlayType returns -1 for URLs it does not recognise, and that value is passed to
        // startPlay as is.
        player.startPlay(url, getPlayType(url));
    }

    public void setProgress(int progress)
    {
        // Seeks at once but does not update the progress field; that happens on the next 2005
        // event.
        player.seek(progress);
    }

    public int getProgress()
    {
        return progress;
    }

    public void pause()
    {
        player.pause();
    }

    public void resume()
    {
        player.resume();
    }

    public void release()
    {
        videoView.onDestroy();
        // The player field is kept after stopping, so a later play() reuses this same instance.
        player.stopPlay(true);
    }

    @Override
    public void onPlayEvent(int event, Bundle param)
    {
        switch (event)
        {
            case 2005:
                // Example: progress 240 of duration 240 saves 0, so the next play starts from the
                // beginning; progress 120 of 240 saves 120.
                progress = param.getInt("EVT_PLAY_PROGRESS");
                int totalTime = param.getInt("EVT_PLAY_DURATION");
                if(totalTime == progress)
                {
                    MVProgressCache.getInstance().saveProgress(url, 0);
                }
                else
                {
                    MVProgressCache.getInstance().saveProgress(url, progress);
                }
                // In audio-only mode, other components learn the position and the current MV
                // through broadcasts sent on every progress event.
                if (!showVideo)
                {
                    Intent progressIntent = new Intent("mv_progress");
                    progressIntent.putExtra("mv_progress_number", progress);
                    context.sendBroadcast(progressIntent);

                    Intent mvOnIntent = new Intent("mv_on");
                    mvOnIntent.putExtra("reco_mv", mv);
                    context.sendBroadcast(mvOnIntent);
                }

                break;
            // -2301 takes no action here but still reaches playerListener below.
            case -2301:
                break;
            case 2006:
                // Drops the saved position for this URL so a later play does not resume at the
                // end.
                MVProgressCache.getInstance().clearProgress(url);
                if (!showVideo)
                {
                    Intent off = new Intent("mv_off");
                    context.sendBroadcast(off);
                }
                break;
            case 2004:
                //仅在第一次开始播放时跳转到已保存的进度
                if(firstSeek)
                {
                    // Seeks to the position given to play() when this event first arrives; later
                    // 2004 events are ignored until play() resets firstSeek.
                    player.seek(progress);
                    firstSeek = false;
                }
                break;
            default:break;
        }

        // Runs after the internal handling, for every event including those the switch ignores.
        if(playerListener!=null)
        {
            playerListener.onPlayEvent(event,param);
        }
    }

    @Override
    public void onNetStatus(Bundle bundle)
    {
        if(playerListener!=null)
        {
            playerListener.onNetStatus(bundle);
        }
    }

    public void setShowVideo(boolean showVideo)
    {
        // Affects only the broadcasts in onPlayEvent; view visibility and the render binding
        // change only in play().
        this.showVideo = showVideo;
    }

    public void setPlayerListener(PlayerListener playerListener)
    {
        this.playerListener = playerListener;
    }

    public void clearPlayerListener()
    {
        playerListener = null;
    }

    public int getPlayType(String playUrl)
    {
        int type = -1;
        if (playUrl.startsWith("http://") || playUrl.startsWith("https://"))
        {
            if (playUrl.contains(".flv"))
            {
                type = TXLivePlayer.PLAY_TYPE_VOD_FLV;
            }
            else if (playUrl.contains(".m3u8"))
            {
                type = TXLivePlayer.PLAY_TYPE_VOD_HLS;
            }
            else if (playUrl.toLowerCase().contains(".mp4"))
            {
                type = TXLivePlayer.PLAY_TYPE_VOD_MP4;
            }
        }
        return type;
    }

    /**
     * Gets every player event and net status after this view has handled them; setPlayerListener
     * replaces the single listener and clearPlayerListener removes it.
     */
    public interface PlayerListener
    {
        void onPlayEvent(int event, Bundle param);
        void onNetStatus(Bundle bundle);
    }
}
