package com.obdavex.haokanlive.im.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 聊天文件
 *
 * Where the chat keeps its files: photos taken or chosen for sending and voice recordings each have
 * a folder in the app's own storage (external when mounted, internal otherwise).
 */
public class FileUtil {

    public enum FileType {
        /** A picture, kept as .jpg. */
        IMG,
        /** A voice recording, kept as .m4a. */
        AUDIO
    }

    private static final String IMAGE_FOLDER = "chat_image";
    private static final String AUDIO_FOLDER = "chat_audio";
    private static final String PICKED_FOLDER = "chat_picked";

    /**
     * A new empty file of the type, named by the current time, or null when the folder cannot be
     * made.
     */
    public static File createFile(FileType type) {
        // Any type other than IMG goes to the audio folder.
        File dir = folder(type == FileType.IMG ? IMAGE_FOLDER : AUDIO_FOLDER);
        if (dir == null) {
            return null;
        }
        // Locale.US keeps the stamp in ASCII digits whatever the device language, so file names
        // stay the same form.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        String extension = type == FileType.IMG ? ".jpg" : ".m4a";
        // Two files made in the same millisecond get a counter, so each call has its own file.
        for (int i = 0; i < 100; i++) {
            // The first try is stamp.jpg, then stamp_1.jpg up to stamp_99.jpg; if all 100 names
            // are taken the result is null.
            File file = new File(dir, stamp + (i == 0 ? "" : "_" + i) + extension);
            try {
                // createNewFile returns false when the name already exists and creates the file
                // atomically, so two callers never get the same file.
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException e) {
                e.printStackTrace();
                // An IO error ends the search with null rather than trying the next name.
                return null;
            }
        }
        return null;
    }

    /**
     * The path of the chat picture with this file name (as made by createFile(FileType.IMG)).
     */
    public static String getFilePath(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        File dir = folder(IMAGE_FOLDER);
        // Only the path is built; the file is not checked to exist.
        return dir == null ? null : new File(dir, fileName).getAbsolutePath();
    }

    /**
     * A readable local path for a picked file's Uri. A file Uri gives its own path; a content Uri
     * gives the media file's path when the provider names one that can be read, and otherwise a
     * copy made in the chat's own storage. Null when the content cannot be read.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri without a scheme is taken as a plain path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }

        ContentResolver resolver = context.getContentResolver();
        String displayName = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The DATA column may be absent or name a file this app cannot read; only a
                // readable one is returned as is.
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (dataIndex >= 0) {
                    String data = cursor.getString(dataIndex);
                    if (!TextUtils.isEmpty(data) && new File(data).canRead()) {
                        return data;
                    }
                }
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0) {
                    displayName = cursor.getString(nameIndex);
                }
            }
        } catch (RuntimeException e) {
            // A failing query is logged and falls through to copying the content.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // No readable path: the content is copied, keeping its name so a sent file shows it.
        File dir = folder(PICKED_FOLDER);
        if (dir == null) {
            return null;
        }
        if (TextUtils.isEmpty(displayName)) {
            displayName = uri.getLastPathSegment();
        }
        if (TextUtils.isEmpty(displayName)) {
            displayName = "file";
        }
        // Each copy gets its own folder named by the current millisecond, so two picked files with
        // the same name do not overwrite each other. A folder that already exists makes mkdirs
        // fail, and the result is null.
        File copyDir = new File(dir, String.valueOf(System.currentTimeMillis()));
        if (!copyDir.mkdirs()) {
            return null;
        }
        // getName keeps only the last path part, so a display name containing slashes still lands
        // inside copyDir.
        File copy = new File(copyDir, new File(displayName).getName());
        InputStream in = null;
        try {
            in = resolver.openInputStream(uri);
            // A failed copy removes the partial file, but its folder is left behind.
            if (in == null || !copy(in, copy)) {
                return null;
            }
            return copy.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            FileUtils.closeQuietly(in);
        }
    }

    /**
     * Copies the file into the device's public Downloads folder, under a free name. Returns the
     * copy, or null when the source is missing or the copy fails.
     */
    public static File copyToDownloads(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File source = new File(path);
        if (!source.isFile()) {
            return null;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return null;
        }
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        File target = new File(dir, name);
        // An existing file of that name is kept; the copy becomes "name(1).ext" and so on.
        for (int i = 1; target.exists(); i++) {
            // For "voice.m4a" the tries are "voice(1).m4a", "voice(2).m4a" and so on. A name whose
            // only dot comes first, such as ".x", gets the counter at its end: ".x(1)".
            target = new File(dir, base + "(" + i + ")" + extension);
        }
        InputStream in = null;
        try {
            in = new FileInputStream(source);
            return copy(in, target) ? target : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            FileUtils.closeQuietly(in);
        }
    }

    private static boolean copy(InputStream in, File target) {
        if (FileUtils.writeStreamToFile(target, in, false)) {
            return true;
        }
        // A failed write deletes the target, so no partial file is left under that name.
        target.delete();
        return false;
    }

    private static File folder(String name) {
        Context context = HkApplication.getInstance();
        File base = null;
        // App-specific external storage is used only when mounted. getExternalFilesDir can still
        // return null, and then internal storage is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = context.getExternalFilesDir(null);
        }
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, name);
        // Null when the name exists as a plain file or the folder cannot be made; every caller
        // here checks for null.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }
}
