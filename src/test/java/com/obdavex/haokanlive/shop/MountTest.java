/*
 * Checks buying and choosing mounts on the main screen's mount tab, with cars and diamond balances
 * seeded on the server. mountTab builds MainActivity, runs the main looper and switches to the
 * mount tab. buy presses a row's buy button, may pick a term in the dialog, confirms, and waits
 * until the server shows time left on the car. Each test then checks the balance, the car's time,
 * the current mount or the list layout produced by the cars.
 */
package com.obdavex.haokanlive.shop;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.MainActivity;
import com.obdavex.haokanlive.activity.MountHasActivity;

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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MountTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** The mount tab of the main screen, once its list has the given rows. */
    private MainActivity mountTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // The looper is run before the tab click so the screen's first load finishes.
        shadowOf(Looper.getMainLooper()).idle();
        ((RadioButton) activity.findViewById(R.id.rb_tab_mount)).performClick();
        // Shop.idle lets the tab's list request finish before rows are read.
        Shop.idle();
        return activity;
    }

    /**
     * Buys the mount of the tab's list (once it has the given rows) for the term (0: the one
     * checked at first), and waits until the stand-in grants it.
     */
    private void buy(MainActivity main, int rows, int term, final String uid, final String carid) throws Exception {
        // Row 0 is the car bought; in the two-car tests that is Red car, the first one added.
        Shop.row((RecyclerView) main.findViewById(R.id.rc_mount_list), rows, 0).findViewById(R.id.tv_buy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A term of 0 keeps the dialog's preset choice; any other value is a view id to click,
        // such as R.id.rb_buy_time2.
        if (term != 0) {
            dialog.findViewById(term).performClick();
        }
        dialog.findViewById(R.id.tv_buy).performClick();
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Time left above zero shows that the purchase was granted.
                return standIn.server.carSecondsLeft(uid, carid) > 0;
            }
        });
    }

    @Test
    public void buyingAMountOnTheTabSpendsTheBalance() throws Exception {
        final String uid = Shop.signIn(standIn);
        standIn.server.setDiamonds(Shop.PHONE, 500);
        // Red car costs 100 on the preset term, so buying it takes 500 down to 400.
        final String carid = standIn.server.addCar("Red car", "", 100, 600, 2000, true);
        standIn.server.addCar("Blue car", "", 50, 300, 1000, true);
        buy(mountTab(), 2, 0, uid, carid);
        assertEquals(400, standIn.server.diamonds(Shop.PHONE));
    }

    @Test
    public void choosingAWeekBuysAWeekAtItsPrice() throws Exception {
        final String uid = Shop.signIn(standIn);
        standIn.server.setDiamonds(Shop.PHONE, 1000);
        final String carid = standIn.server.addCar("Red car", "", 100, 600, 2000, true);
        // The second term costs 600, leaving 1000 − 600 = 400, and grants more than six days of
        // time.
        buy(mountTab(), 1, R.id.rb_buy_time2, uid, carid);
        assertEquals(400, standIn.server.diamonds(Shop.PHONE));
        assertTrue(standIn.server.carSecondsLeft(uid, carid) > 6 * 24 * 3600);
    }

    @Test
    public void choosingAnOwnedMountMakesItCurrent() throws Exception {
        final String uid = Shop.signIn(standIn);
        standIn.server.setDiamonds(Shop.PHONE, 500);
        final String carid = standIn.server.addCar("Red car", "", 100, 600, 2000, true);
        MainActivity main = mountTab();
        buy(main, 1, 0, uid, carid);
        // The owned-mounts button starts MountHasActivity, which is built here from that intent.
        main.findViewById(R.id.tv_hasbuy).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        MountHasActivity owned = Robolectric.buildActivity(MountHasActivity.class, next).setup().get();
        // Tapping the owned row's root makes the car current on the server; the server is polled
        // first, then the toast is awaited.
        Shop.row((RecyclerView) owned.findViewById(R.id.rc_mount_list), 1, 0).findViewById(R.id.ll_root).performClick();
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return carid.equals(ShopRoutes.currentMount(standIn.server, uid));
            }
        });
        Shop.waitForPlainToast("设置成功");
    }

    @Test
    public void aBalanceTooLowBuysNothing() throws Exception {
        String uid = Shop.signIn(standIn);
        // 50 diamonds is below Red car's 100, so confirming the preset term fails with a plain
        // toast and leaves both the car time and the balance unchanged.
        standIn.server.setDiamonds(Shop.PHONE, 50);
        String carid = standIn.server.addCar("Red car", "", 100, 600, 2000, true);
        standIn.server.addCar("Blue car", "", 50, 300, 1000, true);
        MainActivity activity = mountTab();
        Shop.row((RecyclerView) activity.findViewById(R.id.rc_mount_list), 2, 0).findViewById(R.id.tv_buy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_buy).performClick();
        Shop.waitForPlainToast("购买失败，请重试");
        assertEquals(0, standIn.server.carSecondsLeft(uid, carid));
        assertEquals(50, standIn.server.diamonds(Shop.PHONE));
    }

    @Test
    public void magicMountsStartARowOfTheirOwn() throws Exception {
        Shop.signIn(standIn);
        standIn.server.addCar("Red car", "", 100, 600, 2000, true);
        // The false flag puts Broom in a row of its own, so two cars give three adapter items,
        // with Broom at child 2.
        standIn.server.addCar("Broom", "", 10, 60, 200, false);
        MainActivity activity = mountTab();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rc_mount_list);
        // Waits for three rows, one more than the number of cars, before counting.
        Shop.row(list, 3, 0);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Broom", ((TextView) list.getChildAt(2).findViewById(R.id.tv_name)).getText().toString());
    }
}
