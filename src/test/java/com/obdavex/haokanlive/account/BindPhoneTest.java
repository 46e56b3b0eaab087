/*
 * Drives phone binding through the settings screen against the test server, as a signed-in user
 * would. Each test signs an account in, opens the bind screen from the settings' bind row, and
 * then checks the screen's texts or toasts as well as the server's and the app's kept account. The
 * StandIn rule starts a new server for every test, so an account registered in one test is not
 * seen by the next. The helpers have an order: a user is signed in before the settings open, and a
 * code is asked for before it is typed.
 */
package com.obdavex.haokanlive.account;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.AccountSafetyActivity;
import com.obdavex.haokanlive.activity.SettingActivity;
import com.obdavex.haokanlive.model.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.AccountRoutes;
import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Binding a phone from the settings' bind row, and the account safety it gives. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {

    /**
     * Bound in one test, owned by another account in two, and signed in with in the last; the
     * server keys its accounts and its sent codes by this number.
     */
    private static final String PHONE = "13900139000";

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Starts a new settings screen on each call, so a later check reads the safety level afresh
     * instead of keeping what an earlier screen showed.
     */
    private static SettingActivity settings() {
        return Screens.start(SettingActivity.class, new Intent(HkApplication.getInstance(), SettingActivity.class));
    }

    /** The bind screen, opened from the settings' bind row. */
    private static AccountSafetyActivity bindScreen() {
        SettingActivity settings = settings();
        // The bind row, not the safety row that the last test clicks; both open the same activity
        // class.
        Screens.click(settings, R.id.rl_account_safety_state);
        return Screens.next(settings, AccountSafetyActivity.class);
    }

    /**
     * Waits for the success toast because the server has recorded the code only once the request
     * is answered; codeSentTo read earlier could give null.
     */
    private void askCode(AccountSafetyActivity activity, String phone) throws Exception {
        Screens.type(activity, R.id.et_input_mobile, phone);
        Screens.click(activity, R.id.tv_action_verify);
        Screens.waitForToast(activity, activity.getString(R.string.send_auth_code_success));
    }

    @Test
    public void bindAPhoneWithItsCode() throws Exception {
        ApiServer.Account account = AccountRoutes.registerWithoutPhone(standIn.server, "guest");
        User user = Screens.signIn(account);
        final SettingActivity settings = settings();
        // The level may not be set when the screen starts, so the main looper runs until the
        // account without a phone shows as low (低).
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "低".equals(((TextView) settings.findViewById(R.id.tv_setting_account_safety)).getText().toString());
            }
        });
        // 未绑定 is the bind row's not-bound state.
        assertEquals("未绑定", ((TextView) settings.findViewById(R.id.tv_bind_state)).getText().toString());

        AccountSafetyActivity activity = bindScreen();
        askCode(activity, PHONE);
        // The code the server recorded for this phone is the one a user would read from the SMS.
        Screens.type(activity, R.id.et_input_code, standIn.server.codeSentTo(PHONE));
        Screens.click(activity, R.id.tv_action_check);
        Screens.waitForToast(activity, "绑定电话号码成功");

        // The phone now belongs to the signed-in account's uid, so binding did not register a new
        // account.
        assertEquals(user.uid, standIn.server.account(PHONE).profile.optString("uid"));
        assertEquals(PHONE, HkApplication.getInstance().getCurrentUser().phone);
        // A new settings screen, which must now show high (高) safety and bound (已绑定).
        final SettingActivity after = settings();
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "高".equals(((TextView) after.findViewById(R.id.tv_setting_account_safety)).getText().toString());
            }
        });
        assertEquals("已绑定", ((TextView) after.findViewById(R.id.tv_bind_state)).getText().toString());
    }

    @Test
    public void aWrongCodeOrAPhoneOfAnotherAccountIsRefused() throws Exception {
        // Another account owns the phone first, so even the right code must be refused.
        standIn.server.register(PHONE, "secret123", "owner");
        Screens.signIn(AccountRoutes.registerWithoutPhone(standIn.server, "guest"));
        AccountSafetyActivity activity = bindScreen();
        askCode(activity, PHONE);
        String code = standIn.server.codeSentTo(PHONE);

        // Any code but the sent one: if the server sent 1234 this types 4321, otherwise 1234.
        Screens.type(activity, R.id.et_input_code, code.equals("1234") ? "4321" : "1234");
        Screens.click(activity, R.id.tv_action_check);
        Screens.waitForToast(activity, "用户名或密码错误");

        Screens.type(activity, R.id.et_input_code, code);
        Screens.click(activity, R.id.tv_action_check);
        // With the right code the server refuses the phone as taken; the owner's nickname and the
        // guest's still empty phone show that nothing changed hands.
        Screens.waitForToast(activity, "手机号已经存在");
        assertEquals("owner", standIn.server.account(PHONE).profile.optString("nickname"));
        assertEquals("", HkApplication.getInstance().getCurrentUser().phone);
    }

    @Test
    public void emptyFieldsShowTheAppsMessages() throws Exception {
        Screens.signIn(AccountRoutes.registerWithoutPhone(standIn.server, "guest"));
        AccountSafetyActivity activity = bindScreen();
        // Verify with the phone field empty; no waiting is needed because these checks are made
        // before any request.
        Screens.click(activity, R.id.tv_action_verify);
        assertTrue(Screens.toastShown(activity, activity.getString(R.string.input_validate_mobile)));
        Screens.type(activity, R.id.et_input_mobile, PHONE);
        // The check button with no code typed.
        Screens.click(activity, R.id.tv_action_check);
        assertTrue(Screens.toastShown(activity, activity.getString(R.string.input_validate_auth_password)));
        // The failed verify click sent nothing, so the server holds no code for the phone.
        assertNull(standIn.server.codeSentTo(PHONE));
    }

    @Test
    public void aBoundPhoneIsShownAndTheSafetyScreenOpens() throws Exception {
        standIn.server.register(PHONE, "secret123", "owner");
        Screens.signIn(standIn.server, PHONE);
        // Signed in with a bound phone, the bind screen shows the number in a field that can't
        // take focus, along with the unbind notice.
        AccountSafetyActivity bind = bindScreen();
        TextView mobile = (TextView) bind.findViewById(R.id.et_input_mobile);
        assertEquals(PHONE, mobile.getText().toString());
        assertTrue(!mobile.isFocusable() && bind.findViewById(R.id.tv_unbind_notice).isShown());

        SettingActivity settings = settings();
        // The safety row opens the same activity class, which shows the account safety title and
        // the high-level icon for a bound account.
        Screens.click(settings, R.id.rl_setting_account_safety);
        AccountSafetyActivity safety = Screens.next(settings, AccountSafetyActivity.class);
        assertTrue(StandIn.texts(safety).contains("账号安全"));
        ImageView icon = (ImageView) safety.findViewById(R.id.iv_account_safety);
        assertEquals(R.drawable.ic_account_safety_high, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
