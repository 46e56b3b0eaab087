/*
 * Checks mount entrance animations in a live room. A viewer with a mount on the server enters an
 * anchor's room, and the full-screen mount view then holds a car view, a plane view, or nothing. A
 * mount's animation must first be cached, which the tests trigger by building MainActivity.
 * cachedCars counts the entries in the cached JSON's car_list through MountResourceUtil. Entering
 * builds LivePlayActivity and waits until a LiveRoomDialog shows the viewer's own entry line, and
 * only after that is the mount view inspected.
 */
package com.obdavex.haokanlive.room;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.LivePlayActivity;
import com.obdavex.haokanlive.activity.MainActivity;
import com.obdavex.haokanlive.model.HotVideo;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.utils.MountResourceUtil;
import com.obdavex.haokanlive.view.room.LiveRoomDialog;
import com.obdavex.haokanlive.view.room.MountCarView;
import com.obdavex.haokanlive.view.room.MountPlaneView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import standin.RoomRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MountEntranceTest {

    @Rule
    public StandIn standIn = new StandIn();
    /**
     * The temporary folder holds the image files each mount serves. JUnit deletes it after every
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String anchorUid;
    private String viewerUid;

    @Before
    public void setUp() throws Exception {
        // Both accounts are registered before every test. The viewer is only signed in later, by
        // signInAndOpenRoom.
        anchorUid = standIn.server.register("13900000001", "secret123", "anchor").profile.getString("uid");
        viewerUid = standIn.server.register("13800138000", "secret123", "viewer").profile.getString("uid");
    }

    /** A mount's animation: three car frames the stand-in serves. */
    private File frames() throws Exception {
        File dir = folder.newFolder("sports_car");
        for (int i = 0; i < 3; i++) {
            // Writes three distinct PNGs, 40, 41 and 42 px wide, which is why the car's animation
            // is expected to have 3 frames.
            ImageIO.write(new BufferedImage(40 + i, 20, BufferedImage.TYPE_INT_ARGB), "png", new File(dir, "frame" + i + ".png"));
        }
        return dir;
    }

    /** Signs the viewer in; returns the room the anchor opened. */
    private HotVideo signInAndOpenRoom() throws Exception {
        User user = new User();
        user.uid = viewerUid;
        user.nickname = "viewer";
        user.level = "3";
        HkApplication.getInstance().setUser(user);
        return new HotVideo(RoomRoutes.openRoom(standIn.server, anchorUid, "evening show", 5));
    }

    /** Enters the room and waits until the viewer's own entry has come back from the room. */
    private ViewGroup enter(HotVideo room) throws Exception {
        Intent intent = new Intent(HkApplication.getInstance(), LivePlayActivity.class).putExtra("hotvideo", room);
        LivePlayActivity activity = Robolectric.buildActivity(LivePlayActivity.class, intent).setup().get();
        // Every shown dialog is scanned because the entry line's dialog is not referenced
        // directly.
        LiveRoomTest.waitFor(() -> {
            for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof LiveRoomDialog && LiveRoomTest.anyContains(LiveRoomTest.texts(dialog), " viewer:进入直播间")) {
                    return true;
                }
            }
            return false;
        });
        return (ViewGroup) activity.findViewById(R.id.full_screen_mount_view);
    }

    private static int cachedCars() throws Exception {
        String json = MountResourceUtil.readMountJson();
        // An empty cache string counts as 0. Otherwise the result is the length of car_list, which
        // counts the plane too, as the plane test's wait for 1 shows.
        return json.isEmpty() ? 0 : new JSONObject(json).getJSONArray("car_list").length();
    }

    @Test
    public void viewerWithAMountEntersAndTheCarDrivesIn() throws Exception {
        HotVideo room = signInAndOpenRoom();
        RoomRoutes.addMount(standIn.server, viewerUid, "sports car", frames(), 7);
        // The main screen caches the mounts' animations.
        Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity is built only to start the caching, and the test waits until the one mount
        // is stored.
        StandIn.waitFor(() -> cachedCars() == 1);

        ViewGroup mounts = enter(room);
        MountCarView car = StandIn.find(mounts, MountCarView.class, null);
        ImageView frames = (ImageView) car.findViewById(R.id.iv_car_animation);
        // The frame count matches the three PNGs written by frames().
        assertEquals(3, ((AnimationDrawable) frames.getDrawable()).getNumberOfFrames());
    }

    @Test
    public void planeMountFliesInBetweenItsClouds() throws Exception {
        HotVideo room = signInAndOpenRoom();
        File plane = folder.newFolder("plane");
        // The plane mount is served from a folder with these three files.
        for (String name : new String[]{"aircraft.png", "cloud_left.png", "cloud_right.png"}) {
            ImageIO.write(new BufferedImage(30, 30, BufferedImage.TYPE_INT_ARGB), "png", new File(plane, name));
        }
        RoomRoutes.addMount(standIn.server, viewerUid, "plane", plane, 7);
        Robolectric.buildActivity(MainActivity.class).setup();
        StandIn.waitFor(() -> cachedCars() == 1);

        ViewGroup mounts = enter(room);
        assertNotNull(StandIn.find(mounts, MountPlaneView.class, null));
        // A plane mount produces a plane view and no car view.
        assertNull(StandIn.find(mounts, MountCarView.class, null));
    }

    @Test
    public void mountWithoutCachedAnimationIsSkipped() throws Exception {
        HotVideo room = signInAndOpenRoom();
        RoomRoutes.addMount(standIn.server, viewerUid, "sports car", frames(), 7);
        // No MainActivity is built here, so nothing is cached and the mount view stays empty.
        ViewGroup mounts = enter(room);
        assertEquals(0, mounts.getChildCount());
    }

    @Test
    public void cacheIsKeptWhileCurrentAndRenewedWhenMountsChange() throws Exception {
        signInAndOpenRoom();
        RoomRoutes.addMount(standIn.server, viewerUid, "sports car", frames(), 7);
        Robolectric.buildActivity(MainActivity.class).setup();
        StandIn.waitFor(() -> cachedCars() == 1);
        // The server answers an empty list to the cached version: the cache stays.
        Robolectric.buildActivity(MainActivity.class).setup();
        // No change is expected, so the test waits for the answer itself rather than for a new
        // count.
        StandIn.waitForAnswers();
        assertEquals(1, cachedCars());

        // Adding the anchor's plane changes the server's mount list, so the next fetch renews the
        // cache to 2 entries.
        RoomRoutes.addMount(standIn.server, anchorUid, "plane", folder.newFolder("plane"), 7);
        Robolectric.buildActivity(MainActivity.class).setup();
        StandIn.waitFor(() -> cachedCars() == 2);
    }
}
