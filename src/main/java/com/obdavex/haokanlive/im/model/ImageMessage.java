/*
 * Turns a picked or taken photo into a chat message whose JSON payload holds the sent file's path,
 * its name in the picture folder, its pixel size and whether the original was sent. buildMessage
 * stores a copy or a scaled JPEG in the chat's picture folder and falls back to the source path
 * when that fails. showMessage draws an upright thumbnail, and save copies only files in that
 * folder. decode serves both the send-time scaling and the thumbnail.
 */
package com.obdavex.haokanlive.im.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.activity.ImageViewActivity;
import com.obdavex.haokanlive.im.chat.MessageAdapter;
import com.obdavex.haokanlive.im.util.FileUtil;
import com.obdavex.haokanlive.utils.FileUtils;
import com.tencent.TIMMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * 图片消息
 *
 * A picture kept in the chat's picture folder. Unless the original was asked for, a picture is
 * scaled down to at most MAX_SIDE pixels on its longer side and stored as JPEG before it is sent.
 */
public class ImageMessage extends ChatMessage {

    static final String TYPE = "image";

    private static final int MAX_SIDE = 1280;
    private static final int THUMB_DP = 150;

    public ImageMessage(TIMMessage message) {
        super(message);
    }

    /**
     * A new message of the picture at path; isOri sends the file as it is.
     */
    public ImageMessage(String path, boolean isOri) {
        super(buildMessage(path, isOri));
    }

    private static TIMMessage buildMessage(String path, boolean isOri) {
        File stored = FileUtil.createFile(FileUtil.FileType.IMG);
        // stored is null when no folder file could be made; kept is true only when one exists and
        // the copy or JPEG write reported success.
        boolean kept = stored != null && (isOri ? copy(new File(path), stored) : compress(path, stored));
        // A failed write may leave a partial file, so it is deleted before falling back to the
        // picked file.
        if (!kept && stored != null) {
            stored.delete();
        }
        File image = kept ? stored : new File(path);

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Only the header is read, from the file actually sent, so a scaled picture reports its
        // scaled size.
        BitmapFactory.decodeFile(image.getAbsolutePath(), bounds);

        JSONObject payload = newPayload(TYPE);
        put(payload, "path", image.getAbsolutePath());
        // ImageViewActivity opens a chat picture by its name in the picture folder.
        put(payload, "fileName", kept ? stored.getName() : "");
        // BitmapFactory sets outWidth and outHeight to -1 when the file can't be decoded, which is
        // stored as 0.
        put(payload, "width", Math.max(bounds.outWidth, 0));
        put(payload, "height", Math.max(bounds.outHeight, 0));
        put(payload, "original", isOri);
        return customMessage(payload, "[图片]");
    }

    private JSONObject payload() {
        JSONObject payload = payloadOf(message);
        return payload == null ? new JSONObject() : payload;
    }

    private String getPath() {
        return payload().optString("path");
    }

    @Override
    public void showMessage(MessageAdapter.ViewHolder holder, Context context) {
        clearView(holder);
        final String path = getPath();
        final String fileName = payload().optString("fileName");
        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        int box = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, THUMB_DP,
                context.getResources().getDisplayMetrics());
        imageView.setMaxWidth(box);
        imageView.setMaxHeight(box);
        Bitmap thumbnail = decode(path, box);
        if (thumbnail != null) {
            imageView.setImageBitmap(thumbnail);
        }
        getBubbleView(holder).addView(imageView);
        // Only a picture kept in the picture folder has a name, so a fallback path opens no
        // viewer.
        if (fileName.length() > 0) {
            getBubbleView(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), ImageViewActivity.class);
                    intent.putExtra("file_name", fileName);
                    v.getContext().startActivity(intent);
                }
            });
        }
        showStatus(holder);
    }

    @Override
    public String getSummary() {
        return "[图片]";
    }

    /**
     * Copies the picture to the device's Downloads folder and says where it went.
     */
    @Override
    public void save() {
        String path = getPath();
        // Only a file lying in the picture folder is copied; any other path, or a null from
        // copyToDownloads, shows the failure text.
        File saved = inPictureFolder(new File(path)) ? FileUtil.copyToDownloads(path) : null;
        Context context = HkApplication.getInstance();
        Toast.makeText(context, saved != null ? "图片已保存到" + saved.getParent() : "保存失败",
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Whether file lies in the chat's picture folder.
     */
    private static boolean inPictureFolder(File file) {
        String inFolder = FileUtil.getFilePath(file.getName());
        try {
            // Canonical paths let two spellings of one file, such as through a link or "..",
            // compare equal; a null folder path or an IOException counts as outside.
            return inFolder != null && new File(inFolder).getCanonicalPath().equals(file.getCanonicalPath());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The picture at path, upright, at most about maxSide pixels on its longer side.
     */
    private static Bitmap decode(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only pass reads the size without loading pixels; 0 or -1 means the file is not
        // a readable picture.
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while halving again still leaves the longer side at or above maxSide,
        // so the decoded bitmap is no smaller than maxSide and the matrix does the exact scale: a
        // 4000×3000 picture with maxSide 1280 gets sample 2 (4000/4 = 1000 stops it), decodes to
        // about 2000×1500, then scale 0.64 gives 1280×960.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Never scales up: a picture already within maxSide keeps scale 1.
        float scale = Math.min(1f, (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        int rotation = rotation(path);
        if (scale == 1f && rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // The scale is applied first, then the EXIF rotation, so a 1280×960 photo tagged 90
        // degrees comes out 960×1280.
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static int rotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are handled; mirrored orientations, a missing tag and
            // an unreadable file all give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private static boolean compress(String path, File target) {
        Bitmap bitmap = decode(path, MAX_SIDE);
        if (bitmap == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            // Always JPEG at quality 80 whatever the source format; the result says whether the
            // write succeeded.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            FileUtils.closeQuietly(out);
        }
    }

    private static boolean copy(File source, File target) {
        try {
            return FileUtils.writeStreamToFile(target, new FileInputStream(source), false);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
