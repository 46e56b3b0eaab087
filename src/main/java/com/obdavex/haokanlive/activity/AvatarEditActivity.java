/*
 * Lets the user replace the avatar with a camera or gallery photo cropped to a square, and returns
 * the chosen image URI to the caller. A pick starts in startImageSource; the result comes back to
 * onActivityResult under 100 for the camera or 200 for the gallery, then goes to cropImage, whose
 * result arrives under 10 and becomes resultUri. createImageUri makes the capture and crop files,
 * named by the current user id. Storage and phone-state permissions are requested at start with
 * code 2, and no pick starts until they are granted.
 */
package com.obdavex.haokanlive.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.log.Logger;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AvatarEditActivity extends HkActivity implements View.OnClickListener {

    public static final String TAG = AvatarEditActivity.class.getSimpleName();
    private RelativeLayout backLayout;
    private TextView saveButton;
    private SimpleDraweeView avatarView;
    private TextView photoButton;
    private TextView cameraButton;
    /**
     * The image the screen shows and will return: the caller's avatar at start, then the last
     * successful crop.
     */
    private Uri resultUri;
    /**
     * The file the camera writes into, read back when request 100 returns.
     */
    private Uri cameraUri;
    /**
     * The crop output file, set by cropImage and read when request 10 returns.
     */
    private Uri cropUri;

    /**
     * Set from checkPermissions in onCreate; it turns true only when every result for request 2 is
     * granted.
     */
    private boolean permissionGranted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fresco.initialize(this);
        setContentView(R.layout.activity_avatar_edit);
        initViews();

        String avatarUri = getIntent().getStringExtra("avatar_uri");
        if (avatarUri != null) {
            // A file URI is shown and returned as is; any other value is taken as a server path
            // and widened with ApiClient.coverUrl.
            if (avatarUri.startsWith("file")) {
                avatarView.setImageURI(avatarUri);
                resultUri = Uri.parse(avatarUri);
            } else {
                avatarView.setImageURI(ApiClient.coverUrl(avatarUri));
                resultUri = Uri.parse(ApiClient.coverUrl(avatarUri));
            }
        }

        // When permissions are missing, this also starts the system request; the answer arrives in
        // onRequestPermissionsResult.
        permissionGranted = checkPermissions();
        backLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
    }

    private void initViews() {
        backLayout = (RelativeLayout) findView(R.id.rl_head_back);
        saveButton = (TextView) findView(R.id.avatar_edit_header_save);
        avatarView = (SimpleDraweeView) findView(R.id.iv_avatar_edit_head);
        photoButton = (TextView) findView(R.id.tv_avatar_edit_head_photo);
        cameraButton = (TextView) findView(R.id.tv_avatar_edit_head_camera);
    }

    @Override
    public void onClick(View view) {
        // Back and save both return the current resultUri with RESULT_OK: the original avatar, or
        // the latest crop. With neither, they return RESULT_CANCELED.
        if (view == backLayout) {
            Intent intent = new Intent();
            if (resultUri != null) intent.putExtra("avatar_edit_result", resultUri.toString());
            setResult(resultUri != null ? RESULT_OK : RESULT_CANCELED, intent);
            finish();
        } else if (view == photoButton) {
            startImageSource(200);
        } else if (view == cameraButton) {
            startImageSource(100);
        } else if (view == saveButton) {
            Intent intent = new Intent();
            if (resultUri != null) intent.putExtra("avatar_edit_result", resultUri.toString());
            setResult(resultUri != null ? RESULT_OK : RESULT_CANCELED, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    // The photo is read from cameraUri, the file passed as EXTRA_OUTPUT when the
                    // camera started.
                    cropImage(cameraUri);
                }
                break;
            case 200:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // The gallery result is turned into a file path and then a file URI before
                        // cropping; a null path drops the pick silently.
                        String path = AppUtils.getPathFromUri(this, data.getData());
                        if (path != null) {
                            Log.e(TAG, "startPhotoZoom->path:" + path);
                            cropImage(Uri.fromFile(new File(path)));
                        }
                    }
                }
                break;
            case 10:
                // A cancelled crop or a missing crop file leaves the previous avatar and resultUri
                // in place.
                if (resultCode == RESULT_OK && cropUri != null) {
                    Logger.log(TAG, cropUri.toString());
                    avatarView.setImageURI(cropUri.toString());
                    resultUri = cropUri;
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case 2:
                // Any single denial returns early and leaves permissionGranted false; an empty
                // grant array passes the loop and counts as granted.
                for (int grant : grantResults) {
                    if (grant != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }

                permissionGranted = true;
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CustomToast.cancelAll();
    }

    private boolean checkPermissions() {

        boolean hasPermission = true;
        // Below Android 6.0, permissions are granted at install time, so the method returns true
        // without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }

            // Only the missing permissions are asked for, in one request with code 2, and the
            // method reports false until the answer arrives.
            if (permissions.size() != 0) {

                ActivityCompat.requestPermissions(this,
                        permissions.toArray(new String[0]),
                        2);
                hasPermission = false;
            }
        }

        return hasPermission;
    }

    private Uri createImageUri(String name) {
        // The name joins the current user id, the suffix and .jpg: user id 42 with the suffix
        // _icon gives 42_icon.jpg. Each user therefore has one file per suffix, and later calls
        // overwrite it.
        String fileName = HkApplication.getInstance().getCurrentUserId() + name + ".jpg";
        File file = new File(AppUtils.getPictureDir(), fileName);

        // Without write permission, it asks again under code 2 and returns null, so the caller
        // gets a null URI for this attempt.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2);
            return null;
        }

        try {
            // An existing file of the same name is deleted first, so the new file starts empty; an
            // IOException is only printed, and the URI is still returned.
            if (file.exists()) file.delete();
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Uri.fromFile(file);
    }

    private void startImageSource(int sourceType) {
        if (!permissionGranted) {
            // No source opens until permissions are granted; the user only sees the no-permission
            // tip.
            Toast.makeText(this, getString(R.string.tip_no_permission), Toast.LENGTH_SHORT).show();
            return;
        }

        switch (sourceType) {
            case 100:
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The file must exist before the camera starts, because its URI goes into
                // EXTRA_OUTPUT.
                cameraUri = createImageUri("_icon");
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                startActivityForResult(intentFromCapture, 100);
                break;
            case 200:
                cameraUri = createImageUri("_select_icon");
                Intent intentFromGallery = new Intent(Intent.ACTION_GET_CONTENT);
                intentFromGallery.setType("image/*");
                startActivityForResult(intentFromGallery, 200);
                break;
        }
    }

    public void cropImage(Uri uri) {
        cropUri = createImageUri("_icon_crop");

        // Uses the crop action handled by apps that support it. The extras ask for a square
        // selection (equal aspect values), a 640 by 640 output in JPEG, and the result written to
        // cropUri rather than returned as data.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        intent.putExtra("aspectX", 30);
        intent.putExtra("aspectY", 30);
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 640);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 10);
    }
}
