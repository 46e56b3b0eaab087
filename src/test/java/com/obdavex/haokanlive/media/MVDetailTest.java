/*
 * Robolectric tests of MVDetailActivity, opened for an MV by a second user that setUp registers on
 * the StandIn server next to the signed-in user. open passes a RecommendMV built to match that MV
 * under "mv_args". It then waits for the singer's name and for outstanding answers, so every test
 * starts with details and comments loaded. The comment helpers click tv_comment and search the
 * newest dialog's view tree for the rating bar, input and send button. Results are checked on the
 * server through MediaRoutes and isFollowing, and on screen through StandIn.texts.
 */
package com.obdavex.haokanlive.media;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.support.v7.widget.RecyclerView;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.MVDetailActivity;
import com.obdavex.haokanlive.model.RecommendMV;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.view.mvcontroller.CommonVideoPreview;
import com.obdavex.haokanlive.view.widget.StarRateBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.MediaRoutes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MVDetailTest {

    @Rule
    public StandIn standIn = new StandIn();

    @After
    public void drainToasts() {
        // Runs after every test through Media.drainToasts.
        Media.drainToasts();
    }

    /**
     * Uid of the signed-in user, the author expected in stored comments.
     */
    private String me;
    private String vid;
    private String singer;
    /**
     * Built by hand with the same vid, uid, title and URL as the MV that setUp adds on the server.
     */
    private RecommendMV mv;

    @Before
    public void setUp() throws Exception {
        User user = new User();
        // The chained assignment stores the uid both in the field and in the User handed to the
        // application.
        user.uid = me = standIn.server.register("13800138000", "secret123", "tester").profile.getString("uid");
        user.nickname = "tester";
        HkApplication.getInstance().setUser(user);
        singer = standIn.server.register("13900139000", "secret123", "singer").profile.getString("uid");
        vid = standIn.server.addMV(singer, "Blue Sky", "http://127.0.0.1/mv/blue.mp4", "");
        mv = new RecommendMV();
        mv.vid = vid;
        mv.uid = singer;
        mv.title = "Blue Sky";
        mv.video_url = new ArrayList<>();
        mv.video_url.add("http://127.0.0.1/mv/blue.mp4");
    }

    private ActivityController<MVDetailActivity> open() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("mv_args", mv);
        // setup() runs create, start and resume before the waits below.
        final ActivityController<MVDetailActivity> controller = Robolectric.buildActivity(MVDetailActivity.class, intent).setup();
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The singer's nickname is on screen only after the MV details have arrived.
                return StandIn.texts(controller.get()).contains("singer");
            }
        });
        // The comment list's answer redraws the head and adds to the list that a new comment
        // joins; an empty list shows nothing.
        StandIn.waitForAnswers();
        return controller;
    }

    private static CommonVideoPreview preview(MVDetailActivity activity) {
        // The preview is expected to be the first child of fl_video; any other view there fails
        // the cast.
        return (CommonVideoPreview) ((FrameLayout) activity.findViewById(R.id.fl_video)).getChildAt(0);
    }

    @Test
    public void playPositionIsKeptAndRestoredOnTheNextOpening() throws Exception {
        ActivityController<MVDetailActivity> first = open();
        assertEquals(0, preview(first.get()).getProgress());
        Bundle progress = new Bundle();
        progress.putInt("EVT_PLAY_PROGRESS", 42);
        progress.putInt("EVT_PLAY_DURATION", 200);
        // Feeds the preview a play event with progress 42 out of a duration of 200, then destroys
        // the activity so the next opening starts from scratch.
        preview(first.get()).onPlayEvent(2005, progress);
        first.pause().stop().destroy();

        // A fresh activity reads back 42, so the position outlives the activity instance.
        assertEquals(42, preview(open().get()).getProgress());
    }

    @Test
    public void playedToTheEndStartsAgainAtTheTop() throws Exception {
        ActivityController<MVDetailActivity> first = open();
        Bundle progress = new Bundle();
        progress.putInt("EVT_PLAY_PROGRESS", 200);
        progress.putInt("EVT_PLAY_DURATION", 200);
        // Progress equal to duration, 200 of 200, is reported before the activity is destroyed.
        preview(first.get()).onPlayEvent(2005, progress);
        first.pause().stop().destroy();

        // After play reached the end, the next opening starts at 0 instead of 200.
        assertEquals(0, preview(open().get()).getProgress());
    }

    private Dialog commentDialog(MVDetailActivity activity) {
        activity.findViewById(R.id.tv_comment).performClick();
        // Idling lets the click show its dialog before ShadowDialog is asked for the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first and parent before children, so get(0) on the result is the first match in that
     * order; out is returned for chaining.
     */
    private static <T extends View> List<T> find(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
        return out;
    }

    private static Button button(Dialog dialog, String text) {
        // The first Button whose text matches exactly is returned; AssertionError names any text
        // that is not found.
        for (Button button : find(dialog.getWindow().getDecorView(), Button.class, new ArrayList<Button>())) {
            if (button.getText().toString().equals(text)) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Rates four stars and sends the comment from the comment dialog. */
    private void sendComment(MVDetailActivity activity, String text) {
        Dialog dialog = commentDialog(activity);
        View root = dialog.getWindow().getDecorView();
        StarRateBar stars = find(root, StarRateBar.class, new ArrayList<StarRateBar>()).get(0);
        // The bar is split into five equal cells; for a width of 500, cell = 100, so x = left
        // padding + 350 falls inside the fourth cell.
        float cell = stars.getWidth() / 5f;
        long now = SystemClock.uptimeMillis();
        float x = stars.getPaddingLeft() + cell * 3.5f;
        // Down and up at the same spot and time amount to a tap on the fourth star, which is
        // stored as rating "4".
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        find(root, EditText.class, new ArrayList<EditText>()).get(0).setText(text);
        button(dialog, "发送").performClick();
    }

    @Test
    public void ratedCommentReachesTheServerAndShows() throws Exception {
        final MVDetailActivity activity = open().get();
        // The leading and trailing spaces test trimming, since the server is expected to hold
        // "lovely song".
        sendComment(activity, "  lovely song ");
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rl_mv_commencement);
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // 2 items are the head row plus the one new comment.
                return list.getAdapter().getItemCount() == 2;
            }
        });
        // The comment sits at position 1 and is scrolled to, then re-laid out inside the wait so
        // that its row is bound before its text is read.
        list.scrollToPosition(1);
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                return StandIn.texts(activity).contains("lovely song");
            }
        });
        assertEquals(1, MediaRoutes.comments(standIn.server, vid).size());
        // The stored row holds the author's uid, the trimmed text and the rating "4".
        assertArrayEquals(new String[]{me, "lovely song", "4"}, MediaRoutes.comments(standIn.server, vid).get(0));
    }

    @Test
    public void emptyCommentIsNotSent() throws Exception {
        MVDetailActivity activity = open().get();
        Dialog dialog = commentDialog(activity);
        button(dialog, "发送").performClick();
        // Sending with an empty input shows the toast, keeps the dialog up and stores nothing.
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(MediaRoutes.comments(standIn.server, vid).isEmpty());
    }

    @Test
    public void mvIsAddedToACollectionChosenOnItsScreen() throws Exception {
        // The sheet is created before the screen opens so that the screen's sheet request finds
        // it.
        String sheet = MediaRoutes.addSheet(standIn.server, me, "Favourites");
        final MVDetailActivity activity = open().get();
        // The screen offers the sheets only once their list has come from the server.
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll clicks again and checks the newest dialog, so a dialog opened before
                // the sheets arrived is simply replaced.
                activity.findViewById(R.id.iv_add_collect).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return ShadowDialog.getLatestDialog() != null
                        && Media.textView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Favourites") != null;
            }
        });
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View row = Media.textView(dialog, "Favourites");
        // The text view itself need not take clicks; climbing the parents reaches the nearest
        // clickable ancestor, the row.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        final String sheetId = sheet;
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !MediaRoutes.sheetVids(standIn.server, sheetId).isEmpty();
            }
        });
        // Exactly this MV, once, in the chosen sheet.
        assertEquals(java.util.Collections.singletonList(vid), MediaRoutes.sheetVids(standIn.server, sheet));
    }

    @Test
    public void singerIsFollowedFromTheMvScreen() throws Exception {
        final MVDetailActivity activity = open().get();
        // The button reads "关注" once the MV's details have come from the server.
        Media.tapWhenEnabled(activity, "关注");
        // "已关注" shows once the follow request has been answered, so the server check below can run
        // directly.
        Media.waitForText(activity, "已关注");
        assertTrue(standIn.server.isFollowing(me, singer));

        // A comment redraws the list, its head row too, which still shows the follow.
        sendComment(activity, "lovely song");
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rl_mv_commencement);
        // 2 = head row + the new comment; the idle afterwards lets the redraw finish before texts
        // are read.
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StandIn.texts(activity).contains("已关注"));
    }
}
