/*
 * Checks the gift record screens, with gifts seeded on the server through ShopRoutes.sendGift.
 * records opens the record screen the way the profile tab does: it clicks through MainActivity and
 * builds GiftRecordActivity from the intent that was started. The contributor ranking is opened
 * directly, with the receiver's uid as its extra. fan registers the extra users whose uids serve
 * as senders or receivers.
 */
package com.obdavex.haokanlive.shop;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.GiftRecordActivity;
import com.obdavex.haokanlive.activity.MainActivity;
import com.obdavex.haokanlive.activity.TicketContributorActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ShopRoutes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GiftRecordTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** The gift records, opened from the profile tab's 礼物记录. */
    private static GiftRecordActivity records() {
        // The activity is built without an intent; Shop.idle lets its first load run before the
        // profile tab is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Shop.idle();
        main.findViewById(R.id.rb_tab_profile).performClick();
        main.findViewById(R.id.tv_my_gift_record).performClick();
        // The record screen is built from the intent MainActivity started, so it gets the same
        // extras.
        Intent started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(GiftRecordActivity.class, started).setup().get();
    }

    private String fan(String phone, String name) throws Exception {
        // Registers another account and returns its uid; the tests give each call its own phone
        // number.
        return standIn.server.register(phone, "secret123", name).profile.getString("uid");
    }

    @Test
    public void receivedGiftsAreCountedByGift() throws Exception {
        String uid = Shop.signIn(standIn);
        String fan = fan("13900139000", "fan");
        // The same gift is sent twice, 3 and then 2, and must appear as a single rose row rather
        // than two.
        ShopRoutes.sendGift(standIn.server, fan, uid, "1", "rose", 3, 10);
        ShopRoutes.sendGift(standIn.server, fan, uid, "1", "rose", 2, 10);
        GiftRecordActivity activity = records();
        activity.findViewById(R.id.rl_gift_record_receive).performClick();
        Shop.idle();
        // Waiting for row 0 of a one-row list makes sure the list has loaded before its text and
        // count are checked.
        Shop.row((RecyclerView) activity.findViewById(R.id.rv_gift_display), 1, 0);
        Shop.waitForText(activity, "rose");
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rv_gift_display)).getAdapter().getItemCount());
    }

    @Test
    public void sentGiftsListTheReceivers() throws Exception {
        String uid = Shop.signIn(standIn);
        String anchor = fan("13900139000", "anchor");
        // Here the signed-in user is the sender, so the sent tab must name the receiver.
        ShopRoutes.sendGift(standIn.server, uid, anchor, "1", "rose", 4, 10);
        GiftRecordActivity activity = records();
        activity.findViewById(R.id.rl_gift_record_send).performClick();
        Shop.idle();
        TextView name = (TextView) Shop.row((RecyclerView) activity.findViewById(R.id.rv_ticket_send), 1, 0)
                .findViewById(R.id.tv_gift_send_name);
        assertEquals("anchor", name.getText().toString());
    }

    @Test
    public void contributorsAreRankedByTickets() throws Exception {
        String uid = Shop.signIn(standIn);
        ShopRoutes.sendGift(standIn.server, fan("13900139000", "small"), uid, "1", "rose", 1, 10);
        // big sends five roses against small's one, so big must rank first.
        ShopRoutes.sendGift(standIn.server, fan("13900139001", "big"), uid, "1", "rose", 5, 10);
        // The contributor screen takes the receiving user's uid as its ticket_contributor extra.
        Intent intent = new Intent().putExtra("ticket_contributor", uid);
        TicketContributorActivity activity = Robolectric.buildActivity(TicketContributorActivity.class, intent).setup().get();
        // The text 60 appearing marks that the ranking has loaded before its rows are read.
        Shop.waitForText(activity, "60");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_ticket_list);
        TextView first = (TextView) Shop.row(list, 2, 0).findViewById(R.id.tv_ticket_name);
        assertEquals("big", first.getText().toString());
    }
}
