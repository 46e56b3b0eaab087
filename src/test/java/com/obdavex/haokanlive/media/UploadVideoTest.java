/*
 * Tests of video upload. UploadVideoActivity takes a file path in "upload_video_path", insists on
 * a cover and then a title, uploads the cover and starts UploadService with an UploadVideoInfo in
 * "video_info". Robolectric does not run a started service, so the tests build it themselves.
 * MediaRoutes.setTranscode decides whether the server asks for compression. Results are read back
 * from the files under the app's files dir "cos/picture", the server's token and upload lists, and
 * notifications and broadcasts.
 */
package com.obdavex.haokanlive.media;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.UploadVideoActivity;
import com.obdavex.haokanlive.model.UploadVideoInfo;
import com.obdavex.haokanlive.service.UploadService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import standin.MediaRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadVideoTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Runs after every test in this class, since several of them raise toasts.
     */
    @After
    public void drainToasts() {
        Media.drainToasts();
    }

    /**
     * 4096 zero bytes: the content is never played, only its length is compared after the upload.
     */
    private static File video() throws Exception {
        File file = File.createTempFile("clip", ".mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[4096]);
        }
        return file;
    }

    /**
     * Makes a connected Wi‑Fi network the active one; it is called by the tests that go through
     * the upload screen.
     */
    private static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) HkApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /**
     * Picks a cover from the gallery and crops it, as the cover sheet leads the user; returns the
     * crop's output file. The crop result is delivered before the cropped picture is written, since
     * showing a file picture needs file-descriptor access that this JVM doesn't open to Robolectric.
     */
    private static File chooseCover(Activity activity) throws Exception {
        // The add-cover button opens the cover sheet, and its pick-photo button starts the
        // gallery.
        activity.findViewById(R.id.iv_add_cover).performClick();
        activity.findViewById(R.id.btn_pick_photo).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The gallery answers with a content Uri, which makes the screen start a crop of that
        // picture.
        shadow.receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop's EXTRA_OUTPUT names the file the screen will take the cover from.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File cover = new File(output.getPath());
        // Clears any file at that path, so the crop result arrives with no picture yet, as the
        // method comment requires.
        cover.delete();
        // The result carries no data; the picture can only reach the screen through the output
        // file.
        shadow.receiveResult(crop, Activity.RESULT_OK, null);
        return cover;
    }

    private static void writePicture(File cover) throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // An 800 x 800 ARGB_8888 bitmap encoded as PNG; PNG is lossless, so the quality of 100 has
        // no effect.
        Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        try (FileOutputStream out = new FileOutputStream(cover)) {
            out.write(png.toByteArray());
        }
    }

    @Test
    public void chosenVideoIsUploadedWithItsCoverAndListedUnderItsOwner() throws Exception {
        final String me = Media.signIn(standIn, "13800138000", "tester");
        // No compression is asked for, so the service goes straight to the upload.
        MediaRoutes.setTranscode(standIn.server, false);
        onWifi();
        File clip = video();
        Intent intent = new Intent();
        intent.putExtra("upload_video_path", clip.getAbsolutePath());
        final UploadVideoActivity activity = Robolectric.buildActivity(UploadVideoActivity.class, intent).setup().get();
        // The picture is written only after the crop result, which is the order chooseCover needs.
        writePicture(chooseCover(activity));
        ((EditText) activity.findViewById(R.id.et_live_title)).setText("My clip");
        activity.findViewById(R.id.tv_upload_video).performClick();

        // peekNextStartedService leaves the start queued, so getNextStartedService can still take
        // it below.
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(HkApplication.getInstance()).peekNextStartedService() != null;
            }
        });
        // The cover went to the upload stand-in's bucket under /cover/<name>.
        File[] covers = new File(HkApplication.getInstance().getFilesDir(), "cos/picture/cover").listFiles();
        // The screen stored one cover before handing the video to the service.
        assertEquals(1, covers.length);
        Intent start = shadowOf(HkApplication.getInstance()).getNextStartedService();
        UploadVideoInfo info = start.getParcelableExtra("video_info");
        assertEquals("My clip", info.videoTitle);
        // The stored cover's file name is reused: the video is stored under the same name and
        // cover_url ends with it.
        assertEquals(covers[0].getName(), info.fileName);

        // Robolectric does not run the started service, so the test builds it from the captured
        // Intent and starts it.
        Robolectric.buildService(UploadService.class, start).create().startCommand(0, 1);
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // This call declares no checked exceptions, so a JSONException is turned into an
                // AssertionError.
                try {
                    return MediaRoutes.uploads(standIn.server, me).size() == 1;
                } catch (org.json.JSONException e) {
                    throw new AssertionError(e);
                }
            }
        });
        // The storage holds the video next to its cover, and the server lists it as the owner's video.
        assertEquals(clip.length(), new File(HkApplication.getInstance().getFilesDir(),
                "cos/picture/video/" + info.fileName).length());
        // A successful upload used exactly one token.
        assertEquals(1, MediaRoutes.tokens(standIn.server, me).size());
        org.json.JSONObject video = MediaRoutes.uploads(standIn.server, me).get(0);
        assertEquals("My clip", video.getString("title"));
        assertEquals("1", video.getString("type"));
        assertTrue(video.getString("cover_url").endsWith("/cover/" + info.fileName));
    }

    @Test
    public void uploadWithoutCoverOrTitleSaysWhatIsMissing() throws Exception {
        Media.signIn(standIn, "13800138000", "tester");
        onWifi();
        Intent intent = new Intent();
        intent.putExtra("upload_video_path", video().getAbsolutePath());
        UploadVideoActivity activity = Robolectric.buildActivity(UploadVideoActivity.class, intent).setup().get();
        // With no cover chosen, the first press is refused for the cover.
        activity.findViewById(R.id.tv_upload_video).performClick();
        Media.waitForToast(activity, "请选择图片哦！");
        // A cover is chosen but no title is typed, so the second press is refused for the title.
        chooseCover(activity);
        activity.findViewById(R.id.tv_upload_video).performClick();
        Media.waitForToast(activity, "请输入标题文字哦！");
        // Neither press reached the service.
        assertNull(shadowOf(HkApplication.getInstance()).getNextStartedService());
    }

    @Test
    public void compressionThatFailsStopsTheUploadBeforeAToken() throws Exception {
        final String me = Media.signIn(standIn, "13800138000", "tester");
        // The server asks for compression on this upload.
        MediaRoutes.setTranscode(standIn.server, true);
        startUpload(video());
        // The server asks for compression; MediaCodec can't encode here, so the compression
        // reports failure and no upload token is asked for.
        final boolean[] done = {false};
        // The one-element array lets the anonymous receiver set a flag the test can read.
        HkApplication.getInstance().registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done[0] = true;
            }
        }, new android.content.IntentFilter("compressing"));
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
        // About a second of idling and sleeping after the broadcast, leaving the service time to
        // ask for a token if it were going to.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(MediaRoutes.tokens(standIn.server, me).isEmpty());
    }

    @Test
    public void uploadThatFailsWaitsPausedAndTheStartButtonRetriesWithANewToken() throws Exception {
        final String me = Media.signIn(standIn, "13800138000", "tester");
        MediaRoutes.setTranscode(standIn.server, false);
        File clip = video();
        // Moving the file away leaves the service a path that does not exist.
        File away = new File(clip.getPath() + ".away");
        assertTrue(clip.renameTo(away));
        startUpload(clip);
        // The video can't be read, so the upload fails and waits, paused, with nothing listed.
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MediaRoutes.tokens(standIn.server, me).size() == 1;
            }
        });
        // The notification says so, and only then offers 开始.
        final NotificationManager notifications = (NotificationManager) HkApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's content view is inflated so its texts can be read.
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return StandIn.texts(shadowOf(notifications).getAllNotifications().get(0).contentView
                        .apply(HkApplication.getInstance(), null)).contains("上传已暂停");
            }
        });
        assertTrue(MediaRoutes.uploads(standIn.server, me).isEmpty());

        // Restores the file before retrying.
        assertTrue(away.renameTo(clip));
        // The same broadcast that the notification's 开始 sends.
        HkApplication.getInstance().sendBroadcast(new Intent("notification_start"));
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return MediaRoutes.uploads(standIn.server, me).size() == 1;
            }
        });
        // The retry asked for a second token rather than reusing the first.
        assertEquals(2, MediaRoutes.tokens(standIn.server, me).size());
    }

    /** Starts the upload service as the upload screen does, with the video and a cover that isn't there. */
    private static void startUpload(File video) {
        // Filled in as the upload screen would, but with a cover Uri that points at no file and a
        // fixed name "cover.png".
        UploadVideoInfo info = new UploadVideoInfo();
        info.videoUri = video.getAbsolutePath();
        info.coverUri = "file:///nonexistent.png";
        info.videoTitle = "My clip";
        info.fileName = "cover.png";
        info.direction = "0";
        Intent start = new Intent(HkApplication.getInstance(), UploadService.class);
        start.putExtra("video_info", info);
        Robolectric.buildService(UploadService.class, start).create().startCommand(0, 1);
    }
}
