/*
 * Checks MainActivity's four-page tab layout for a signed-in user. signIn registers an account on
 * the StandIn server and sets a User built by hand from its uid and nickname; open starts
 * MainActivity with an empty intent and idles the main looper once. The test then clicks the
 * bottom radio buttons and checks which page the pager shows and the fragment type behind it.
 */
package com.obdavex.haokanlive.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.fragment.CustomGameFragment;
import com.obdavex.haokanlive.fragment.HomeFragment;
import com.obdavex.haokanlive.fragment.MountFragment;
import com.obdavex.haokanlive.fragment.MyProfileFragment;
import com.obdavex.haokanlive.model.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    static MainActivity open(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs the work the activity posts during setup before the pager is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void signIn(StandIn standIn) throws Exception {
        // Only uid and nickname are set, unlike Screens.signIn, which parses the whole profile.
        User user = new User();
        // Throws JSONException if the profile has no uid, failing the test before anything starts.
        user.uid = standIn.server.register("13800138000", "secret123", "tester").profile.getString("uid");
        user.nickname = "tester";
        HkApplication.getInstance().setUser(user);
    }

    @Test
    public void showsFourTabsAndSwitchesPages() throws Exception {
        signIn(standIn);
        MainActivity activity = open(new Intent());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_main);
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof HomeFragment);
        ((RadioButton) activity.findViewById(R.id.rb_tab_profile)).performClick();
        // The profile tab maps to index 3, the last of the four pages.
        assertEquals(3, pager.getCurrentItem());
        assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(3) instanceof MyProfileFragment);
        ((RadioButton) activity.findViewById(R.id.rb_tab_game)).performClick();
        // For the game and mount tabs only the type behind the current page is checked, not a
        // fixed index.
        assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()) instanceof CustomGameFragment);
        ((RadioButton) activity.findViewById(R.id.rb_tab_mount)).performClick();
        assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()) instanceof MountFragment);
    }
}
