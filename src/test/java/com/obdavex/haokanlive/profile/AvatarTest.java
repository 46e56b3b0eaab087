/*
 * Tests the avatar editor and the picture screens: picking and cropping an avatar and saving it to
 * the profile, closing the avatar display, the zoom viewer and the send preview, EXIF rotation in
 * the preview, and a preview of a missing file. Pictures are written as real image files with
 * ImageIO, so the activities have actual image data to decode. Flows between screens are driven by
 * taking the intent each screen started for a result and feeding a result back through its
 * Robolectric shadow. This happens in the order the screens would run, so each intent must be read
 * before the next one is started.
 */
package com.obdavex.haokanlive.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.AvatarDisplayActivity;
import com.obdavex.haokanlive.activity.AvatarEditActivity;
import com.obdavex.haokanlive.activity.ImagePreviewActivity;
import com.obdavex.haokanlive.activity.ImageViewActivity;
import com.obdavex.haokanlive.activity.ProfileEditActivity;
import com.obdavex.haokanlive.im.util.FileUtil;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AvatarTest {

    /**
     * The rule provides the server whose account profile the avatar save is checked against.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /** Writes a real PNG picture of the given size. */
    static File picture(File file, int width, int height) throws Exception {
        // Parent folders are made first so the write has a folder to go into; the picture itself
        // is all black.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    @Test
    public void newAvatarIsUploadedAndSaved() throws Exception {
        Profiles.signIn(standIn, "13800138000", "tester");
        // Storage and phone-state permissions are granted before any screen asks for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        ProfileEditActivity edit = ProfileEditTest.openEditor(ProfileEditTest.profileTab("tester"));
        edit.findViewById(R.id.rl_profile_edit_head).performClick();
        // The head row starts the avatar editor for a result; this request intent is kept, both to
        // build the editor and to answer the edit screen later.
        Intent request = shadowOf(edit).getNextStartedActivityForResult().intent;
        AvatarEditActivity avatar = Robolectric.buildActivity(AvatarEditActivity.class, request).setup().get();

        avatar.findViewById(R.id.tv_avatar_edit_head_photo).performClick();
        ShadowActivity shadow = shadowOf(avatar);
        // Choosing a photo starts a GET_CONTENT request, which is then answered with a file Uri to
        // an 800 by 800 PNG.
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picked = picture(File.createTempFile("picked", ".png"), 800, 800);
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Picking leads to a crop request whose EXTRA_OUTPUT names where the crop should go. The
        // test writes a 640 by 640 picture there itself before reporting the crop as done.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        Uri cropped = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        picture(new File(cropped.getPath()), 640, 640);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
        avatar.findViewById(R.id.avatar_edit_header_save).performClick();
        // Saving returns the cropped Uri as a string under avatar_edit_result.
        assertEquals(cropped.toString(), shadow.getResultIntent().getStringExtra("avatar_edit_result"));

        // The editor's result code and intent are handed back to the edit screen under the
        // original request.
        shadowOf(edit).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        edit.findViewById(R.id.profile_edit_header_save).performClick();
        final JSONObject profile = standIn.server.account("13800138000").profile;
        // Polls until the server profile's avatar names a PNG, that is, until the upload and the
        // profile save have reached the server.
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return profile.optString("avatar").endsWith(".png");
            }
        });
        // The uploaded picture must exist twice under the cos/picture folder in the app's files
        // dir, once in avatar/ and once in cover/, both with the name held in the profile.
        File bucket = new File(edit.getFilesDir(), "cos/picture");
        assertTrue(new File(bucket, "avatar/" + profile.getString("avatar")).isFile());
        assertTrue(new File(bucket, "cover/" + profile.getString("avatar")).isFile());
    }

    @Test
    public void avatarDisplayClosesOnBack() {
        // The display is given only a name, abc.png, with no file behind it; the back click must
        // still finish it.
        AvatarDisplayActivity display = Robolectric.buildActivity(AvatarDisplayActivity.class,
                new Intent().putExtra("avatar_display", "abc.png")).setup().get();
        display.findViewById(R.id.rl_head_back).performClick();
        assertTrue(display.isFinishing());
    }

    @Test
    public void chatPictureOpensZoomedAndPreviewSendsItsChoice() throws Exception {
        // A 300 by 200 PNG is written into FileUtil's folder, but the viewer is given only its
        // name.
        File image = picture(new File(FileUtil.getFilePath("chat1.png")), 300, 200);
        ImageViewActivity view = Robolectric.buildActivity(ImageViewActivity.class,
                new Intent().putExtra("file_name", "chat1.png")).setup().get();
        // A drawable in the zoom view means the file was found by that name and decoded.
        assertNotNull(((ImageView) view.findViewById(R.id.ziv_zoom)).getDrawable());

        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class,
                new Intent().putExtra("path", image.getAbsolutePath())).setup().get();
        ((CheckBox) preview.findViewById(R.id.isOri)).setChecked(true);
        // Ticking isOri before sending makes the result carry isOri true along with the path the
        // preview was opened with.
        preview.findViewById(R.id.tv_send).performClick();
        Intent result = shadowOf(preview).getResultIntent();
        assertEquals(image.getAbsolutePath(), result.getStringExtra("path"));
        assertTrue(result.getBooleanExtra("isOri", false));
    }

    @Test
    public void previewShowsAPhotoTaggedRotate270Upright() throws Exception {
        File photo = new File(FileUtil.getFilePath("turned.jpg"));
        photo.getParentFile().mkdirs();
        // The JPEG is 300 wide and 200 high, then tagged ROTATE_270 in its EXIF, so upright means
        // the drawable is 200 by 300.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
        exif.saveAttributes();
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class,
                new Intent().putExtra("path", photo.getAbsolutePath())).setup().get();
        Drawable shown = ((ImageView) preview.findViewById(R.id.image)).getDrawable();
        // The failure message gives the shown size as width x height.
        assertTrue(shown.getIntrinsicWidth() + "x" + shown.getIntrinsicHeight(),
                shown.getIntrinsicHeight() > shown.getIntrinsicWidth());
    }

    @Test
    public void previewOfAMissingPictureCloses() {
        // The path does not exist, and the preview must already be finishing once setup returns.
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class,
                new Intent().putExtra("path", "/no/such/picture.png")).setup().get();
        assertTrue(preview.isFinishing());
    }
}
