// Stand-in for the Tencent live video SDK's TXLivePusher: a camera and encoder that capture
// nothing. Starting the push checks the URL and reports PUSH_EVT_PUSH_BEGIN to the listener on the
// main thread; the camera, flash, beauty filter and background music keep the state they are set
// to.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;

public class TXLivePusher {
    private final Context context;
    private ITXLivePushListener listener;
    private TXLivePushConfig config = new TXLivePushConfig();
    private TXCloudVideoView previewView;
    private int videoQuality;
    private boolean frontCamera = true;
    private boolean flashOn;
    private boolean mirror;
    private int[] beauty = new int[4];
    private String pushUrl;
    private boolean pushing;
    private boolean paused;
    private String bgmPath;
    private boolean bgmPlaying;
    private float bgmVolume = 1f;
    // Bumped on every start and stop, so an event of an earlier push is dropped.
    private int session;

    public TXLivePusher(Context context) {
        this.context = context;
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
    }

    /**
     * Both adjust flags are ignored in this stub; in the SDK they let bitrate and resolution
     * follow the network.
     */
    public void setVideoQuality(int quality, boolean adjustBitrate, boolean adjustResolution) {
        this.videoQuality = quality;
    }

    public void startCameraPreview(TXCloudVideoView view) {
        this.previewView = view;
    }

    /**
     * clearLastFrame is ignored here; in the SDK it chooses whether the last frame stays shown
     * after the preview stops.
     */
    public void stopCameraPreview(boolean clearLastFrame) {
        this.previewView = null;
        this.flashOn = false;
    }

    /**
     * Returns 0 when the push starts, -1 for a URL that is not rtmp://.
     */
    public int startPusher(String url) {
        if (url == null || !url.startsWith("rtmp://")) {
            return -1;
        }
        pushUrl = url;
        pushing = true;
        paused = false;
        final int started = ++session;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (started == session && listener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString(TXLiveConstants.EVT_MSG, "push begin");
                    listener.onPushEvent(TXLiveConstants.PUSH_EVT_PUSH_BEGIN, bundle);
                }
            }
        });
        return 0;
    }

    public void stopPusher() {
        pushing = false;
        paused = false;
        session++;
        stopBGM();
    }

    public void pausePusher() {
        if (pushing) {
            paused = true;
        }
    }

    public void resumePusher() {
        if (pushing) {
            paused = false;
        }
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
        if (frontCamera) {
            flashOn = false;
        }
    }

    /**
     * The front camera has no flash, so it can only be lit on the back camera.
     */
    public boolean turnOnFlashLight(boolean enable) {
        if (enable && frontCamera) {
            return false;
        }
        flashOn = enable;
        return true;
    }

    public void setMirror(boolean enable) {
        this.mirror = enable;
    }

    /**
     * Style 0 to 2, each level 0 to 9; false for a value out of range.
     */
    public boolean setBeautyFilter(int style, int beautyLevel, int whiteningLevel, int ruddyLevel) {
        if (style < 0 || style > 2 || !inLevelRange(beautyLevel) || !inLevelRange(whiteningLevel) || !inLevelRange(ruddyLevel)) {
            return false;
        }
        beauty = new int[]{style, beautyLevel, whiteningLevel, ruddyLevel};
        return true;
    }

    /**
     * Mixes the music file into the push; false when the file cannot be read.
     */
    public boolean playBGM(String path) {
        if (path == null || !new File(path).canRead()) {
            return false;
        }
        bgmPath = path;
        bgmPlaying = true;
        return true;
    }

    private void stopBGM() {
        bgmPlaying = false;
        bgmPath = null;
    }

    public boolean pauseBGM() {
        if (bgmPath == null) {
            return false;
        }
        bgmPlaying = false;
        return true;
    }

    public boolean resumeBGM() {
        if (bgmPath == null) {
            return false;
        }
        bgmPlaying = true;
        return true;
    }

    public boolean setBGMVolume(float volume) {
        bgmVolume = Math.max(0f, volume);
        return true;
    }

    private static boolean inLevelRange(int level) {
        return level >= 0 && level <= 9;
    }
}
