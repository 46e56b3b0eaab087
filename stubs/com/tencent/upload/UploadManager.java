// Stand-in for the Tencent COS upload SDK's UploadManager: runs upload tasks. Nothing leaves the
// device: each task copies its file into the app's files folder (see FileUploadTask). Tasks run one
// after another on the main thread, after upload returns.
package com.tencent.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.upload.task.ITask;

public class UploadManager {
    private final Context context;
    private final String appId;
    private final Const.FileType fileType;
    private final String persistenceId;

    public UploadManager(Context context, String appId, Const.FileType fileType, String persistenceId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
        this.fileType = fileType;
        this.persistenceId = persistenceId;
    }

    /**
     * Queues the task; false for a null task.
     */
    public boolean upload(final ITask task) {
        if (task == null) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                task.execute(context);
            }
        });
        return true;
    }
}
