/*
 * Exercises the fans and followers lists against standIn.server. Each test signs in, sets up
 * follow relations directly on the server, opens the list for the signed-in uid through its intent
 * extra, and waits for the rows to load. The follow button's effect is read from the row's tag,
 * the UserSimpleInfo shown in that row, and then checked on the server.
 */
package com.obdavex.haokanlive.profile;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.FansDisplayActivity;
import com.obdavex.haokanlive.activity.FollowerDisplayActivity;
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
public class FansFollowersTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void fansListFollowsBackAndOpensAFan() throws Exception {
        final String me = Profiles.signIn(standIn, "13800138000", "tester");
        final String fan = Profiles.register(standIn, "13800138001", "fan one");
        // Making the fan a host is what gives the opened page auth "1" later on.
        ProfileRoutes.makeHost(standIn.server, fan);
        standIn.server.follow(fan, me);
        FansDisplayActivity activity = Robolectric.buildActivity(FansDisplayActivity.class,
                new Intent().putExtra("fans_display", me)).setup().get();
        Profiles.waitForText(activity, "fan one");
        // The first child is the fan's row, and its tag holds the UserSimpleInfo shown in it.
        final View row = ((RecyclerView) activity.findViewById(R.id.rv_fans_display)).getChildAt(0);

        // The fan already follows me, so this click follows back. The tag flips to "1" once the
        // server answers.
        row.findViewById(R.id.iv_user_simple_info_follow).performClick();
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(((UserSimpleInfo) row.getTag()).is_follow);
            }
        });
        assertTrue(standIn.server.isFollowing(me, fan));

        // Clicking the row itself opens the fan's page with that row's UserSimpleInfo.
        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserDetailsActivity.class.getName(), next.getComponent().getClassName());
        UserSimpleInfo opened = next.getParcelableExtra("User_Detail");
        assertEquals(fan, opened.uid);
        assertEquals("1", opened.auth);
    }

    @Test
    public void followersListUnfollows() throws Exception {
        final String me = Profiles.signIn(standIn, "13800138000", "tester");
        final String star = Profiles.register(standIn, "13900139000", "star");
        // Only me follows star, so the followers list starts with star marked as followed.
        standIn.server.follow(me, star);
        FollowerDisplayActivity activity = Robolectric.buildActivity(FollowerDisplayActivity.class,
                new Intent().putExtra("follower_display", me)).setup().get();
        Profiles.waitForText(activity, "star");
        final View row = ((RecyclerView) activity.findViewById(R.id.rv_user_display)).getChildAt(0);
        assertEquals("1", ((UserSimpleInfo) row.getTag()).is_follow);
        // On a followed row the same button unfollows, and the tag falls back to "0".
        row.findViewById(R.id.iv_user_simple_info_follow).performClick();
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "0".equals(((UserSimpleInfo) row.getTag()).is_follow);
            }
        });
        assertFalse(standIn.server.isFollowing(me, star));
    }

    @Test
    public void noFansShowsTheEmptyNotice() throws Exception {
        String me = Profiles.signIn(standIn, "13800138000", "tester");
        // No follow relation exists, so the list loads empty and shows its nobody notice.
        final FansDisplayActivity activity = Robolectric.buildActivity(FansDisplayActivity.class,
                new Intent().putExtra("fans_display", me)).setup().get();
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.tv_fans_display_nobody).getVisibility() == View.VISIBLE;
            }
        });
    }
}
