package com.obdavex.haokanlive.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.LoginActivity;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.AppUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/** Steps the account tests share: starting screens as the app does, typing, waiting for toasts. */
final class Screens {

    private Screens() {
    }

    /** Starts the launcher activity as Android would, lets the splash run out, skips the guide. */
    static LoginActivity launch() throws Exception {
        LoginActivity activity = splash();
        // A first start shows the guide before the form: skip it as a user does.
        if (activity.findViewById(R.id.tv_pass_guide) != null) {
            click(activity, R.id.tv_pass_guide);
        }
        return activity;
    }

    /** Starts the launcher activity as Android would and lets the splash run out. */
    static LoginActivity splash() throws Exception {
        HkApplication app = HkApplication.getInstance();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final LoginActivity activity = start(LoginActivity.class, launch);
        // The splash's animation is loaded off the main thread: let it play until it hands on.
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll moves the paused main looper's clock 500 ms, so the animation advances
                // between checks. Without this the splash would never end.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                // Either outcome ends the wait: the activity closing or the splash fragment gone.
                // Callers assert which one they expect.
                return activity.isFinishing()
                        || activity.getSupportFragmentManager().findFragmentByTag("SplashFragment") == null;
            }
        });
        return activity;
    }

    /**
     * Runs create, start and resume, then 3 s of main-looper clock so work posted with delays
     * inside that window has run before the caller looks.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    /** Starts the activity that {@code from} started last, with the intent it was given. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // This takes the intent off the shadow's queue, so a second call for the same start gets
        // the next one or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with the intent actually started, rather than opening a screen the test did not
        // expect.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return start(type, intent);
    }

    /** Agrees to the service terms the login form asks for. */
    static void acceptTerms() {
        // The terms dialog must be the last alert dialog shown when this runs.
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in the stand-in's account with that phone, as a finished login leaves the app. */
    static User signIn(ApiServer server, String phone) {
        return signIn(server.account(phone));
    }

    static User signIn(ApiServer.Account account) {
        // Sets the current user from the server's profile without going through the login screen.
        User user = AppUtils.fromJson(account.profile.toString(), User.class);
        HkApplication.getInstance().setUser(user);
        return user;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Clicks the view. The app shows one toast at a time and drops a toast asked for while
     * another is up, so the toasts still up are taken down first, as closing a screen does.
     */
    static void click(Activity activity, int id) {
        CustomToast.cancelAll();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the confirm button of the SweetAlertDialog showing last. */
    static void confirmSweetAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The button id comes from the SweetAlert library's resources, not the app's.
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the app's toast shows the text. */
    static void waitForToast(final Activity activity, final String text) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return StandIn.windowTexts(activity).contains(text);
            }
        });
    }

    /**
     * Checks once without waiting. Use it to assert a toast is absent or already up.
     */
    static boolean toastShown(Activity activity, String text) {
        return StandIn.windowTexts(activity).contains(text);
    }
}
