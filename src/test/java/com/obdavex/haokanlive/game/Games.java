package com.obdavex.haokanlive.game;

import android.content.Intent;
import android.os.Looper;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.AllDayGameActivity;
import com.obdavex.haokanlive.model.HotVideo;
import com.obdavex.haokanlive.model.RoomGameCommon;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.view.room.RoomGiftPageSheetView;
import com.obdavex.haokanlive.view.widget.DailyTaskDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the game tests. */
final class Games {

    private Games() {
    }

    /** Registers the account and signs it in; returns its uid. */
    static String signIn(StandIn standIn, String phone, String nickname, long diamonds) throws Exception {
        // The app's toast queue outlives a test; toasts left waiting by an earlier one would hold
        // this test's back.
        com.obdavex.haokanlive.toast.CustomToast.cancelAll();
        // The session user is built here from the registered uid; only uid and nickname are set.
        User user = new User();
        user.uid = standIn.server.register(phone, "secret123", nickname).profile.getString("uid");
        user.nickname = nickname;
        HkApplication.getInstance().setUser(user);
        // The balance is set on the server, keyed by phone.
        standIn.server.setDiamonds(phone, diamonds);
        return user.uid;
    }

    /** The device plays the games' sounds (the assets are silent clips of one second). */
    static void soundsPlay() {
        // Every data source reports a length of 1000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** The texts the view textId shows in each dialog of the given class the activity opens from now on. */
    static java.util.List<String> dialogTexts(android.support.v4.app.FragmentActivity activity,
                                              final Class<?> dialogClass, final int textId) {
        final java.util.List<String> texts = new java.util.ArrayList<>();
        // The callback is not recursive (false), so only fragments held directly by the activity's
        // manager count. It stays registered, so the list keeps growing with every later dialog of
        // the class.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new android.support.v4.app.FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentViewCreated(android.support.v4.app.FragmentManager fm,
                                                      android.support.v4.app.Fragment f, android.view.View v,
                                                      android.os.Bundle savedInstanceState) {
                        if (dialogClass.isInstance(f)) {
                            // If textId is missing from the dialog's view, this throws.
                            texts.add(((android.widget.TextView) v.findViewById(textId)).getText().toString());
                        }
                    }
                }, false);
        return texts;
    }

    /** Opens the game room as the game tab does: its list entry, handed on as the hot_video extra. */
    static AllDayGameActivity openRoom(final JSONObject room) throws Exception {
        // Wraps the room in the list answer the tab parses (state 0, one entry, a next page) and
        // takes its only entry.
        RoomGameCommon.GameCommon entry = new RoomGameCommon(new JSONObject().put("state", 0)
                .put("data", new JSONObject().put("list", new JSONArray().put(room)).put("next_page", "2"))).commons.get(0);
        return enter(new Intent().putExtra("hot_video", new HotVideo(entry)));
    }

    /**
     * Opens the game room of the intent; returns it once its IM group has the player and its daily
     * tasks show: the room asks for them once the game's multiples have come, and a game view that
     * a round start makes before the multiples never has them (its bets are dropped).
     */
    static AllDayGameActivity enter(Intent intent) throws Exception {
        final AllDayGameActivity game = Robolectric.buildActivity(AllDayGameActivity.class, intent).setup().get();
        final String group = ((HotVideo) intent.getParcelableExtra("hot_video")).group_id;
        StandIn.waitFor(() -> com.tencent.TIMGroupManager.membersOf(group)
                .contains(HkApplication.getInstance().getCurrentUserId())
                && ShadowDialog.getLatestDialog() instanceof DailyTaskDialog);
        // Runs what the main looper still has queued once both conditions hold.
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    /**
     * Waits until the room's gift sheet has the three gifts that the win dialog offers; the sheet
     * is not open, so this waits on its state.
     */
    static void waitForRewardGifts(AllDayGameActivity game) throws Exception {
        // With null the view is matched by class alone.
        final RoomGiftPageSheetView sheet = StandIn.find(game.getWindow().getDecorView(), RoomGiftPageSheetView.class, null);
        StandIn.waitFor(() -> sheet.getRewardGiftList().size() == 3);
    }
}
