package com.obdavex.haokanlive.accountim;

import android.content.Context;
import android.util.Log;

import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.FileUploadTask;

/**
 * 云存储上传
 *
 * Uploads the user's pictures (avatars, covers, identity photos) to the app's picture bucket of
 * the cloud storage, signed with the signature the API hands out (ApiClient.cosSignature). Each
 * upload's result is told to the UploadCallback, possibly off the main thread.
 */
public class CosUploader {

    private static final String TAG = CosUploader.class.getSimpleName();

    /** The cloud storage app and the bucket the pictures go to, as the video cover upload uses. */
    private static final String COS_APP_ID = "YOUR_APP_ID";
    private static final String PERSISTENCE_ID = "qcloudphoto";
    private static final String BUCKET = "picture";

    /**
     * Told the result of each upload: code 0 and the uploaded file's URL, or the error code and
     * its message.
     */
    public interface UploadCallback {
        void onUploadResult(int code, String desc);
    }

    private final UploadManager uploadManager;
    private final UploadCallback callback;

    public CosUploader(Context context, UploadCallback callback) {
        // Each CosUploader has its own UploadManager; all of them upload into the same bucket.
        this.uploadManager = new UploadManager(context, COS_APP_ID, Const.FileType.File, PERSISTENCE_ID);
        this.callback = callback;
    }

    /**
     * Uploads the local file to destPath (e.g. "/avatar/name.png") of the bucket.
     *
     * @param overwrite whether a file already at destPath may be replaced (the app always allows
     *                  it, and the storage here always replaces)
     */
    public void upload(String srcPath, final String destPath, String signature, boolean overwrite) {
        FileUploadTask task = new FileUploadTask(BUCKET, srcPath, destPath, null, new IUploadTaskListener() {
            @Override
            public void onUploadSucceed(FileInfo result) {
                if (callback != null) {
                    // On success the desc argument carries the uploaded file's URL, not a message.
                    callback.onUploadResult(0, result.url);
                }
            }

            @Override
            public void onUploadFailed(int errorCode, String errorMessage) {
                Log.e(TAG, "upload to " + destPath + " failed: " + errorCode + " " + errorMessage);
                if (callback != null) {
                    // The storage's own error codes are never 0, so 0 always means success.
                    callback.onUploadResult(errorCode == 0 ? -1 : errorCode, errorMessage);
                }
            }

            @Override
            public void onUploadProgress(long totalSize, long sendSize) {
            }

            @Override
            public void onUploadStateChange(ITask.TaskState state) {
            }
        });
        // Signature from ApiClient.cosSignature; it must cover destPath in BUCKET.
        task.setAuth(signature);
        // False means the task was never queued; the callback then hears -1 at once, on the
        // caller's thread.
        if (!uploadManager.upload(task) && callback != null) {
            callback.onUploadResult(-1, "upload could not start");
        }
    }
}
