package com.obdavex.haokanlive.shop;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.model.ContinueLoginInfo;
import com.obdavex.haokanlive.view.widget.ContinueLoginDialog;
import com.obdavex.haokanlive.view.widget.PrizeDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The continuous-login calendar and its prize. Nothing in the app opens these dialogs (their
 * callers are not in the sources), so the test opens them over an activity as a caller would.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPrizeTest {

    private static ContinueLoginInfo info(String receivePrize) throws Exception {
        return new ContinueLoginInfo(new JSONObject("{\"is_first_login\":\"1\",\"receive_prize\":\"" + receivePrize
                + "\",\"prize_list\":[\"10\",\"20\",\"30\",\"40\",\"50\",\"60\",\"100\"],"
                + "\"receive_list\":[\"1\",\"1\",\"2\",\"0\",\"0\",\"0\",\"0\"]}"));
    }

    @Test
    public void collectingTheDaysPrizeShowsIt() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContinueLoginDialog calendar = new ContinueLoginDialog(activity);
        calendar.setLoginInfo(info("30"));
        final PrizeDialog[] shown = new PrizeDialog[1];
        calendar.setListener(new ContinueLoginDialog.OnPrizeListener() {
            public void onPrize(String prize) {
                shown[0] = new PrizeDialog(activity);
                shown[0].setPrize(prize);
                shown[0].show();
            }
        });
        calendar.show();
        RecyclerView days = (RecyclerView) calendar.findViewById(R.id.rl_continue_login);
        assertEquals(7, days.getAdapter().getItemCount());
        TextView third = (TextView) Shop.row(days, 7, 2).findViewById(R.id.tv_diamond);
        assertEquals("30", third.getText().toString());

        calendar.findViewById(R.id.tv_get_diamond).performClick();
        assertFalse(calendar.isShowing());
        assertEquals("+30钻石", ((TextView) shown[0].findViewById(R.id.tv_prize)).getText().toString());
    }

    @Test
    public void closingWithoutAPrizeShowsNone() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContinueLoginDialog calendar = new ContinueLoginDialog(activity);
        final boolean[] told = new boolean[1];
        calendar.setListener(new ContinueLoginDialog.OnPrizeListener() {
            public void onPrize(String prize) {
                told[0] = true;
            }
        });
        calendar.setLoginInfo(null);
        calendar.findViewById(R.id.tv_get_diamond).performClick();
        assertFalse(calendar.isShowing());
        assertFalse(told[0]);
    }
}
