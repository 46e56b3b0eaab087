/*
 * Robolectric tests of the two topic screens, each starting with Media.signIn and content seeded
 * on the StandIn server. TopicVideoActivity, opened with a "topic" extra, is checked to list only
 * titles that carry that tag and to reload on a pull. AddTopicActivity is checked to offer topics
 * found in live room and video titles. It must finish with the tapped or typed topic as its
 * result, trimmed and without the # marks.
 */
package com.obdavex.haokanlive.media;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.AddTopicActivity;
import com.obdavex.haokanlive.activity.TopicVideoActivity;
import com.ybao.pullrefreshview.layout.BaseHeaderView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void topicScreenListsTheVideosTaggedWithIt() throws Exception {
        String me = Media.signIn(standIn, "13800138000", "tester");
        standIn.server.addVideo(me, "#summer# at the beach", "http://127.0.0.1/v/1.mp4", 3);
        standIn.server.addVideo(me, "#winter# snow", "http://127.0.0.1/v/2.mp4", 3);
        Intent intent = new Intent();
        intent.putExtra("topic", "#summer#");
        // setup() runs the screen through resume, so its first request is already out.
        TopicVideoActivity activity = Robolectric.buildActivity(TopicVideoActivity.class, intent).setup().get();
        Media.waitForText(activity, "#summer# at the beach");
        assertTrue(StandIn.texts(activity).contains("#summer#"));
        // The tag itself appears on screen, while a video tagged #winter# is filtered out.
        assertFalse(StandIn.texts(activity).contains("#winter# snow"));

        // Pulling down after the first page asks for the first page again, with what came since.
        standIn.server.addVideo(me, "#summer# sunset", "http://127.0.0.1/v/3.mp4", 3);
        ((BaseHeaderView) activity.findViewById(R.id.header)).startRefresh();
        // The sunset video was added after the first load, so it shows only if the pull asks the
        // server again.
        Media.waitForText(activity, "#summer# sunset");
    }

    @Test
    public void pickerOffersTheKnownTopicsAndReturnsTheOneTapped() throws Exception {
        String me = Media.signIn(standIn, "13800138000", "tester");
        // Topics come from a live room title and a video title, so the picker's list draws on
        // both.
        standIn.server.addLiveRoom(me, "#summer# live", 3);
        standIn.server.addVideo(me, "#winter# snow", "http://127.0.0.1/v/2.mp4", 3);
        AddTopicActivity activity = Robolectric.buildActivity(AddTopicActivity.class, new Intent()).setup().get();
        Media.waitForText(activity, "winter");
        // Topics are offered by bare name, "winter" rather than "#winter#".
        Media.tap(activity, "winter");
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        // The picker finishes with result code 1 and the tapped name under "topic".
        assertEquals(1, shadow.getResultCode());
        assertEquals("winter", shadow.getResultIntent().getStringExtra("topic"));
    }

    @Test
    public void typedTopicIsReturnedTrimmedAndBlankInputKeepsThePickerOpen() throws Exception {
        Media.signIn(standIn, "13800138000", "tester");
        AddTopicActivity activity = Robolectric.buildActivity(AddTopicActivity.class, new Intent()).setup().get();
        EditText input = (EditText) activity.findViewById(R.id.et_input_topic);
        // Only spaces: the click must leave the picker open.
        input.setText("   ");
        activity.findViewById(R.id.tv_add_topic).performClick();
        assertFalse(activity.isFinishing());
        input.setText("  autumn ");
        activity.findViewById(R.id.tv_add_topic).performClick();
        assertTrue(activity.isFinishing());
        // "  autumn " comes back as "autumn", so typed input is trimmed before it is returned.
        assertEquals("autumn", shadowOf(activity).getResultIntent().getStringExtra("topic"));
    }
}
