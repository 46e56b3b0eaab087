/*
 * Tests of the user's music collections ("sheets"). SongListActivity lists the sheets, opens one
 * and creates new ones through a naming dialog, and its "添加" starts AddMV2MusicCollect, which
 * sends the ticked MVs to a sheet. Sheets and MVs are seeded on the shared server through
 * standIn.server and MediaRoutes. The screens are driven by the text-based tap and wait helpers in
 * Media. The results are checked against what the server stores for the sheet or the user.
 */
package com.obdavex.haokanlive.media;

import android.content.Intent;
import android.os.Looper;

import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.AddMV2MusicCollect;
import com.obdavex.haokanlive.activity.SongListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import standin.MediaRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void mvAddedToACollectionIsListedInIt() throws Exception {
        String me = Media.signIn(standIn, "13800138000", "tester");
        // The MVs belong to a second registered account, not to the signed-in one.
        String singer = standIn.server.register("13900139000", "secret123", "singer").profile.getString("uid");
        String blue = standIn.server.addMV(singer, "Blue Sky", "http://127.0.0.1/mv/blue.mp4", "");
        standIn.server.addMV(singer, "Red Sun", "http://127.0.0.1/mv/red.mp4", "");
        final String sheet = MediaRoutes.addSheet(standIn.server, me, "Favourites");

        // The collection screen lists the sheet; opening it shows it empty, and "添加" picks songs.
        ActivityController<SongListActivity> controller = Robolectric.buildActivity(SongListActivity.class, new Intent()).setup();
        final SongListActivity songs = controller.get();
        Media.waitForText(songs, "Favourites");
        Media.tap(songs, "Favourites");
        Media.tap(songs, "添加");
        // "添加" inside the opened sheet started the add screen; the list is paused because the add
        // screen now covers it.
        Intent next = shadowOf(songs).getNextStartedActivity();
        controller.pause();
        assertEquals(AddMV2MusicCollect.class.getName(), next.getComponent().getClassName());

        // The started Intent is reused as is, so the add screen gets whatever sheet id the list
        // put in it.
        final AddMV2MusicCollect add = Robolectric.buildActivity(AddMV2MusicCollect.class, next).setup().get();
        Media.waitForText(add, "Blue Sky");
        Media.tap(add, "Blue Sky");
        Media.tap(add, "添加");
        // Each poll advances the main looper by 500 ms; the add screen finishing is the sign that
        // the request has been answered.
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return add.isFinishing();
            }
        });
        // Only Blue Sky was ticked, so the sheet holds just its vid.
        assertEquals(Collections.singletonList(blue), MediaRoutes.sheetVids(standIn.server, sheet));

        // Back on the collection screen, the sheet opened again lists the song.
        controller.resume();
        // Backing out of the opened sheet returns to the sheet list, and opening the sheet again
        // shows the server's new contents.
        songs.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Media.tap(songs, "Favourites");
        // Rows in an opened sheet are numbered, hence the "1. " prefix.
        Media.waitForText(songs, "1. Blue Sky");
        assertTrue(!StandIn.texts(songs).toString().contains("Red Sun"));
    }

    @Test
    public void addingWithNothingTickedSaysSoAndSendsNothing() throws Exception {
        String me = Media.signIn(standIn, "13800138000", "tester");
        String singer = standIn.server.register("13900139000", "secret123", "singer").profile.getString("uid");
        standIn.server.addMV(singer, "Blue Sky", "http://127.0.0.1/mv/blue.mp4", "");
        String sheet = MediaRoutes.addSheet(standIn.server, me, "Favourites");
        Intent intent = new Intent();
        intent.putExtra("SHEET_ID", sheet);
        // Opened directly with a "SHEET_ID" extra, skipping the list screen.
        AddMV2MusicCollect add = Robolectric.buildActivity(AddMV2MusicCollect.class, intent).setup().get();
        Media.waitForText(add, "Blue Sky");
        // Nothing was ticked before pressing "添加".
        Media.tap(add, "添加");
        Media.waitForToast(add, "请至少勾选一项");
        assertTrue(MediaRoutes.sheetVids(standIn.server, sheet).isEmpty());
    }

    /**
     * Waits until "新建" can be tapped, types the name into the newest dialog's et_content and
     * confirms it.
     */
    private static void nameNewSheet(SongListActivity songs, String name) throws Exception {
        Media.tapWhenEnabled(songs, "新建");
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(com.obdavex.haokanlive.R.id.et_content)).setText(name);
        dialog.findViewById(com.obdavex.haokanlive.R.id.btn_confirm).performClick();
    }

    @Test
    public void newCollectionIsCreatedAndListedButANameIsNeeded() throws Exception {
        String me = Media.signIn(standIn, "13800138000", "tester");
        SongListActivity songs = Robolectric.buildActivity(SongListActivity.class, new Intent()).setup().get();
        // An empty name is refused with a toast.
        nameNewSheet(songs, "");
        Media.waitForToast(songs, "请输入歌单名称！");
        // A name of spaces gets a different toast, and still no sheet is stored (checked below).
        nameNewSheet(songs, "   ");
        Media.waitForToast(songs, "请求参数不足");
        assertTrue(MediaRoutes.sheetNames(standIn.server, me).isEmpty());

        nameNewSheet(songs, "Road trip");
        Media.waitForText(songs, "Road trip");
        // Only the valid third name produced a sheet.
        assertEquals(Arrays.asList("Road trip"), MediaRoutes.sheetNames(standIn.server, me));
    }
}
