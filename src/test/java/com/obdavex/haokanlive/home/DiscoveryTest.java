package com.obdavex.haokanlive.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.LivePlayActivity;
import com.obdavex.haokanlive.activity.MainActivity;
import com.obdavex.haokanlive.activity.RankingActivity;
import com.obdavex.haokanlive.model.HotVideo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import standin.HomeRoutes;
import standin.ProfileRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab's stars, recommended, artists and nearby pages (positions 5 to 8), and the ranking
 * screen's host lists (week best, progress, champion), reached as the user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Registers an account with its own phone and password "pw" and returns its uid; phones must
     * differ between calls.
     */
    String account(String phone, String name) throws Exception {
        return standIn.server.register(phone, "pw", name).profile.getString("uid");
    }

    @Test
    public void categoryPagesListTheirOwnVideosAndBanners() throws Exception {
        HomeTabTest.signIn(standIn);
        List<String> all = Arrays.asList("starOne", "recoOne", "artistOne");
        // addLiveRoom returns the room's vid, which the last assertion compares with the clicked
        // row's extra.
        String star = standIn.server.addLiveRoom(account("1", "starOne"), "s", 5);
        HomeRoutes.setCategory(standIn.server, star, "1");
        HomeRoutes.setCategory(standIn.server, standIn.server.addLiveRoom(account("2", "recoOne"), "r", 5), "2");
        HomeRoutes.setCategory(standIn.server, standIn.server.addLiveRoom(account("3", "artistOne"), "a", 5), "5");
        standIn.server.addBanner("0", "3", "", "http://127.0.0.1/hot", true);
        standIn.server.addBanner("2", "3", "", "http://127.0.0.1/recommended", true);
        MainActivity activity = HomeTabTest.openMain();

        // The three checks expect categories "2", "5" and "1" on pages 6, 7 and 5, each page
        // listing only its own host.
        RankingTest.waitForOrder(HomeTabTest.homePage(activity, 6), all, "recoOne");
        RankingTest.waitForOrder(HomeTabTest.homePage(activity, 7), all, "artistOne");
        RankingTest.waitForOrder(HomeTabTest.homePage(activity, 5), all, "starOne");
        // The banners come in by a request of their own, apart from the videos.
        RecyclerView recommended = HomeTabTest.listWithBanner(activity, 6);
        ((ViewPager) HomeTabTest.row(recommended, 0).findViewById(R.id.auto_scroll_view_pager)).getChildAt(0).performClick();
        // The banner's URL is handed on as the started activity's "extra-args-url" extra.
        assertEquals("http://127.0.0.1/recommended", shadowOf(activity).getNextStartedActivity().getStringExtra("extra-args-url"));
        RecyclerView stars = (RecyclerView) HomeTabTest.homePage(activity, 5).getView().findViewById(R.id.pull_recycler_view);
        // The stars list's last row is expected to be the star's room, so clicking it starts
        // LivePlayActivity with that room's vid.
        HomeTabTest.row(stars, stars.getAdapter().getItemCount() - 1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LivePlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(star, ((HotVideo) intent.getParcelableExtra("hotvideo")).vid);
    }

    @Test
    public void nearbyAsksForTheLocationThenListsUsersNearestFirstAndTheFilterKeepsHosts() throws Exception {
        String self = HomeTabTest.signIn(standIn);
        String far = account("1", "far");
        ProfileRoutes.makeHost(standIn.server, far);
        // The far host is 0.10 degrees of longitude east of the device and the near one 0.01
        // degrees; at latitude 39.90 that is about 0.01 × 111.3 × cos(39.9°) ≈ 0.85 km for the
        // near one, shown as "0.9 Km".
        HomeRoutes.setLocation(standIn.server, far, 116.50, 39.90);
        HomeRoutes.setLocation(standIn.server, account("2", "near"), 116.41, 39.90);
        Context app = RuntimeEnvironment.getApplication();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLongitude(116.40);
        here.setLatitude(39.90);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        final Fragment nearby = HomeTabTest.homePage(main.get(), 8);
        // Building the main screen alone asks for no permission; only opening the nearby page
        // does.
        assertNull(shadowOf(main.get()).getLastRequestedPermission());
        ((View) StandIn.find(main.get().getWindow().getDecorView(), TextView.class, "附近").getParent()).performClick();
        // Without the permission the page shows its could-not-locate message, and the request made
        // is for coarse location.
        StandIn.waitFor(() -> RankingTest.texts(nearby.getView()).contains("无法获取位置信息"));
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(main.get()).getLastRequestedPermission().requestedPermissions[0]);

        // The user grants it in the system's dialog and comes back to the page.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Pausing and resuming brings the page back, so it retries with the permission now
        // granted.
        main.pause().resume();
        List<String> all = Arrays.asList("far", "near");
        RankingTest.waitForOrder(nearby, all, "near", "far");
        assertTrue(RankingTest.texts(nearby.getView()).contains("0.9 Km"));
        // The device's longitude, stored at index 0, was sent to the server as the user's own
        // location.
        assertEquals(116.40, HomeRoutes.locationOf(standIn.server, self)[0], 1e-9);

        nearby.getView().findViewById(R.id.iv_filter).performClick();
        // The filter's host option keeps only accounts made hosts, so just "far" remains.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_anchor).performClick();
        RankingTest.waitForOrder(nearby, all, "far");
    }

    @Test
    public void rankingScreenListsHostsByWeekProgressAndAllTime() throws Exception {
        HomeTabTest.signIn(standIn);
        List<String> all = Arrays.asList("Ann", "Ben", "Cid");
        String ann = account("1", "Ann"), ben = account("2", "Ben"), cid = account("3", "Cid");
        // Ann's 300 falls in the week and her 250 does not; Cid's 900 lies outside the week as
        // well.
        HomeRoutes.addTickets(standIn.server, ann, 300, 1);
        HomeRoutes.addTickets(standIn.server, ann, 250, 10);
        HomeRoutes.addTickets(standIn.server, ben, 200, 2);
        HomeRoutes.addTickets(standIn.server, cid, 900, 40);
        HomeRoutes.setMentor(standIn.server, ben, cid);
        RankingActivity ranking = RankingTest.openRanking();
        // Week best: Ann 300, Ben 200 (and Ben's mentor Cid's name on Ben's row).
        RankingTest.waitForOrder(tab(ranking, 3), all, "Ann", "Ben", "Cid");
        // Cid shows twice on the all-time tab: once as a ranked host and once on Ben's row as his
        // mentor.
        RankingTest.waitForOrder(tab(ranking, 4), all, "Ben", "Cid", "Ann");
        RankingTest.waitForOrder(tab(ranking, 5), all, "Cid", "Ann", "Ben", "Cid");
    }

    /** Selects the ranking screen's tab and returns its page. */
    static Fragment tab(RankingActivity activity, int position) {
        ((TabLayout) activity.findViewById(R.id.tl_ranking)).getTabAt(position).select();
        // Idles so that the selected tab's page is created before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return RankingTest.item((ViewPager) activity.findViewById(R.id.vp_ranking), position);
    }
}
