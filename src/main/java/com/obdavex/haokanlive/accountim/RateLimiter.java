/*
 * Fixed-window counter: configure sets the limit and window length and clears state, and
 * tryAcquire admits up to maxCount calls per window.
 */
package com.obdavex.haokanlive.accountim;

/**
 * 简单的频控类
 */
public class RateLimiter {
    private int maxCount = 0;
    private int windowSeconds = 0;

    private int count = 0;
    private long windowStart = 0;

    /**
     * 设置频控的规则
     * @param maxCount 流控单位时间内允许的请求最大次数
     * @param windowSeconds 流控单位时间, 秒
     */
    public void configure(int maxCount, int windowSeconds){
        this.maxCount = maxCount;
        this.windowSeconds = windowSeconds;
        count = 0;
        windowStart = 0;
    }

    /**
     * 未超限时计数并返回true, 已超限时返回false
     */
    public boolean tryAcquire(){
        long ts = System.currentTimeMillis();
        // A zero windowStart means no window yet, so the first call opens one. For example, with
        // maxCount 3 and windowSeconds 10, a fourth call within 10 s returns false.
        if (windowStart == 0 || ts - windowStart > windowSeconds * 1000) {
            windowStart = ts;
            count = 0;
        }

        if (count < maxCount) {
            count++;

            return true;
        }

        return false;
    }
}
