/*
 * Robolectric tests of the recharge screen against the server kept by the StandIn rule. Each test
 * signs in, sets the account to 100 diamonds, then opens RechargeActivity and waits for the
 * balance to load before it acts. One test orders a preset amount through the Alipay button and
 * checks the one recorded order and the unchanged balance. The other types custom amounts that the
 * screen rejects.
 */
package com.obdavex.haokanlive.shop;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.RechargeActivity;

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
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    @Rule
    public StandIn standIn = new StandIn();

    private RechargeActivity open() throws Exception {
        // setup() runs the activity through create, start and resume. The wait then holds until
        // the balance label reads "100", so the clicks that follow act on a screen that has its
        // data from the server.
        final RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class, new Intent()).setup().get();
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) activity.findViewById(R.id.tv_recharge_account_left)).getText().toString().equals("100");
            }
        });
        return activity;
    }

    @Test
    public void unpaidOrderLeavesTheBalanceAndIsAnswered() throws Exception {
        String uid = Shop.signIn(standIn);
        standIn.server.setDiamonds(Shop.PHONE, 100);
        RechargeActivity activity = open();
        activity.findViewById(R.id.rl_recharge_58).performClick();
        activity.findViewById(R.id.rb_rg_recharge_zhifubao).performClick();
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.shownToastCount() > 0;
            }
        });
        assertEquals("", ShadowToast.getTextOfLatestToast());
        List<JSONObject> orders = ShopRoutes.orders(standIn.server, uid);
        assertEquals(1, orders.size());
        assertEquals("58", orders.get(0).getString("money"));
        assertEquals("alipay", orders.get(0).getString("channel"));
        // The balance still reads 100 because the test never completes a payment; only the order
        // is recorded.
        assertEquals("0", orders.get(0).getString("type"));
        assertEquals(100, standIn.server.diamonds(Shop.PHONE));
        // Placing the order leaves the preset row's click listener in place.
        assertTrue(activity.findViewById(R.id.rl_recharge_58).hasOnClickListeners());
    }

    @Test
    public void customAmountOutOfRangeMakesNoOrder() throws Exception {
        String uid = Shop.signIn(standIn);
        standIn.server.setDiamonds(Shop.PHONE, 100);
        RechargeActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_recharge)).setText("50");
        // The count shows ten times the typed amount: 50 gives 500.
        assertEquals("500", ((TextView) activity.findViewById(R.id.tv_recharge_count)).getText().toString());
        activity.findViewById(R.id.rb_rg_recharge_weixin).performClick();
        Shop.idle();
        // Choosing WeChat with 50 ends in one toast, and the screen counts it as out of range.
        assertEquals(1, ShadowToast.shownToastCount());
        // An amount past int range is taken as out of range, while typed and when sent.
        ((EditText) activity.findViewById(R.id.et_recharge)).setText("99999999999");
        activity.findViewById(R.id.rb_rg_recharge_weixin).performClick();
        Shop.idle();
        assertEquals(2, ShadowToast.shownToastCount());
        // Neither rejected amount sent an order to the server.
        assertTrue(ShopRoutes.orders(standIn.server, uid).isEmpty());
    }
}
