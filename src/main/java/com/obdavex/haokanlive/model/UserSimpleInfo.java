/*
 * Carries a short user summary between Android components as a Parcel, mostly as strings, with
 * position as the only int. The Parcel constructor mirrors writeToParcel field for field.
 */
package com.obdavex.haokanlive.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserSimpleInfo implements Parcelable{

    public String uid;
    public String nickname;
    public String avatar;
    public String is_follow;
    public String auth;
    public String sex;
    public String level;
    public String age;
    public String residual_amount;
    public int position;
    /**
     * Leaves every field null or 0 for callers that fill the public fields directly.
     */
    public UserSimpleInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeString(this.is_follow);
        dest.writeString(this.auth);
        dest.writeString(this.sex);
        dest.writeString(this.level);
        dest.writeString(this.age);
        // position is written before residual_amount, the reverse of declaration order. The
        // constructor reads them in this same order, and swapping only one side would misread the
        // int.
        dest.writeInt(this.position);
        dest.writeString(this.residual_amount);
    }

    protected UserSimpleInfo(Parcel in) {
        this.uid = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.is_follow = in.readString();
        this.auth = in.readString();
        this.sex = in.readString();
        this.level = in.readString();
        this.age = in.readString();
        this.position = in.readInt();
        this.residual_amount = in.readString();
    }

    public static final Creator<UserSimpleInfo> CREATOR = new Creator<UserSimpleInfo>() {
        @Override
        public UserSimpleInfo createFromParcel(Parcel source) {
            return new UserSimpleInfo(source);
        }

        @Override
        public UserSimpleInfo[] newArray(int size) {
            return new UserSimpleInfo[size];
        }
    };
}
