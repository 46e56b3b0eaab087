/*
 * Tests of music categories. Videos are added on the server and tagged with category ids through
 * HomeRoutes.setCategory. MusicCategoryActivity is opened with a category name in "music_category"
 * and lists only the matching videos. The home screen's music page shows a category bar, mentors
 * and its own category's videos, and tapping the bar or a video starts the matching screen.
 */
package com.obdavex.haokanlive.media;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obdavex.haokanlive.R;

import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.LivePlayActivity;
import com.obdavex.haokanlive.activity.MainActivity;
import com.obdavex.haokanlive.activity.MusicCategoryActivity;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.HomeRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicCategoryTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void categoryChosenByNameListsItsSongs() throws Exception {
        String me = Media.signIn(standIn, "13800138000", "tester");
        // Category "8" is the one the name 乐教 lists below; the video in "9" must stay off that
        // screen.
        HomeRoutes.setCategory(standIn.server, standIn.server.addVideo(me, "Piano lesson", "http://127.0.0.1/v/1.mp4", 3), "8");
        HomeRoutes.setCategory(standIn.server, standIn.server.addVideo(me, "Street dance", "http://127.0.0.1/v/2.mp4", 3), "9");
        Intent intent = new Intent();
        intent.putExtra("music_category", "乐教");
        MusicCategoryActivity activity = Robolectric.buildActivity(MusicCategoryActivity.class, intent).setup().get();
        Media.waitForText(activity, "Piano lesson");
        assertTrue(StandIn.texts(activity).contains("乐教"));
        assertFalse(StandIn.texts(activity).contains("Street dance"));
    }

    @Test
    public void homeMusicPageListsItsSongsAndOpensACategoryByName() throws Exception {
        String me = Media.signIn(standIn, "13800138000", "tester");
        // Only the category "3" video reaches the home music page: three rows (bar, mentors, one
        // video) means the category "8" one is left out.
        HomeRoutes.setCategory(standIn.server, standIn.server.addVideo(me, "Guitar night", "http://127.0.0.1/v/3.mp4", 3), "3");
        HomeRoutes.setCategory(standIn.server, standIn.server.addVideo(me, "Piano lesson", "http://127.0.0.1/v/1.mp4", 3), "8");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.inner_view_pager);
        // Page 4 of the inner pager is the music page.
        pager.setCurrentItem(4);
        final RecyclerView list = (RecyclerView) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter())
                .getItem(4).getView().findViewById(R.id.pull_recycler_view);
        // Rows: the category bar, the mentors, then the music category's videos.
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the bar, the mentors row and a single video row.
                return list.getAdapter().getItemCount() == 3;
            }
        });
        assertTrue(StandIn.texts(activity).contains("乐库"));
        // Robolectric does not lay the list out by itself; without measure and layout no view
        // holders are bound and the lookups below return null. The 10000 px height leaves room to
        // bind all three rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        assertEquals("Guitar night", ((TextView) list.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.sltv_room_name)).getText().toString());
        View categories = list.findViewHolderForAdapterPosition(0).itemView;
        // The music-education entry in the category bar opens the category screen with the name
        // 乐教.
        categories.findViewById(R.id.ll_music_education).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicCategoryActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("乐教", started.getStringExtra("music_category"));
        // The video row at position 2 opens the play screen.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(LivePlayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
