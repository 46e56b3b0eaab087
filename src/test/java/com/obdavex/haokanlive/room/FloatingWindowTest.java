/*
 * Signs in a user, registers a singer with one MV on the server, opens MVDetailActivity for it and
 * waits until the singer's name shows. With overlay permission granted, a back key press leaves
 * the screen. The test then finds the FloatingVideoWindow among the views the shadow window
 * manager holds and taps it. It checks that the float is removed, that a toast is shown, and that
 * an Intent back to MVDetailActivity carries the same MV id.
 */
package com.obdavex.haokanlive.room;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.MVDetailActivity;
import com.obdavex.haokanlive.model.RecommendMV;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.view.mvcontroller.FloatingVideoWindow;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Leaving an MV while it plays floats it over other screens; a tap on the float goes back to it. */
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest {

    @Rule
    public StandIn standIn = new StandIn();

    private static FloatingVideoWindow floating(Context context) {
        // The float is searched for among the views added to the window manager of the context
        // passed in, which is the application here. A null result is how the test confirms the
        // float has gone.
        ShadowWindowManagerImpl windowManager = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windowManager.getViews()) {
            if (view instanceof FloatingVideoWindow) {
                return (FloatingVideoWindow) view;
            }
        }
        return null;
    }

    /** A tap on the video, below the float's exit button. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // The tap lands 5 px above the view's bottom edge and 5 px from its left; for a 200 px
        // tall view that is y = 195. Down and up at the same point 50 ms apart form a tap, not a
        // drag.
        float y = view.getHeight() - 5;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, y, 0));
    }

    @Test
    public void leavingAPlayingMvFloatsItAndATapReturnsToIt() throws Exception {
        User user = new User();
        user.uid = standIn.server.register("13800138000", "secret123", "tester").profile.getString("uid");
        user.nickname = "tester";
        HkApplication.getInstance().setUser(user);
        String singer = standIn.server.register("13900139000", "secret123", "singer").profile.getString("uid");
        RecommendMV mv = new RecommendMV();
        // addMV returns the server's vid. The RecommendMV is then filled by hand with the matching
        // uid, title and URL list, as a list row would pass it.
        mv.vid = standIn.server.addMV(singer, "Blue Sky", "http://127.0.0.1/mv/blue.mp4", "");
        mv.uid = singer;
        mv.title = "Blue Sky";
        mv.video_url = new ArrayList<>();
        mv.video_url.add("http://127.0.0.1/mv/blue.mp4");
        MVDetailActivity activity = Robolectric.buildActivity(MVDetailActivity.class,
                new Intent().putExtra("mv_args", mv)).setup().get();
        // The singer's name showing means the detail screen's request has answered.
        StandIn.waitFor(() -> StandIn.texts(activity).contains("singer"));
        Context app = HkApplication.getInstance();
        // Overlay permission is granted after the screen loads and before the back key, which is
        // when the float is created.
        ShadowSettings.setCanDrawOverlays(true);

        // The back key, as the device sends it to the focused screen.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Draining the main looper runs the work posted by leaving the screen, so the float is in
        // place before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        FloatingVideoWindow window = floating(app);
        tap(window);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(floating(app));
        assertEquals("正在返回MV...", ShadowToast.getTextOfLatestToast());
        // The return Intent is started from the application context, so it is read from the
        // application's shadow, not the activity's.
        Intent back = shadowOf(HkApplication.getInstance()).getNextStartedActivity();
        assertEquals(MVDetailActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(mv.vid, ((RecommendMV) back.getSerializableExtra("mv_args")).vid);
    }
}
