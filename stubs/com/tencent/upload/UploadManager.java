// Stand-in for the Tencent COS upload SDK's UploadManager: runs upload tasks. Nothing leaves the
// device: each task copies its file into the app's files folder (see FileUploadTask). Tasks run one
// after another on the main thread, after upload returns.
package com.tencent.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.upload.task.ITask;

import java.util.HashSet;
import java.util.Set;

public class UploadManager {
    private final Context context;
    private final String appId;
    private final Const.FileType fileType;
    private final String persistenceId;
    private final Set<Integer> queued = new HashSet<>();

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
        queued.add(task.getTaskId());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (queued.remove(task.getTaskId())) {
                    task.execute(context);
                }
            }
        });
        return true;
    }

    /**
     * Drops a task that has not started; false when it has already run or was never queued.
     */
    public boolean cancel(int taskId) {
        return queued.remove(taskId);
    }
}
