/*
 * Carries a user's profile plus room, guard and diamond state, built from a database row, from a
 * Parcel or by assigning fields. The Cursor constructor, the Parcel pair and contentValues all
 * cover the same seven values, uid through gender, while the other fields live only in memory. The
 * string getters turn null into an empty string, so callers can use the result without a null
 * check.
 */
package com.obdavex.haokanlive.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class User implements Parcelable{
    /*字段说明
“vip”是该用户是否为会员，0为否，1为是
"carid" 是该用户坐骑ID
"billboard"是该用户的公告
"position" 该用户在直播间的职务
*/

    public String uid = "";
    public String phone = "";
    public String auth = "";
    public String avatar = "";
    public String nickname = "";
    public String level = "";
    public String gender = "";
    public String diamonds = "0";
    public String group_id = "";
    /**
     * -1 marks no room. It is also what a User rebuilt from a Parcel or a Cursor holds, since
     * neither of those constructors sets room_id.
     */
    public int room_id = -1;
    public String anchor_uid = "";
    public int is_guard;
    public int guard_rank;
    public String signature;
    public String gameID = "";
    public String vip = "0";
    public String carid="";
    public String billboard="";
    public int position=0;
    public int expenditure_diamond;
    public User(){

    }
    
    /**
     * Copies the seven profile columns from the cursor's current row, so the cursor must already
     * be positioned on a row. Every other field keeps its initializer value, such as diamonds "0"
     * and vip "0".
     */
    public User(Cursor cursor){
        this.uid = cursor.getString(cursor.getColumnIndex("uid"));
        this.phone = cursor.getString(cursor.getColumnIndex("phone"));
        this.auth = cursor.getString(cursor.getColumnIndex("auth"));
        this.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
        this.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
        this.level = cursor.getString(cursor.getColumnIndex("level"));
        this.gender = cursor.getString(cursor.getColumnIndex("gender"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.phone);
        dest.writeString(this.auth);
        dest.writeString(this.avatar);
        dest.writeString(this.nickname);
        dest.writeString(this.level);
        dest.writeString(this.gender);
    }

    /**
     * Field initializers run before this body, so after a round trip only uid through gender come
     * from the Parcel. room_id is back at -1, vip at "0" and signature at null.
     */
    protected User(Parcel in) {
        this.uid = in.readString();
        this.phone = in.readString();
        this.auth = in.readString();
        this.avatar = in.readString();
        this.nickname = in.readString();
        this.level = in.readString();
        this.gender = in.readString();
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
    
    /**
     * Builds one row with _id always set to 0, whatever the user. uid is added only when it is
     * non-empty, while the other six columns are always put, even when their value is null.
     */
    public ContentValues contentValues(){
    	ContentValues cv = new ContentValues();
    	cv.put("_id", 0);
    	if(!TextUtils.isEmpty(this.uid)){
    		cv.put("uid", this.uid);
    	}
    	cv.put("phone", this.phone);
    	cv.put("auth", this.auth);
    	cv.put("avatar", this.avatar);
    	cv.put("nickname", this.nickname);
    	cv.put("level", this.level);
    	cv.put("gender", this.gender);
    	return cv;
    }

    public int getRoomId() {
        return this.room_id;
    }

    public void setRoomId(int id) {
        this.room_id = id;
    }

    public String getSignature() {
        if (TextUtils.isEmpty(signature)) {
            return "";
        }
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getGroupId() {
        if (TextUtils.isEmpty(group_id)) {
            return "";
        }
        return group_id;
    }

    public void setGroupId(String gouupId) {
        this.group_id = gouupId;
    }

    public String getUid() {
        return TextUtils.isEmpty(uid) ? "" : uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAuth() {
        if (TextUtils.isEmpty(auth)) {
            return "";
        }
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getLevel() {
        if (TextUtils.isEmpty(level)) {
            return "";
        }
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * Only null is replaced here. An empty nickname is returned as is, which is the same "" the
     * other getters produce.
     */
    public String getNickname() {
        if ( nickname == null ) {
            return "";
        }
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGender() {
        if (TextUtils.isEmpty(gender)) {
            return "";
        }
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
