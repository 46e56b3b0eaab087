/*
 * Checks that the follow page's loading view plays its animation only while it is shown. The main
 * screen is taken through create, start and visible but not resume, so the page has asked for
 * nothing yet and its loading view is up and animating. Resuming starts the request, and the test
 * waits until the view is hidden and the animation has stopped. find locates the loading layout
 * depth-first in the page's views.
 */
package com.obdavex.haokanlive.home;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.MainActivity;
import com.obdavex.haokanlive.view.widget.LoadingLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A list page's loading state is the whale animation, playing only while it is shown. */
@RunWith(RobolectricTestRunner.class)
public class LoadingViewTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void followPageAnimatesWhileLoadingAndStopsWhenTheAnswerIsShown() throws Exception {
        HomeTabTest.signIn(standIn);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent())
                .create().start().postCreate(null).visible();
        // A short idle lets the first layout and the animation start without resuming the
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Drawn, not yet resumed: the follow page has asked for nothing and shows its loading view.
        final LoadingLayout loading = find(HomeTabTest.homePage(controller.get(), 0).getView());
        // The whale is the drawable of the loading layout's first child, an ImageView holding an
        // AnimationDrawable.
        final AnimationDrawable whale = (AnimationDrawable) ((ImageView) loading.getChildAt(0)).getDrawable();
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertTrue(whale.isRunning());

        // Resuming is what makes the page send its request; once the answer comes, the loading
        // view goes away.
        controller.resume().postResume();
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return loading.getVisibility() != View.VISIBLE && !whale.isRunning();
            }
        });
    }

    /**
     * Depth-first search in child order; returns the first LoadingLayout found, or null if the
     * tree has none.
     */
    private static LoadingLayout find(View view) {
        if (view instanceof LoadingLayout) {
            return (LoadingLayout) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                LoadingLayout found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
