/*
 * Robolectric tests of the go-live preparation screen, PrepareLiveActivity, and what it hands to
 * LivePushActivity. Each test signs a host in through Host, which yields the uid that the later
 * helpers need, and may register games on the shared server with HostRoutes before the screen
 * opens. The test then presses a start button and checks the extras of the Intent it produced.
 * After opening the push screen with that Intent, it reads back the room the server stored for the
 * uid through HostRoutes.lastRoomOf.
 */
package com.obdavex.haokanlive.host;

import android.content.Intent;
import android.widget.EditText;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.LivePushActivity;
import com.obdavex.haokanlive.activity.PrepareLiveActivity;
import com.obdavex.haokanlive.model.PreCreateInfo;

import android.os.Looper;
import android.widget.CheckBox;

import com.zhouwei.mzbanner.MZBannerView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.HostRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrepareLiveTest {

    /**
     * A fresh StandIn for every test; its server field is what the Host and HostRoutes helpers
     * read and seed.
     */
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void titleAndGameGoToTheNewRoom() throws Exception {
        String uid = Host.signIn(standIn);
        // Two games give the banner two pages, so page 1 is the second game added, id "3".
        HostRoutes.addLiveGame(standIn.server, "2", "horse");
        HostRoutes.addLiveGame(standIn.server, "3", "dice");
        PrepareLiveActivity prepare = Host.openPrepare(standIn, uid);
        ((EditText) prepare.findViewById(R.id.et_live_title)).setText("night run");
        // The game is the one on the banner's page.
        ((MZBannerView) prepare.findViewById(R.id.banner)).getViewPager().setCurrentItem(1);
        // The share title's answer shows nothing; the start hands it on.
        StandIn.waitForAnswers();
        // The Intent returned here is the one the game-start button launched; its extras carry the
        // title, game id and share title.
        Intent push = Host.start(prepare, R.id.tv_start_game_live);
        assertEquals("3", push.getStringExtra("extra-args-game-id"));
        // The server's title: the host's nickname and the game that the request sends (the last).
        assertEquals("anchor dice", push.getStringExtra("share_title"));

        // The room's title and game are checked only after the push screen has opened with the
        // handed-on Intent.
        LivePushActivity activity = Host.openPush(standIn, push);
        JSONObject room = HostRoutes.lastRoomOf(standIn.server, uid);
        assertEquals("night run", room.getString("title"));
        assertEquals("3", room.getString("game_id"));
        assertTrue(activity.findViewById(R.id.container) != null);
    }

    @Test
    public void withAShareChosenThePushStartsWhenTheShareReturns() throws Exception {
        String uid = Host.signIn(standIn);
        // Built by hand rather than through Host.openPrepare, because the test needs the
        // controller to pause and resume the screen.
        ActivityController<PrepareLiveActivity> controller = Robolectric.buildActivity(PrepareLiveActivity.class,
                Host.prepareIntent(standIn, uid)).setup();
        PrepareLiveActivity prepare = controller.get();
        // The moments box is checked from the start.
        assertTrue(((CheckBox) prepare.findViewById(R.id.cb_share_liveroom_friendscircle)).isChecked());
        // With the moments box still checked, the plain start opens the share chooser instead of
        // the push screen.
        prepare.findViewById(R.id.tv_start_live).performClick();
        // Runs the work the click posted, so the chooser has been started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The share screen opens first.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(prepare).getNextStartedActivity().getAction());
        // Pausing and resuming acts as coming back from the share screen, which is what lets the
        // push start.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The chooser was taken off the queue at the earlier check, so this is the next start: the
        // push screen.
        Intent push = shadowOf(prepare).getNextStartedActivity();
        assertEquals(LivePushActivity.class.getName(), push.getComponent().getClassName());
    }

    @Test
    public void anEmptyTitleStartsAPlainLiveWithoutATitle() throws Exception {
        String uid = Host.signIn(standIn);
        PrepareLiveActivity prepare = Host.openPrepare(standIn, uid);
        // With no games offered, only the plain start shows.
        assertEquals(android.view.View.GONE, prepare.findViewById(R.id.tv_start_game_live).getVisibility());
        Intent push = Host.start(prepare, R.id.tv_start_live);
        // An untouched title is handed on as the empty string, and a plain live uses game id "0".
        assertEquals("", push.getStringExtra("extra-args-title"));
        assertEquals("0", push.getStringExtra("extra-args-game-id"));
        // The preparation screen finishes itself once it has handed over.
        assertTrue(prepare.isFinishing());

        Host.openPush(standIn, push);
        JSONObject room = HostRoutes.lastRoomOf(standIn.server, uid);
        assertEquals("", room.getString("title"));
        assertEquals("0", room.getString("game_id"));
    }

    @Test
    public void theGoLiveEntryPreCreatesTheRoomAtTheServer() throws Exception {
        String uid = Host.signIn(standIn);
        // The Intent that opens the preparation screen already carries a PreCreateInfo under
        // "pre_info". Its vid and share_url match the server's last room for the uid, so that room
        // exists before the screen is shown.
        PreCreateInfo info = (PreCreateInfo) Host.prepareIntent(standIn, uid).getSerializableExtra("pre_info");
        JSONObject room = HostRoutes.lastRoomOf(standIn.server, uid);
        assertEquals(room.getString("vid"), info.vid);
        assertEquals(room.getString("share_url"), info.share_url);
    }
}
