/*
 * Robolectric tests that drive the home tab of MainActivity against the server held by the StandIn
 * rule. Each test seeds that server with users, rooms and banners, opens the activity through
 * start and waits for the pages' answers to reach the screen. Static helpers pick a page out of
 * the inner ViewPager by position and lay out its RecyclerView so that rows have view holders.
 * Clicks are checked through the Intent that the activity's shadow recorded. A page's view exists
 * only once the activity is open, so every helper that takes a MainActivity expects openMain or
 * start to have run first.
 */
package com.obdavex.haokanlive.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.BrowserActivity;
import com.obdavex.haokanlive.activity.LivePlayActivity;
import com.obdavex.haokanlive.activity.MainActivity;
import com.obdavex.haokanlive.activity.TopicVideoActivity;
import com.obdavex.haokanlive.fragment.HotVideoFragment;
import com.obdavex.haokanlive.model.HotVideo;
import com.obdavex.haokanlive.model.User;
import com.ybao.pullrefreshview.layout.BaseFooterView;
import com.ybao.pullrefreshview.layout.BaseHeaderView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    /**
     * Every test gets a fresh rule instance; the static helpers take it as a parameter instead of
     * reading this field.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Registers a user on the rule's server and copies the uid from the returned profile into a
     * new User, which becomes the application's current user; tests call this before opening any
     * screen and keep the returned uid for follow checks.
     */
    static String signIn(StandIn standIn) throws Exception {
        User user = new User();
        user.uid = standIn.server.register("13800138000", "secret123", "tester").profile.getString("uid");
        user.nickname = "tester";
        HkApplication.getInstance().setUser(user);
        return user.uid;
    }

    /**
     * Starts the activity with its window shown and drawn before it resumes and its pages ask the
     * stand-in, as on a device, where the first frame comes long before an answer.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Stopping at visible() attaches and draws the window while the activity is still short of
        // resumed.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent)
                .create().start().postCreate(null).visible();
        // Advancing the paused main looper by 100 ms runs the first-frame work posted so far,
        // before resume sets off the pages' requests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        T activity = controller.resume().postResume().get();
        // idle() runs what resume posted without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static MainActivity openMain() {
        return start(MainActivity.class, new Intent());
    }

    /** Clicks a view of the activity and returns the Intent it started. */
    static Intent startedFrom(MainActivity activity, int viewId) {
        // The looper is idled after the click so that posted click handling has started its
        // activity before the shadow is read.
        activity.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the Intent off the shadow's queue, so a second call returns
        // the one after it, or null when none was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The home tab's page at the position (0 follow, 1 hot, 2 MV). */
    static Fragment homePage(MainActivity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.inner_view_pager);
        // Callers use getView() on the result, which is only there once the activity has been
        // opened and laid out its pager.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    /**
     * Polls through StandIn.waitFor until the text appears among the activity's texts; the
     * parameters are final so the anonymous Callable can read them.
     */
    static void waitForText(final MainActivity activity, final String text) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return StandIn.texts(activity).contains(text);
            }
        });
    }

    /** The home page's list at the position, once the carousel has come in above its rows. */
    static RecyclerView listWithBanner(MainActivity activity, int position) throws Exception {
        // The list is fetched once and then watched, so the same RecyclerView instance must stay
        // on the page while the wait runs.
        final RecyclerView list = (RecyclerView) homePage(activity, position).getView().findViewById(R.id.pull_recycler_view);
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both checks are needed: one room under the carousel gives a count of 2 with type
                // 1 at position 0, while a list of rooms alone, or the carousel alone with a count
                // of 1, fails.
                return list.getAdapter().getItemCount() > 1 && list.getAdapter().getItemViewType(0) == 1;
            }
        });
        return list;
    }

    static View row(RecyclerView list, int position) {
        // Measuring and laying out by hand makes the RecyclerView bind holders; a position outside
        // the laid-out rows has no holder, and .itemView then throws a NullPointerException.
        list.measure(0, 0);
        // The 10000-pixel height is large enough that the rows the tests ask for are laid out,
        // including the last one.
        list.layout(0, 0, 1080, 10000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Uses the hot page at position 1, with a single room whose title carries a #music# tag.
     */
    @Test
    public void hotPageListsRoomsAndTapOpensLivePlay() throws Exception {
        signIn(standIn);
        String anchor = standIn.server.register("13900000001", "pw", "anchorA").profile.getString("uid");
        String vid = standIn.server.addLiveRoom(anchor, "hello #music# room", 42);
        MainActivity activity = openMain();
        // The anchor's nickname appears only once the hot page has drawn the room, so this wait
        // also orders the clicks below after the answer.
        waitForText(activity, "anchorA");
        assertTrue(StandIn.texts(activity).containsAll(java.util.Arrays.asList("关注", "热门", "音乐")));
        RecyclerView list = (RecyclerView) homePage(activity, 1).getView().findViewById(R.id.pull_recycler_view);
        // The last adapter position is the room, since the carousel occupies position 0 above it.
        row(list, list.getAdapter().getItemCount() - 1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LivePlayActivity.class.getName(), intent.getComponent().getClassName());
        // The room travels as a parcelable HotVideo under "hotvideo", and its vid must match the
        // one addLiveRoom returned.
        assertEquals(vid, ((HotVideo) intent.getParcelableExtra("hotvideo")).vid);
        // The title's #topic# is a link to the topic's videos.
        TextView title = (TextView) row(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.sltv_room_name);
        Spanned text = (Spanned) title.getText();
        // Clicks the first ClickableSpan in the title directly, passing the title view as the
        // widget.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(title);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("#music#", intent.getStringExtra("topic"));
        // setup() takes the topic screen through create, start and resume, and the wait then
        // expects the room's full title to show there.
        final TopicVideoActivity topic = Robolectric.buildActivity(TopicVideoActivity.class, intent).setup().get();
        StandIn.waitFor(() -> StandIn.texts(topic).contains("hello #music# room"));
    }

    @Test
    public void bannerLinkOpensBrowser() throws Exception {
        signIn(standIn);
        String anchor = standIn.server.register("13900000001", "pw", "anchorA").profile.getString("uid");
        standIn.server.addLiveRoom(anchor, "room", 1);
        // A banner whose link is the promo URL; listWithBanner below waits for the carousel row
        // that shows it.
        standIn.server.addBanner("0", "3", "", "http://127.0.0.1/promo", true);
        MainActivity activity = openMain();
        waitForText(activity, "anchorA");
        RecyclerView list = listWithBanner(activity, 1);
        ViewPager banner = (ViewPager) row(list, 0).findViewById(R.id.auto_scroll_view_pager);
        // The first child of the carousel's own ViewPager is the banner that receives the click.
        banner.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        // The browser receives the URL under the "extra-args-url" extra unchanged.
        assertEquals("http://127.0.0.1/promo", intent.getStringExtra("extra-args-url"));
    }

    @Test
    public void loadMoreAppendsNextPageAndRefreshStartsOver() throws Exception {
        signIn(standIn);
        String anchor = standIn.server.register("13900000001", "pw", "anchorA").profile.getString("uid");
        // Twelve rooms, with values falling from 100 to 89, so that two rooms are left over for a
        // second page.
        for (int i = 0; i < 12; i++) {
            standIn.server.addLiveRoom(anchor, "room " + i, 100 - i);
        }
        MainActivity activity = openMain();
        waitForText(activity, "anchorA");
        View page = homePage(activity, 1).getView();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.pull_recycler_view);
        // Ten rooms under the carousel, which shows placeholders when there are no banners; the
        // screen settles (its first frames and loads) before the user pulls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // 11 rows are the carousel at position 0 plus the ten rooms of the first page.
                return list.getAdapter().getItemCount() == 11;
            }
        });
        // The page asks for page 1 on resume and again on becoming the shown page, and a pull asks
        // for the page that the last answer named: a pull before the last page-1 answer has come
        // gets page 1 again, and the screen shows nothing of that request.
        StandIn.waitForAnswers();
        ((BaseFooterView) page.findViewById(R.id.footer)).startLoad();
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // 13 = 11 + the 2 remaining rooms, so a load-more appends the next page instead of
                // replacing the list.
                return list.getAdapter().getItemCount() == 13;
            }
        });
        ((BaseHeaderView) page.findViewById(R.id.header)).startRefresh();
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Back to 11 rather than 23: a refresh clears the list and shows page 1 again.
                return list.getAdapter().getItemCount() == 11;
            }
        });
    }

    @Test
    public void bannerOfRemovedVideoShowsAppMessage() throws Exception {
        signIn(standIn);
        String anchor = standIn.server.register("13900000001", "pw", "anchorA").profile.getString("uid");
        standIn.server.addLiveRoom(anchor, "room", 1);
        // The banner names a video id that nothing in this test added to the server.
        standIn.server.addBanner("0", "1", "", "99999", false);
        final MainActivity activity = openMain();
        waitForText(activity, "anchorA");
        RecyclerView list = listWithBanner(activity, 1);
        ((ViewPager) row(list, 0).findViewById(R.id.auto_scroll_view_pager)).getChildAt(0).performClick();
        // The expected text comes from the app's own ErrorMessages for code 5, so the assertion
        // follows whatever that lookup returns.
        final String message = com.obdavex.haokanlive.api.ErrorMessages.getErrorMessage(5, activity);
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Searched with windowTexts, not texts, since the message is looked for beyond the
                // activity's own view tree.
                return StandIn.windowTexts(activity).contains(message);
            }
        });
        // No screen may be started for the missing video: the next-started queue must be empty.
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }
    @Test
    public void followPageRecommendsHostsAndFollowAllShowsTheirRooms() throws Exception {
        // Keeps the signed-in uid so that the server's follow records can be checked for it.
        final String self = signIn(standIn);
        final String a = standIn.server.register("13900000001", "pw", "anchorA").profile.getString("uid");
        final String b = standIn.server.register("13900000002", "pw", "anchorB").profile.getString("uid");
        standIn.server.addLiveRoom(a, "room a", 3);
        standIn.server.addLiveRoom(b, "room b", 2);
        final MainActivity activity = openMain();
        // Following no one, the follow page offers the recommended hosts' card.
        final View page = homePage(activity, 0).getView();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.pull_recycler_view);
        // The wait passes only once the list's adapter has been switched to RecommendHostAdapter
        // and holds at least one row.
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() instanceof com.obdavex.haokanlive.adapter.RecommendHostAdapter
                        && list.getAdapter().getItemCount() > 0;
            }
        });
        // The follow control in the card at row 0 follows every recommended host at once, which is
        // why the wait checks both a and b.
        row(list, 0).findViewById(R.id.tv_concern).performClick();
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return standIn.server.isFollowing(self, a) && standIn.server.isFollowing(self, b);
            }
        });
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // After following, the page swaps to HotVideoAdapter2 with one row per followed
                // host's room, 2 here.
                return list.getAdapter() instanceof com.obdavex.haokanlive.adapter.HotVideoAdapter2
                        && list.getAdapter().getItemCount() == 2;
            }
        });
    }
}
