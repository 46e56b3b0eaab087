// Stand-in for the Tencent COS upload SDK's FileInfo: where an uploaded file can be fetched.
package com.tencent.upload.task.data;

public class FileInfo {
    /** The remote path the file was uploaded to. */
    public final String fileId;
    /** The URL the file is served from (here a file:// URL of the stored copy). */
    public final String url;

    public FileInfo(String fileId, String url) {
        this.fileId = fileId;
        this.url = url;
    }

    @Override
    public String toString() {
        return "FileInfo{fileId=" + fileId + ", url=" + url + "}";
    }
}
