/*
 * Tests the host application form. form() reaches it the way a user does. pickPhoto clicks a card
 * row, then answers the gallery request and the crop request that follows it, in that order. The
 * tests either submit a complete application to standIn.server or check that invalid input is
 * refused before any request is sent.
 */
package com.obdavex.haokanlive.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.IdentifyHostActivity;
import com.obdavex.haokanlive.activity.MainActivity;
import com.obdavex.haokanlive.fragment.IdentifyInfoFragment;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import standin.ProfileRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IdentifyHostTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * The application form, reached from the profile tab's 申请主播 and the identify button on the
     * first page.
     */
    static IdentifyHostActivity form() {
        // Idling after setup lets posted work finish before the profile tab and its identify entry
        // are clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Profiles.idle();
        main.findViewById(R.id.rb_tab_profile).performClick();
        main.findViewById(R.id.tv_my_identify).performClick();
        // The identify entry's intent is only recorded, so the form activity is built from it by
        // hand. The click on tv_identify_host is then idled as well.
        Intent started = shadowOf(main).getNextStartedActivity();
        IdentifyHostActivity activity = Robolectric.buildActivity(IdentifyHostActivity.class, started).setup().get();
        activity.findViewById(R.id.tv_identify_host).performClick();
        Profiles.idle();
        return activity;
    }

    /** Picks a photo from the gallery for the card row, and lets the crop write it. */
    static void pickPhoto(IdentifyHostActivity activity, IdentifyInfoFragment fragment, int row) throws Exception {
        // The card row is clicked before onGalleryClick, the same order a user follows.
        activity.findViewById(row).performClick();
        fragment.onGalleryClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        // A temporary file holding a few bytes is returned as the gallery result through its file
        // Uri.
        File picked = File.createTempFile("picked", ".png");
        write(picked);
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Answering the gallery starts a crop request whose output extra names a file. No crop
        // activity runs, so the test writes that file itself before returning RESULT_OK.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        write(new File(((Uri) crop.getParcelableExtra("output")).getPath()));
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    /**
     * Writes eight fixed bytes, replacing any earlier content; try-with-resources closes the
     * stream even if the write throws.
     */
    private static void write(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4});
        }
    }

    @Test
    public void applicationWithThreePhotosReachesTheStandIn() throws Exception {
        String me = Profiles.signIn(standIn, "13800138000", "tester");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        final IdentifyHostActivity activity = form();
        IdentifyInfoFragment fragment = (IdentifyInfoFragment)
                activity.getSupportFragmentManager().findFragmentByTag("IdentifyInfoFragment");
        pickPhoto(activity, fragment, R.id.ll_identify_idcard1);
        pickPhoto(activity, fragment, R.id.ll_identify_idcard2);
        pickPhoto(activity, fragment, R.id.ll_identify_idcard3);
        ((EditText) activity.findViewById(R.id.et_add_phone_number)).setText("13800138000");
        activity.findViewById(R.id.tv_identify_submit).performClick();

        // Waits for IdentifyOkFragment to be added before reading the server's record of the
        // application.
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Fragment ok = activity.getSupportFragmentManager().findFragmentByTag("IdentifyOkFragment");
                return ok != null && ok.isAdded();
            }
        });
        JSONObject application = ProfileRoutes.applicationOf(standIn.server, me);
        assertNotNull(application);
        assertEquals("13800138000", application.getString("phone"));
        // Each picture key in the application names a file in cos/picture/idcard under the app's
        // files directory. The assertion message shows the key's value when the file is missing.
        File bucket = new File(activity.getFilesDir(), "cos/picture/idcard");
        for (String key : new String[]{"pic_face", "pic_back", "pic_body"}) {
            assertTrue(application.getString(key), new File(bucket, application.getString(key)).isFile());
        }
    }

    @Test
    public void formRefusesMissingOrWrongInputBeforeAnyRequest() throws Exception {
        String me = Profiles.signIn(standIn, "13800138000", "tester");
        IdentifyHostActivity activity = form();
        EditText phone = (EditText) activity.findViewById(R.id.et_add_phone_number);
        activity.findViewById(R.id.tv_identify_submit).performClick();
        Profiles.waitForToast(activity, "电话号码不能为空");
        phone.setText("12345");
        // clearToasts before each later submit keeps an earlier toast from satisfying the next
        // wait. The steps try an empty phone, then a five-digit number, then a valid number with
        // no photos.
        Profiles.clearToasts();
        activity.findViewById(R.id.tv_identify_submit).performClick();
        Profiles.waitForToast(activity, "请正确输入您的手机号码");
        phone.setText("13800138000");
        Profiles.clearToasts();
        activity.findViewById(R.id.tv_identify_submit).performClick();
        Profiles.waitForToast(activity, "照片上传不能为空");
        // None of the three refusals reached the server, so it holds no application for me.
        assertEquals(null, ProfileRoutes.applicationOf(standIn.server, me));
    }
}
