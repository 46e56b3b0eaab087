package com.obdavex.haokanlive.host;

import android.content.Intent;
import android.os.Looper;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.LivePushActivity;
import com.obdavex.haokanlive.activity.MainActivity;
import com.obdavex.haokanlive.activity.MyReplayActivity;
import com.obdavex.haokanlive.activity.PrepareLiveActivity;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.toast.CustomToast;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import standin.HostRoutes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps the host's tests share: signing in, and the screens on the way to going live. */
final class Host {

    private Host() {
    }

    /** Registers a host in the stand-in and signs it in; returns its uid. */
    static String signIn(StandIn standIn) throws Exception {
        // The app's toast queue outlives a test; an earlier test's toast would hold back ours.
        CustomToast.cancelAll();
        User user = new User();
        user.uid = standIn.server.register("13900139000", "secret123", "anchor").profile.getString("uid");
        user.nickname = "anchor";
        user.avatar = "";
        HkApplication.getInstance().setUser(user);
        return user.uid;
    }

    /** Pre-creates a live at the stand-in and opens the preparing screen with it, as "pre_info". */
    static PrepareLiveActivity openPrepare(StandIn standIn, String uid) throws Exception {
        // The intent comes from the main screen's real go-live click, so the live is pre-created
        // exactly as in the app.
        PrepareLiveActivity activity = Robolectric.buildActivity(PrepareLiveActivity.class, prepareIntent(standIn, uid))
                .setup().get();
        // Runs the work the screen posted during setup, so its views are filled before a test
        // clicks anything.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The preparing screen's intent, as the main screen's go-live entry starts it. */
    static Intent prepareIntent(StandIn standIn, String uid) throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        main.findViewById(R.id.tv_main_go_live).performClick();
        StandIn.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent prepare = shadowOf(main).getNextStartedActivity();
        assertEquals(PrepareLiveActivity.class.getName(), prepare.getComponent().getClassName());
        return prepare;
    }

    /** The replays screen's intent, as the main screen's profile tab starts it. */
    static Intent myReplaysIntent() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        main.findViewById(R.id.rb_tab_profile).performClick();
        main.findViewById(R.id.tv_my_replay).performClick();
        Intent replays = shadowOf(main).getNextStartedActivity();
        assertEquals(MyReplayActivity.class.getName(), replays.getComponent().getClassName());
        return replays;
    }

    /** Clears the share choice, clicks the start button and returns the push screen's intent. */
    static Intent start(PrepareLiveActivity activity, int button) {
        // The share box starts checked, and a checked box opens the share chooser instead of the
        // push screen; this click unchecks it.
        activity.findViewById(R.id.cb_share_liveroom_friendscircle).performClick();
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent push = shadowOf(activity).getNextStartedActivity();
        assertEquals(LivePushActivity.class.getName(), push.getComponent().getClassName());
        return push;
    }

    /** Prepares a plain live with the title and opens the push screen; waits until it pushes. */
    static LivePushActivity goLive(final StandIn standIn, final String uid, String title) throws Exception {
        PrepareLiveActivity prepare = openPrepare(standIn, uid);
        ((android.widget.EditText) prepare.findViewById(R.id.et_live_title)).setText(title);
        LivePushActivity activity = openPush(standIn, start(prepare, R.id.tv_start_live));
        // openPush returns once the room has any status; a live must go on until the status is
        // LIVE_STATUS.
        StandIn.waitFor(() -> HostRoutes.LIVE_STATUS.equals(HostRoutes.lastRoomOf(standIn.server, uid).optString("status")));
        return activity;
    }

    /**
     * Waits until a window of the activity shows the text, letting the looper's clock run: the
     * room's chat adds one queued message each 600 ms.
     */
    static void waitShown(final android.app.Activity activity, final String text) throws Exception {
        StandIn.waitFor(() -> {
            // The clock moves 300 ms per poll, so the 600 ms chat step passes within two polls.
            // Both the dialog windows and the activity's own views are searched, since the room's
            // views sit in a dialog.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            return StandIn.windowTexts(activity).toString().contains(text)
                    || StandIn.texts(activity).toString().contains(text);
        });
    }

    /** Opens the push screen and waits until the stand-in has created the room. */
    static LivePushActivity openPush(final StandIn standIn, Intent intent) throws Exception {
        final LivePushActivity activity = Robolectric.buildActivity(LivePushActivity.class, intent).setup().get();
        // The vid names the pre-created room. The room is null, or has an empty status, until the
        // push screen has created it.
        final String vid = intent.getStringExtra("extra-args-vid");
        StandIn.waitFor(() -> {
            JSONObject room = HostRoutes.room(standIn.server, vid);
            return room != null && !room.optString("status").isEmpty();
        });
        return activity;
    }
}
