/*
 * Covers UserDetailsActivity's follow button for host and audience users, its refusal and closing
 * paths, and ProfileVideoActivity's replay list with ordering and deletion. Each test seeds the
 * StandIn server with accounts, host status or replays through ProfileRoutes. It then opens the
 * screen with the extras the app's lists use, and waits on window text until the screen's requests
 * have answered. Follow state is checked both on screen through tv_follow and on the server
 * through isFollowing, so a label change without a server change, or the reverse, fails.
 */
package com.obdavex.haokanlive.profile;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.AvatarDisplayActivity;
import com.obdavex.haokanlive.activity.ProfileVideoActivity;
import com.obdavex.haokanlive.activity.UserDetailsActivity;
import com.obdavex.haokanlive.model.UserSimpleInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.ProfileRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserDetailsTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** Opens a user's details as the lists do: the user's row under "User_Detail". */
    static UserDetailsActivity open(String uid, String auth) {
        UserSimpleInfo info = new UserSimpleInfo();
        info.uid = uid;
        // auth selects how the screen treats the user. The tests use "1" for a host and "0" for an
        // audience member, and "2" makes the screen finish.
        info.auth = auth;
        Intent intent = new Intent().putExtra("User_Detail", info);
        UserDetailsActivity activity = Robolectric.buildActivity(UserDetailsActivity.class, intent).setup().get();
        // Draining the main looper lets the screen start its requests before the caller begins
        // waiting.
        Profiles.idle();
        return activity;
    }

    @Test
    public void hostFollowButtonFollowsThenUnfollows() throws Exception {
        final String me = Profiles.signIn(standIn, "13800138000", "tester");
        final String host = Profiles.register(standIn, "13900139000", "star");
        // The server is made to treat this account as a host, matching the "1" passed to open
        // below.
        ProfileRoutes.makeHost(standIn.server, host);
        final UserDetailsActivity activity = open(host, "1");
        // The nickname appearing shows the user's details have loaded, so the button label read
        // next is the loaded one.
        Profiles.waitForText(activity, "star");
        assertEquals("关注", Profiles.text(activity, R.id.tv_follow));

        activity.findViewById(R.id.rl_follow).performClick();
        // The label turning to "已关注" is the signal that the request answered. The server is then
        // checked for the stored follow.
        Profiles.waitForText(activity, "已关注");
        assertTrue(standIn.server.isFollowing(me, host));

        activity.findViewById(R.id.rl_follow).performClick();
        // A second click toggles the follow off. The test waits for the label itself to return to
        // "关注" before checking that the server dropped the follow.
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "关注".equals(Profiles.text(activity, R.id.tv_follow));
            }
        });
        assertFalse(standIn.server.isFollowing(me, host));
    }

    @Test
    public void audienceFollowButtonChangesTheStore() throws Exception {
        final String me = Profiles.signIn(standIn, "13800138000", "tester");
        final String viewer = Profiles.register(standIn, "13900139001", "viewer");
        final UserDetailsActivity activity = open(viewer, "0");
        Profiles.waitForText(activity, "viewer");
        assertEquals("关注", Profiles.text(activity, R.id.tv_follow));

        activity.findViewById(R.id.rl_follow).performClick();
        Profiles.waitForText(activity, "已关注");
        assertTrue(standIn.server.isFollowing(me, viewer));

        // For an audience user, the portrait opens AvatarDisplayActivity.
        activity.findViewById(R.id.iv_audience_portrait).performClick();
        assertEquals(AvatarDisplayActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void followingYourselfIsRefusedWithTheServersMessage() throws Exception {
        final String me = Profiles.signIn(standIn, "13800138000", "tester");
        // The signed-in user is made a host and opened as one, so the follow click targets the
        // user's own account.
        ProfileRoutes.makeHost(standIn.server, me);
        final UserDetailsActivity activity = open(me, "1");
        Profiles.waitForText(activity, "tester");
        // Toasts are cleared right before the click so the refusal toast is not dropped behind an
        // earlier queued one.
        Profiles.clearToasts();
        activity.findViewById(R.id.rl_follow).performClick();
        // The server's refusal text appears as a toast. The label stays "关注" and no self-follow is
        // stored.
        Profiles.waitForToast(activity, "请求无效");
        assertEquals("关注", Profiles.text(activity, R.id.tv_follow));
        assertFalse(standIn.server.isFollowing(me, me));
    }

    @Test
    public void unknownAuthClosesTheScreen() throws Exception {
        String me = Profiles.signIn(standIn, "13800138000", "tester");
        // The screen finishes during setup when given auth "2".
        assertTrue(open(me, "2").isFinishing());
    }

    @Test
    public void hostReplaysListNewestOrMostWatchedAndOwnerDeletes() throws Exception {
        String me = Profiles.signIn(standIn, "13800138000", "tester");
        // "old show" gets the larger of the two counts (90 against 5) and the earlier of the two
        // times. This makes the two orderings put different replays first.
        ProfileRoutes.addReplay(standIn.server, me, "old show", "http://127.0.0.1/v/1.mp4", 90, 1500000000L);
        String newer = ProfileRoutes.addReplay(standIn.server, me, "new show", "http://127.0.0.1/v/2.mp4", 5, 1600000000L);
        final ProfileVideoActivity activity = Robolectric.buildActivity(ProfileVideoActivity.class,
                new Intent().putExtra("uid", me)).setup().get();
        Profiles.waitForText(activity, "new show");
        assertEquals("2", Profiles.text(activity, R.id.tv_video_number));
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_video);
        // "new show" is first before any order button is pressed, so newest-first is the starting
        // order.
        assertEquals("new show", firstTitle(activity));

        // The hot order puts "old show" first, and the test polls until the list is reloaded that
        // way.
        activity.findViewById(R.id.rb_order_hot).performClick();
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "old show".equals(firstTitle(activity));
            }
        });

        activity.findViewById(R.id.rb_order_new).performClick();
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "new show".equals(firstTitle(activity));
            }
        });
        // A long press on the first row, "new show", opens a SweetAlertDialog. Its confirm button
        // belongs to that library, so the button's id is looked up by name at run time.
        list.getChildAt(0).performLongClick();
        cn.pedant.SweetAlert.SweetAlertDialog dialog =
                (cn.pedant.SweetAlert.SweetAlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(activity.getResources().getIdentifier("confirm_button", "id", activity.getPackageName()))
                .performClick();
        // The counter dropping from 2 to 1 shows the delete answered. The server is then checked
        // to have removed the replay.
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(Profiles.text(activity, R.id.tv_video_number));
            }
        });
        assertFalse(ProfileRoutes.hasVideo(standIn.server, newer));
    }

    @Test
    public void anotherUsersReplayIsNotDeleted() throws Exception {
        Profiles.signIn(standIn, "13800138000", "tester");
        String host = Profiles.register(standIn, "13900139000", "star");
        // The replay belongs to "star" while "tester" is signed in.
        String vid = ProfileRoutes.addReplay(standIn.server, host, "star show", "http://127.0.0.1/v/3.mp4", 7, 1600000000L);
        final ProfileVideoActivity activity = Robolectric.buildActivity(ProfileVideoActivity.class,
                new Intent().putExtra("uid", host)).setup().get();
        Profiles.waitForText(activity, "star show");
        ((RecyclerView) activity.findViewById(R.id.rv_video)).getChildAt(0).performLongClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(
                activity.getResources().getIdentifier("confirm_button", "id", activity.getPackageName())).performClick();
        // No screen change is expected here, so the test waits for all pending requests to be
        // answered before checking that nothing was removed.
        StandIn.waitForAnswers();
        assertTrue(ProfileRoutes.hasVideo(standIn.server, vid));
        assertEquals("1", Profiles.text(activity, R.id.tv_video_number));
    }

    /** The title of the replay listed first. */
    private static String firstTitle(ProfileVideoActivity activity) {
        // Returns the first text ending in " show", as every replay title used here does, or null
        // when none is shown.
        for (String text : StandIn.texts(activity)) {
            if (text.endsWith(" show")) {
                return text;
            }
        }
        return null;
    }
}
