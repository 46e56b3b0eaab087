package com.obdavex.haokanlive.home;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.LivePlayActivity;
import com.obdavex.haokanlive.activity.RankingActivity;
import com.obdavex.haokanlive.activity.RechargeActivity;
import com.obdavex.haokanlive.model.HotVideo;
import com.obdavex.haokanlive.room.LiveRoomTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.HomeRoutes;
import standin.MessageRoutes;
import standin.RoomRoutes;
import standin.ShopRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** Opens the rankings from the home tab's ranking button, as the user does. */
    static RankingActivity openRanking() {
        // Takes the intent the home tab's ranking button starts and starts RankingActivity with
        // it.
        Intent started = HomeTabTest.startedFrom(HomeTabTest.openMain(), R.id.rl_rank);
        return HomeTabTest.start(RankingActivity.class, started);
    }

    /** Selects a tab (0 charm, 1 hero, 2 boss) and period (0 day, 1 week, 2 total); returns that page. */
    static Fragment show(RankingActivity activity, int tab, int period) {
        ((TabLayout) activity.findViewById(R.id.tl_ranking)).getTabAt(tab).select();
        // The outer page must have its view before its own period tabs can be looked up in it.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment board = item((ViewPager) activity.findViewById(R.id.vp_ranking), tab);
        ((TabLayout) board.getView().findViewById(R.id.tl_ranking)).getTabAt(period).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The period page comes from the inner pager inside the outer page's view.
        return item((ViewPager) board.getView().findViewById(R.id.vp_ranking), period);
    }

    static Fragment item(ViewPager pager, int position) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    /** The visible texts of the page, in layout order. */
    static List<String> texts(View view) {
        // Measuring exactly at 1080 by 4000 and laying out gives every view a size, so the texts
        // read next come in layout order.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
        return StandIn.texts(view);
    }

    /** Waits until the page shows the names, in this order, with no other of the given names. */
    static void waitForOrder(final Fragment page, final List<String> all, final String... names) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A copy, since retainAll changes the list it is called on.
                List<String> shown = new ArrayList<>(texts(page.getView()));
                // Keeps only the given names, in order and with repeats, so headers and amounts
                // drop out.
                shown.retainAll(all);
                // Equality fails on any missing, extra or misplaced name, and waitFor keeps
                // polling until it holds.
                return shown.equals(Arrays.asList(names));
            }
        });
    }

    String account(String phone, String name) throws Exception {
        return standIn.server.register(phone, "pw", name).profile.getString("uid");
    }

    @Test
    public void charmTabShowsEachPeriodInStoreOrder() throws Exception {
        HomeTabTest.signIn(standIn);
        List<String> all = Arrays.asList("Ann", "Ben", "Cid", "Dee", "Eve");
        String ann = account("1", "Ann"), ben = account("2", "Ben"), cid = account("3", "Cid"),
                dee = account("4", "Dee"), eve = account("5", "Eve");
        // Day, week and total periods pick records by their day offset: Ann and Ben at 0 for the
        // day, Cid at 3 added for the week, Dee at 20 and Eve at 30 only in the total.
        HomeRoutes.addTickets(standIn.server, ann, 500, 0);
        HomeRoutes.addTickets(standIn.server, ben, 300, 0);
        HomeRoutes.addTickets(standIn.server, cid, 900, 3);
        HomeRoutes.addTickets(standIn.server, dee, 50, 20);
        HomeRoutes.addTickets(standIn.server, eve, 10, 30);
        RankingActivity activity = openRanking();
        waitForOrder(show(activity, 0, 0), all, "Ann", "Ben");
        waitForOrder(show(activity, 0, 1), all, "Cid", "Ann", "Ben");
        Fragment total = show(activity, 0, 2);
        waitForOrder(total, all, "Cid", "Ann", "Ben", "Dee", "Eve");
        // The total orders by amount, 900, 500, 300, 50, 10, which puts Dee in fourth place as
        // "NO.4".
        assertTrue(texts(total.getView()).contains("NO.4"));
    }

    @Test
    public void heroAndBossTabsRankTheirOwnRecords() throws Exception {
        // The signed-in user, who appears in the lists as "tester".
        String me = HomeTabTest.signIn(standIn);
        List<String> all = Arrays.asList("Ann", "Ben", "tester");
        String ann = account("1", "Ann"), ben = account("2", "Ben");
        HomeRoutes.addGameWin(standIn.server, ann, 100, 0);
        HomeRoutes.addGameWin(standIn.server, ben, 200, 0);
        HomeRoutes.addCharge(standIn.server, ann, 700, 2);
        HomeRoutes.addCharge(standIn.server, me, 60, 2);
        // Ben's 999 tickets are a charm record, so they count on neither the hero nor the boss
        // tab.
        HomeRoutes.addTickets(standIn.server, ben, 999, 0);
        RankingActivity activity = openRanking();
        waitForOrder(show(activity, 1, 0), all, "Ben", "Ann");
        Fragment bossWeek = show(activity, 2, 1);
        waitForOrder(bossWeek, all, "Ann", "tester");
        // The header's own line: the user's place and amount.
        List<String> texts = texts(bossWeek.getView());
        // The header shows the user second for the week, behind Ann's 700, with the 60 charged.
        assertTrue(texts.toString(), texts.contains("No.2"));
        assertTrue(texts.toString(), texts.contains("钻石：60"));
    }

    @Test
    public void bossRowsBelowTheTopThreeShowTheirDiamonds() throws Exception {
        HomeTabTest.signIn(standIn);
        List<String> all = Arrays.asList("Ann", "Ben", "Cid", "Dee");
        HomeRoutes.addCharge(standIn.server, account("1", "Ann"), 700, 0);
        HomeRoutes.addCharge(standIn.server, account("2", "Ben"), 500, 0);
        HomeRoutes.addCharge(standIn.server, account("3", "Cid"), 300, 0);
        HomeRoutes.addCharge(standIn.server, account("4", "Dee"), 100, 0);
        Fragment day = show(openRanking(), 2, 0);
        waitForOrder(day, all, "Ann", "Ben", "Cid", "Dee");
        // Dee's 100 is the fourth row, below the top three, and still shows its diamonds.
        assertTrue(texts(day.getView()).contains("钻石：100"));
    }

    @Test
    public void emptyPeriodShowsEmptyView() throws Exception {
        HomeTabTest.signIn(standIn);
        // A charge 9 days back falls outside the day period, which is left empty.
        HomeRoutes.addCharge(standIn.server, account("1", "Ann"), 700, 9);
        RankingActivity activity = openRanking();
        final Fragment bossDay = show(activity, 2, 0);
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(bossDay.getView()).contains("暂无内容");
            }
        });
        // The empty text comes with a list adapter that holds no rows.
        assertEquals(0, ((android.support.v7.widget.RecyclerView) bossDay.getView()
                .findViewById(R.id.pull_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void aGiftSentInARoomMovesItsReceiverUpTheCharmRanking() throws Exception {
        HomeTabTest.signIn(standIn);
        standIn.server.setDiamonds("13800138000", 100);
        String ann = account("1", "Ann"), ben = account("2", "Ben");
        // Ben starts with 30 tickets today; Ann has none until the gift.
        HomeRoutes.addTickets(standIn.server, ben, 30, 0);
        MessageRoutes.addChatGift(standIn.server, "rose", 50);
        final HotVideo room = new HotVideo(RoomRoutes.openRoom(standIn.server, ann, "show", 1));
        ActivityController<LivePlayActivity> live = Robolectric.buildActivity(LivePlayActivity.class,
                new Intent(HkApplication.getInstance(), LivePlayActivity.class).putExtra("hotvideo", room)).setup();
        StandIn.waitFor(() -> RoomRoutes.audienceOf(standIn.server, room.group_id)
                .contains(HkApplication.getInstance().getCurrentUserId()));
        LiveRoomTest.pickFirstGift(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 100)
                .findViewById(R.id.tv_send_gift).performClick();
        // The 50-diamond gift leaves 100 - 50 = 50.
        StandIn.waitFor(() -> standIn.server.diamonds("13800138000") == 50);
        // The room is closed before the rankings open.
        live.pause().stop().destroy();

        // The gift's record puts Ann ahead of Ben's 30 on today's charm ranking.
        waitForOrder(show(openRanking(), 0, 0), Arrays.asList("Ann", "Ben"), "Ann", "Ben");
    }

    @Test
    public void aPaidRechargePutsItsBuyerOnTheBossRanking() throws Exception {
        final String me = HomeTabTest.signIn(standIn);
        HomeRoutes.addCharge(standIn.server, account("1", "Ann"), 100, 0);
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, new Intent()).setup().get();
        recharge.findViewById(R.id.rl_recharge_58).performClick();
        recharge.findViewById(R.id.rb_rg_recharge_zhifubao).performClick();
        // Choosing the package and the payment way makes the app place one order on the server.
        StandIn.waitFor(() -> ShopRoutes.orders(standIn.server, me).size() == 1);
        ShopRoutes.payOrder(standIn.server, ShopRoutes.orders(standIn.server, me).get(0).getString("order_no"));
        assertEquals(580, standIn.server.diamonds("13800138000"));

        // The user's 580 places them above Ann's 100 on today's boss ranking.
        waitForOrder(show(openRanking(), 2, 0), Arrays.asList("Ann", "tester"), "tester", "Ann");
    }
}
