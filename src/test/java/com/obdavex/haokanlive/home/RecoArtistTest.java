/*
 * Drives the recommended-artist screen under Robolectric against the StandIn rule's server. The
 * test seeds four registered singers with one MV each and opens the screen with an empty intent.
 * It then waits for the first page and follows the top singer through its row button, checking
 * that the server records the follow. Finally it starts the footer's load to get the next page.
 * Each expectation goes through StandIn.waitFor, which polls until the screen's requests have
 * answered.
 */
package com.obdavex.haokanlive.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.RecoArtistActivity;
import com.ybao.pullrefreshview.layout.BaseFooterView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RecoArtistTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** Started as the MV page's "more" button starts it: no extras. */
    static RecoArtistActivity open() {
        return HomeTabTest.start(RecoArtistActivity.class, new Intent());
    }

    @Test
    public void listsSingersPagesOnAndFollowChangesStore() throws Exception {
        final String self = HomeTabTest.signIn(standIn);
        String[] singers = new String[4];
        for (int i = 0; i < singers.length; i++) {
            // Phone numbers end in the loop index, so 13900000000 to 13900000003 stay distinct.
            // Each uid is kept so the follow check can name the singer at row 0.
            singers[i] = standIn.server.register("1390000000" + i, "pw", "singer" + i).profile.getString("uid");
            standIn.server.addMV(singers[i], "song " + i, "http://127.0.0.1/mv" + i, "");
        }
        final RecoArtistActivity activity = open();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.pull_recycler_view);
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Four singers exist but only three rows are expected at first. The fourth is
                // expected only after the footer load below.
                return list.getAdapter().getItemCount() == 3;
            }
        });
        // Newest MV first: its singer heads the list.
        TextView follow = (TextView) HomeTabTest.row(list, 0).findViewById(R.id.tv_concern);
        assertEquals("singer3", ((TextView) HomeTabTest.row(list, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        // singers[3] belongs to the last MV added, which the assertion above expects at row 0. It
        // is copied to a final local so the anonymous Callable can read it.
        final String first = singers[3];
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return standIn.server.isFollowing(self, first);
            }
        });
        assertEquals("已关注", follow.getText().toString());
        ((BaseFooterView) activity.findViewById(R.id.footer)).startLoad();
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Four rows means the footer load brought the remaining singer in beside the three
                // already listed.
                return list.getAdapter().getItemCount() == 4;
            }
        });
    }
}
