/*
 * Checks the continuous-login calendar in two ways. The first test goes through MainActivity after
 * seeding the user's last login on the server. It waits for the dialog, checks the seven-day
 * calendar, the diamonds paid and the server's streak, then claims and reads the prize dialog that
 * replaces the calendar. The second test builds a ContinueLoginDialog directly over a bare
 * activity with no login info.
 */
package com.obdavex.haokanlive.shop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.MainActivity;
import com.obdavex.haokanlive.view.widget.ContinueLoginDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.ShopRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The continuous-login calendar that the main screen shows on the day's first login, and its prize.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPrizeTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void theDaysFirstLoginPaysItsDayOfTheStreakAndShowsIt() throws Exception {
        String uid = Shop.signIn(standIn);
        // With this last-login seed, today's login counts as day 3 of the streak, as the asserts
        // below show.
        ShopRoutes.setLastLogin(standIn.server, uid, 1, 2);
        Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof ContinueLoginDialog;
            }
        });
        Dialog calendar = ShadowDialog.getLatestDialog();
        RecyclerView days = (RecyclerView) calendar.findViewById(R.id.rl_continue_login);
        // The calendar lists seven days; today's is index 2, showing 30 diamonds with its hint
        // icon visible.
        assertEquals(7, days.getAdapter().getItemCount());
        View third = Shop.row(days, 7, 2);
        assertEquals("30", ((TextView) third.findViewById(R.id.tv_diamond)).getText().toString());
        assertEquals(View.VISIBLE, third.findViewById(R.id.iv_item_hint).getVisibility());
        // The diamonds are already paid on the server when the calendar shows, before its button
        // is pressed.
        assertEquals(30, standIn.server.diamonds(Shop.PHONE));
        assertEquals(3, ShopRoutes.loginStreak(standIn.server, uid));

        // Pressing the button closes the calendar and opens the prize dialog, which becomes the
        // latest one.
        calendar.findViewById(R.id.tv_get_diamond).performClick();
        assertFalse(calendar.isShowing());
        Dialog prize = ShadowDialog.getLatestDialog();
        assertEquals("+30钻石", ((TextView) prize.findViewById(R.id.tv_prize)).getText().toString());
    }

    @Test
    public void closingWithoutAPrizeShowsNone() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog is built by hand over a plain activity, so no server or signed-in user is
        // involved.
        ContinueLoginDialog calendar = new ContinueLoginDialog(activity);
        // A one-element array lets the anonymous listener record a call from inside.
        final boolean[] told = new boolean[1];
        calendar.setListener(new ContinueLoginDialog.OnPrizeListener() {
            public void onPrize(String prize) {
                told[0] = true;
            }
        });
        // With null login info there is no prize, so the button must close the dialog without
        // calling the listener.
        calendar.setLoginInfo(null);
        calendar.findViewById(R.id.tv_get_diamond).performClick();
        assertFalse(calendar.isShowing());
        assertFalse(told[0]);
    }
}
