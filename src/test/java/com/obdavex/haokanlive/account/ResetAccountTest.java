/*
 * Runs the reset-password screen against the test server, reached as a user reaches it, through
 * the login form's forgot link: a code is asked for, read back from the server and typed in with
 * two passwords. The same form resets a known phone's password and registers an unknown phone, and
 * the tests check the server's stored password as well as the screen. Form checks are shown to be
 * local by asserting that the server's code and password stay as they were, and the resend limit
 * is checked across two screens.
 */
package com.obdavex.haokanlive.account;

import android.content.Intent;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.LoginActivity;
import com.obdavex.haokanlive.activity.ResetAccountActivity;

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

/** Registering or resetting a password with an SMS code, from the login form's "forgot" link. */
@RunWith(RobolectricTestRunner.class)
public class ResetAccountTest {

    /**
     * Registered in most tests; in the new-phone test the server has no account for it until the
     * form is sent.
     */
    private static final String PHONE = "13800138000";

    @Rule
    public StandIn standIn = new StandIn();

    /** The reset screen, opened from the login form as a user does. */
    private ResetAccountActivity openFromLoginForm() throws Exception {
        LoginActivity login = Screens.launch();
        Screens.acceptTerms();
        // The forgot link opens the reset screen, which is returned as the next activity started
        // from the login form.
        Screens.click(login, R.id.tv_reset_hint);
        return Screens.next(login, ResetAccountActivity.class);
    }

    /**
     * Waits for the success toast so the server has recorded the code before a test reads it.
     */
    private void askCode(ResetAccountActivity activity) throws Exception {
        Screens.type(activity, R.id.et_input_mobile, PHONE);
        Screens.click(activity, R.id.tv_action_verify);
        Screens.waitForToast(activity, activity.getString(R.string.send_auth_code_success));
    }

    /**
     * Types the code and both passwords and then sends; called several times on one screen, it
     * tries one filled-in form after another.
     */
    private static void fill(ResetAccountActivity activity, String code, String password1, String password2) {
        Screens.type(activity, R.id.et_input_code, code);
        Screens.type(activity, R.id.et_input_password1, password1);
        Screens.type(activity, R.id.et_input_password2, password2);
        Screens.click(activity, R.id.tv_action_login);
    }

    @Test
    public void resetPasswordWithTheSmsCodeThenLogIn() throws Exception {
        standIn.server.register(PHONE, "old-secret", "tester");
        final ResetAccountActivity activity = openFromLoginForm();
        askCode(activity);
        fill(activity, standIn.server.codeSentTo(PHONE), "new-secret", "new-secret");
        // On success the screen closes once the server has answered.
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("new-secret", standIn.server.account(PHONE).password);

        // A new login with the new password shows the reset took effect, and the account keeps its
        // nickname.
        final LoginActivity login = Screens.launch();
        Screens.acceptTerms();
        Screens.type(login, R.id.et_input_mobile, PHONE);
        Screens.type(login, R.id.et_input_code, "new-secret");
        Screens.click(login, R.id.tv_action_login);
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertEquals("tester", HkApplication.getInstance().getCurrentUser().nickname);
    }

    @Test
    public void aNewPhoneRegistersWithItsCode() throws Exception {
        // No register call: the phone is unknown, so the same form creates its account.
        final ResetAccountActivity activity = openFromLoginForm();
        askCode(activity);
        fill(activity, standIn.server.codeSentTo(PHONE), "first-secret", "first-secret");
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("first-secret", standIn.server.account(PHONE).password);
    }

    @Test
    public void aWrongCodeIsRefusedWithTheServersMessage() throws Exception {
        standIn.server.register(PHONE, "old-secret", "tester");
        ResetAccountActivity activity = openFromLoginForm();
        askCode(activity);
        // Any code but the sent one: 4321 if the server sent 1234, else 1234.
        String wrong = standIn.server.codeSentTo(PHONE).equals("1234") ? "4321" : "1234";
        fill(activity, wrong, "new-secret", "new-secret");
        // The server's wrong-code message (验证码错误) appears, the screen stays open and the old
        // password holds.
        Screens.waitForToast(activity, "验证码错误");
        assertFalse(activity.isFinishing());
        assertEquals("old-secret", standIn.server.account(PHONE).password);
    }

    @Test
    public void theFormChecksItsFieldsBeforeSendingAndBackLeaves() throws Exception {
        standIn.server.register(PHONE, "old-secret", "tester");
        ResetAccountActivity activity = openFromLoginForm();
        askCode(activity);
        String code = standIn.server.codeSentTo(PHONE);

        // The sent code with a digit added; if the code is four digits, 5678 becomes 56780 and
        // fails the four-digit check (请输入4位验证码).
        fill(activity, code + "0", "new-secret", "new-secret");
        assertTrue(Screens.toastShown(activity, "请输入4位验证码"));
        // A too-short password, then two passwords that differ (两次密码不一致), are each refused with a
        // toast before sending.
        fill(activity, code, "short", "short");
        assertTrue(Screens.toastShown(activity, activity.getString(R.string.input_validate_password_error)));
        fill(activity, code, "new-secret", "other-secret");
        assertTrue(Screens.toastShown(activity, "两次密码不一致"));

        // None of them reached the server: the code still resets the password.
        assertEquals(code, standIn.server.codeSentTo(PHONE));
        assertEquals("old-secret", standIn.server.account(PHONE).password);

        // The header back button closes the screen.
        Screens.click(activity, R.id.rl_head_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void codesAreRefusedForAMalformedPhoneAndWhenAskedAgainTooSoon() throws Exception {
        ResetAccountActivity activity = openFromLoginForm();
        // Ten digits starting with 2 fail the app's phone check, so no code is asked for.
        Screens.type(activity, R.id.et_input_mobile, "2380013800");
        Screens.click(activity, R.id.tv_action_verify);
        assertTrue(Screens.toastShown(activity, activity.getString(R.string.input_validate_mobile)));
        assertNull(standIn.server.codeSentTo("2380013800"));

        askCode(activity);
        String code = standIn.server.codeSentTo(PHONE);
        assertNotNull(code);
        // The button counts down; leaving and opening the screen again, the server refuses.
        assertFalse(activity.findViewById(R.id.tv_action_verify).isEnabled());
        activity.finish();
        // A new screen has its button enabled again, so only the server can refuse; it answers
        // with its too-frequent message (try again in a minute) and keeps the first code.
        ResetAccountActivity again = Screens.start(ResetAccountActivity.class,
                new Intent(HkApplication.getInstance(), ResetAccountActivity.class));
        Screens.type(again, R.id.et_input_mobile, PHONE);
        Screens.click(again, R.id.tv_action_verify);
        Screens.waitForToast(again, "发送验证码过于频繁，请1分钟后再试");
        assertEquals(code, standIn.server.codeSentTo(PHONE));
    }
}
