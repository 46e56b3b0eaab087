/*
 * Covers the three ways out of the host's exit confirmation during a running live. Confirming ends
 * the room and shows a summary, deleting the recording from that summary removes the replay, and
 * declining keeps the live going. Each test signs in and goes live through Host, then works the
 * room's dialogs through ShadowDialog.getLatestDialog. It idles the main looper after a click so
 * the next dialog exists before it is looked up. Results are checked on screen and in the StandIn
 * server through HostRoutes.
 */
package com.obdavex.haokanlive.host;

import android.app.Dialog;
import android.os.Looper;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.LivePushActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.HostRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EndLiveTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void endingShowsTheStandInsSummaryAndLeavesAReplay() throws Exception {
        String uid = Host.signIn(standIn);
        final LivePushActivity activity = Host.goLive(standIn, uid, "last live");
        String vid = HostRoutes.lastRoomOf(standIn.server, uid).getString("vid");
        String fan = standIn.server.register("13700137000", "pw123456", "fan").profile.getString("uid");
        // One viewer entry and one gift of 30 are what the summary must report, as a watch count
        // of 1 and 30 received.
        HostRoutes.viewerEnters(standIn.server, vid, fan);
        standIn.server.addGift(fan, uid, 30);

        // The room UI is a dialog, so the exit button is looked up in the latest dialog rather
        // than in the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_exit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(StandIn.windowTexts(activity).contains("确定退出吗？"));
        confirm.findViewById(R.id.btn_confirm).performClick();
        // Text starting with 00:00: in a window is taken as the summary's duration, so its
        // appearance marks the summary as shown.
        Host.waitShown(activity, "00:00:");

        JSONObject room = HostRoutes.room(standIn.server, vid);
        assertEquals(HostRoutes.ENDED_STATUS, room.getString("status"));
        Dialog summary = ShadowDialog.getLatestDialog();
        assertEquals("1", ((android.widget.TextView) summary.findViewById(R.id.tv_watch_count)).getText().toString());
        assertEquals("30", ((android.widget.TextView) summary.findViewById(R.id.tv_get_kanpiao)).getText().toString());
        // The pushed live is now a replay among the host's videos.
        assertEquals(java.util.Collections.singletonList(vid), HostRoutes.videosOf(standIn.server, uid));

        summary.findViewById(R.id.tv_back_home).performClick();
        // The back-home button finishes the push activity at once, with no wait.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deletingTheRecordingRemovesTheReplay() throws Exception {
        String uid = Host.signIn(standIn);
        LivePushActivity activity = Host.goLive(standIn, uid, "to delete");
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_exit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Host.waitShown(activity, "00:00:");
        // The delete button is in the summary dialog, reached by the same exit and confirm steps
        // as the test above.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StandIn.windowTexts(activity).contains("即将删除录制的视频"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // The test waits for the activity to finish before checking that the host has no videos
        // left.
        StandIn.waitFor(activity::isFinishing);
        assertTrue(HostRoutes.videosOf(standIn.server, uid).isEmpty());
    }

    @Test
    public void continuingKeepsTheLiveOn() throws Exception {
        String uid = Host.signIn(standIn);
        LivePushActivity activity = Host.goLive(standIn, uid, "still on");
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_exit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // btn_deny closes the confirmation. The room must keep the live status and the activity
        // must stay open.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_deny).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HostRoutes.LIVE_STATUS, HostRoutes.lastRoomOf(standIn.server, uid).getString("status"));
        assertFalse(activity.isFinishing());
    }
}
