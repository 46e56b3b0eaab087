package com.obdavex.haokanlive.media;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.model.User;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the media tests. */
final class Media {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private Media() {
    }

    /** Registers and signs in an account, as a finished login leaves it; returns its uid. */
    static String signIn(StandIn standIn, String phone, String nickname) throws Exception {
        User user = new User();
        user.uid = standIn.server.register(phone, "secret123", nickname).profile.getString("uid");
        user.nickname = nickname;
        user.phone = phone;
        HkApplication.getInstance().setUser(user);
        return user.uid;
    }

    /**
     * Waits for the whole text to be shown; on timeout it fails with every text the activity
     * shows, so the failure message says what was there instead.
     */
    static void waitForText(final Activity activity, final String text) throws Exception {
        try {
            StandIn.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return StandIn.texts(activity).contains(text);
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("not shown: " + text + " in " + StandIn.texts(activity));
        }
    }

    /**
     * Waits until one of the app's toasts says the text, then until it has gone: the app drops a
     * toast made while another is showing, so the next step starts with none.
     */
    static void waitForToast(final Activity activity, final String text) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll moves the main looper's clock on by 100 ms, so the toast's timed show
                // and hide run while the wait goes on.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return StandIn.windowTexts(activity).contains(text);
            }
        });
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return !StandIn.windowTexts(activity).contains(text);
            }
        });
    }

    /**
     * Lets the app's toasts run out: its toast queue outlives the test, and a toast still queued
     * would make the next test's toasts be dropped.
     */
    static void drainToasts() {
        // Moves the main looper's clock on by ten seconds in one go, running every show and hide
        // that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /** The shown TextView with the text, or null. */
    static TextView textView(View view, String text) {
        // A hidden view ends the search for its whole subtree, even where a child is itself
        // VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches the whole text exactly, not a part of it.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            // Depth first, in child order: the first match wins when the text is shown twice.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The nearest clickable view around the shown text, or null. */
    private static View clickable(Activity activity, String text) {
        View view = textView(activity.getWindow().getDecorView(), text);
        // Climbs to the parents until one is clickable; the top of the tree has a parent that is
        // not a View, which ends the climb with null.
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    /** Clicks the nearest clickable view around the shown text, as a tap on it would. */
    static void tap(Activity activity, String text) {
        View view = clickable(activity, text);
        if (view == null) {
            throw new AssertionError("nothing to tap at " + text + " in " + StandIn.texts(activity));
        }
        view.performClick();
        // Runs what the click posted to the main looper, so the caller sees its effects at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the text can be tapped (a control the app enables later), then taps it. */
    static void tapWhenEnabled(final Activity activity, final String text) throws Exception {
        // Polls until the text is shown with a clickable view around it.
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return clickable(activity, text) != null;
            }
        });
        tap(activity, text);
    }
}
