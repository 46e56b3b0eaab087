/*
 * Checks the mall where tickets are spent on goods, with MallActivity always built from a UserInfo
 * extra. richUser signs in and has a fan send a gift, leaving the user 300 tickets. applyFor
 * builds the mall with the server's ticket count, opens the apply dialog of the single listed
 * goods and presses apply. Tests then read stock, tickets, applications and addresses back from
 * the server through ShopRoutes, to see what the apply click changed or left alone.
 */
package com.obdavex.haokanlive.shop;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.MallActivity;
import com.obdavex.haokanlive.model.UserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.ShopRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MallTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** The mall as the profile opens it, with 300 tickets, and the apply dialog of its only goods. */
    private Dialog applyFor(String itemId, MallActivity[] mall) throws Exception {
        UserInfo info = new UserInfo();
        info.uid = Shop.uid();
        // The ticket count is read from the server, so the mall starts with the same balance the
        // server holds.
        info.ticket = ShopRoutes.tickets(standIn.server, info.uid);
        MallActivity activity = Robolectric.buildActivity(MallActivity.class,
                new Intent().putExtra("user_info", info)).setup().get();
        // The activity is handed back through the one-element array because the method returns the
        // dialog.
        mall[0] = activity;
        // Clicks the value button on row 0 of a one-row list, which opens the goods dialog.
        Shop.row((RecyclerView) activity.findViewById(R.id.rc_goods_list), 1, 0)
                .findViewById(R.id.tv_my_account_values).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The get-goods layout must be showing before apply is pressed.
        assertTrue(dialog.findViewById(R.id.lo_mall_getgoods).isShown());
        dialog.findViewById(R.id.btn_apply_goods).performClick();
        return dialog;
    }

    private String richUser() throws Exception {
        String uid = Shop.signIn(standIn);
        String fan = standIn.server.register("13900139000", "secret123", "fan").profile.getString("uid");
        // This gift leaves the signed-in user with 300 tickets, as the later checks expect.
        ShopRoutes.sendGift(standIn.server, fan, uid, "1", "rose", 1, 300);
        return uid;
    }

    @Test
    public void applyingForGoodsTakesTicketsAndStock() throws Exception {
        final String uid = richUser();
        String address = ShopRoutes.addAddress(standIn.server, uid, "Li", "13800138000", "1 Road");
        // Mug costs 200 with 3 in stock, so one application leaves 2 in stock and 300 − 200 = 100
        // tickets.
        String item = ShopRoutes.addGoods(standIn.server, "Mug", "0", 200, 3, "A mug");
        MallActivity[] mall = new MallActivity[1];
        final Dialog dialog = applyFor(item, mall);
        // The apply button's text changing to the applied label marks the request as done.
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "已申请领取".equals(((TextView) dialog.findViewById(R.id.btn_apply_goods)).getText().toString());
            }
        });
        assertEquals(2, ShopRoutes.goodsLeft(standIn.server, item));
        assertEquals(100, ShopRoutes.tickets(standIn.server, uid));
        // Element 1 of the first application is the address id, which must be the one added above.
        assertEquals(address, ShopRoutes.applications(standIn.server, uid).get(0)[1]);
        // The mall's feed line, led by two tabs, names the user and the goods just applied for.
        Shop.waitForText(mall[0], "\t\ttester 领取了 Mug");
    }

    @Test
    public void applyingWithoutAnAddressAsksForOne() throws Exception {
        String uid = richUser();
        String item = ShopRoutes.addGoods(standIn.server, "Mug", "0", 200, 3, "A mug");
        MallActivity[] mall = new MallActivity[1];
        applyFor(item, mall);
        // Without an address only the toast appears: stock stays 3 and tickets stay 300.
        Shop.waitForToast(mall[0], "请完善收货地址！");
        assertEquals(3, ShopRoutes.goodsLeft(standIn.server, item));
        assertEquals(300, ShopRoutes.tickets(standIn.server, uid));
    }

    /** The mall as the profile opens it, showing its goods. */
    private MallActivity mall() throws Exception {
        UserInfo info = new UserInfo();
        info.uid = Shop.uid();
        MallActivity activity = Robolectric.buildActivity(MallActivity.class,
                new Intent().putExtra("user_info", info)).setup().get();
        // Waits for one row so the goods have loaded before the activity is returned.
        Shop.row((RecyclerView) activity.findViewById(R.id.rc_goods_list), 1, 0);
        return activity;
    }

    @Test
    public void tappingTheGoodsShowsTheirDetails() throws Exception {
        Shop.signIn(standIn);
        ShopRoutes.addGoods(standIn.server, "Mug", "0", 200, 3, "A blue mug");
        MallActivity activity = mall();
        // Tapping the picture rather than the value button opens the details dialog.
        Shop.row((RecyclerView) activity.findViewById(R.id.rc_goods_list), 1, 0).findViewById(R.id.iv_gift_pic).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // The description text is polled until it matches the goods added above.
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "A blue mug".equals(((TextView) dialog.findViewById(R.id.tv_goods_des)).getText().toString());
            }
        });
    }

    @Test
    public void goodsOutOfStockOrTooDearSaySo() throws Exception {
        String uid = richUser();
        ShopRoutes.addGoods(standIn.server, "Mug", "0", 200, 0, "A mug");
        // Mug has no stock; Hat costs 500, which is 200 more than the 300 tickets set below, as
        // the expected hint says.
        ShopRoutes.addGoods(standIn.server, "Hat", "0", 500, 5, "A hat");
        UserInfo info = new UserInfo();
        info.uid = uid;
        // The ticket count is set to 300 directly instead of being read from the server.
        info.ticket = 300;
        MallActivity activity = Robolectric.buildActivity(MallActivity.class,
                new Intent().putExtra("user_info", info)).setup().get();
        RecyclerView goods = (RecyclerView) activity.findViewById(R.id.rc_goods_list);
        Shop.row(goods, 2, 0).findViewById(R.id.tv_my_account_values).performClick();
        assertEquals("当前商品数量不足，请稍后查看！",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint)).getText().toString());
        // Dismissing the first hint lets the next click's dialog become the latest.
        ShadowDialog.getLatestDialog().dismiss();
        Shop.row(goods, 2, 1).findViewById(R.id.tv_my_account_values).performClick();
        assertEquals("您还差200糖果就可以购买Hat了咯！可以通过打赏礼物、赢取排行榜奖励获取糖果哦！",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint)).getText().toString());
        // Neither refusal sent an application to the server.
        assertTrue(ShopRoutes.applications(standIn.server, uid).isEmpty());
    }
}
