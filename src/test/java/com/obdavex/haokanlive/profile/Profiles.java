package com.obdavex.haokanlive.profile;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.toast.CustomToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the profile tests: accounts in the stand-in, signing in, finding views. */
final class Profiles {

    private Profiles() {
    }

    /** Registers an account in the stand-in; returns its uid. */
    static String register(StandIn standIn, String phone, String nickname) throws Exception {
        // Every account gets the same password, since these tests never sign in through the login
        // screen.
        return standIn.server.register(phone, "secret123", nickname).profile.getString("uid");
    }

    /** Registers and signs in an account, as a finished login leaves it; returns its uid. */
    static String signIn(StandIn standIn, String phone, String nickname) throws Exception {
        // The uid comes from the server's account, so the app's user and the server agree on who
        // is signed in.
        ApiServer.Account account = standIn.server.register(phone, "secret123", nickname);
        User user = new User();
        user.uid = account.profile.getString("uid");
        user.nickname = nickname;
        user.phone = phone;
        // Auth "0" makes the user an audience member. Tests that need a host change it after
        // signing in.
        user.auth = "0";
        HkApplication.getInstance().setUser(user);
        clearToasts();
        return user.uid;
    }

    /**
     * Takes down the app's toasts. Its toast queue lets a toast go only once the toast's view is
     * attached to a window, which the views added here never are, and drops any toast asked for
     * while one is queued; so a test clears it before an action whose toast it awaits.
     */
    static void clearToasts() {
        CustomToast.cancelAll();
    }

    static void idle() {
        // Runs every task already posted to the main looper, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the activity's window shows the text. */
    static void waitForText(final Activity activity, final String text) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return StandIn.texts(activity).contains(text);
            }
        });
    }

    /**
     * Waits until the profile tab's own name field shows the nickname, i.e. its profile request
     * has answered. The game tab shows the nickname too, from its own request, so waiting for the
     * text anywhere in the window may end before the profile tab has its user.
     */
    static void waitForProfileName(final Activity main, final String nickname) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return nickname.equals(text(main, R.id.tv_my_name));
            }
        });
    }

    /**
     * Waits until one of the app's toasts says the text. The app shows its toasts one after
     * another, each for its duration, so the clock is moved on while waiting.
     */
    static void waitForToast(final Activity activity, final String text) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return StandIn.windowTexts(activity).contains(text);
            }
        });
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first view under root showing exactly this text. */
    static TextView viewWithText(View root, String text) {
        // Only an exact match of the whole text counts. The search goes depth first and returns
        // the first match in child order.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = viewWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // null when nothing under root shows the text.
        return null;
    }

    /** The n-th number wheel of a picker dialog. */
    static NumberPicker wheel(Dialog dialog, int n) {
        // The counter sits in a one-element array so every level of the recursion numbers the
        // pickers in the same depth-first sequence.
        int[] count = {0};
        return wheel(dialog.getWindow().getDecorView(), n, count);
    }

    private static NumberPicker wheel(View view, int n, int[] count) {
        if (view instanceof NumberPicker) {
            // Compares before incrementing, so n is zero-based. A picker that is not the n-th one
            // still moves the count on.
            return count[0]++ == n ? (NumberPicker) view : null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                NumberPicker found = wheel(group.getChildAt(i), n, count);
                if (found != null) {
                    return found;
                }
            }
        }
        // null when the tree holds n or fewer pickers.
        return null;
    }
}
