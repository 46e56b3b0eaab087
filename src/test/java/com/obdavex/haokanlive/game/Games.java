package com.obdavex.haokanlive.game;

import android.content.Intent;
import android.os.Looper;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.AllDayGameActivity;
import com.obdavex.haokanlive.model.HotVideo;
import com.obdavex.haokanlive.model.RoomGameCommon;
import com.obdavex.haokanlive.model.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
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
        User user = new User();
        user.uid = standIn.server.register(phone, "secret123", nickname).profile.getString("uid");
        user.nickname = nickname;
        HkApplication.getInstance().setUser(user);
        standIn.server.setDiamonds(phone, diamonds);
        return user.uid;
    }

    /** The device plays the games' sounds (the assets are silent clips of one second). */
    static void soundsPlay() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** The texts the view textId shows in each dialog of the given class the activity opens from now on. */
    static java.util.List<String> dialogTexts(android.support.v4.app.FragmentActivity activity,
                                              final Class<?> dialogClass, final int textId) {
        final java.util.List<String> texts = new java.util.ArrayList<>();
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new android.support.v4.app.FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentViewCreated(android.support.v4.app.FragmentManager fm,
                                                      android.support.v4.app.Fragment f, android.view.View v,
                                                      android.os.Bundle savedInstanceState) {
                        if (dialogClass.isInstance(f)) {
                            texts.add(((android.widget.TextView) v.findViewById(textId)).getText().toString());
                        }
                    }
                }, false);
        return texts;
    }

    /** Opens the game room as the game tab does: its list entry, handed on as the hot_video extra. */
    static AllDayGameActivity openRoom(final JSONObject room) throws Exception {
        RoomGameCommon.GameCommon entry = new RoomGameCommon(new JSONObject().put("state", 0)
                .put("data", new JSONObject().put("list", new JSONArray().put(room)).put("next_page", "2"))).commons.get(0);
        Intent intent = new Intent().putExtra("hot_video", new HotVideo(entry));
        final AllDayGameActivity game = Robolectric.buildActivity(AllDayGameActivity.class, intent).setup().get();
        // In the room once its IM group has the player.
        StandIn.waitFor(() -> com.tencent.TIMGroupManager.membersOf(room.getString("group_id"))
                .contains(HkApplication.getInstance().getCurrentUserId()));
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }
}
