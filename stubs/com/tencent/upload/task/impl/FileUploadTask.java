// Stand-in for the Tencent COS upload SDK's FileUploadTask: uploads one file to a bucket path. Here
// the "bucket" is the folder cos/<bucket> in the app's files folder: the file is copied to
// <bucket folder>/<destination path>, progress is reported as it is copied, and success carries the
// file:// URL of the copy. A task without a signature or without a readable source fails.
// An authorisation of the form "<signature>:<callback URL in URL-safe Base64>" is an upload token
// that asks the storage to tell the app's server of the stored file, as the cloud storage's
// upload callback does: after the copy, the callback URL is called (GET) with the token, the
// remote path (key), the size, the URL and the task's attributes (attr), and the upload succeeds
// only if the server answers state 0.
package com.tencent.upload.task.impl;

import android.content.Context;
import android.net.Uri;

import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUploadTask extends ITask {
    private static final int ERROR_NO_AUTH = -1;
    private static final int ERROR_NO_SOURCE = -2;
    private static final int ERROR_BAD_DESTINATION = -3;
    private static final int ERROR_IO = -4;
    private static final int ERROR_CALLBACK = -5;

    private final String bucket;
    private final String srcFilePath;
    private final String destFilePath;
    private final String bizAttr;
    private final IUploadTaskListener listener;
    private String auth;

    public FileUploadTask(String bucket, String srcFilePath, String destFilePath, String bizAttr,
                          IUploadTaskListener listener) {
        this.bucket = bucket;
        this.srcFilePath = srcFilePath;
        this.destFilePath = destFilePath;
        this.bizAttr = bizAttr;
        this.listener = listener;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    @Override
    public void execute(Context context) {
        state(TaskState.WAITING);
        if (auth == null || auth.isEmpty()) {
            fail(ERROR_NO_AUTH, "no upload signature");
            return;
        }
        File source = srcFilePath == null ? null : new File(srcFilePath);
        if (source == null || !source.isFile() || !source.canRead()) {
            fail(ERROR_NO_SOURCE, "cannot read " + srcFilePath);
            return;
        }
        String relative = destFilePath == null ? "" : destFilePath.replaceAll("^/+", "");
        if (relative.isEmpty() || relative.endsWith("/") || ("/" + relative + "/").contains("/../")
                || bucket == null || bucket.isEmpty() || bucket.contains("/") || bucket.equals("..")) {
            fail(ERROR_BAD_DESTINATION, "bad destination " + bucket + ":" + destFilePath);
            return;
        }
        File target = new File(new File(new File(context.getFilesDir(), "cos"), bucket), relative);
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            fail(ERROR_IO, "cannot create " + parent);
            return;
        }

        state(TaskState.SENDING);
        long total = source.length();
        long sent = 0;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                sent += read;
                if (listener != null) {
                    listener.onUploadProgress(total, sent);
                }
            }
        } catch (IOException e) {
            target.delete();
            fail(ERROR_IO, e.getMessage());
            return;
        }
        if (total == 0 && listener != null) {
            listener.onUploadProgress(0, 0);
        }
        String url = Uri.fromFile(target).toString();
        int colon = auth.lastIndexOf(':');
        if (colon > 0) {
            String answer = null;
            boolean accepted;
            try {
                String callback = new String(java.util.Base64.getUrlDecoder().decode(auth.substring(colon + 1)), "UTF-8");
                answer = call(callback + "?token=" + encode(auth) + "&key=" + encode(destFilePath) + "&size=" + total
                        + "&url=" + encode(url) + "&attr=" + encode(bizAttr == null ? "" : bizAttr));
                accepted = answer != null && new org.json.JSONObject(answer).optInt("state", -1) == 0;
            } catch (IOException | IllegalArgumentException | org.json.JSONException e) {
                accepted = false;
            }
            if (!accepted) {
                target.delete();
                fail(ERROR_CALLBACK, "the upload callback refused: " + answer);
                return;
            }
        }
        state(TaskState.SUCCEED);
        if (listener != null) {
            listener.onUploadSucceed(new FileInfo(destFilePath, url));
        }
    }

    private static String encode(String value) throws IOException {
        return java.net.URLEncoder.encode(value, "UTF-8");
    }

    /** The body of the GET answer; null when the server could not be reached or refused. */
    private static String call(String address) throws IOException {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(address).openConnection();
        try {
            if (connection.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
                return body.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    private void fail(int code, String message) {
        state(TaskState.FAILED);
        if (listener != null) {
            listener.onUploadFailed(code, message);
        }
    }

    private void state(TaskState state) {
        if (listener != null) {
            listener.onUploadStateChange(state);
        }
    }
}
