package com.obdavex.haokanlive.account;

import android.content.Intent;
import android.net.Uri;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.LoginActivity;
import com.obdavex.haokanlive.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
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
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return first.isFinishing();
            }
        });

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
        Screens.signIn(standIn.server, "13800138000");
        LoginActivity activity = Screens.start(LoginActivity.class, joinLink("123456"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("123456", next.getStringExtra("JOIN_GAME_PASSWORD"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void joinLinkWithoutUserShowsTheLoginForm() {
        LoginActivity activity = Screens.start(LoginActivity.class, joinLink("123456"));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("LoginMobileFragment"));
        assertTrue(activity.findViewById(R.id.et_input_mobile).isShown());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
