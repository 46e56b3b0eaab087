/*
 * Builds the Fresco image pipeline configuration. Images download through OkHttp and every request
 * is logged. Bitmaps decode as ARGB_8888 with downsampling and network resize and rotate turned
 * on. Memory cache limits come from BitmapMemoryCacheParamsSupplier, and two disk caches sit under
 * the app's image cache directory.
 */
package com.obdavex.haokanlive.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.utils.AppUtils;

import java.util.HashSet;
import java.util.Set;

import okhttp3.OkHttpClient;

public class ImagePipelineFactory {

    /**
     * Each call creates a new OkHttpClient, listener set and pair of disk cache configs.
     */
    public static ImagePipelineConfig buildImagePipelineConfig() {
        //监听器
        Set<RequestListener> requestListeners = new HashSet<>();
        // Reports each image request's events through Fresco's own logger.
        requestListeners.add(new RequestLoggingListener());

        MemoryTrimmableRegistry PoolFactory = NoOpMemoryTrimmableRegistry.getInstance();
        // The registered trimmable has an empty trim body, so trim requests reach no code of this
        // app.
        PoolFactory.registerMemoryTrimmable(new MemoryTrimmable() {
            @Override
            public void trim(com.facebook.common.memory.MemoryTrimType trimType) {
            }
        });

        //小图磁盘缓存样式
        DiskCacheConfig smallDiskCacheConfig = DiskCacheConfig.newBuilder(HkApplication.getInstance())
                .setBaseDirectoryPath(AppUtils.getImageCacheDir()).setBaseDirectoryName("Small").setMaxCacheSize(20971520L)
                .setMaxCacheSizeOnLowDiskSpace(10485760L).setMaxCacheSizeOnVeryLowDiskSpace(5242880L).build();

        //大图磁盘缓存样式
        DiskCacheConfig mainDiskCacheConfig = DiskCacheConfig.newBuilder(HkApplication.getInstance())
                .setBaseDirectoryPath(AppUtils.getImageCacheDir()).setBaseDirectoryName("Main").setMaxCacheSize(52428800L)
                .setMaxCacheSizeOnLowDiskSpace(20971520L).setMaxCacheSizeOnVeryLowDiskSpace(5242880L).build();


        // Small images use the Small folder, capped at 20 MB (10 MB on low disk, 5 MB on very low
        // disk). Main images use the Main folder, capped at 50 MB (20 MB and 5 MB). Both folders
        // sit under getImageCacheDir.
        return OkHttpImagePipelineConfigFactory
                .newBuilder(HkApplication.getInstance(), new OkHttpClient())//支持okhttp的请求下载方式
                .setDownsampleEnabled(true)
                .setResizeAndRotateEnabledForNetwork(true)
                .setRequestListeners(requestListeners)//设置图片请求监听器
                .setBitmapMemoryCacheParamsSupplier(new BitmapMemoryCacheParamsSupplier( //内存缓存参数
                        (ActivityManager) HkApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE)
                ))
                .setMemoryTrimmableRegistry(PoolFactory)
                .setSmallImageDiskCacheConfig(smallDiskCacheConfig)//小图磁盘缓存样式
                .setMainDiskCacheConfig(mainDiskCacheConfig)//大图磁盘缓存样式
                .setBitmapsConfig(Bitmap.Config.ARGB_8888)
                .build();
    }
}
