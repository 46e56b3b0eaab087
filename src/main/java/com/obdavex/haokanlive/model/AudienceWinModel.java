/*
 * Pairs a UserInfo with a reward string so the pair can travel in a Parcel. writeToParcel writes
 * the user and then the reward, and the Parcel constructor reads them back in the same order, so
 * the two methods must change together.
 */
package com.obdavex.haokanlive.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AudienceWinModel implements Parcelable {
    private UserInfo mUserInfo;
    private String mReward;

    public AudienceWinModel(UserInfo model, String reward) {
        mUserInfo = model;
        mReward = reward;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public String getReward() {
        return mReward;
    }

    public void setReward(String reward) {
        mReward = reward;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeSerializable accepts only a Serializable, so UserInfo has to stay Serializable for
        // this to compile.
        dest.writeSerializable(mUserInfo);
        dest.writeString(mReward);
    }

    public static final Creator<AudienceWinModel> CREATOR = new Creator<AudienceWinModel>() {
        @Override
        public AudienceWinModel createFromParcel(Parcel in) {
            return new AudienceWinModel(in);
        }

        @Override
        public AudienceWinModel[] newArray(int size) {
            return new AudienceWinModel[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them; CREATOR calls this.
     */
    protected AudienceWinModel(Parcel in) {
        mUserInfo = (UserInfo) in.readSerializable();
        mReward = in.readString();
    }
}
