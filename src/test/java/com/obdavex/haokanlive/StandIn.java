package com.obdavex.haokanlive;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.toast.CustomToast;
import com.tencent.TIMGroupManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import standin.ApiServer;

/**
 * Test rule: runs the stand-in API server for one test, and drives the main looper while the
 * app's requests travel to it.
 */
public class StandIn extends ExternalResource {

    public ApiServer server;

    @Override
    protected void before() throws Throwable {
        // A new server each test, so accounts and sent codes never carry over between tests.
        server = new ApiServer().start();
        // The app's toast queue is static and keeps a toast that Robolectric never shows, so
        // a test starts with it empty.
        CustomToast.cancelAll();
        // The IM stand-in's groups are static too: a room's group left by an earlier test, with
        // the same id and user, would count that user as joined before this test's room joins it.
        TIMGroupManager.reset();
        // An earlier test's screen that sent a request after that test ended (a live room's
        // timer) never has its answer: Robolectric clears the main looper between tests, and
        // waitForAnswers would wait for it.
        cancelRequests();
    }

    @Override
    protected void after() {
        server.stop();
        // The app's request queue is static: an answer still on its way when a test ends would be
        // delivered into the next test, to callbacks of screens that are gone. Volley drops the
        // answer of a cancelled request at delivery.
        cancelRequests();
    }

    private static void cancelRequests() {
        try {
            // Matches every request, whatever its tag.
            requestQueue().cancelAll(request -> true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static RequestQueue requestQueue() throws ReflectiveOperationException {
        // Reads ApiClient's private field by name; renaming it makes every test fail in before().
        Field queue = ApiClient.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        return (RequestQueue) queue.get(ApiClient.getInstance());
    }

    /**
     * Runs the main looper until every request the app has sent and not cancelled has had its
     * answer, for a step that rests on an answer which shows nothing on the screen.
     */
    public static void waitForAnswers() throws Exception {
        // Volley's set of requests added and not yet finished. A request leaves it once its answer
        // is delivered.
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        final Set<Request<?>> requests = (Set<Request<?>>) current.get(requestQueue());
        waitFor(() -> {
            // Volley's network threads add and remove under this set's own lock. Without it the
            // stream could see the set change mid-walk.
            synchronized (requests) {
                // An empty set passes at once. Cancelled requests are ignored, as their answers
                // are never delivered.
                return requests.stream().allMatch(Request::isCanceled);
            }
        });
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Wall-clock time: answers come from the server on other threads, and looper time does not
        // move them.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Runs what is due on the main thread, delivered answers included. The sleep gives the
            // network threads time to work.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The texts of the views added straight to the window manager (the app's toasts). */
    public static List<String> windowTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        // The views added with WindowManager.addView, not those inside the activity's window.
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windowManager.getViews()) {
            collect(view, texts);
        }
        return texts;
    }

    /** Every text shown in the activity's window, in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Every text shown under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // INVISIBLE and GONE both skip the whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so an empty field adds nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The first view of the type under root (with that text, when text is not null). */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        // Depth-first with root before children, so the first match in layout order wins. When
        // text is given, only a TextView with exactly that text matches.
        if (type.isInstance(root) && (text == null || (root instanceof TextView
                && text.equals(((TextView) root).getText().toString())))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
