package com.obdavex.haokanlive.game;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.model.User;

import org.robolectric.shadows.ShadowMediaPlayer;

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
}
