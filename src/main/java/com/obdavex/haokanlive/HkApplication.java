/*
 * Sets up app-wide state at start-up and keeps the signed-in user. onCreate stores the static
 * instance and opens the user table before starting Fresco and the IM SDK, so getInstance and
 * getCurrentUser work from then on. The user is cached in a field and loaded lazily from SQLite;
 * setUser writes through, and deleteUser clears both the field and the table. The remaining
 * getters read package and device data, with "" or 0 in place of missing values.
 */
package com.obdavex.haokanlive;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.obdavex.haokanlive.accountim.ImSdkInitializer;
import com.obdavex.haokanlive.image.ImagePipelineFactory;
import com.obdavex.haokanlive.model.User;

/**
 * The application: starts the image pipeline and the IM SDK, and keeps the signed-in user, in
 * memory and in the "user" table (the columns that User.contentValues writes).
 */
public class HkApplication extends Application {

    private static HkApplication instance;

    private User user;
    private UserStore userStore;

    public static HkApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        userStore = new UserStore(this);
        Fresco.initialize(this, ImagePipelineFactory.buildImagePipelineConfig());
        ImSdkInitializer.init(this);
    }

    public SharedPreferences getPreferences() {
        return getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
    }

    /** The signed-in user, read back from the database after a restart; null when signed out. */
    public User getCurrentUser() {
        if (user == null) {
            // While signed out, load returns null and the field stays null, so every call queries
            // the table again.
            user = userStore.load();
        }
        return user;
    }

    /** The signed-in user's uid, or "" when signed out. */
    public String getCurrentUserId() {
        User current = getCurrentUser();
        // Returning "" instead of null lets callers test with TextUtils.isEmpty, as ImLoginManager
        // does.
        return current == null ? "" : current.getUid();
    }

    public void setUser(User user) {
        this.user = user;
        // Only a non-null user is written; signing out goes through deleteUser, which also empties
        // the table.
        if (user != null) {
            userStore.save(user);
        }
    }

    public void deleteUser() {
        user = null;
        userStore.clear();
    }

    /** Sale-channel builds carry a channel name in the manifest's "CHANNEL" meta-data. */
    public boolean isSaleChannel() {
        return !TextUtils.isEmpty(getChannelName());
    }

    public String getChannelName() {
        try {
            android.os.Bundle meta = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            // meta is null when the manifest has no meta-data at all; the "" default covers a
            // missing CHANNEL key.
            return meta == null ? "" : meta.getString("CHANNEL", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private PackageInfo packageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // An empty PackageInfo has a null versionName and a versionCode of 0, so the getters
            // below return "" and 0.
            return new PackageInfo();
        }
    }

    public String getVersionName() {
        String name = packageInfo().versionName;
        return name == null ? "" : name;
    }

    public int getVersionCode() {
        return packageInfo().versionCode;
    }

    public String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getAndroidId() {
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    private static class UserStore extends SQLiteOpenHelper {

        UserStore(Context context) {
            // Schema version 1 with an empty onUpgrade: raising the version keeps the existing
            // table unchanged.
            super(context, "haokan.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE user (_id INTEGER PRIMARY KEY, uid TEXT, phone TEXT, auth TEXT,"
                    + " avatar TEXT, nickname TEXT, level TEXT, gender TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        User load() {
            Cursor cursor = getReadableDatabase().query("user", null, null, null, null, null, null);
            try {
                // Only the first row is read; an empty table gives null, and finally closes the
                // cursor even if the User constructor throws.
                return cursor.moveToFirst() ? new User(cursor) : null;
            } finally {
                cursor.close();
            }
        }

        void save(User user) {
            ContentValues values = user.contentValues();
            // replace inserts the row or, when its primary key already exists, overwrites that
            // row.
            getWritableDatabase().replace("user", null, values);
        }

        void clear() {
            getWritableDatabase().delete("user", null, null);
        }
    }
}
