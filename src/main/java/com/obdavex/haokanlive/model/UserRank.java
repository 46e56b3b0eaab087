/*
 * Holds a user's entry with level, guard and vip data, filled from server JSON or rebuilt from a
 * Parcel, and also Serializable. The JSON constructor sets eight fields, while the Parcel pair
 * carries thirteen. As a result, sex, ticket, auth, position, role and index arrive only by
 * parceling or by direct assignment.
 */
package com.obdavex.haokanlive.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UserRank implements Parcelable, java.io.Serializable {
    /*字段说明
    “vip”是该用户是否为会员，0为否，大于0为是*/
    public String vip = "0";
    /**
     * index starts at "Z" and changes only through a Parcel or by direct assignment.
     */
    public String index = "Z";
    public int is_guard;//是否为守护
    public int guard_rank = 0;
    public String uid;
    public String nickname;
    public String avatar;
    public int sex;
    public int ticket;
    public int level;
    public int expenditure_diamond;
    public int position;
    public int auth;
    public int role;

    public UserRank() {
    }

    /**
     * Absent keys give "" for strings and 0 for ints, and vip falls back to "0". The guard flag is
     * read from the key "isGuard", not "is_guard".
     */
    public UserRank(JSONObject jsonObject) {
        this.uid = jsonObject.optString("uid");
        this.nickname = jsonObject.optString("nickname");
        this.avatar = jsonObject.optString("avatar");
        this.level = jsonObject.optInt("level");
        this.vip = jsonObject.optString("vip", "0");
        this.expenditure_diamond = jsonObject.optInt("expenditure_diamond");
        this.is_guard = jsonObject.optInt("isGuard");
        this.guard_rank = jsonObject.optInt("guard_rank");
    }

    protected UserRank(Parcel in) {
        this.index = in.readString();
        this.uid = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.sex = in.readInt();
        this.ticket = in.readInt();
        this.level = in.readInt();
        this.auth = in.readInt();
        this.is_guard = in.readInt();
        this.guard_rank = in.readInt();
        this.vip = in.readString();
        this.position = in.readInt();
        this.role = in.readInt();
    }

    public static final Creator<UserRank> CREATOR = new Creator<UserRank>() {
        @Override
        public UserRank createFromParcel(Parcel source) {
            return new UserRank(source);
        }

        @Override
        public UserRank[] newArray(int size) {
            return new UserRank[size];
        }
    };

    /**
     * Parses vip as an integer: "2" gives true and "0" gives false. A non-numeric or null vip
     * raises NumberFormatException, which is logged and yields false.
     */
    public boolean isVip() {
        boolean isVip = false;
        try {
            int vipLevel = Integer.parseInt(vip);
            if (vipLevel > 0) {
                isVip = true;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return isVip;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * expenditure_diamond is not written, so it reads back as 0. The order here must match the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.index);
        dest.writeString(this.uid);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeInt(this.sex);
        dest.writeInt(this.ticket);
        dest.writeInt(this.level);
        dest.writeInt(this.auth);
        dest.writeInt(this.is_guard);
        dest.writeInt(this.guard_rank);
        dest.writeString(this.vip);
        dest.writeInt(this.position);
        dest.writeInt(this.role);
    }
}
