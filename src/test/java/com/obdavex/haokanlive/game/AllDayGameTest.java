/*
 * Robolectric tests of the all-day game rooms, run against standIn.server. Each test signs a
 * player in with a starting diamond balance, registers a host, adds a game with its multiples and
 * a room, then starts and ends rounds on the server while checking the activity's views and
 * dialogs. Bets are made by clicking vote views and checked twice: through GameRoutes.bets and
 * through the player's balance on the server. GameRoutes.endRound returns the bonus per uid, which
 * is compared with the win dialog's text. The main looper is idled so that delayed UI steps run
 * before the assertions.
 */
package com.obdavex.haokanlive.game;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.AllDayGameActivity;
import com.obdavex.haokanlive.activity.MainActivity;
import com.obdavex.haokanlive.fragment.AllDayWinDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.GameRoutes;
import standin.MessageRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AllDayGameTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void diceRoundTakesBetAndPaysWinner() throws Exception {
        Games.soundsPlay();
        String uid = Games.signIn(standIn, "13800138000", "player", 1000);
        String host = standIn.server.register("13800138001", "secret123", "host").profile.getString("uid");
        standIn.server.addGame("3", "Dice", "");
        // Side "1" pays twice the stake here: the 10 bet below comes back as a bonus of 20.
        GameRoutes.setMultiples(standIn.server, "3", 2, 8, 2);
        JSONObject room = standIn.server.addGameRoom(host, "3", "group_dice");
        // Only the tests that check a payout add these twelve gifts of 10 and call
        // Games.waitForRewardGifts.
        for (int i = 0; i < 12; i++) {
            MessageRoutes.addChatGift(standIn.server, "gift" + i, 10);
        }
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        ((RadioButton) main.findViewById(R.id.rb_tab_game)).performClick();
        // The host's name shows once the game tab has loaded its room list; only then does the
        // first row exist to click.
        StandIn.waitFor(() -> StandIn.texts(main).contains("host"));
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_game);
        list.getChildAt(0).performClick();
        // The click only records the start of AllDayGameActivity, so Games.enter builds the
        // activity from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AllDayGameActivity.class.getName(), intent.getComponent().getClassName());

        final AllDayGameActivity game = Games.enter(intent);
        String vid = room.getString("vid");
        GameRoutes.startRound(standIn.server, vid, 30);
        StandIn.waitFor(() -> game.findViewById(R.id.tv_count_down) != null
                && game.findViewById(R.id.tv_count_down).getVisibility() == View.VISIBLE);
        // Betting waits until the balance shown matches the starting 1000.
        StandIn.waitFor(() -> "1000".equals(((TextView) game.findViewById(R.id.tv_charge_num)).getText().toString()));
        game.findViewById(R.id.ll_vote_1).performClick();
        StandIn.waitFor(() -> GameRoutes.bets(standIn.server, vid).size() == 1);
        // One click on vote 1 took 10 diamonds: 1000 → 990.
        assertEquals(990, standIn.server.diamonds("13800138000"));

        Games.waitForRewardGifts(game);
        Map<String, Long> bonuses = GameRoutes.endRound(standIn.server, vid, "1", new JSONObject().put("points", "1,2,3"));
        assertEquals(Long.valueOf(20), bonuses.get(uid));
        // The list fills as win dialogs show, so it is read only after the looper has run.
        final List<String> shown = Games.dialogTexts(game, AllDayWinDialog.class, R.id.tv_win_diamonds);
        shadowOf(Looper.getMainLooper()).idle();
        // Advances the looper clock by 4.6 s so the delayed steps after the round end run; the
        // balance is then 990 + 20 = 1010.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4600));
        assertEquals(Collections.singletonList("+20钻石"), shown);
        assertEquals(1010, standIn.server.diamonds("13800138000"));
    }

    private static void waitForRound(final AllDayGameActivity game) throws Exception {
        StandIn.waitFor(() -> game.findViewById(R.id.tv_count_down) != null
                && game.findViewById(R.id.tv_count_down).getVisibility() == View.VISIBLE);
    }

    @Test
    public void historyListsTheRoomsWinningSidesNewestFirst() throws Exception {
        Games.soundsPlay();
        Games.signIn(standIn, "13800138000", "player", 1000);
        String host = standIn.server.register("13800138001", "secret123", "host").profile.getString("uid");
        standIn.server.addGame("3", "Dice", "");
        GameRoutes.setMultiples(standIn.server, "3", 2, 8, 2);
        JSONObject room = standIn.server.addGameRoom(host, "3", "group_history");
        String vid = room.getString("vid");
        GameRoutes.startRound(standIn.server, vid, 30);
        // Two rounds end before the room opens: side "3" wins first, then side "2".
        GameRoutes.endRound(standIn.server, vid, "3", new JSONObject().put("points", "5,5,6"));
        GameRoutes.startRound(standIn.server, vid, 30);
        GameRoutes.endRound(standIn.server, vid, "2", new JSONObject().put("points", "4,4,4"));

        AllDayGameActivity game = Games.openRoom(room);
        // The history button is pressed only once a round is running.
        GameRoutes.startRound(standIn.server, vid, 30);
        waitForRound(game);
        game.findViewById(R.id.iv_history).performClick();
        final RecyclerView history = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rl_history);
        // Newest first puts the side "2" round at position 0, so its side 2 shows the win icon and
        // its side 3 the lose icon.
        StandIn.waitFor(() -> history.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        View newest = history.getLayoutManager().findViewByPosition(0);
        assertEquals(R.drawable.ic_game_history_win, shadowOf(((ImageView) newest.findViewById(R.id.iv_result_2))
                .getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_game_history_lose, shadowOf(((ImageView) newest.findViewById(R.id.iv_result_3))
                .getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backLeavesAnotherHostsRoom() throws Exception {
        Games.signIn(standIn, "13800138000", "player", 1000);
        String host = standIn.server.register("13800138001", "secret123", "host").profile.getString("uid");
        standIn.server.addGame("3", "Dice", "");
        GameRoutes.setMultiples(standIn.server, "3", 2, 8, 2);
        AllDayGameActivity game = Games.openRoom(standIn.server.addGameRoom(host, "3", "group_leave"));
        // Back is sent as a down and up pair; for a room hosted by another user, this finishes the
        // activity.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(game.isFinishing());
    }

    @Test
    public void betOverTheBalanceOffersRechargeAndTakesNothing() throws Exception {
        Games.soundsPlay();
        // A balance of only 5 diamonds.
        Games.signIn(standIn, "13800138000", "player", 5);
        String host = standIn.server.register("13800138001", "secret123", "host").profile.getString("uid");
        standIn.server.addGame("3", "Dice", "");
        GameRoutes.setMultiples(standIn.server, "3", 2, 8, 2);
        JSONObject room = standIn.server.addGameRoom(host, "3", "group_balance");
        final AllDayGameActivity game = Games.openRoom(room);
        GameRoutes.startRound(standIn.server, room.getString("vid"), 30);
        waitForRound(game);
        StandIn.waitFor(() -> "5".equals(((TextView) game.findViewById(R.id.tv_charge_num)).getText().toString()));
        game.findViewById(R.id.ll_vote_2).performClick();
        // The recharge prompt replaces the bet: the server records no bet and the balance stays 5.
        StandIn.waitFor(() -> StandIn.windowTexts(game).contains("去充值？"));
        assertTrue(GameRoutes.bets(standIn.server, room.getString("vid")).isEmpty());
        assertEquals(5, standIn.server.diamonds("13800138000"));
    }

    @Test
    public void horseRaceEndsWithTheWinnersBonus() throws Exception {
        Games.soundsPlay();
        String uid = Games.signIn(standIn, "13800138000", "player", 500);
        String host = standIn.server.register("13800138001", "secret123", "host").profile.getString("uid");
        standIn.server.addGame("2", "Horse", "");
        // The second multiple is 3: two clicks stake 20 (500 → 480), and side "2" winning pays 3 ×
        // 20 = 60, so the balance ends at 480 + 60 = 540.
        GameRoutes.setMultiples(standIn.server, "2", 2, 3, 5);
        JSONObject room = standIn.server.addGameRoom(host, "2", "group_race");
        for (int i = 0; i < 12; i++) {
            MessageRoutes.addChatGift(standIn.server, "gift" + i, 10);
        }
        final AllDayGameActivity game = Games.openRoom(room);
        String vid = room.getString("vid");
        GameRoutes.startRound(standIn.server, vid, 30);
        waitForRound(game);
        StandIn.waitFor(() -> "500".equals(((TextView) game.findViewById(R.id.tv_charge_num)).getText().toString()));
        game.findViewById(R.id.tv_horse_head_center).performClick();
        game.findViewById(R.id.tv_horse_head_center).performClick();
        StandIn.waitFor(() -> GameRoutes.bets(standIn.server, vid).size() == 2);
        assertEquals(480, standIn.server.diamonds("13800138000"));

        Games.waitForRewardGifts(game);
        final List<String> shown = Games.dialogTexts(game, AllDayWinDialog.class, R.id.tv_win_diamonds);
        // Back closes the win dialog as soon as it shows, before its own timed close.
        final List<AllDayWinDialog> closed = new ArrayList<>();
        // Only the first win dialog is closed; closed.isEmpty() keeps later starts from pressing
        // back again.
        game.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentStarted(FragmentManager fm, Fragment f) {
                if (f instanceof AllDayWinDialog && closed.isEmpty()) {
                    closed.add((AllDayWinDialog) f);
                    ((AllDayWinDialog) f).getDialog().onBackPressed();
                }
            }
        }, false);
        // Four rows of positions, each ending in 1, are sent as a string under "position".
        JSONArray stages = new JSONArray();
        for (int i = 0; i < 4; i++) {
            stages.put(new JSONArray().put(0.3 * i).put(0.31 * i).put(0.29 * i).put(1));
        }
        Map<String, Long> bonuses = GameRoutes.endRound(standIn.server, vid, "2", new JSONObject().put("position", stages.toString()));
        assertEquals(Long.valueOf(60), bonuses.get(uid));
        // Polls for at most 50 × 500 ms = 25 s of looper time, stopping as soon as the dialog text
        // is recorded.
        for (int i = 0; i < 50 && shown.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertEquals(Collections.singletonList("+60钻石"), shown);
        assertEquals(540, standIn.server.diamonds("13800138000"));
        // The timed close had nothing left to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // The dialog closed by back is no longer added after the extra 2.5 s.
        assertFalse(closed.get(0).isAdded());
    }
}
