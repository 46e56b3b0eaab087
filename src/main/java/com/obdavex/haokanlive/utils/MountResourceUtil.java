/*
 * Caches ride resources. cacheMountResources takes the "data" field of a response, lets
 * saveMountJson parse it into the static model and write it to a file, then can download every
 * image it names into mount_cache. Downloads go through Fresco's image pipeline and are re-encoded
 * as PNG files. buildCarAnimation later decodes those cached files into a looping frame animation.
 * Both paths are computed when the class loads, which needs the application instance.
 */
package com.obdavex.haokanlive.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.log.Logger;
import com.obdavex.haokanlive.model.MountResourceModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class MountResourceUtil {

    /**
     * Set only by saveMountJson and null until it runs; cacheMountResources reads it right after
     * that call.
     */
    private static MountResourceModel mountModel;
    public static final String appFilesDir = HkApplication.getInstance().getFilesDir().getAbsolutePath();
    /**
     * The trailing slash lets entry names be appended directly.
     */
    public static final String mountCacheDir = appFilesDir + "/mount_cache/";

    /**
     * 播放座驾动画
     */
    public static AnimationDrawable buildCarAnimation(MountResourceModel.CarListBean.ResourceBean carResource) {
        if (carResource == null) {
            return null;
        }
        List<String> carImages = carResource.getCar_images();
        if (carImages == null) return null;

        // Frames are added only for files that decode, so early calls can return an animation with
        // fewer frames or none. At 75 ms per frame, 20 frames loop every 1.5 s.
        AnimationDrawable carAnimation = new AnimationDrawable();
        carAnimation.setOneShot(false);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_4444 uses 2 bytes per pixel instead of 4, halving frame memory.
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        for (int i=0; i<carImages.size(); i++) {
            Bitmap bmp = BitmapFactory.decodeFile(getMountCacheDir() + carImages.get(i), options);
            if (bmp == null) {
                // The download is asynchronous, so the missing frame shows up only in a later
                // build.
                downloadToCache(carImages.get(i));
            } else {
                Logger.log("CarUtil", "Bitmap.width" + bmp.getWidth() + "Bitmap.height" + bmp.getHeight());
                carAnimation.addFrame(new BitmapDrawable(HkApplication.getInstance().getResources(), bmp), 75);
            }
        }
        return carAnimation;
    }


    /**
     * 将挂件资源文件写入本地缓存
     */
    public static void cacheMountResources(JSONObject json, boolean needWriteFiles) {
        Log.e("CarUtil", "writeResFile: " + json.toString());
        String data = json.optString("data", "");

        // An empty "data" or an empty JSON array counts as nothing to cache.
        if (StringUtils.isEmpty(data) || data.equals("[]")) return;

        // Sets mountModel before the loop reads it. A parse failure throws out before anything is
        // written or downloaded.
        saveMountJson(json.optString("data"));
        // With needWriteFiles false, only the model and the JSON file are updated.
        if (mountModel != null && mountModel.getCar_list() != null && needWriteFiles) {

            for (int i = 0; i < mountModel.getCar_list().size(); i++) {
                MountResourceModel.CarListBean carModel = mountModel.getCar_list().get(i);
                MountResourceModel.CarListBean.ResourceBean carResModel = carModel.getResource();
                if (carResModel == null) continue;

                List<String> carList = carResModel.getCar_images();
                if (carList != null) {
                    for (int j = 0; j < carList.size(); j++) {
                        MountResourceUtil.downloadToCache(carList.get(j));
                    }
                }

                List<String> cloudImages = carResModel.getCloud_images();
                if (cloudImages != null) {
                    for (int j = 0; j < cloudImages.size(); j++) {
                        MountResourceUtil.downloadToCache(cloudImages.get(j));
                    }
                }

                String airCraftImage = carResModel.getAirCraft_image();
                if (!StringUtils.isEmpty(airCraftImage)) {
                    MountResourceUtil.downloadToCache(airCraftImage);
                }
            }
        }
    }

    /* ------------------------------------------------*/
    public  static void downloadResource(String path, String url) {
        if (StringUtils.isEmpty(path) || StringUtils.isEmpty(url)) {
            Logger.log("CarUtil", "文件无法存储，url:" + url + "  path:" + path);
            return;
        }
        // createFilePath makes parent directories and an empty file, or returns true if the file
        // already exists; the download then overwrites it.
        if (FileUtils.createFilePath(path)) {
            fetchBitmapToFile(HkApplication.getInstance(), url, path);
        } else {
            Logger.log("CarUtil", "文件创建失败，url:" + url);
        }
    }

    /**
     * The same string serves as the file name appended to the cache dir and as the URL passed to
     * the download.
     */
    private static void downloadToCache(String name) {
        String path = mountCacheDir + name;
        try {
            // The trailing separator stops a sibling such as mount_cache2 from passing. A name
            // with ".." that resolves outside the cache dir fails the prefix check and is skipped.
            String base = new File(mountCacheDir).getCanonicalPath() + File.separator;
            if (!new File(path).getCanonicalPath().startsWith(base)) {
                Logger.log("CarUtil", "文件无法存储，url:" + name + "  path:" + path);
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        downloadResource(path, name);
    }
    /**
     * 下载图片并保存到指定文件
     */
    private static void fetchBitmapToFile(Context context, final String url, final String path) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setProgressiveRenderingEnabled(true)
                .build();

        // CallerThreadExecutor runs the callbacks on the thread that delivers the result, so the
        // PNG write happens there, not on the main thread.
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchDecodedImage(request, context).subscribe(new com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(@Nullable Bitmap source) {
                // The bitmap handed to this subscriber is valid only during the callback, which is
                // why it is saved synchronously here.
                if (source != null) {
                    Boolean result = saveBitmap(source, path);
                    if (result) {
                        Log.e("CarUtil", "座驾资源下载成功！" + url + "   " + path + "Bitmap.Width:" + source.getWidth() + "Bitmap.Height:" + source.getHeight());
                    } else {
                        Log.e("CarUtil", "座驾资源下载失败！" + url + "   " + path);
                    }
                } else {
                    Log.e("CarUtil", "座驾资源下载失败！bitmap null - " + url + "   " + path);
                }
            }

            @Override
            public void onFailureImpl(com.facebook.datasource.DataSource dataSource) {
                // Failures are only logged; a later buildCarAnimation finds the file missing and
                // requests it again.
                Log.e("CarUtil", "座驾资源下载失败！" + url + "   " + path);
            }
        }, com.facebook.common.executors.CallerThreadExecutor.getInstance());
    }

    private static Boolean saveBitmap(Bitmap bm, String path) {
        if (TextUtils.isEmpty(path)) {
            throw new NullPointerException("保存的路径不能为空");
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect.
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            Log.e("CarUtil", "saveBitmap: " +  e);
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            Log.e("CarUtil", "saveBitmap: " +  e);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static String getMountCacheDir() {
        return mountCacheDir;
    }

        /** 解析挂件资源集合并写入本地缓存 **/
        public static void saveMountJson(String json) {
            // An empty string leaves the previous mountModel and file untouched.
            if (!TextUtils.isEmpty(json)) {
                Gson gson = new GsonBuilder().create();
                // The model is replaced before the file write, so the in-memory state updates even
                // if writing fails.
                mountModel = gson.fromJson(json, MountResourceModel.class);
                synchronized (json) {
                    File file = new File(HkApplication.getInstance().getFilesDir(), "mount_json");
                    if (file.exists()) {
                        file.delete();
                    }
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(file);
                        IOUtils.write(json, fos, "UTF-8");
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        /** 读取挂件资源集合缓存 **/
        public static String readMountJson() {

            // Returns the raw JSON without parsing it or setting mountModel. It returns "" both
            // when the file is missing and when reading fails.
            File file = new File(HkApplication.getInstance().getFilesDir(), "mount_json");
            if (file.exists()) {
                String data = "";
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                    data = IOUtils.toString(fis, "UTF-8");
                    // Returning inside try still runs the finally block, so the stream is closed.
                    return data;
                } catch (IOException e) { // Handle File I/O Exceptions...
                    e.printStackTrace();
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return "";
        }
}
