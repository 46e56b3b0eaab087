// Stand-in for the Tencent COS upload SDK's ITask: an upload job run by UploadManager, with the
// states it passes through.
package com.tencent.upload.task;

import android.content.Context;

public abstract class ITask {
    public enum TaskState {
        WAITING,
        SENDING,
        SUCCEED,
        FAILED
    }

    private static int lastTaskId;
    private final int taskId = ++lastTaskId;

    /** The id UploadManager.cancel takes. */
    public int getTaskId() {
        return taskId;
    }

    /**
     * Runs the job for the app of the given context; called by UploadManager.
     */
    public abstract void execute(Context context);
}
