/*
 * Checks the daily-task list that an all-day game room shows when entered. enterRoom seeds a host,
 * a dice game with its multiples and a group_tasks room on the server. It then opens
 * MainActivity's game tab, taps the first room, builds AllDayGameActivity from the intent that was
 * started, and waits for a showing DailyTaskDialog whose list it returns. Tests seed the signed-in
 * user's tasks before calling it, because the list is fetched when the room opens.
 */
package com.obdavex.haokanlive.shop;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.AllDayGameActivity;
import com.obdavex.haokanlive.activity.MainActivity;
import com.obdavex.haokanlive.view.widget.DailyTaskDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.GameRoutes;
import standin.ShopRoutes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The daily tasks that an all-day game room lists on entry, and taking a task's prize. */
@RunWith(RobolectricTestRunner.class)
public class DailyTaskTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Kept so the prize test can wait for its toast in the game room.
     */
    private AllDayGameActivity game;

    /** Enters the dice room as the game tab opens it; returns the room once its task list is shown. */
    private RecyclerView enterRoom() throws Exception {
        String host = standIn.server.register("13900139000", "secret123", "host").profile.getString("uid");
        // The same game id "3" ties the game, its multiples and the room together.
        standIn.server.addGame("3", "Dice", "");
        GameRoutes.setMultiples(standIn.server, "3", 2, 8, 2);
        standIn.server.addGameRoom(host, "3", "group_tasks");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        ((RadioButton) main.findViewById(R.id.rb_tab_game)).performClick();
        // The host's name appearing shows that the tab's room list has loaded before its first
        // child is clicked.
        Shop.waitForText(main, "host");
        ((RecyclerView) main.findViewById(R.id.rv_game)).getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        game = Robolectric.buildActivity(AllDayGameActivity.class, intent).setup().get();
        // The latest dialog must be a DailyTaskDialog and also be showing; an earlier dialog, or
        // one not yet shown, does not count.
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof DailyTaskDialog
                        && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_daily_task);
    }

    /**
     * Reads a row's status label, which holds either the progress or the prize state that the
     * tests compare.
     */
    private static String status(android.view.View row) {
        return ((TextView) row.findViewById(R.id.tv_task_status)).getText().toString();
    }

    @Test
    public void takingADoneTasksPrizePaysItOnce() throws Exception {
        String uid = Shop.signIn(standIn);
        GameRoutes.addDailyTask(standIn.server, uid, "Play a round", false);
        GameRoutes.addDailyTask(standIn.server, uid, "Send a gift", false);
        // Finishing task "1" makes the first added task ready to claim, so row 0 shows the prize
        // while row 1 still shows [0]/1.
        ShopRoutes.finishTask(standIn.server, uid, "1");
        RecyclerView tasks = enterRoom();
        assertEquals("可领取", status(Shop.row(tasks, 2, 0)));
        assertEquals("[0]/1", status(Shop.row(tasks, 2, 1)));

        // Tapping the ready status pays 10 diamonds to the user signed in as Shop.PHONE and marks
        // the row as taken.
        Shop.row(tasks, 2, 0).findViewById(R.id.tv_task_status).performClick();
        Shop.waitForToast(game, "领取成功，获得10钻石");
        assertEquals(10, standIn.server.diamonds(Shop.PHONE));
        assertEquals("已领取", status(Shop.row(tasks, 2, 0)));
        // A second tap on the taken row must not pay again; idling lets any request finish before
        // the balance is checked once more.
        Shop.row(tasks, 2, 0).findViewById(R.id.tv_task_status).performClick();
        Shop.idle();
        assertEquals(10, standIn.server.diamonds(Shop.PHONE));
    }

    @Test
    public void tasksAllTakenListNothing() throws Exception {
        String uid = Shop.signIn(standIn);
        // The task is added already taken, so the list must have no rows.
        GameRoutes.addDailyTask(standIn.server, uid, "Play a round", true);
        RecyclerView tasks = enterRoom();
        // Idling lets the task list load before its item count is read.
        Shop.idle();
        assertEquals(0, tasks.getAdapter().getItemCount());
    }
}
