package com.obdavex.haokanlive.game;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.AllDayGameActivity;
import com.obdavex.haokanlive.activity.LivePlayActivity;
import com.obdavex.haokanlive.fragment.AllDayWinDialog;
import com.obdavex.haokanlive.model.HotVideo;
import com.obdavex.haokanlive.view.room.BaseGameView;
import com.obdavex.haokanlive.view.room.RoomDiceGameView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.GameRoutes;
import standin.MessageRoutes;
import standin.RoomRoutes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The disk, golden-flower, shark and cattle rounds of a game room, and a live room's dice round:
 * start, bet, end and the win.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomRoundsTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * The signed-in player's uid; the bonuses map is looked up by it.
     */
    private String uid;

    /** A player with the balance, and a room of the game that the host opened. */
    private JSONObject setUpRoom(String gameId, long balance, double... multiples) throws Exception {
        // Clips long enough that no looping music comes round again while a test runs.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                dataSource -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(600000, 0));
        // The balance becomes the player's diamonds on the server, and later assertions read them
        // back by this same phone number.
        uid = Games.signIn(standIn, "13800138000", "player", balance);
        String host = standIn.server.register("13800138001", "secret123", "host").profile.getString("uid");
        standIn.server.addGame(gameId, "game" + gameId, "");
        // The assertions below expect the winner "n" to pay the stake times the nth multiple: with
        // 2, 5, 5 a 10 stake on winner "2" pays 50.
        GameRoutes.setMultiples(standIn.server, gameId, multiples);
        // The win dialog offers three of the room's gifts.
        for (int i = 0; i < 12; i++) {
            MessageRoutes.addChatGift(standIn.server, "gift" + i, 10);
        }
        // The room's IM group is "group_" plus the game id; Games.enter waits for the player to
        // join that group.
        JSONObject room = standIn.server.addGameRoom(host, gameId, "group_" + gameId);
        // Kept in the field so bet, end and openRound address this room's round.
        vid = room.getString("vid");
        return room;
    }

    /** Enters the room while its round is in play: the round's state comes with the room's game status. */
    private AllDayGameActivity openRound(String gameId, long balance, JSONObject start, double... multiples)
            throws Exception {
        JSONObject room = setUpRoom(gameId, balance, multiples);
        // The round starts on the server before the room opens, so the room has to pick it up from
        // its game status on entry.
        GameRoutes.startRound(standIn.server, vid, 120, start);
        final AllDayGameActivity game = Games.openRoom(room);
        // Waits until the balance label shows the whole balance, so that a following bet does not
        // ask to recharge.
        StandIn.waitFor(() -> String.valueOf(balance).equals(((TextView) game.findViewById(R.id.tv_charge_num)).getText().toString()));
        return game;
    }

    /**
     * The room's vid, set by setUpRoom or by the live-room test before any bet or round end.
     */
    private String vid;

    /**
     * Bets the first chip (10) by clicking the view, once a room game view around it has the
     * multiples (a bet before they come is dropped) and shows its own balance (the view asks for
     * it when it is added, and a bet before it comes asks to recharge); waits until the stand-in
     * has taken it.
     */
    private void bet(View side, int bets) throws Exception {
        // Walks up through every View ancestor; each BaseGameView met on the way is waited on
        // before the click.
        for (Object parent = side; parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent instanceof BaseGameView) {
                final BaseGameView game = (BaseGameView) parent;
                final TextView balance = (TextView) game.findViewById(R.id.tv_charge_num);
                StandIn.waitFor(() -> game.multiples != null && balance.length() > 0);
            }
        }
        side.performClick();
        // bets returns every bet the server holds for the room, not just this round's, so a second
        // bet in a test passes 2.
        StandIn.waitFor(() -> GameRoutes.bets(standIn.server, vid).size() == bets);
    }

    /** The texts of the win dialogs shown within the next seconds. */
    private static List<String> winsShownWithin(AllDayGameActivity game, Runnable end, int seconds) {
        // The callbacks are registered before end runs, so a dialog that opens while the round is
        // ending is still caught.
        List<String> shown = Games.dialogTexts(game, AllDayWinDialog.class, R.id.tv_win_diamonds);
        end.run();
        // Idles in half-second steps, up to seconds times two steps, and stops at the first
        // collected text; an empty list after the whole span means no win dialog showed.
        for (int i = 0; i < seconds * 2 && shown.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        return shown;
    }

    /**
     * The bonuses per uid that the last end Runnable got from the server; null until one has run.
     */
    private Map<String, Long> bonuses;

    /**
     * Wraps the checked exception in an AssertionError so the step fits a Runnable and still fails
     * the test.
     */
    private Runnable end(final String winner, final JSONObject result) {
        return () -> {
            try {
                bonuses = GameRoutes.endRound(standIn.server, vid, winner, result);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        };
    }

    @Test
    public void diskRoundStopsOnTheWinnerAndPaysIt() throws Exception {
        // 300 diamonds and multiples 2, 5, 5 for the disk game "4".
        AllDayGameActivity game = openRound("4", 300, new JSONObject(), 2, 5, 5);
        StandIn.waitFor(() -> game.findViewById(R.id.fl_countdown) != null
                && game.findViewById(R.id.fl_countdown).getVisibility() == View.VISIBLE);
        // Bets on the centre; 300 - 10 leaves 290.
        bet(game.findViewById(R.id.iv_anim_center), 1);
        assertEquals(290, standIn.server.diamonds("13800138000"));

        List<String> shown = winsShownWithin(game, end("2", null), 12);
        // 10 staked times 5, the second multiple, for winner "2" gives 50.
        assertEquals(Long.valueOf(50), bonuses.get(uid));
        assertEquals(Collections.singletonList("+50钻石"), shown);
        assertEquals(View.VISIBLE, game.findViewById(R.id.iv_disk_win).getVisibility());
        // 290 + 50 = 340 once the win is paid.
        assertEquals(340, standIn.server.diamonds("13800138000"));
    }

    @Test
    public void flowerRoundRevealsTheHandsAndPaysTheBestOne() throws Exception {
        JSONObject room = setUpRoom("5", 100, 2, 3, 2);
        GameRoutes.setMidMultiples(standIn.server, "5", 1.5, 2, 1.5);
        // This round is started before the room opens, with its cards and processTime in the start
        // payload.
        GameRoutes.startRound(standIn.server, vid, 120, new JSONObject().put("cards", "h-1,s-2,d-3")
                .put("processTime", "x-10"));
        AllDayGameActivity game = Games.openRoom(room);
        // Waits until the third hand's stake area takes clicks before betting on it.
        StandIn.waitFor(() -> game.findViewById(R.id.flower_card_3) != null
                && game.findViewById(R.id.flower_card_3).findViewById(R.id.ll_stake).isClickable());
        ViewGroup third = (ViewGroup) game.findViewById(R.id.flower_card_3);
        bet(third.findViewById(R.id.ll_stake), 1);
        // Two chips of 10 on the third hand: the balance drops 100 - 20 = 80 and the hand shows 20
        // as the player's own stake.
        bet(third.findViewById(R.id.ll_stake), 2);
        assertEquals(80, standIn.server.diamonds("13800138000"));
        assertEquals("20", ((TextView) third.findViewById(R.id.tv_self_value)).getText().toString());

        JSONObject result = new JSONObject().put("cards", "h-1,h-5,c-9,s-2,s-7,d-8,d-3,d-4,d-5").put("points", "1,2,5");
        List<String> shown = winsShownWithin(game, end("3", result), 8);
        // 20 staked times 2, the third multiple of 2, 3, 2, for winner "3" gives 40; 80 + 40 =
        // 120.
        assertEquals(Long.valueOf(40), bonuses.get(uid));
        assertEquals(Collections.singletonList("+40钻石"), shown);
        assertEquals(120, standIn.server.diamonds("13800138000"));
    }

    @Test
    public void cattleRoundJoinedMidwayRevealsTheHandsAndPaysTheWinner() throws Exception {
        JSONObject room = setUpRoom("1", 100, 3, 2, 2);
        GameRoutes.startRound(standIn.server, vid, 300, new JSONObject().put("cards", "h-1,s-2,d-3"));
        // Backdates the round by 5 so that the player joins a round already under way.
        GameRoutes.backdate(standIn.server, vid, 5);
        // The round's state comes from the server when the player comes in.
        AllDayGameActivity game = Games.openRoom(room);
        StandIn.waitFor(() -> game.findViewById(R.id.game_card_view1) != null
                && "100".equals(((TextView) game.findViewById(R.id.tv_charge_num)).getText().toString()));
        // The figures leave the table before the countdown begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, game.findViewById(R.id.tv_begin_time).getVisibility());
        ViewGroup first = (ViewGroup) game.findViewById(R.id.game_card_view1);
        bet(first.findViewById(R.id.ll_value), 1);
        // One 10 chip on the first hand: 100 - 10 = 90.
        assertEquals(90, standIn.server.diamonds("13800138000"));
        assertEquals("10", ((TextView) first.findViewById(R.id.tv_self_value)).getText().toString());

        JSONObject result = new JSONObject().put("points", "10,3,0").put("cards",
                "h-1,h-2,h-3,h-4,h-5,s-2,s-3,s-4,s-5,s-6,d-3,d-4,d-5,d-6,d-7");
        List<String> shown = winsShownWithin(game, end("1", result), 15);
        // 10 times 3, the first multiple of 3, 2, 2, for winner "1" gives 30; 90 + 30 = 120.
        assertEquals(Long.valueOf(30), bonuses.get(uid));
        assertEquals(Collections.singletonList("+30钻石"), shown);
        assertEquals(120, standIn.server.diamonds("13800138000"));
    }

    @Test
    public void cattleRoundStartedInTheRoomPaysTheWinner() throws Exception {
        JSONObject room = setUpRoom("1", 100, 3, 2, 2);
        AllDayGameActivity game = Games.openRoom(room);
        // The start command comes into the room while the player is in it.
        GameRoutes.startRound(standIn.server, vid, 300, new JSONObject().put("cards", "h-1,s-2,d-3"));
        StandIn.waitFor(() -> game.findViewById(R.id.game_card_view1) != null);
        // The same 5 seconds as in the midway test, before the countdown and betting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ViewGroup first = (ViewGroup) game.findViewById(R.id.game_card_view1);
        bet(first.findViewById(R.id.ll_value), 1);

        JSONObject result = new JSONObject().put("points", "10,3,0").put("cards",
                "h-1,h-2,h-3,h-4,h-5,s-2,s-3,s-4,s-5,s-6,d-3,d-4,d-5,d-6,d-7");
        assertEquals(Collections.singletonList("+30钻石"), winsShownWithin(game, end("1", result), 15));
        // 100 - 10 + 30 = 120, as in the midway test.
        assertEquals(120, standIn.server.diamonds("13800138000"));
    }

    @Test
    public void sharkRoundPaysTheWinnerAndANextRoundThatNobodyWinsShowsNoWin() throws Exception {
        // Multiples 8, 2, 2 for the shark game "6".
        AllDayGameActivity game = openRound("6", 100, new JSONObject(), 8, 2, 2);
        StandIn.waitFor(() -> StandIn.find(game.getWindow().getDecorView(), TextView.class, "鲨鱼") != null);
        // Clicks the label's parent, the stake area around the 鲨鱼 label.
        bet((View) StandIn.find(game.getWindow().getDecorView(), TextView.class, "鲨鱼").getParent(), 1);
        assertEquals(90, standIn.server.diamonds("13800138000"));
        // 10 times 8 for winner "1" gives 80; 90 + 80 = 170.
        assertEquals(Collections.singletonList("+80钻石"), winsShownWithin(game, end("1", null), 15));
        assertEquals(Long.valueOf(80), bonuses.get(uid));
        assertEquals(170, standIn.server.diamonds("13800138000"));
        // Lets the first round's win play out before the next round starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        // The next round starts with the start command into the room.
        GameRoutes.startRound(standIn.server, vid, 30);
        StandIn.waitFor(() -> StandIn.find(game.getWindow().getDecorView(), TextView.class, "28") != null);
        // Nothing was staked in this round, so no win dialog shows and the balance stays at 170.
        List<String> shown = winsShownWithin(game, end("2", null), 15);
        assertEquals(Collections.emptyList(), shown);
        assertEquals(170, standIn.server.diamonds("13800138000"));
    }

    @Test
    public void aLiveRoomShowsTheOddsItsRoundPaysBy() throws Exception {
        // One-second clips, unlike the long ones setUpRoom sets, since this test does not call it.
        Games.soundsPlay();
        uid = Games.signIn(standIn, "13800138000", "player", 100);
        String host = standIn.server.register("13800138001", "secret123", "host").profile.getString("uid");
        GameRoutes.setMultiples(standIn.server, "3", 2, 8, 2);
        // The room is opened as a live room and tagged with game "3" before it is wrapped in the
        // HotVideo.
        final JSONObject room = RoomRoutes.openRoom(standIn.server, host, "dice live", 1).put("game_id", "3");
        vid = room.getString("vid");
        Intent intent = new Intent(HkApplication.getInstance(), LivePlayActivity.class)
                .putExtra("hotvideo", new HotVideo(room));
        final LivePlayActivity live = Robolectric.buildActivity(LivePlayActivity.class, intent).setup().get();
        StandIn.waitFor(() -> com.tencent.TIMGroupManager.membersOf(room.getString("group_id")).contains(uid));
        // The round's game view takes the odds that the room's video config brought, when the
        // round's start adds it; nothing shows them before.
        StandIn.waitForAnswers();
        GameRoutes.startRound(standIn.server, vid, 30);
        StandIn.waitFor(() -> live.findViewById(R.id.tv_multiple_center) != null);
        // The centre shows 8, the second of the multiples 2, 8, 2; the left shows 2.
        assertEquals("8.0倍", ((TextView) live.findViewById(R.id.tv_multiple_center)).getText().toString());
        assertEquals("2.0倍", ((TextView) live.findViewById(R.id.tv_multiple_left)).getText().toString());

        bet(StandIn.find(live.getWindow().getDecorView(), RoomDiceGameView.class, null).findViewById(R.id.ll_vote_2), 1);
        // Run directly, without watching for win dialogs; only the bonus and balance are checked.
        end("2", new JSONObject().put("points", "2,3,4")).run();
        assertEquals(Long.valueOf(80), bonuses.get(uid));
        // 100 - 10 + 10 × 8 = 170.
        assertEquals(170, standIn.server.diamonds("13800138000"));
    }
}
