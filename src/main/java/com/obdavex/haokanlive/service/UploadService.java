/*
 * Runs one video upload as a started service, driven by server replies and broadcasts.
 * onStartCommand registers receivers, reads an optional "video_info" parcel and asks preUpload
 * whether to transcode. A new video is then either compressed into a fresh file or uploaded from
 * its source path; without a parcel, the values saved by an earlier run are reloaded. Every path
 * ends in fetchUploadToken, whose token starts the upload task. A custom notification shows
 * progress, and its buttons send broadcasts back to the service. The receivers and the upload
 * listener share the paused, cancelled and resumeReady flags.
 */
package com.obdavex.haokanlive.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.UploadVideoInfo;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.utils.videocompress.MediaController;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.FileUploadTask;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class UploadService extends Service {

    /**
     * One fixed id, so every notify call replaces the same notification and cancel removes it.
     */
    private int notificationId = 19172439;
    private NotificationClickReceiver clickReceiver;
    private ConnectionChangeReceiver connectionReceiver;
    private IsCancelReceiver cancelReceiver;
    /**
     * Byte length of the file being uploaded, set in startUpload and shown in the progress text.
     */
    private long totalSize;
    /**
     * Selects the "paused" look and start button in updateProgressNotification.
     */
    private boolean paused;
    /**
     * While set, upload progress callbacks no longer redraw the notification.
     */
    private boolean cancelled;
    private NotificationManager notificationManager;
    private UploadVideoInfo videoInfo;

    private NotificationCompat.Builder notificationBuilder;
    private RemoteViews notificationViews;
    private String direction;
    private String videoPath;
    private String duration;
    private String fileName;
    /**
     * True means a start request may ask for a new token. It is cleared when one is asked for and
     * set again by pause, upload failure or loss of Wi-Fi, so repeated start presses trigger one
     * request.
     */
    private boolean resumeReady = true;
    private String coverUri;
    private String videoTitle;
    private String longitude;
    private String latitude;
    /**
     * Kept so that a new token request cancels any one still in flight.
     */
    private Request tokenRequest;
    private Request transcodeRequest;
    /**
     * Path of the picked video: the compression input, or the upload file when no transcoding is
     * needed.
     */
    private String sourcePath;
    /**
     * Kept after upload starts so pause, delete and loss of Wi-Fi can cancel the running task.
     */
    private UploadManager activeUploadManager;
    private FileUploadTask activeUploadTask;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        registerReceivers();
        if (null != intent) {
            // A null videoInfo makes queryTranscodeState take the resume path using saved values.
            videoInfo = intent.getParcelableExtra("video_info");
        }
        queryTranscodeState();

        // The service is not recreated after being killed; resuming relies on a later start with
        // no "video_info".
        return START_NOT_STICKY;
    }

    // 查询转码状态
    private void queryTranscodeState() {
        String userId = HkApplication.getInstance().getCurrentUserId();

        // Cancelling the earlier request means only the latest reply is acted on.
        if (transcodeRequest != null) {
            transcodeRequest.cancel();
        }

        if (!TextUtils.isEmpty(userId)) {
            transcodeRequest = ApiClient.getInstance().preUpload(userId,
                    "1", new ApiCallback<JSONObject>() {
                        @Override
                        public void onFailure(VolleyError error) {
                            Log.e("UploadService", String.valueOf(error));
                            if (transcodeRequest != null) {
                                transcodeRequest.cancel();
                                transcodeRequest = null;
                            }
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            Log.e("UploadService", response.toString());

                            // State 0 is success. Any other state shows the server's message and
                            // goes through onFailure(null), which drops the request.
                            int status = response.optInt("state");
                            if (status == 0) {
                                JSONObject data = response.optJSONObject("data");
                                int transcodeFlag = data.optInt("transcode");
                                // A transcode flag of 1 means compress first; any other value
                                // uploads the picked file unchanged.
                                if (transcodeFlag == 1) {
                                    if (videoInfo == null) {  // 恢复上传
                                        loadSavedInfo();

                                        showNotification();
                                        fetchUploadToken();
                                    } else {  // 新上传
                                        createOutputAndCompress();
                                    }
                                } else {
                                    if (videoInfo == null) {  // 恢复上传
                                        loadSavedInfo();

                                        showNotification();
                                        fetchUploadToken();
                                    } else {  // 新上传
                                        saveVideoInfo();
                                        // saveVideoInfo stored the videoPath held before this
                                        // line, so "upload_path" is stored again with the source
                                        // path set here.
                                        videoPath = sourcePath;
                                        AppUtils.putString(UploadService.this, "upload_path", videoPath);

                                        showNotification();
                                        fetchUploadToken();
                                    }
                                }
                            } else {
                                String message = ErrorMessages.getErrorMessage(status, getApplicationContext());
                                CustomToast.makeText(getApplicationContext(), message, 2000).show();

                                onFailure(null);
                            }
                        }
                    });
            ApiClient.addRequest(transcodeRequest);
        }
    }


    // 恢复上传，从本地存储重新获取上传视频信息
    private void loadSavedInfo() {
        // Reads back the keys saveVideoInfo writes. sourcePath is not restored, so a resumed
        // upload sends whatever "upload_path" holds: the compressed file or the source path.
        coverUri = AppUtils.getString(this, "upload_cover");
        videoTitle = AppUtils.getString(this, "upload_title");
        videoPath = AppUtils.getString(this, "upload_path");
        fileName = AppUtils.getString(this, "upload_fileName");
        direction = AppUtils.getString(this, "upload_direction");
        duration = AppUtils.getString(this, "upload_duration");
        longitude = AppUtils.getString(this, "upload_long");
        latitude = AppUtils.getString(this, "upload_lat");
    }

    // 新上传，在本地存储中保存上传视频信息
    private void saveVideoInfo() {
        // sourcePath is the path part of the video URI.
        Uri videoUri = Uri.parse(videoInfo.videoUri);
        sourcePath = videoUri.getPath();
        coverUri = videoInfo.coverUri;
        videoTitle = videoInfo.videoTitle;
        fileName = videoInfo.fileName;
        direction = videoInfo.direction;
        duration = videoInfo.duration;
        longitude = videoInfo.mLong;
        latitude = videoInfo.mLat;

        // This stores whatever videoPath holds at the time of the call, so callers set videoPath
        // first or store it again afterwards.
        AppUtils.putString(this, "upload_path", videoPath);
        AppUtils.putString(this, "upload_title", videoTitle);
        AppUtils.putString(this, "upload_cover", coverUri);
        AppUtils.putString(this, "upload_fileName", fileName);
        AppUtils.putString(this, "upload_direction", direction);
        AppUtils.putString(this, "upload_duration", duration);
        AppUtils.putString(this, "upload_long", longitude);
        AppUtils.putString(this, "upload_lat", latitude);
    }

    private void createOutputAndCompress() {
        // The output is named "VIDEO_" plus the current time as yyyyMMdd_HHmmss (US locale) plus
        // ".mp4" inside the app's video directory.
        File file = new File(
                AppUtils.getVideoDirectory(),
                "VIDEO_"
                        + new SimpleDateFormat("yyyyMMdd_HHmmss",
                        Locale.US).format(new Date()) + ".mp4");

        if (!file.exists()) {
            try {
                // A failure to create the file is only printed; videoPath is still set to it
                // below.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        videoPath = file.getAbsolutePath();
        // Called after videoPath points at the output file, so "upload_path" records the
        // compressed file for a later resume.
        saveVideoInfo();
        showNotification();

        // Compression runs off the main thread; its result arrives in onCompressFinished.
        new CompressTask().execute();
    }

    /**
     * Builds a new builder and views on every call, so any earlier progress and button state are
     * reset to 0%. The other notification methods reuse these objects, so this must run before
     * them.
     */
    private void showNotification() {
        notificationBuilder = new NotificationCompat.Builder(this);
        notificationViews = new RemoteViews(getPackageName(), R.layout.notification);
        notificationViews.setTextViewText(R.id.tv_title, videoTitle);
        notificationViews.setProgressBar(R.id.pb_progress, 100, 0, false);
        notificationViews.setTextViewText(R.id.tv_tip, "0%");
        notificationViews.setTextColor(R.id.tv_title, Color.parseColor("#ff00d0ae"));
        notificationViews.setImageViewUri(R.id.iv_bitmap, Uri.parse(coverUri));
        notificationBuilder
                .setContent(notificationViews)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setOngoing(false)
                .setSmallIcon(R.drawable.ic_launcher);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    private void fetchUploadToken() {
        // Both flags are cleared so the coming upload's progress shows again.
        cancelled = false;
        paused = false;

        final String userId = HkApplication.getInstance().getCurrentUserId();
        if (tokenRequest != null) {
            tokenRequest.cancel();
        }
        if (!TextUtils.isEmpty(userId)) {
            tokenRequest = ApiClient.getInstance().qiniuToken(userId,
                    "1", new ApiCallback<JSONObject>() {
                        @Override
                        public void onFailure(VolleyError error) {
                            Log.e("UploadService", String.valueOf(error));

                            if (tokenRequest != null) {
                                tokenRequest.cancel();
                                tokenRequest = null;
                            }
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            Log.e("UploadService", response.toString());

                            int status = response.optInt("state");
                            if (status == 0) {
                                JSONObject data = response.optJSONObject("data");
                                // The upload token is read from data.token and passed to
                                // startUpload.
                                final String uploadToken = data.optString("token");
                                startUpload(uploadToken);
                            } else {
                                String message = ErrorMessages.getErrorMessage(status, getApplicationContext());
                                CustomToast.makeText(getApplicationContext(), message, 2000).show();

                                onFailure(null);
                            }
                        }
                    });
            ApiClient.addRequest(tokenRequest);
        }

    }

    private void startUpload(String uploadToken) {
        // The video goes to the cloud storage the cover went to, under "/video/<fileName>" next to
        // "/cover/<fileName>", with the upload token as its authorisation. The token makes the
        // storage tell the server of the upload, with the details carried in the task's attributes.
        File videoFile = new File(videoPath);
        totalSize = videoFile.length();
        // The flag stays false until success, delete or "is_cancel" sets it back to true.
        AppUtils.saveFlag(this, "is_uploaded_finish", false);
        JSONObject details = new JSONObject();
        try {
            // org.json drops a key whose value is null, so missing details are simply left out of
            // the attributes.
            details.put("title", videoTitle).put("cover", fileName).put("direction", direction)
                    .put("duration", duration).put("longitude", longitude).put("latitude", latitude);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        UploadManager uploadManager = new UploadManager(this, "YOUR_APP_ID", Const.FileType.File, "qcloudphoto");
        FileUploadTask videoUploadTask = new FileUploadTask("picture", videoFile.getAbsolutePath(), "/video/" + fileName,
                details.toString(), new IUploadTaskListener() {
                    @Override
                    public void onUploadSucceed(FileInfo result) {
                        Log.e("UploadService", result.toString());
                        // On success the finish flag is set, the notification is removed and the
                        // service stops.
                        AppUtils.saveFlag(UploadService.this, "is_uploaded_finish", true);
                        notificationManager.cancel(notificationId);
                        stopSelf();
                    }

                    @Override
                    public void onUploadFailed(int errorCode, String errorMessage) {
                        Log.e("UploadService", errorCode + " " + errorMessage);
                        // Left paused, so the notification's start button asks for a new token.
                        paused = true;
                        resumeReady = true;
                        updateProgressNotification(0);
                    }

                    @Override
                    public void onUploadProgress(long totalSize, long sendSize) {
                        if (!cancelled && !paused && totalSize > 0) {
                            // The product is computed as a long before dividing, so large files
                            // don't overflow. For example, 2,500,000 bytes sent of 10,000,000
                            // gives 25.
                            updateProgressNotification((int) (sendSize * 100 / totalSize));
                        }
                    }

                    @Override
                    public void onUploadStateChange(ITask.TaskState currentState) {
                    }
                });
        videoUploadTask.setAuth(uploadToken);
        uploadManager.upload(videoUploadTask);
        // Stored only after upload() is called, so cancelActiveUpload has nothing to cancel before
        // then.
        activeUploadManager = uploadManager;
        activeUploadTask = videoUploadTask;
    }

    private void cancelActiveUpload() {
        if (activeUploadManager != null && activeUploadTask != null) {
            // Only the task reference is cleared, so a second cancel does nothing.
            activeUploadManager.cancel(activeUploadTask.getTaskId());
            activeUploadTask = null;
        }
    }

    /**
     * Hides pause and cancel and makes the notification ongoing while compressing. It is called
     * from CompressTask's background thread.
     */
    private void showCompressingNotification() {
        notificationViews.setTextViewText(R.id.tv_tip, "正在压缩中...");
        notificationViews.setViewVisibility(R.id.tv_pause, View.GONE);
        notificationViews.setViewVisibility(R.id.tv_delete, View.GONE);
        notificationBuilder.setContent(notificationViews);
        notificationBuilder.setOngoing(true);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Every pause path passes 0, so a paused notification always shows an empty bar.
     */
    private void updateProgressNotification(int progress) {

        notificationViews.setProgressBar(R.id.pb_progress, 100, progress, false);
        notificationViews.setViewVisibility(R.id.tv_pause, View.VISIBLE);
        notificationViews.setViewVisibility(R.id.tv_delete, View.VISIBLE);

        if (paused) {
            notificationViews.setTextViewText(R.id.tv_tip, "上传已暂停");
            notificationViews.setTextViewText(R.id.tv_pause, "开始");
            Intent resumeIntent = new Intent("notification_start");
            // All three PendingIntents use request code 0 but different actions, so they stay
            // distinct. FLAG_UPDATE_CURRENT reuses an existing one.
            PendingIntent resumePendingIntent = PendingIntent.getBroadcast(
                    this, 0, resumeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationViews.setOnClickPendingIntent(R.id.tv_pause, resumePendingIntent);
            notificationBuilder.setOngoing(false);
        } else {
            notificationViews.setTextViewText(R.id.tv_tip,
                    AppUtils.formatSize(totalSize) + "  " + progress+"%");
            notificationViews.setTextViewText(R.id.tv_pause, "暂停");
            Intent pauseIntent = new Intent("notification_pause");
            PendingIntent pausePendingIntent = PendingIntent.getBroadcast(
                    this, 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationViews.setOnClickPendingIntent(R.id.tv_pause, pausePendingIntent);
        }
        notificationViews.setTextViewText(R.id.tv_delete, "取消");
        Intent cancelIntent = new Intent("notification_delete");
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(
                this, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationViews.setOnClickPendingIntent(R.id.tv_delete, cancelPendingIntent);

        notificationBuilder.setContent(notificationViews);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // These receivers were registered in onStartCommand; they stop getting broadcasts once the
        // service is destroyed.
        unregisterReceiver(clickReceiver);
        unregisterReceiver(connectionReceiver);
        unregisterReceiver(cancelReceiver);
    }

    private void registerReceivers() {
        clickReceiver = new NotificationClickReceiver();
        IntentFilter clickFilter = new IntentFilter();
        clickFilter.addAction("notification_pause");
        clickFilter.addAction("notification_start");
        clickFilter.addAction("notification_delete");
        registerReceiver(clickReceiver, clickFilter);

        connectionReceiver = new ConnectionChangeReceiver();
        IntentFilter connectionFilter = new IntentFilter();
        connectionFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectionReceiver, connectionFilter);

        cancelReceiver = new IsCancelReceiver();
        IntentFilter cancelFilter = new IntentFilter();
        cancelFilter.addAction("is_cancel");
        cancelFilter.addAction("is_continue");
        registerReceiver(cancelReceiver, cancelFilter);
    }

    public class NotificationClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentName = intent.getAction();
            // Pause also sets cancelled, so late progress callbacks from the cancelled task cannot
            // redraw the paused notification.
            if (intentName.equals("notification_pause")) {
                paused = true;
                resumeReady = true;
                cancelled = true;
                cancelActiveUpload();
                updateProgressNotification(0);
            }
            if (intentName.equals("notification_start")) {
                paused = false;
                updateProgressNotification(0);
                // The notification is switched at once, but a token is requested only if none has
                // been asked for since the last pause.
                if (resumeReady) {
                    resumeReady = false;
                    fetchUploadToken();
                }
            }
            if (intentName.equals("notification_delete")) {
                cancelled = true;
                cancelActiveUpload();
                notificationManager.cancel(notificationId);
                // Marks the upload as finished so nothing tries to resume it after the service
                // stops.
                AppUtils.saveFlag(UploadService.this, "is_uploaded_finish", true);
                stopSelf();
            }
        }
    }

    public class IsCancelReceiver  extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentName =intent.getAction();
            if(intentName.equals("is_cancel")){
                // Sets cancelled, which stops progress redraws, and removes the notification; the
                // service itself keeps running here.
                cancelled = true;
                notificationManager.cancel(notificationId);
                AppUtils.saveFlag(UploadService.this, "is_uploaded_finish", true);
            }
            if(intentName.equals("is_continue")){
                // Shows a fresh notification at 0%. The upload restarts only if it was paused and
                // no token request is pending.
                showNotification();
                if (paused && resumeReady) {
                    resumeReady = false;
                    fetchUploadToken();
                }
            }
        }
    }

    public class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only Wi-Fi decides. Any connectivity change that finds Wi-Fi in a state other than
            // CONNECTED pauses and cancels the upload.
            NetworkInfo netWorkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo.State wifiState = netWorkInfo.getState();
            if (NetworkInfo.State.CONNECTED != wifiState) {
                paused = true;
                resumeReady = true;
                cancelled = true;
                cancelActiveUpload();
                // The notification views may not exist yet if this broadcast arrives before
                // showNotification has run.
                if (notificationViews != null) {
                    updateProgressNotification(0);
                }
            }
            netWorkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netWorkInfo != null) {
                netWorkInfo.getState();
            }
        }
    }

    public class CompressTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            Log.e("UploadService", "compressing...");
            showCompressingNotification();
            Intent intent = new Intent();
            intent.setAction("compressing");
            intent.putExtra("is_compressing", true);
            sendBroadcast(intent);
            // Writes the compressed copy of sourcePath to videoPath and returns whether that
            // succeeded.
            return MediaController.getInstance().compressVideo(sourcePath, videoPath);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread once compression ends.
            onCompressFinished(result);
        }

        /**
         * On failure no upload starts; is_compressing=false is broadcast, the notification is
         * removed and the service stops.
         */
        protected void onCompressFinished(Boolean result) {
            super.onPostExecute(result);
            Intent intent = new Intent();
            intent.setAction("compressing");
            intent.putExtra("is_compressing", false);
            sendBroadcast(intent);
            // On success it goes straight to fetchUploadToken, which uploads videoPath, the
            // compressed file.
            if (result) {
                Log.e("UploadService", "compress completed");
                fetchUploadToken();
            } else {
                notificationManager.cancel(notificationId);
                stopSelf();
            }
        }

    }

}
