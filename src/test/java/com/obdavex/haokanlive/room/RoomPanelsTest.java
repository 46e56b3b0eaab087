/*
 * Drives the anchor's room panels in Robolectric against the server held by the StandIn rule. Both
 * tests start with goLive, which registers an anchor, fetches pre-create data, clicks through
 * PrepareLiveActivity and builds the LivePushActivity it started. goLive then waits until the
 * server lists the room as live and returns the latest dialog as the room. The flash test works
 * the more-operations popup. The music test first registers OneSong under the media store
 * authority, so the music sheet reads a single song whose path does not exist.
 */
package com.obdavex.haokanlive.room;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;

import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.LivePushActivity;
import com.obdavex.haokanlive.activity.PrepareLiveActivity;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.model.PreCreateInfo;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.view.mv.RoomAudioControlView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import standin.HostRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The anchor's tools in the live room: the more-operations popup and the background music sheet. */
@RunWith(RobolectricTestRunner.class)
public class RoomPanelsTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Set by goLive and read by the music test, which looks for its error text among this
     * activity's windows.
     */
    private LivePushActivity activity;

    /** Signs an anchor in and goes live as the preparing screen does; returns the room's dialog. */
    private Dialog goLive() throws Exception {
        CustomToast.cancelAll();
        final User user = new User();
        // register returns a profile whose uid becomes the signed-in user; the same uid later
        // finds the anchor's room on the server.
        user.uid = standIn.server.register("13900139000", "secret123", "anchor").profile.getString("uid");
        user.nickname = "anchor";
        user.avatar = "";
        HkApplication.getInstance().setUser(user);
        // Holds the pre-create reply and stays null until a callback runs, which is the condition
        // the wait below polls.
        final AtomicReference<JSONObject> answer = new AtomicReference<>();
        ApiClient.addRequest(ApiClient.getInstance().preCreateLive(user.uid, "0", "0", new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                answer.set(response);
            }

            @Override
            public void onError(VolleyError error) {
                // An error stores an empty object so the wait still ends; getJSONObject("data")
                // then throws JSONException and fails the test instead of hanging.
                answer.set(new JSONObject());
            }
        }));
        StandIn.waitFor(() -> answer.get() != null);
        // The reply's data object is wrapped in PreCreateInfo and passed as the pre_info extra the
        // preparing screen is built with.
        Intent intent = new Intent().putExtra("pre_info", new PreCreateInfo(answer.get().getJSONObject("data")));
        PrepareLiveActivity prepare = Robolectric.buildActivity(PrepareLiveActivity.class, intent).setup().get();
        prepare.findViewById(R.id.cb_share_liveroom_friendscircle).performClick();
        prepare.findViewById(R.id.tv_start_live).performClick();
        // Running the main looper lets the work posted by the start click run before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The intent that PrepareLiveActivity started is reused to build the push activity, so it
        // carries the same extras.
        activity = Robolectric.buildActivity(LivePushActivity.class, shadowOf(prepare).getNextStartedActivity()).setup().get();
        // Waits until the server's latest room for this uid has the live status, so each test
        // begins with the room on air.
        StandIn.waitFor(() -> HostRoutes.LIVE_STATUS.equals(HostRoutes.lastRoomOf(standIn.server, user.uid).optString("status")));
        // The most recent dialog is treated as the room panel; both tests look up their controls
        // inside it.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void morePopupLightsTheFlashOnlyOnTheBackCamera() throws Exception {
        Dialog room = goLive();
        View operate = room.findViewById(R.id.iv_operate);
        operate.performClick();
        // The popup is read through the application's shadow because it is a PopupWindow, not a
        // dialog.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(operate.isSelected());

        // The front camera has no flash.
        View flashlight = popup.getContentView().findViewById(R.id.rl_flashlight);
        flashlight.performClick();
        assertEquals("打开闪光灯失败", ShadowToast.getTextOfLatestToast());
        // The count is saved so the later check can show that no new toast appeared on the back
        // camera.
        int toasts = ShadowToast.shownToastCount();
        // On the back camera it goes off and on again without a complaint.
        popup.getContentView().findViewById(R.id.rl_camera).performClick();
        flashlight.performClick();
        flashlight.performClick();
        // Equal counts mean neither flash click on the back camera raised a toast.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /** The device's media store, holding one song whose file is gone. */
    public static class OneSong extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns are whatever projection the caller asks for, and addRow fills
            // them by position. The eight values below must therefore match the sheet's
            // projection, or addRow throws IllegalArgumentException.
            MatrixCursor cursor = new MatrixCursor(projection);
            // 185000 ms is 185 s, or 3 min 5 s, which the test expects shown as 03:05; the path
            // names a file that does not exist, so choosing the song fails.
            cursor.addRow(new Object[]{1, "Night Train", "Band", "Album", "train.mp3", "/sdcard/Music/gone.mp3", 185000, 4000000L});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The other provider methods return null or zero and change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void musicSheetListsTheDevicesSongsAndRefusesAnUnreadableOne() throws Exception {
        // The provider has to be registered before the room opens, so that the music sheet's media
        // store query reaches OneSong.
        Robolectric.buildContentProvider(OneSong.class).create(MediaStore.AUTHORITY);
        Dialog room = goLive();
        room.findViewById(R.id.iv_music).performClick();
        // Finds the sheet by its type inside the room dialog's decor view.
        final RoomAudioControlView sheet = StandIn.find(room.getWindow().getDecorView(), RoomAudioControlView.class, null);
        // The song list fills in asynchronously, so the title is awaited before the duration text
        // is searched for anywhere in the room.
        LiveRoomTest.waitFor(() -> LiveRoomTest.withText(sheet, "Night Train") != null);
        assertTrue(LiveRoomTest.anyContains(LiveRoomTest.texts(room), "03:05"));

        // Choosing the song points playback at the missing file, which must put the error text
        // into one of the activity's windows.
        LiveRoomTest.clickText(sheet, "选择");
        LiveRoomTest.waitFor(() -> StandIn.windowTexts(activity).contains("不能打开该音乐文件"));
        // Advancing the looper three seconds lets delayed work queued after the error run before
        // the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
