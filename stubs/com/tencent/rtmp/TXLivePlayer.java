// Stand-in for the Tencent live video SDK's TXLivePlayer: a renderer that decodes nothing. Starting
// play checks the URL against the play type and reports PLAY_EVT_PLAY_BEGIN to the listener;
// stopping reports PLAY_EVT_PLAY_END to the listener set at that moment. Events arrive on the main
// thread after the call returns.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {
    public static final int PLAY_TYPE_LIVE_RTMP = 0;
    public static final int PLAY_TYPE_LIVE_FLV = 1;
    public static final int PLAY_TYPE_VOD_FLV = 2;
    public static final int PLAY_TYPE_VOD_HLS = 3;
    public static final int PLAY_TYPE_VOD_MP4 = 4;

    private final Context context;
    private TXCloudVideoView playerView;
    private TXLivePlayConfig config;
    private ITXLivePlayListener listener;
    private int renderRotation;
    private int renderMode;
    private String url;
    private boolean playing;
    private boolean paused;
    private int position;
    // Bumped on every start and stop, so an event of an earlier session is dropped.
    private int session;

    public TXLivePlayer(Context context) {
        this.context = context;
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.playerView = view;
    }

    public void setRenderRotation(int rotation) {
        this.renderRotation = rotation;
    }

    public void setRenderMode(int mode) {
        this.renderMode = mode;
    }

    public void setConfig(TXLivePlayConfig config) {
        this.config = config;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    /**
     * Returns 0 when play starts, -1 for an empty URL or one whose scheme does not fit the type,
     * -2 for an unknown play type.
     */
    public int startPlay(String playUrl, int playType) {
        if (playUrl == null || playUrl.isEmpty()) {
            return -1;
        }
        if (playType < PLAY_TYPE_LIVE_RTMP || playType > PLAY_TYPE_VOD_MP4) {
            return -2;
        }
        boolean rtmp = playUrl.startsWith("rtmp://");
        boolean http = playUrl.startsWith("http://") || playUrl.startsWith("https://");
        if (playType == PLAY_TYPE_LIVE_RTMP ? !rtmp : !http) {
            return -1;
        }
        if (playing) {
            stopPlay(false);
        }
        url = playUrl;
        playing = true;
        paused = false;
        position = 0;
        final int started = ++session;
        post(new Runnable() {
            @Override
            public void run() {
                if (started == session && listener != null) {
                    listener.onPlayEvent(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, event("play begin"));
                }
            }
        });
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        if (!playing) {
            return 0;
        }
        playing = false;
        paused = false;
        session++;
        final ITXLivePlayListener endListener = listener;
        if (endListener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    endListener.onPlayEvent(TXLiveConstants.PLAY_EVT_PLAY_END, event("play end"));
                }
            });
        }
        return 0;
    }

    public void pause() {
        if (playing) {
            paused = true;
        }
    }

    public void resume() {
        if (playing) {
            paused = false;
        }
    }

    /**
     * Moves the play position (seconds) of the current media.
     */
    public int seek(int seconds) {
        if (!playing) {
            return -1;
        }
        position = Math.max(0, seconds);
        return 0;
    }

    private static Bundle event(String message) {
        Bundle bundle = new Bundle();
        bundle.putString(TXLiveConstants.EVT_MSG, message);
        return bundle;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
