/*
 * Previews the image file named by the "path" extra. The bitmap is scaled to fit the screen and
 * rotated by its EXIF orientation, and Send returns the path plus the "original" checkbox state
 * with RESULT_OK. The activity finishes with no result when the file is missing or has neither
 * bytes nor readable dimensions. The checkbox label shows the file size.
 */
package com.obdavex.haokanlive.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdavex.haokanlive.R;

import java.io.File;
import java.io.IOException;

public class ImagePreviewActivity extends HkActivity {

    private TextView sendButton;
    private CheckBox isOriginalCheckBox;

    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);

        imagePath = getIntent().getStringExtra("path");

        isOriginalCheckBox = (CheckBox) findViewById(R.id.isOri);
        sendButton = (TextView) findViewById(R.id.tv_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.putExtra("path", imagePath);
                it.putExtra("isOri", isOriginalCheckBox.isChecked());
                // Only Send sets a result; leaving any other way keeps the default.
                setResult(RESULT_OK, it);
                finish();
            }
        });

        loadPreview();
    }

    // 加载图片
    private void loadPreview() {
        // An empty path leaves the screen open with nothing loaded.
        if (!imagePath.equals("")) {
            File imageFile = new File(imagePath);
            if (!imageFile.exists()) {
                finish();
                return;
            }

            BitmapFactory.Options opt = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels; they
            // stay 0 when the file cannot be decoded.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, opt);

            // The activity finishes only when the file is empty and also has no dimensions.
            if (imageFile.length() == 0 && opt.outWidth == 0) {
                finish();
                return;
            }
            long sizeOri = imageFile.length();
            if (sizeOri == 0) sizeOri = (opt.outWidth * opt.outHeight) / 3;

            int bmpW = opt.outWidth;
            int bmpH = opt.outHeight;
            int fitW = 0, fitH = 0;
            // Landscape images fill the screen width and others fill its height. Example:
            // 4000x3000 on a 1080-wide screen gives a fit of 1080x810.
            if (bmpW > bmpH) {
                fitW = getWindowManager().getDefaultDisplay().getWidth();
                fitH = fitW * bmpH / bmpW;
            } else {
                fitH = getWindowManager().getDefaultDisplay().getHeight();
                fitW = fitH * bmpW / bmpH;
            }
            int inSample = 1;
            if (bmpH > fitH || bmpW > fitW) {
                int halfH = bmpH / 2;
                int halfW = bmpW / 2;
                // inSample doubles while both halved dimensions, divided by it, still exceed the
                // fit. Example: halves of 2000x1500 against 1080x810 pass at 1 (1500>810,
                // 2000>1080), so inSample becomes 2; at 2, 750 is not above 810, so it stays 2.
                while ((halfH / inSample) > fitH && (halfW / inSample) > fitW) {
                    inSample *= 2;
                }
            }

            isOriginalCheckBox.setText(getString(R.string.chat_image_preview_ori)
                    + "(" + formatSize(sizeOri) + ")");

            try {
                opt.inSampleSize = inSample;
                opt.inJustDecodeBounds = false;

                // Scales the sampled size to the fit: 1080/2000 = 0.54 and 810/1500 = 0.54.
                float scaleX = ((float) fitW) / (bmpW / inSample);
                float scaleY = ((float) fitH) / (bmpH / inSample);
                Matrix matrix = new Matrix();
                matrix.postScale(scaleX, scaleY);

                Bitmap image = BitmapFactory.decodeFile(imagePath, opt);
                if (image == null) {
                    // A file that decodes as no picture shows the load error too.
                    Toast.makeText(this, getString(R.string.chat_image_preview_load_err), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The ExifInterface constructor reads the file, which is what the IOException
                // catch covers.
                ExifInterface exif = new ExifInterface(imagePath);
                int angle = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                // Orientations other than the three rotations, such as normal or flipped, add no
                // rotation.
                switch (angle) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.postRotate(270);
                        break;
                }
                // filter=true smooths the bitmap as the matrix scales and rotates it.
                Bitmap result = Bitmap.createBitmap(image, 0, 0,
                        image.getWidth(), image.getHeight(), matrix, true);
                ((ImageView) findViewById(R.id.image)).setImageBitmap(result);
            } catch (IOException e) {
                Toast.makeText(this, getString(R.string.chat_image_preview_load_err), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Below 1024 the byte count is used as is, below 1024*1024 it is divided by 1024, and above
     * that by 1024*1024. Integer division truncates, so 1536000 becomes 1.
     */
    private String formatSize(long length) {
        StringBuilder sizeStr = new StringBuilder();
        if (length < 1024) {
            sizeStr.append(length).append("");
        } else if (length < 1024 * 1024) {
            sizeStr.append(length / 1024).append("");
        } else {
            sizeStr.append(length / 1024 / 1024).append("");
        }
        return sizeStr.toString();
    }
}
