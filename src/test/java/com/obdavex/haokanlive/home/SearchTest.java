/*
 * Exercises the search screen, opened through the home tab's search button, against users and
 * videos seeded in the StandIn server. Typing into the search field is enough to query, since no
 * submit is ever clicked, and each result is awaited with StandIn.waitFor. One test follows and
 * then unfollows a matched user through the same row button, checking the server after each click.
 * Another covers a keyword with no match, then a match, then clearing the field. The last switches
 * to the topic choice and finds a hashtag from a video title.
 */
package com.obdavex.haokanlive.home;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.SearchActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** Opens search from the home tab's search button, as the user does. */
    static SearchActivity openSearch() {
        // The intent that the main screen emits on the search button click is reused as is, so the
        // activity starts with whatever that click puts in it.
        android.content.Intent started = HomeTabTest.startedFrom(HomeTabTest.openMain(), R.id.rl_search);
        return HomeTabTest.start(SearchActivity.class, started);
    }

    static void type(SearchActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_search)).setText(text);
    }

    @Test
    public void keywordListsMatchingUsersAndFollowChangesStore() throws Exception {
        final String self = HomeTabTest.signIn(standIn);
        // Only this nickname contains lily in any case, so the lowercase keyword must match it.
        // Bob is registered as the user that must not match.
        final String singer = standIn.server.register("13900000001", "pw", "Singer Lily").profile.getString("uid");
        standIn.server.register("13900000002", "pw", "Bob").profile.getString("uid");
        final SearchActivity activity = openSearch();
        type(activity, "lily");
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return StandIn.texts(activity).contains("Singer Lily");
            }
        });
        // This is checked after the wait: once Singer Lily is shown the results are in, so Bob's
        // absence does not just mean an unloaded list.
        assertFalse(StandIn.texts(activity).contains("Bob"));
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_result);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_user_simple_info_follow).performClick();
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return standIn.server.isFollowing(self, singer);
            }
        });
        // The same button, once it shows "followed", unfollows.
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ImageView follow = (ImageView) HomeTabTest.row(list, 0).findViewById(R.id.iv_user_simple_info_follow);
                return shadowOf(follow.getDrawable()).getCreatedFromResId() == R.drawable.ic_followed;
            }
        });
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_user_simple_info_follow).performClick();
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !standIn.server.isFollowing(self, singer);
            }
        });
    }

    @Test
    public void noMatchShowsEmptyViewAndEmptyKeywordSendsNothing() throws Exception {
        HomeTabTest.signIn(standIn);
        standIn.server.register("13900000001", "pw", "Lily");
        final SearchActivity activity = openSearch();
        // zzz matches no registered nickname, so tv_no_content must become shown.
        type(activity, "zzz");
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.tv_no_content).isShown();
            }
        });
        // li is part of Lily, so the same screen must switch from the empty view to one result.
        type(activity, "li");
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return StandIn.texts(activity).contains("Lily");
            }
        });
        // Clearing the field asks nothing: the last results stay.
        type(activity, "");
        // When no request is sent there is nothing to wait for. So the test sleeps a fixed 300 ms
        // and drains the main looper, then checks that the earlier result is still the single row.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StandIn.texts(activity).contains("Lily"));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rv_result)).getAdapter().getItemCount());
    }

    @Test
    public void theTopicChoiceSearchesTopics() throws Exception {
        String self = HomeTabTest.signIn(standIn);
        // The title wraps summer in # marks, and the topic result is expected to show summer
        // alone, reached from the partial keyword sum.
        standIn.server.addVideo(self, "#summer# at the beach", "http://127.0.0.1/v/1.mp4", 3);
        final SearchActivity activity = openSearch();
        // Choosing rb_search_topic before typing sends the typed keyword to topic search rather
        // than user search.
        activity.findViewById(R.id.rb_search_topic).performClick();
        type(activity, "sum");
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return StandIn.texts(activity).contains("summer");
            }
        });
    }
}
