/*
 * Supplies Fresco's bitmap memory cache limits. The byte budget is scaled from the device memory
 * class, the entry cap is 56 on Lollipop and later or 256 before, and the other three limits are
 * left unbounded. Fresco reads these limits through get.
 */
package com.obdavex.haokanlive.image;

import android.app.ActivityManager;
import android.os.Build;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

public class BitmapMemoryCacheParamsSupplier implements Supplier{

    private ActivityManager activityManager;
    
    public BitmapMemoryCacheParamsSupplier(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    public MemoryCacheParams getMemoryCacheParams() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new MemoryCacheParams(
                    getMaxCacheSize(),
                    56,
                    Integer.MAX_VALUE,
                    Integer.MAX_VALUE,
                    Integer.MAX_VALUE);
        } else {
            return new MemoryCacheParams(
                    getMaxCacheSize(),
                    256,
                    Integer.MAX_VALUE,
                    Integer.MAX_VALUE,
                    Integer.MAX_VALUE);
        }
    }

    private int getMaxCacheSize() {
        // getMemoryClass is in megabytes and is scaled by 1048576 into bytes. For example, a class
        // of 48 gives 50331648 bytes, which is at least 32 MB but under 64 MB, so the budget is
        // 6291456 bytes (6 MB).
        final int maxMemory =
                Math.min(activityManager.getMemoryClass() * 1048576, Integer.MAX_VALUE);
        if (maxMemory < 33554432) {
            return 4194304;
        } else if (maxMemory < 67108864) {
            return 6291456;
        } else {
            //其余情况使用可用内存的1/4
            return (Build.VERSION.SDK_INT <= 9) ? 8388608 : maxMemory / 4;
        }
    }

    /**
     * Builds new params on each call, so the budget follows the current branch of
     * getMemoryCacheParams.
     */
    @Override
    public Object get() {
        return getMemoryCacheParams();
    }
}
