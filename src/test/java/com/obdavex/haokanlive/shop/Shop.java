package com.obdavex.haokanlive.shop;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.toast.ToastManager;

import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** What the shop tests share: a signed-in user, and waiting for texts and list rows. */
final class Shop {

    /**
     * The phone number registered by signIn; the server keeps the diamond balance under it.
     */
    static final String PHONE = "13800138000";

    private Shop() {
    }

    /**
     * Registers the tester in the stand-in and signs the app in as it; returns the uid. The app's
     * toast queue starts empty: a toast an earlier test left on screen would hold it (the queue
     * drops toasts while one shows, and that test's looper never took it down).
     */
    static String signIn(StandIn standIn) throws Exception {
        // Clearing the static instance gives every test a fresh, empty toast queue.
        ReflectionHelpers.setStaticField(ToastManager.class, "instance", null);
        User user = new User();
        user.uid = standIn.server.register(PHONE, "secret123", "tester").profile.getString("uid");
        user.nickname = "tester";
        // From here on uid() returns this uid.
        HkApplication.getInstance().setUser(user);
        return user.uid;
    }

    /** The signed-in user's uid. */
    static String uid() {
        return HkApplication.getInstance().getCurrentUserId();
    }

    /** Waits until the activity's window shows the text. */
    static void waitForText(final Activity activity, final String text) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return StandIn.texts(activity).contains(text);
            }
        });
    }

    /** Waits until one of the app's CustomToasts shows the text. */
    static void waitForToast(final Activity activity, final String text) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return StandIn.windowTexts(activity).contains(text);
            }
        });
    }

    /** Waits until an android.widget.Toast with the text has shown. */
    static void waitForPlainToast(final String text) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** Waits until the list has at least count rows laid out, and returns row index. */
    static View row(final RecyclerView list, final int count, int index) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The list is measured and laid out on every poll so that rows which arrive later
                // get views; 1080x1920 holds every row the tests wait for.
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                return list.getChildCount() >= count;
            }
        });
        return list.getChildAt(index);
    }

    /**
     * Runs every task already due on the main looper.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
