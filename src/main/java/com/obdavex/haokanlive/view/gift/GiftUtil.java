/*
 * Keeps gift resources in the app's private files directory: a gift list text file, downloaded zip
 * archives unpacked into per-archive folders, and gift images saved under a "gift" folder.
 * readGiftList and writeGiftList exchange the list as UTF-8 text in a file named gift_list.
 * downloadGiftZip fetches an archive with OkHttp, writes it to a file named after fileName on a
 * new thread, then unzips it into the folder getGiftZipDir derives. loadGiftImage shows an image
 * in a SimpleDraweeView and, when caching is asked, saves a copy through cacheOrDownloadImage,
 * which either copies Fresco's disk-cache file or saves the decoded bitmap; getGiftFilePath
 * returns where that copy lives.
 */
package com.obdavex.haokanlive.view.gift;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.log.Logger;
import com.obdavex.haokanlive.utils.FileUtils;
import com.obdavex.haokanlive.utils.StringUtils;
import com.obdavex.haokanlive.utils.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;

public class GiftUtil {

    /**
     * Returns "" for a null context, a missing file or a read error, so callers cannot tell an
     * empty list from a failure; exceptions are printed and control falls through to the final
     * return.
     */
    public static String readGiftList(Context context) {
        if(context == null){
            return "";
        }
        File giftListFile = new File(context.getFilesDir(),"gift_list");
        if(giftListFile.exists()){
            InputStream in = null;
            try {
                in = new FileInputStream(giftListFile);
                String content =  IOUtils.toString(in, "UTF-8");
                return content;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                if(in!=null){
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return "";
    }
    public static void writeGiftList(Context context,String giftList) {
        // A null or empty list is skipped entirely, so the previously stored file stays in place.
        if(!TextUtils.isEmpty(giftList)){
            FileOutputStream out = null;
            synchronized (giftList) {
                File giftListFile = new File(context.getFilesDir(),"gift_list");
                // The old file is removed before the new content is written in its place.
                if(giftListFile.exists()){
                    giftListFile.delete();
                }
                try {
                    out = new FileOutputStream(giftListFile);
                    IOUtils.write(giftList, out, "UTF-8");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally{
                    if(out!=null){
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }
    }

    /**
     * Returns at once; the download, write and unzip run later and report only through log lines,
     * so callers get no result. An empty url or fileName does nothing.
     */
    public static void downloadGiftZip(String url,final String fileName){

        if(StringUtils.isEmpty(url) || StringUtils.isEmpty(fileName)){
            return;
        }

        Request request = new Request.Builder()
                .url(url)
                .build();



        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Logger.log("GiftUtil", e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                // Writing and unzipping happen off the callback thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The body stream is consumed on the worker thread, not on OkHttp's
                        // callback thread.
                        InputStream inputStream = response.body().byteStream();
                        // The archive is stored under its own name, e.g. fileName "hearts.zip" is
                        // written to files/hearts.zip and unpacked into files/hearts/.
                        File gitTempFile = new File(HkApplication.getInstance().getFilesDir(),fileName);
                        boolean createFile = FileUtils.recreateFile(gitTempFile);

                        String giftDirPath = getGiftZipDir(fileName);
                        File giftDir = new File(giftDirPath);
                        boolean createGiftZipDir = FileUtils.createDirectory(giftDir);
                        // Writing starts only when both the archive file and the target folder
                        // were created; otherwise each failed step gets its own log line.
                        if(createGiftZipDir && createFile){
                            boolean streamToPath = FileUtils.writeStreamToPath(gitTempFile.getAbsolutePath(), inputStream, false);
                            if(streamToPath){
                                try {
                                    // An unzip IOException is printed rather than passed to
                                    // Logger.
                                    boolean unZip = ZipUtils.unzip(gitTempFile, giftDir);
                                    if(unZip){
                                        Logger.log("GiftUtil", "json zip解压成功");
                                    }else{
                                        Logger.log("GiftUtil", "json zip解压失败");
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                Logger.log("GiftUtil", "json zip写入失败");
                            }
                        }else{
                            if(!createGiftZipDir){
                                Logger.log("GiftUtil","json图片目录创建失败");
                            }
                            if(!createFile){
                                Logger.log("GiftUtil","json图片压缩包创建失败");
                            }
                        }
                    }
                }).start();
            }
        });


    }

    /**
     * Keeps only the text before the first dot, e.g. "rose.v2.zip" gives filesDir + "/rose/", with
     * a trailing slash; an empty name gives "".
     */
    public static String getGiftZipDir(String fileName){
        if(StringUtils.isEmpty(fileName)){
            return "";
        }
        return  HkApplication.getInstance().getFilesDir()+"/"+fileName.split("\\.")[0]+"/";
    }

    /**
     * The view's tag remembers the URL last requested for it, so asking again for the same URL
     * returns without reloading; url must not be null because compareTo is called on it.
     */
    public static void loadGiftImage(final SimpleDraweeView draweeView, String url,
                                     final ImageRequest.CacheChoice cacheChoice, final String giftName, final boolean isCache, final Context context){
        String oldSrcUrl = "";
        if (draweeView.getTag() != null){
            oldSrcUrl = (String) draweeView.getTag();
        }

        // compareTo returning 0 means the strings are equal.
        if (url.compareTo(oldSrcUrl) == 0){
            return;
        }
        File giftMadeImageDir = new File(context.getFilesDir(),"gift");
        // The "gift" folder is created up front so the cache copy or bitmap save below has a
        // target.
        FileUtils.createDirectory(giftMadeImageDir);
        if(isCache){
            File inGiftMadeImg = new File(giftMadeImageDir.getAbsolutePath(),giftName);
            if(inGiftMadeImg.exists()){
                draweeView.setTag(url);
                draweeView.setImageURI("file://"+inGiftMadeImg.getAbsolutePath());
                return;
            }
        }

        // The tag is set here and in the local-file shortcut, so it always holds the URL last
        // requested for the view.
        draweeView.setTag(url);
        final ImageRequest imageRequest =
                ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                        .setCacheChoice(cacheChoice)
                        .build();

        // Passing the old controller lets Fresco reuse it for the new request instead of starting
        // from scratch.
        draweeView.setController(((PipelineDraweeControllerBuilder) ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)).setOldController(draweeView.getController()))
                .build());
        // With caching on, a local copy is also stored so the next call with the same giftName
        // takes the file shortcut above.
        if(isCache){
            cacheOrDownloadImage(imageRequest,giftMadeImageDir,giftName,context);
        }


    }

    /**
     * Builds the encoded cache key with a null caller context. If Fresco's disk cache holds the
     * encoded bytes they are copied unchanged; otherwise the image is fetched, decoded and saved
     * as PNG, so a saved file may be in either form.
     */
    public static void cacheOrDownloadImage(ImageRequest imageRequest, final File dir, final String giftName, Context context){
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, null);

        File cachedFile = getCachedFile(cacheKey);

        if(cachedFile ==null){
            downloadImage(imageRequest,dir,giftName,context);
        }else{
            copyFile(cachedFile,dir,giftName);
        }
    }


    // Looks the key up in both disk caches of the image pipeline
    public static File getCachedFile(CacheKey cacheKey){
        File cachedFile = null;
        if(cacheKey != null){

            // The main cache is checked first and the small-image cache only as a fallback; the
            // resource is cast to FileBinaryResource to reach the file on disk.
            if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
                FileBinaryResource cacheResource = (FileBinaryResource) ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
                cachedFile = cacheResource.getFile();
            }else if(ImagePipelineFactory.getInstance().getSmallImageFileCache().hasKey(cacheKey)){
                FileBinaryResource cacheResource = (FileBinaryResource) ImagePipelineFactory.getInstance().getSmallImageFileCache().getResource(cacheKey);
                cachedFile = cacheResource.getFile();
            }
        }
        return cachedFile;
    }

