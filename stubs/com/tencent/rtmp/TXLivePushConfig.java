// Stand-in for the Tencent live video SDK's TXLivePushConfig: the pusher's capture and pause
// settings, kept as set.
package com.tencent.rtmp;

import android.graphics.Bitmap;

public class TXLivePushConfig {
    private boolean nearestIP = true;
    private int videoFPS = 20;
    private boolean touchFocus = true;
    private int hardwareAcceleration;
    private int pauseImgTime = 300;
    private int pauseImgFps = 10;
    private Bitmap pauseImg;
    private int pauseFlag;

    public void enableNearestIP(boolean enabled) {
        this.nearestIP = enabled;
    }

    public void setVideoFPS(int fps) {
        this.videoFPS = fps;
    }

    public void setTouchFocus(boolean enabled) {
        this.touchFocus = enabled;
    }

    public void setHardwareAcceleration(int mode) {
        this.hardwareAcceleration = mode;
    }

    /**
     * How long (seconds) and at what frame rate the pause image is pushed while paused.
     */
    public void setPauseImg(int seconds, int fps) {
        this.pauseImgTime = seconds;
        this.pauseImgFps = fps;
    }

    public void setPauseImg(Bitmap bitmap) {
        this.pauseImg = bitmap;
    }

    public void setPauseFlag(int flag) {
        this.pauseFlag = flag;
    }
}
