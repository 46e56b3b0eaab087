/*
 * Tests the game tab's join and create flows and the home page's list of all-day game rooms.
 * openGameTab signs in a player, registers a host with a second phone, adds game "2" and a room
 * for the host on the StandIn server, keeps that room in the room field, then opens MainActivity
 * on the game tab. typePassword opens the join dialog and taps digits on its number pad with
 * synthetic touch events. Each test checks the intent started for AllDayGameActivity and the
 * HotVideo it carries against the server's room record, or that nothing starts.
 */
package com.obdavex.haokanlive.game;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.AllDayGameActivity;
import com.obdavex.haokanlive.activity.MainActivity;
import com.obdavex.haokanlive.fragment.PasswordEditFragment;
import com.obdavex.haokanlive.model.HotVideo;
import com.obdavex.haokanlive.view.room.ChooseGameDialog;

import org.json.JSONObject;
import standin.GameRoutes;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameTabTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Set only by openGameTab; tests read its "passwd" and "vid" after calling it.
     */
    private JSONObject room;

    private MainActivity openGameTab() throws Exception {
        Games.signIn(standIn, "13800138000", "player", 100);
        // The room belongs to this second account; the wait below looks for its nickname in the
        // list.
        String host = standIn.server.register("13800138001", "secret123", "host").profile.getString("uid");
        standIn.server.addGame("2", "Horse", "");
        room = standIn.server.addGameRoom(host, "2", "group_horse");
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        ((RadioButton) activity.findViewById(R.id.rb_tab_game)).performClick();
        // The list has loaded from the server once the host's name shows.
        StandIn.waitFor(() -> StandIn.texts(activity).contains("host"));
        return activity;
    }

    /** Opens the join dialog and taps the digits on its number pad. */
    private void typePassword(MainActivity activity, String digits) throws Exception {
        activity.findViewById(R.id.ll_join_game).performClick();
        StandIn.waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentByTag(PasswordEditFragment.class.getSimpleName()) != null);
        PasswordEditFragment dialog = (PasswordEditFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PasswordEditFragment.class.getSimpleName());
        RecyclerView pad = StandIn.find(dialog.getView(), RecyclerView.class, null);
        // A digit's index in this string is its pad position: '1' to '9' are 0 to 8 and '0' is 10,
        // so "907" taps 8, 10, 6. A character not in the string gives -1, no view, and a
        // NullPointerException in tap.
        String keys = "123456789 0";
        for (char digit : digits.toCharArray()) {
            tap(pad, pad.getLayoutManager().findViewByPosition(keys.indexOf(digit)));
        }
        StandIn.waitFor(() -> true);
    }

    private static void tap(RecyclerView pad, View key) {
        // The key's centre in the pad's coordinates: a key at left 0 with width 120 gives x 60.
        float x = key.getLeft() + key.getWidth() / 2f, y = key.getTop() + key.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart, sent through the pad so its own touch
        // handling sees a tap.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void rightPasswordJoinsTheRoom() throws Exception {
        final MainActivity activity = openGameTab();
        // The password is taken from the server's room record, so the test doesn't depend on how
        // it was made.
        typePassword(activity, room.getString("passwd"));
        StandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AllDayGameActivity.class.getName(), intent.getComponent().getClassName());
        HotVideo video = intent.getParcelableExtra("hot_video");
        assertEquals(room.getString("vid"), video.vid);
        assertEquals("group_horse", video.group_id);
    }

    @Test
    public void wrongPasswordShowsTheAppsMessage() throws Exception {
        final MainActivity activity = openGameTab();
        // Picks a password that can't match: "111111" if the room's is "000000", else "000000".
        String wrong = room.getString("passwd").equals("000000") ? "111111" : "000000";
        typePassword(activity, wrong);
        StandIn.waitFor(() -> StandIn.windowTexts(activity).contains("房间不存在"));
        // A wrong password must start no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void createdRoomShowsItsPasswordAndEnters() throws Exception {
        final MainActivity activity = openGameTab();
        // A second game is added after the list loaded; the assertion below expects the room to
        // use game "2".
        standIn.server.addGame("3", "Dice", "");
        activity.findViewById(R.id.ll_create_game).performClick();
        StandIn.waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentByTag(ChooseGameDialog.class.getSimpleName()) != null);
        ChooseGameDialog choose = (ChooseGameDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(ChooseGameDialog.class.getSimpleName());
        // The confirm takes the game that the list shows as chosen.
        StandIn.waitFor(() -> StandIn.texts(choose.getView()).contains(activity.getString(R.string.game_name_horse)));
        choose.getView().findViewById(R.id.tv_confirm).performClick();
        // The created room is looked up on the server by its creator's uid.
        final String uid = HkApplication.getInstance().getCurrentUserId();
        // The room's password only shows once the server has made the room, so both parts are
        // awaited.
        StandIn.waitFor(() -> standIn.server.gameRoomOf(uid) != null
                && StandIn.windowTexts(activity).contains(standIn.server.gameRoomOf(uid).getString("passwd")));
        assertEquals("2", standIn.server.gameRoomOf(uid).getString("game_id"));
        StandIn.waitFor(() -> StandIn.texts(activity).contains(activity.getString(R.string.game_my_room)));
        ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PasswordEditFragment.class.getSimpleName())).getView().findViewById(R.id.tv_enter).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        HotVideo video = intent.getParcelableExtra("hot_video");
        assertEquals(standIn.server.gameRoomOf(uid).getString("vid"), video.vid);
    }

    @Test
    public void homeGamesPageListsTheAllDayRoomsAndOpensOne() throws Exception {
        Games.signIn(standIn, "13800138000", "player", 100);
        // An all-day room with game id "3" and its own group id, which the opened video must
        // carry.
        JSONObject room = GameRoutes.addAllDayRoom(standIn.server, "3", "all-day dice", "group_all_day");
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        assertEquals(true, StandIn.texts(activity).contains("游戏"));
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.inner_view_pager);
        // Page 3 of the home page's inner pager holds the games list.
        final RecyclerView list = (RecyclerView) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter())
                .getItem(3).getView().findViewById(R.id.pull_recycler_view);
        // The games page has the room once the stand-in's list has come.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                && StandIn.texts(activity).contains("all-day dice"));
        // Laying the list out at 1080 by 10000 gives position 0 a view holder; without a layout
        // the lookup below returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AllDayGameActivity.class.getName(), intent.getComponent().getClassName());
        HotVideo video = intent.getParcelableExtra("hot_video");
        assertEquals(room.getString("vid"), video.vid);
        assertEquals("group_all_day", video.group_id);
    }
}
