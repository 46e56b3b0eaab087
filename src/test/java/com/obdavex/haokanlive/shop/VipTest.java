/*
 * Checks the VIP screen against the StandIn rule's server. The tester is given a VIP record on the
 * server, and the screen must show the level and the amount. The test then taps the 30 option and
 * picks rb_rg_recharge_zhifubao in the recharge dialog. The server must then hold exactly one
 * order, while the VIP expiry stays as it was because nothing was paid.
 */
package com.obdavex.haokanlive.shop;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.VipActivity;
import com.obdavex.haokanlive.fragment.VipRechargeDialogFragment;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import standin.ShopRoutes;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VipTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void showsTheVipLevelAndOrdersVipTimeUnpaid() throws Exception {
        String uid = Shop.signIn(standIn);
        ShopRoutes.setVip(standIn.server, uid, 1500, 30);
        // Read before ordering, so the last assertion can prove the unpaid order did not extend
        // VIP time.
        long expiry = ShopRoutes.vipExpiry(standIn.server, uid);
        VipActivity activity = Robolectric.buildActivity(VipActivity.class, new Intent()).setup().get();
        Shop.waitForText(activity, "VIP2");
        Shop.waitForText(activity, "1500");

        activity.findViewById(R.id.tv_recharge_30).performClick();
        Shop.idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(VipRechargeDialogFragment.class.getSimpleName());
        // The dialog fragment has its own window, so the option is found through getDialog rather
        // than the activity.
        dialog.getDialog().findViewById(R.id.rb_rg_recharge_zhifubao).performClick();
        // Any toast counts as the sign that the order request has finished, so the orders are read
        // only after it.
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.shownToastCount() > 0;
            }
        });
        // Exactly one order, with money "288" and type "1", is expected after this single tap.
        List<JSONObject> orders = ShopRoutes.orders(standIn.server, uid);
        assertEquals(1, orders.size());
        assertEquals("288", orders.get(0).getString("money"));
        assertEquals("1", orders.get(0).getString("type"));
        assertEquals(expiry, ShopRoutes.vipExpiry(standIn.server, uid));
    }
}
