/*
 * Drives the profit screen in Robolectric against the StandIn rule's server. Each test signs a
 * tester in and has a second registered user send a gift, so the tester holds tickets, then opens
 * ProfitActivity and waits until the ticket count shows. From there the tests tap the exchange
 * offers, the draw-cash screen and the WeChat binding. They check both what the screen shows (text
 * or toast) and what the server recorded. WeChat sign-in goes through ShareSDK, whose test user is
 * set per test and cleared after each one.
 */
package com.obdavex.haokanlive.shop;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.ProfitActivity;
import com.obdavex.haokanlive.fragment.ProfitFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.concurrent.Callable;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import standin.ShopRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ProfitTest {

    @Rule
    public StandIn standIn = new StandIn();

    @After
    public void noWechatUser() {
        // A null userId removes the Wechat test user, so a later test's sign-in is cancelled
        // unless that test sets its own user first.
        ShareSDK.setTestUser(Wechat.NAME, null, null, null, null);
    }

    /** The profit screen as the profile opens it, once it shows the tickets of a gift of the given diamonds. */
    private ProfitActivity profit(long gifted) throws Exception {
        String uid = Shop.signIn(standIn);
        // A second account, used only as the sender of the gift.
        String fan = standIn.server.register("13900139000", "secret123", "fan").profile.getString("uid");
        // The tests read the gift's diamond value back as the tester's tickets: profit(50) leaves
        // 50 tickets on the server.
        ShopRoutes.sendGift(standIn.server, fan, uid, "1", "rose", 1, gifted);
        Intent intent = new Intent().putExtra(ProfitFragment.ARG_SIGN_ANCHOR, "0");
        ProfitActivity activity = Robolectric.buildActivity(ProfitActivity.class, intent).setup().get();
        // Waiting for the number means the balance has loaded before any tap. Without it, a tap
        // could act on a screen that has not loaded yet.
        Shop.waitForText(activity, String.valueOf(gifted));
        return activity;
    }

    /** Opens the exchange and taps the first offer (100 tickets for 10 diamonds). */
    private void tapFirstOffer(ProfitActivity activity) throws Exception {
        activity.findViewById(R.id.tv_profit_convertmoney).performClick();
        Shop.idle();
        // The offers are looked for in the activity window's whole view tree.
        RecyclerView offers = findList(activity.getWindow().getDecorView());
        // Waits until at least six offer rows are laid out, then taps row 0.
        Shop.row(offers, 6, 0).performClick();
    }

    /** Taps the profit screen's draw-cash entry. */
    private static void openDrawCash(ProfitActivity activity) {
        activity.findViewById(R.id.tv_head_right).performClick();
        Shop.idle();
    }

    /**
     * Depth-first search that returns the first RecyclerView in child order, or null if the tree
     * has none.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void exchangingTicketsForDiamondsChangesBoth() throws Exception {
        ProfitActivity activity = profit(1200);
        tapFirstOffer(activity);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // The exchange request is asynchronous, so this polls the server until the tester's
        // diamonds reach 10 before checking tickets.
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return standIn.server.diamonds(Shop.PHONE) == 10;
            }
        });
        // 1200 tickets less the offer's 100 gives 1100.
        assertEquals(1100, ShopRoutes.tickets(standIn.server, Shop.uid()));
        Shop.waitForText(activity, "我的糖果：1100");
    }

    @Test
    public void tooFewTicketsAreRefusedBeforeAnyRequest() throws Exception {
        // 50 tickets are fewer than the first offer's 100, so the exchange must be refused.
        ProfitActivity activity = profit(50);
        tapFirstOffer(activity);
        Shop.waitForToast(activity, "糖果不足");
        // Both balances are unchanged, which shows the app refused before sending anything to the
        // server.
        assertEquals(50, ShopRoutes.tickets(standIn.server, Shop.uid()));
        assertEquals(0, standIn.server.diamonds(Shop.PHONE));
    }

    @Test
    public void drawWithoutABoundAccountShowsTheMessage() throws Exception {
        // No Wechat test user is set here, so the authorization reports a cancel, which shows as a
        // plain Toast.
        ProfitActivity activity = profit(1200);
        openDrawCash(activity);
        activity.findViewById(R.id.tv_binding_wx).performClick();
        Shop.waitForPlainToast("授权已取消");
        assertNull(ShopRoutes.wechatOf(standIn.server, Shop.uid()));
    }

    @Test
    public void drawCashLeadsToTheBindingManualAndBackStepByStep() throws Exception {
        ProfitActivity activity = profit(1200);
        openDrawCash(activity);
        // On the draw-cash screen the same head-right id opens the binding manual.
        activity.findViewById(R.id.tv_head_right).performClick();
        Shop.idle();
        assertEquals("绑定微信", ((TextView) activity.findViewById(R.id.tv_head_title)).getText().toString());
        // Each back press goes one step: first to draw-cash, where the binding button is present
        // again, then to the profit screen with its 1200 balance.
        activity.findViewById(R.id.rl_head_back).performClick();
        Shop.idle();
        assertNotNull(activity.findViewById(R.id.tv_binding_wx));
        activity.findViewById(R.id.rl_head_back).performClick();
        Shop.idle();
        Shop.waitForText(activity, "1200");
    }

    @Test
    public void bindingWechatForDrawsIsSaved() throws Exception {
        HashMap<String, Object> info = new HashMap<>();
        info.put("openid", "open-1");
        info.put("unionid", "union-1");
        // showUser reports this info map.
        ShareSDK.setTestUser(Wechat.NAME, "wx-user", "tester", "", info);
        ProfitActivity activity = profit(1200);
        openDrawCash(activity);
        activity.findViewById(R.id.tv_binding_wx).performClick();
        Shop.waitForToast(activity, "微信绑定成功");
        // The server keeps the openid from the reported info as the binding, not the platform
        // userId "wx-user".
        assertEquals("open-1", ShopRoutes.wechatOf(standIn.server, Shop.uid()));
    }
}
