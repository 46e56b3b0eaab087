// Stand-in for the Tencent live video SDK's TXLivePlayConfig: the player's connection and cache
// settings, kept as set.
package com.tencent.rtmp;

public class TXLivePlayConfig {
    private int connectRetryCount = 3;
    private boolean autoAdjustCacheTime = true;
    private float minAutoAdjustCacheTime = 1f;
    private float maxAutoAdjustCacheTime = 5f;
    private boolean enableNearestIP = true;

    public void setConnectRetryCount(int count) {
        this.connectRetryCount = count;
    }

    public void setAutoAdjustCacheTime(boolean enabled) {
        this.autoAdjustCacheTime = enabled;
    }

    public void setMinAutoAdjustCacheTime(float seconds) {
        this.minAutoAdjustCacheTime = seconds;
    }

    public void setMaxAutoAdjustCacheTime(float seconds) {
        this.maxAutoAdjustCacheTime = seconds;
    }

    public void setEnableNearestIP(boolean enabled) {
        this.enableNearestIP = enabled;
    }
}
