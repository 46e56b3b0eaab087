/*
 * Drives the main screen's profile tab under Robolectric against the StandIn rule's server. Each
 * test registers accounts, sets the signed-in user, builds MainActivity and drains the main
 * looper. It then switches to the profile tab and waits until the tab's own name field shows the
 * nickname, because the figures and click targets checked afterwards depend on the tab's profile
 * request having answered. Each row click is checked by reading the next started Intent from the
 * activity's shadow. That call removes the Intent from the shadow's queue, so every click is
 * followed by exactly one read.
 */
package com.obdavex.haokanlive.profile;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.FansDisplayActivity;
import com.obdavex.haokanlive.activity.FollowerDisplayActivity;
import com.obdavex.haokanlive.activity.KpiActivity;
import com.obdavex.haokanlive.activity.LevelActivity;
import com.obdavex.haokanlive.activity.MainActivity;
import com.obdavex.haokanlive.activity.MallActivity;
import com.obdavex.haokanlive.activity.MessageActivity;
import com.obdavex.haokanlive.activity.ProfileEditActivity;
import com.obdavex.haokanlive.activity.ProfileVideoActivity;
import com.obdavex.haokanlive.activity.ProfitActivity;
import com.obdavex.haokanlive.activity.RechargeActivity;
import com.obdavex.haokanlive.activity.SettingActivity;
import com.obdavex.haokanlive.activity.SongListActivity;
import com.obdavex.haokanlive.activity.TicketContributorActivity;
import com.obdavex.haokanlive.activity.VipActivity;
import com.obdavex.haokanlive.model.UserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyProfileTabTest {

    /**
     * JUnit builds a new test instance, and with it a new StandIn rule, for each test method, so
     * accounts and follows never carry over between tests.
     */
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void profileTabShowsFiguresAndEachEntryOpensItsScreen() throws Exception {
        String me = Profiles.signIn(standIn, "13800138000", "tester");
        String fan1 = Profiles.register(standIn, "13800138001", "fan one");
        String fan2 = Profiles.register(standIn, "13800138002", "fan two");
        // These follows give "me" two fans (fan1 and fan2) and one followed account (fan1), which
        // are the counts asserted below.
        standIn.server.follow(fan1, me);
        standIn.server.follow(fan2, me);
        standIn.server.follow(me, fan1);
        standIn.server.setDiamonds("13800138000", 1234);

        // setup() takes the activity through create, start and resume. idle() then runs the
        // main-thread work those steps posted, before the tab button is clicked.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        Profiles.idle();
        ((RadioButton) activity.findViewById(R.id.rb_tab_profile)).performClick();
        Profiles.waitForProfileName(activity, "tester");

        // The follow count is 1 from me following fan1. The fans count is 2 because both fan1 and
        // fan2 follow me.
        assertEquals("1", Profiles.text(activity, R.id.tv_my_follow_number));
        assertEquals("2", Profiles.text(activity, R.id.tv_my_fans_number));
        assertEquals("1", Profiles.text(activity, R.id.tv_my_level_2));

        activity.findViewById(R.id.ll_my_follow).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FollowerDisplayActivity.class.getName(), next.getComponent().getClassName());
        // The signed-in uid travels under "follower_display" here and under "fans_display" for the
        // fans screen, so each target screen reads its own key.
        assertEquals(me, next.getStringExtra("follower_display"));

        activity.findViewById(R.id.ll_my_fans).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FansDisplayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(me, next.getStringExtra("fans_display"));

        activity.findViewById(R.id.rl_profile_head).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileEditActivity.class.getName(), next.getComponent().getClassName());
        // The edit screen receives the whole user as a serializable UserInfo under "user_info",
        // not just a uid.
        assertEquals("tester", ((UserInfo) next.getSerializableExtra("user_info")).nickname);

        activity.findViewById(R.id.rl_my_level).performClick();
        assertEquals(LevelActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.rl_my_reward).performClick();
        assertEquals(KpiActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.rl_live).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(me, next.getStringExtra("uid"));

        // rows and screens are parallel arrays, and index i of one must match index i of the
        // other. Note that the recharge row opens MallActivity and the diamonds row opens
        // RechargeActivity.
        int[] rows = {R.id.rl_recharge, R.id.rl_diamonds, R.id.rl_vip, R.id.rl_meseage, R.id.rl_profit,
                R.id.rl_my_setting, R.id.rl_songlist};
        Class<?>[] screens = {MallActivity.class, RechargeActivity.class, VipActivity.class, MessageActivity.class,
                ProfitActivity.class, SettingActivity.class, SongListActivity.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // An audience member has no contribution row.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_contribution).getVisibility());
    }

    @Test
    public void hostSeesTheContributionRowOpeningTheirContributors() throws Exception {
        Profiles.signIn(standIn, "13800138000", "tester");
        // Setting auth to "1" on the current user object before MainActivity is built makes the
        // tab treat the signed-in user as a host.
        HkApplication.getInstance().getCurrentUser().auth = "1";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        Profiles.idle();
        ((RadioButton) activity.findViewById(R.id.rb_tab_profile)).performClick();
        Profiles.waitForProfileName(activity, "tester");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_contribution).getVisibility());
        activity.findViewById(R.id.rl_contribution).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TicketContributorActivity.class.getName(), next.getComponent().getClassName());
        // The contributor screen is keyed by the current user's id under "ticket_contributor".
        assertEquals(HkApplication.getInstance().getCurrentUserId(), next.getStringExtra("ticket_contributor"));
    }
}
