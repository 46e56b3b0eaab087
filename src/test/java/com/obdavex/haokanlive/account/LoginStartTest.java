/*
 * Checks how LoginActivity decides, on each start, whether to show the form or the guide or to
 * hand off to MainActivity. A user kept from an earlier sign-in skips the form, a join link passes
 * its password on to MainActivity, a first start shows the guide while later starts go straight to
 * the form, and back must be pressed twice to leave. Started intents are read through
 * Robolectric's shadow, so MainActivity itself is never run.
 */
package com.obdavex.haokanlive.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.LoginActivity;
import com.obdavex.haokanlive.activity.MainActivity;
import com.obdavex.haokanlive.toast.CustomToast;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What LoginActivity does on a start, besides the form that LoginActivityTest covers. */
@RunWith(RobolectricTestRunner.class)
public class LoginStartTest {

    @Rule
    public StandIn standIn = new StandIn();

    private static Intent joinLink(String password) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("haokan://join?password=" + password))
                .setClass(HkApplication.getInstance(), LoginActivity.class);
    }

    @Test
    public void keptUserSkipsTheFormOnANewStart() throws Exception {
        standIn.server.register("13800138000", "secret123", "tester");
        final LoginActivity first = Screens.launch();
        Screens.acceptTerms();
        Screens.type(first, R.id.et_input_mobile, "13800138000");
        Screens.type(first, R.id.et_input_code, "secret123");
        Screens.click(first, R.id.tv_action_login);
        // The server answers the login, so the loop runs until the form closes itself.
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return first.isFinishing();
            }
        });

        // A second start finds the kept user: no form is inflated, the activity finishes and hands
        // over to MainActivity.
        LoginActivity again = Screens.launch();
        assertNull(again.findViewById(R.id.et_input_mobile));
        assertTrue(again.isFinishing());
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tester", HkApplication.getInstance().getCurrentUser().nickname);
    }

    @Test
    public void joinLinkWithKeptUserOpensMainWithThePassword() throws Exception {
        standIn.server.register("13800138000", "secret123", "tester");
        // Signing in first keeps the user, so the link skips the form.
        Screens.signIn(standIn.server, "13800138000");
        LoginActivity activity = Screens.start(LoginActivity.class, joinLink("123456"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The link's password reaches MainActivity as the JOIN_GAME_PASSWORD extra.
        assertEquals("123456", next.getStringExtra("JOIN_GAME_PASSWORD"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void joinLinkWithoutUserShowsTheLoginForm() {
        LoginActivity activity = Screens.start(LoginActivity.class, joinLink("123456"));
        // With no user the link falls through to the guide; passing it shows the mobile login
        // fragment, and no other activity is started.
        Screens.click(activity, R.id.tv_pass_guide);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("LoginMobileFragment"));
        assertTrue(activity.findViewById(R.id.et_input_mobile).isShown());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void firstStartShowsTheGuideThenTheFormAndLaterStartsGoPastIt() throws Exception {
        LoginActivity first = Screens.splash();
        assertTrue(first.findViewById(R.id.tv_pass_guide).isShown());
        assertNull(first.findViewById(R.id.et_input_mobile));
        Screens.click(first, R.id.tv_pass_guide);
        assertTrue(first.findViewById(R.id.et_input_mobile).isShown());

        // Later starts show the advertisement instead; the app has none, so it hands on to the form.
        LoginActivity again = Screens.splash();
        // The second splash inflates no guide, and showing the form leaves the activity running.
        assertNull(again.findViewById(R.id.tv_pass_guide));
        assertTrue(again.findViewById(R.id.et_input_mobile).isShown());
        assertFalse(again.isFinishing());
    }

    @Test
    public void theGuidesEnterButtonShowsOnlyOnItsLastPage() throws Exception {
        LoginActivity activity = Screens.splash();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_fragmen_guide);
        // Four pages; the enter button stays hidden until the pager is on index 3, the last one.
        assertEquals(4, pager.getAdapter().getCount());
        assertFalse(activity.findViewById(R.id.tv_experience).isShown());
        // Jumps without smooth scrolling, so no animation has to run before the check.
        pager.setCurrentItem(3, false);
        assertTrue(activity.findViewById(R.id.tv_experience).isShown());
        Screens.click(activity, R.id.tv_experience);
        assertTrue(activity.findViewById(R.id.et_input_mobile).isShown());
    }

    @Test
    public void backLeavesTheFormOnlyWhenPressedTwice() throws Exception {
        LoginActivity activity = Screens.launch();
        Screens.acceptTerms();
        // Clears toasts left over from the start, so any toast found below can only come from this
        // back press.
        CustomToast.cancelAll();
        activity.onBackPressed();
        // Runs what the first press posted, so that its toast is in place for the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screens.toastShown(activity, activity.getString(R.string.exit_confirm_tips)));
        assertFalse(activity.isFinishing());
        // A second press right after the first leaves.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
