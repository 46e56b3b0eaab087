/*
 * Holds one video's upload and playback details and lets Android pass it between components as a
 * Parcel. writeToParcel and the Parcel constructor must handle the fields in the same sequence,
 * and CREATOR is the entry point the platform uses to rebuild an instance on the receiving side.
 */
package com.obdavex.haokanlive.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadVideoInfo implements Parcelable {
    public int id;//视频ID
    public String videoUri;//视频地址
    public String coverUri;//视频封面地址
    public String videoTitle;//视频标题
    public String fileName;//视频名字
    public String direction;//视频方向
    public String duration;//视频总时长
    public int mPosition;//进度条当前位置
    public int isPause;//是否暂停
    public String mLong;
    public String mLat;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.videoUri);
        dest.writeString(this.coverUri);
        dest.writeString(this.videoTitle);
        dest.writeString(this.fileName);
        dest.writeString(this.direction);
        // mLong and mLat are written between direction and duration, not in declaration order. The
        // Parcel constructor reads them at the same spot, so any reordering must be made on both
        // sides at once.
        dest.writeString(this.mLong);
        dest.writeString(this.mLat);
        dest.writeString(this.duration);
        dest.writeInt(this.mPosition);
        dest.writeInt(this.isPause);
    }

    public UploadVideoInfo() {
    }

    /**
     * Reads values back in exactly the order writeToParcel wrote them. A mismatch would not fail
     * but would silently shift strings into the wrong fields.
     */
    protected UploadVideoInfo(Parcel in) {
        this.id = in.readInt();
        this.videoUri = in.readString();
        this.coverUri = in.readString();
        this.videoTitle = in.readString();
        this.fileName = in.readString();
        this.direction = in.readString();
        this.mLong = in.readString();
        this.mLat = in.readString();
        this.duration = in.readString();
        this.mPosition = in.readInt();
        this.isPause = in.readInt();
    }

    public static final Creator<UploadVideoInfo> CREATOR = new Creator<UploadVideoInfo>() {
        @Override
        public UploadVideoInfo createFromParcel(Parcel source) {
            return new UploadVideoInfo(source);
        }

        @Override
        public UploadVideoInfo[] newArray(int size) {
            return new UploadVideoInfo[size];
        }
    };
}