    /**
     * Writes fromFile to toDir/giftName, overwriting any existing file, and returns true only when
     * the transfer finished and every close succeeded; an exception while opening or copying
     * yields false.
     */
    public static boolean copyFile(File fromFile,File toDir,String giftName){
        FileInputStream inputStream = null;
        FileChannel fc = null;
        FileOutputStream outputStream = null;
        FileChannel outfc = null;
        boolean copyScess = false;
        boolean transferred = false;
        try {
            inputStream = new FileInputStream(fromFile);
            fc = inputStream.getChannel();
            File targetFile = new File(toDir,giftName);

            outputStream = new FileOutputStream(targetFile);

            outfc = outputStream.getChannel();

            // A single transferTo from position 0 across the source's full size.
            fc.transferTo(0, fc.size(), outfc);
            transferred = true;

        } catch (IOException e) {
            // a failed copy is reported through the return value
        } finally {
            try {
                if(inputStream !=null){
                    inputStream.close();
                }
                if(fc != null){
                    fc.close();
                }
                if(outputStream !=null){
                    outputStream.close();
                }
                if(outfc != null){
                    outfc.close();
                }
                // Set only after all four closes pass, so a close failure skips this and returns
                // false.
                copyScess = transferred;
            } catch (IOException e) {
                e.printStackTrace();
                return copyScess;
            }

        }
        return copyScess;



    }

    /**
     * Subscribes with CallerThreadExecutor, so the callbacks run on whichever pipeline thread
     * delivers the result, and the PNG encoding and file write happen there too.
     */
    public static void downloadImage(ImageRequest imageRequest,final File dir,final String giftName,Context context){

        Fresco.getImagePipeline().fetchDecodedImage(imageRequest, context).subscribe(new BaseBitmapDataSubscriber() {

            @Override
            public void onNewResultImpl(Bitmap bitmap) {
                // A null bitmap is logged and nothing is written.
                if (bitmap == null) {
                    Log.e("GiftUtil", "下载的礼物资源bitmap为null");
                    return;
                }

                File gfile = new File(dir,giftName);
                // Parent folders are created before the file is recreated, since FileOutputStream
                // cannot create them.
                FileUtils.createDirPath(gfile.getParent());
                boolean createFlag=FileUtils.recreateFile(gfile);
                // A failed file creation is only logged; the write below is still attempted and
                // its IOException caught.
                if(!createFlag) {
                    Log.e("GiftUtil", "礼物资源存储文件创建失败");
                }else{
                    Log.e("GiftUtil",giftName);
                }
                try {
                    FileOutputStream fileout =new FileOutputStream(gfile);
                    // PNG is lossless, so quality 100 keeps every pixel; the saved file is PNG
                    // whatever the source format was.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileout);
                    fileout.flush();
                    fileout.close();

                } catch (IOException e) {
                    Log.e("GiftUtil", e.getCause()+e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                Log.e("GiftUtil", String.valueOf(dataSource.getFailureCause()));
                Log.e("GiftUtil", "保存图片失败啦,无法下载图片");
            }

        }, com.facebook.common.executors.CallerThreadExecutor.getInstance());


    }

    /**
     * Returns the path loadGiftImage checks for a saved copy without testing that the file exists;
     * a null context or name gives "".
     */
    public static String getGiftFilePath(Context context,String sName) {
        if(context == null || sName == null){
            return "";
        }
        File giftMadeImageDir = new File(context.getFilesDir(),"gift");
        File inGiftMadeImg = new File(giftMadeImageDir.getAbsolutePath(),sName);
        return inGiftMadeImg.getAbsolutePath();
    }
}
