// Stand-in for the Tencent COS upload SDK's Const: the kind of file an UploadManager uploads.
package com.tencent.upload;

public class Const {
    public enum FileType {
        File
    }

    private Const() {
    }
}
