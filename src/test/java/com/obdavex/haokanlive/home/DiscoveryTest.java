package com.obdavex.haokanlive.home;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.HkActivity;
import com.obdavex.haokanlive.activity.LivePlayActivity;
import com.obdavex.haokanlive.fragment.ArtistFragment;
import com.obdavex.haokanlive.fragment.ChampionFragment;
import com.obdavex.haokanlive.fragment.NearbyFragment;
import com.obdavex.haokanlive.fragment.ProgressFragment;
import com.obdavex.haokanlive.fragment.RecomVideoFragment;
import com.obdavex.haokanlive.fragment.StarFragment;
import com.obdavex.haokanlive.fragment.WeekBestFragment;
import com.obdavex.haokanlive.model.HotVideo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.HomeRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The discovery pages that no screen of the app adds yet (stars, recommended, artists, nearby, and
 * the hosts' week, progress and champion lists), each in a host activity that implements the
 * contracts they require.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** Hosts one page; its place for NearbyFragment is the static location. */
    public static class Host extends HkActivity implements StarFragment.StarCallback, ArtistFragment.ArtistHost,
            RecomVideoFragment.RecomVideoCallback, NearbyFragment.LocationProvider {
        static Location location;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.layout_frame_layout);
            Fragment page = Fragment.instantiate(this, getIntent().getStringExtra("page"));
            getSupportFragmentManager().beginTransaction().replace(R.id.container, page, "page").commit();
        }

        @Override
        public Location getLocation() {
            return location;
        }
    }

    static Host host(Class<? extends Fragment> page) {
        Intent intent = new Intent().putExtra("page", page.getName());
        Host activity = HomeTabTest.start(Host.class, intent);
        return activity;
    }

    static void waitForTexts(final Host activity, final List<String> among, final String... names) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<String> shown = RankingTest.texts(activity.getWindow().getDecorView());
                shown.retainAll(among);
                return shown.equals(Arrays.asList(names));
            }
        });
    }

    String account(String phone, String name) throws Exception {
        return standIn.server.register(phone, "pw", name).profile.getString("uid");
    }

    @Test
    public void categoryPagesListTheirOwnVideosAndOpenLivePlay() throws Exception {
        HomeTabTest.signIn(standIn);
        List<String> all = Arrays.asList("starOne", "recoOne", "artistOne");
        String star = standIn.server.addLiveRoom(account("1", "starOne"), "s", 5);
        String reco = standIn.server.addLiveRoom(account("2", "recoOne"), "r", 5);
        String artist = standIn.server.addLiveRoom(account("3", "artistOne"), "a", 5);
        HomeRoutes.setCategory(standIn.server, star, "1");
        HomeRoutes.setCategory(standIn.server, reco, "2");
        HomeRoutes.setCategory(standIn.server, artist, "5");

        waitForTexts(host(RecomVideoFragment.class), all, "recoOne");
        waitForTexts(host(ArtistFragment.class), all, "artistOne");
        Host stars = host(StarFragment.class);
        waitForTexts(stars, all, "starOne");
        RecyclerView list = (RecyclerView) stars.findViewById(R.id.pull_recycler_view);
        HomeTabTest.row(list, list.getAdapter().getItemCount() - 1).performClick();
        Intent intent = shadowOf(stars).getNextStartedActivity();
        assertEquals(LivePlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(star, ((HotVideo) intent.getParcelableExtra("hotvideo")).vid);
    }

    @Test
    public void nearbyListsUsersNearestFirstAndKeepsTheUsersPlace() throws Exception {
        String self = HomeTabTest.signIn(standIn);
        HomeRoutes.setLocation(standIn.server, account("1", "far"), 116.50, 39.90);
        HomeRoutes.setLocation(standIn.server, account("2", "near"), 116.41, 39.90);
        Host.location = new Location("test");
        Host.location.setLongitude(116.40);
        Host.location.setLatitude(39.90);
        Host activity = host(NearbyFragment.class);
        waitForTexts(activity, Arrays.asList("far", "near"), "near", "far");
        assertTrue(RankingTest.texts(activity.getWindow().getDecorView()).contains("0.9 Km"));
        assertEquals(116.40, HomeRoutes.locationOf(standIn.server, self)[0], 1e-9);
    }

    @Test
    public void nearbyWithoutPlaceShowsTheAppsMessage() throws Exception {
        HomeTabTest.signIn(standIn);
        HomeRoutes.setLocation(standIn.server, account("1", "near"), 116.41, 39.90);
        Host.location = null;
        final Host activity = host(NearbyFragment.class);
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return RankingTest.texts(activity.getWindow().getDecorView()).contains("无法获取位置信息");
            }
        });
    }

    @Test
    public void hostListsRankWeekProgressAndAllTime() throws Exception {
        HomeTabTest.signIn(standIn);
        List<String> all = Arrays.asList("Ann", "Ben", "Cid");
        String ann = account("1", "Ann"), ben = account("2", "Ben"), cid = account("3", "Cid");
        HomeRoutes.addTickets(standIn.server, ann, 300, 1);
        HomeRoutes.addTickets(standIn.server, ann, 250, 10);
        HomeRoutes.addTickets(standIn.server, ben, 200, 2);
        HomeRoutes.addTickets(standIn.server, cid, 900, 40);
        HomeRoutes.setMentor(standIn.server, ben, cid);
        waitForTexts(host(WeekBestFragment.class), all, "Ann", "Ben", "Cid");
        // Week best: Ann 300, Ben 200 (and Ben's mentor Cid's name on Ben's row).
        waitForTexts(host(ProgressFragment.class), all, "Ben", "Cid", "Ann");
        waitForTexts(host(ChampionFragment.class), all, "Cid", "Ann", "Ben", "Cid");
    }
}
