/*
 * Tests the host's replay list. A user the server does not know gets an error and an empty list,
 * while a known host's replays refresh, page and open in the player. Videos are added to the
 * StandIn server between steps, so each one's appearance shows the screen asked again. The list's
 * header and footer are driven directly to start refresh and load-more. Opening a row is checked
 * through the intent it starts, which then builds the player activity.
 */
package com.obdavex.haokanlive.host;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.LivePlayActivity;
import com.obdavex.haokanlive.activity.MyReplayActivity;
import com.obdavex.haokanlive.model.HotVideo;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.view.room.VodPlayerView;
import com.ybao.pullrefreshview.layout.BaseFooterView;
import com.ybao.pullrefreshview.layout.BaseHeaderView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyReplayTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void aUserUnknownToTheServerIsTold() throws Exception {
        com.obdavex.haokanlive.toast.CustomToast.cancelAll();
        User stranger = new User();
        stranger.uid = "999";
        HkApplication.getInstance().setUser(stranger);
        final MyReplayActivity activity = Robolectric.buildActivity(MyReplayActivity.class, new Intent()).setup().get();
        Host.waitShown(activity, "用户未找到");
        // The error leaves no rows behind, so the adapter stays at zero items.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.pull_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void replaysListRefreshLoadMoreAndOpen() throws Exception {
        String uid = Host.signIn(standIn);
        standIn.server.addVideo(uid, "replay one", "http://127.0.0.1/vod/one.mp4", 5);
        final MyReplayActivity activity = Robolectric.buildActivity(MyReplayActivity.class, Host.myReplaysIntent()).setup().get();
        Host.waitShown(activity, "replay one");

        String url = "http://127.0.0.1/vod/two.mp4";
        // This video is added after the first load, so it can only appear through the refresh that
        // follows. Its vid and url are kept to check the intent the row later starts.
        String vid = standIn.server.addVideo(uid, "replay two", url, 1);
        BaseHeaderView header = (BaseHeaderView) activity.findViewById(R.id.header);
        // Pulling to twice the refresh height and releasing starts a refresh as a user's drag
        // would.
        header.pullTo(header.getRefreshHeight() * 2);
        header.release();
        Host.waitShown(activity, "replay two");

        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.pull_recycler_view);
        final BaseFooterView footer = (BaseFooterView) activity.findViewById(R.id.footer);
        footer.startLoad();
        // Waiting for isLoading to go false means the load-more answer has been handled before the
        // rows are counted.
        StandIn.waitFor(() -> !footer.isLoading());
        // Past the end nothing more comes: the two replays stay, once each, newest first.
        assertEquals(2, list.getAdapter().getItemCount());

        StandIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return list.findViewHolderForAdapterPosition(0) != null;
        });
        // Row 0 is the newest replay, replay two, so the started intent must carry its vid and
        // url.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(LivePlayActivity.class.getName(), play.getComponent().getClassName());
        HotVideo video = play.getParcelableExtra("hotvideo");
        assertEquals(vid, video.vid);
        assertEquals(url, video.video_url.get(0));

        // The replay plays in the player's VOD room.
        Robolectric.buildActivity(LivePlayActivity.class, play).setup();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof VodPlayerView
                && ShadowDialog.getLatestDialog().isShowing());
    }
}
