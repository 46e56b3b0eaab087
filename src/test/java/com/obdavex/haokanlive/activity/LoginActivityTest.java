/*
 * Drives the launcher screen from the splash through a login attempt. start() builds LoginActivity
 * from the launcher intent and advances the main looper in 500 ms steps, skipping the guide when
 * it shows, until the phone login fragment is attached or the activity is finishing. loginForm()
 * adds accepting the terms dialog, and enter() types a phone and password and clicks login. The
 * tests then check either the MainActivity intent and the stored user, the server's message shown
 * in a window, or the form's own phone check.
 */
package com.obdavex.haokanlive.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.fragment.LoginMobileFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** Starts the launcher activity as Android would, lets the splash run out and skips the guide. */
    static LoginActivity start() throws Exception {
        HkApplication app = HkApplication.getInstance();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the manifest's launcher is some other activity, instead of driving the
        // wrong screen.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, launch).setup();
        final LoginActivity activity = controller.get();
        // The splash animation is loaded off the main thread, then plays for 1.5 s.
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll moves the main looper 500 ms ahead, so a 1.5 s animation needs at
                // least three polls after it has loaded.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                // A first start shows the guide before the form: skip it as a user does.
                if (activity.findViewById(R.id.tv_pass_guide) != null) {
                    activity.findViewById(R.id.tv_pass_guide).performClick();
                }
                // Finishing also ends the wait, so a start that hands off elsewhere doesn't poll
                // forever.
                return activity.getSupportFragmentManager().findFragmentByTag("LoginMobileFragment") != null
                        || activity.isFinishing();
            }
        });
        return activity;
    }

    /** The login form, once the user agrees to the service terms. */
    static LoginActivity loginForm() throws Exception {
        LoginActivity activity = start();
        // Assumes the terms dialog is the latest alert; if none was shown this is null and the
        // click throws.
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Doesn't idle the looper; each caller waits or idles itself before checking results.
     */
    static void enter(LoginActivity activity, String phone, String password) {
        ((EditText) activity.findViewById(R.id.et_input_mobile)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_input_code)).setText(password);
        activity.findViewById(R.id.tv_action_login).performClick();
    }

    @Test
    public void startShowsSplashThenLoginForm() throws Exception {
        LoginActivity activity = start();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("LoginMobileFragment"));
        assertTrue(activity.findViewById(R.id.et_input_mobile).isShown());
    }

    @Test
    public void registeredUserLogsInAndMainOpens() throws Exception {
        standIn.server.register("13800138000", "secret123", "tester");
        final LoginActivity activity = loginForm();
        enter(activity, "13800138000", "secret123");
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Finishing is the sign the login went through; the next started intent is then
                // read from the shadow.
                return activity.isFinishing();
            }
        });
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tester", HkApplication.getInstance().getCurrentUser().nickname);
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        standIn.server.register("13800138000", "secret123", "tester");
        final LoginActivity activity = loginForm();
        enter(activity, "13800138000", "wrong-pass");
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Read from window texts because the server's message is shown as a toast.
                return StandIn.windowTexts(activity).contains("用户名或密码错误");
            }
        });
        // A refused login leaves no current user.
        assertNull(HkApplication.getInstance().getCurrentUser());
    }

    @Test
    public void malformedPhoneIsRefusedBeforeAnyRequest() throws Exception {
        LoginActivity activity = loginForm();
        // Five digits fail the form's phone check, so one idle is enough for its message to show.
        enter(activity, "12345", "secret123");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StandIn.windowTexts(activity).contains(activity.getString(R.string.input_validate_mobile)));
        assertTrue(activity.findViewById(R.id.et_input_mobile).isShown());
    }
}
