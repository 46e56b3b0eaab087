/*
 * Drives the push-message screens and the push receiver against standIn.server and the MessageDAO
 * database. Messages are seeded with MessageRoutes.addPushMessage, and the screens fetch them;
 * storedTexts reads back what was saved locally, and forgetStoredMessages empties the database
 * before every test. The push tests inject an XGPushTextMessage and idle the main looper so
 * delivery runs. The ActivityManager task list then decides the outcome: a notification is posted
 * when another app or no task is on top, while a MainActivity on top only gets its red dot shown.
 */
package com.obdavex.haokanlive.message;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.BrowserActivity;
import com.obdavex.haokanlive.activity.MainActivity;
import com.obdavex.haokanlive.activity.MessageActivity;
import com.obdavex.haokanlive.activity.SystemMessageActivity;
import com.obdavex.haokanlive.model.Message;
import com.obdavex.haokanlive.provider.MessageDAO;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushTextMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.MessageRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * The application context used by every test for the DAO, the preferences and the system
     * services.
     */
    private final Context app = HkApplication.getInstance();

    @Before
    public void forgetStoredMessages() {
        // The message database stays open for the whole run; each test starts without messages.
        MessageDAO dao = new MessageDAO(app);
        for (Message message : dao.query()) {
            dao.delete(message);
        }
    }

    /**
     * Collects the text of each stored message in the order MessageDAO.query returns them; the
     * first test expects that order to be oldest first.
     */
    private static List<String> storedTexts(Context context) {
        List<String> texts = new ArrayList<>();
        for (Message message : new MessageDAO(context).query()) {
            texts.add(message.data.text);
        }
        return texts;
    }

    @Test
    public void storedMessagesShowWithNewerOnesFromTheServer() throws Exception {
        String uid = ImTestSupport.signIn(standIn, "13800138000", "me");
        // With a null uid the message is still listed for the signed-in user.
        MessageRoutes.addPushMessage(standIn.server, null, "0", "welcome", null, null);
        ActivityController<MessageActivity> first = Robolectric.buildActivity(MessageActivity.class).setup();
        // Waits for both the screen and the database, since the message can show before it is
        // saved. The first screen is then destroyed, so the second one fetches afresh.
        StandIn.waitFor(() -> StandIn.texts(first.get()).contains("welcome") && storedTexts(app).size() == 1);
        first.pause().stop().destroy();

        // One message goes to the signed-in uid and one to an unregistered uid; only the first may
        // be listed.
        MessageRoutes.addPushMessage(standIn.server, uid, "0", "your prize", null, null);
        MessageRoutes.addPushMessage(standIn.server, "99999", "0", "not for you", null, null);
        final MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        StandIn.waitFor(() -> StandIn.texts(activity).contains("your prize"));

        List<String> texts = StandIn.texts(activity);
        // The newer message is expected above the stored one.
        assertTrue(texts.toString(), texts.indexOf("your prize") < texts.indexOf("welcome"));
        assertTrue(texts.toString(), !texts.contains("not for you"));
        // Saving can lag behind the display, so the count is awaited first; the order is then the
        // stored message before the new one.
        StandIn.waitFor(() -> storedTexts(app).size() == 2);
        assertEquals(java.util.Arrays.asList("welcome", "your prize"), storedTexts(app));
    }

    @Test
    public void aLinkMessageOpensTheBrowser() throws Exception {
        ImTestSupport.signIn(standIn, "13800138000", "me");
        // The last argument is a URL, which clicking the row must hand to BrowserActivity.
        MessageRoutes.addPushMessage(standIn.server, null, "4", "read this", null, "http://127.0.0.1/page");
        final MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        StandIn.waitFor(() -> StandIn.texts(activity).contains("read this"));

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_message);
        // Position 0 is the only row. Robolectric records the intent the click starts instead of
        // launching it.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1/page", opened.getStringExtra("extra-args-url"));
    }

    @Test
    public void aRefusedListShowsTheServersReason() throws Exception {
        // uid 99999 is never registered, so the list request is refused. The reason shows in a
        // window of the activity rather than in the list, and nothing may be stored.
        com.obdavex.haokanlive.model.User stranger = new com.obdavex.haokanlive.model.User();
        stranger.uid = "99999";
        HkApplication.getInstance().setUser(stranger);
        final MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        StandIn.waitFor(() -> StandIn.windowTexts(activity).contains("用户未找到"));
        assertTrue(storedTexts(app).isEmpty());
    }

    @Test
    public void systemMessagesShowThePushMessages() throws Exception {
        ImTestSupport.signIn(standIn, "13800138000", "me");
        MessageRoutes.addPushMessage(standIn.server, null, "0", "maintenance tonight", null, null);
        final SystemMessageActivity activity = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
        StandIn.waitFor(() -> StandIn.texts(activity).contains("maintenance tonight"));
        // Checks a fixed label of the screen as well as the message.
        assertTrue(StandIn.texts(activity).contains("消息"));
        StandIn.waitFor(() -> storedTexts(app).contains("maintenance tonight"));
    }

    @Test
    public void aPushInTheBackgroundIsNotifiedAndItsClickOpensTheMessages() throws Exception {
        ImTestSupport.signIn(standIn, "13800138000", "me");
        // Another app is in front.
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        // The shadow ActivityManager reports this single task, so the app sees another package on
        // top and treats itself as in the background.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(front));

        // The custom content is JSON, and its data.vid must survive into the intent that later
        // reopens the app.
        XGPushManager.injectTextMessage(app, new XGPushTextMessage("title", "a new video is up", "{\"type\":\"2\",\"time\":\"1\",\"data\":{\"vid\":\"7\"}}"));
        // Delivery is posted to the main looper, so the looper must be idled before anything is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The receiver records the pending message in the NewMessage preferences as well as
        // posting the notification.
        assertEquals("1", app.getSharedPreferences("NewMessage", 0).getString("NewMessageWhat", null));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("a new video is up", shadowOf(posted.get(0)).getContentText().toString());

        // The tap opens MainActivity; the push SDK reports the click, and the app then shows the messages.
        Intent tapped = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        // After setup from the tapped intent, idling lets the click report run and start
        // MainActivity again.
        Robolectric.buildActivity(MainActivity.class, tapped).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent reopened = shadowOf(HkApplication.getInstance()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), reopened.getComponent().getClassName());
        assertTrue(reopened.getStringExtra("xg_message").contains("\"vid\":\"7\""));
        // A MainActivity started with xg_message goes straight on to MessageActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, reopened).setup().get();
        assertEquals(MessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPushWhileTheAppHasNoTaskIsNotified() throws Exception {
        ImTestSupport.signIn(standIn, "13800138000", "me");
        // No task list is set here, so the list is empty and the push is handled as if the app
        // were in the background.
        XGPushManager.injectTextMessage(app, new XGPushTextMessage("title", "hello", "{}"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void aPushWhileTheAppIsInFrontOnlyMarksTheHomeTab() throws Exception {
        ImTestSupport.signIn(standIn, "13800138000", "me");
        // MainActivity is set up first so its red dot view exists before the push arrives.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.View dot = main.findViewById(R.id.view_red_dot);
        // No message has come yet: the dot starts hidden.
        assertEquals(android.view.View.GONE, dot.getVisibility());
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        // MainActivity's own component on top makes the app count as in front.
        front.topActivity = main.getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(front));

        XGPushManager.injectTextMessage(app, new XGPushTextMessage("title", "hello", "{}"));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(android.view.View.VISIBLE, dot.getVisibility());
        assertEquals("1", app.getSharedPreferences("NewMessage", 0).getString("NewMessageWhat", null));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // While the app is in front, no notification is posted.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
