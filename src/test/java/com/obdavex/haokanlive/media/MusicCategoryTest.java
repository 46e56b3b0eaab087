package com.obdavex.haokanlive.media;

import android.content.Intent;

import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.MusicCategoryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.HomeRoutes;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MusicCategoryTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void categoryChosenByNameListsItsSongs() throws Exception {
        String me = Media.signIn(standIn, "13800138000", "tester");
        HomeRoutes.setCategory(standIn.server, standIn.server.addVideo(me, "Piano lesson", "http://127.0.0.1/v/1.mp4", 3), "8");
        HomeRoutes.setCategory(standIn.server, standIn.server.addVideo(me, "Street dance", "http://127.0.0.1/v/2.mp4", 3), "9");
        Intent intent = new Intent();
        intent.putExtra("music_category", "乐教");
        MusicCategoryActivity activity = Robolectric.buildActivity(MusicCategoryActivity.class, intent).setup().get();
        Media.waitForText(activity, "Piano lesson");
        assertTrue(StandIn.texts(activity).contains("乐教"));
        assertFalse(StandIn.texts(activity).contains("Street dance"));
    }
}
