/*
 * Tests of the chat conversation list. Each test signs in through ImTestSupport, registers the
 * peers on the server, logs in to the Tencent IM SDK and receives text messages before opening the
 * list. The list is reached as a user would, from the profile tab's 私信 in MainActivity. The tests
 * check row order, unread counts, that reading a chat clears its count, and that a long-press
 * delete also drops the conversation from TIMManager's list.
 */
package com.obdavex.haokanlive.message;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.ChatActivity;
import com.obdavex.haokanlive.activity.MainActivity;
import com.obdavex.haokanlive.activity.SystemMessageActivity;
import com.tencent.TIMConversation;
import com.tencent.TIMManager;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.ConversationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** The conversation list, opened from the profile tab's 私信. */
    private static ActivityController<ConversationActivity> conversations() {
        // Opening the list this way also checks that the profile tab's entry starts
        // ConversationActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_tab_profile).performClick();
        main.findViewById(R.id.tv_my_conversation).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ConversationActivity.class, started).setup();
    }

    @Test
    public void listsChatsNewestFirstWithUnreadCounts() throws Exception {
        ImTestSupport.signIn(standIn, "13800138000", "me");
        String anna = standIn.server.register("13800138001", "pw", "Anna").profile.getString("uid");
        String bob = standIn.server.register("13800138002", "pw", "Bob").profile.getString("uid");
        ImTestSupport.imLogin();
        // Anna's second message comes after Bob's, so Anna's chat is the newest.
        ImTestSupport.receiveText(anna, "hello from anna");
        ImTestSupport.receiveText(bob, "hi from bob");
        ImTestSupport.receiveText(anna, "are you there?");
        // Lets the received messages be handled before the list opens.
        shadowOf(Looper.getMainLooper()).idle();

        final ConversationActivity activity = conversations().get();
        StandIn.waitFor(() -> StandIn.texts(activity).contains("Bob") && StandIn.texts(activity).contains("Anna"));

        List<String> texts = StandIn.texts(activity);
        System.out.println(texts);
        // Texts are in view order, so everything between the two names belongs to Anna's row.
        int annaRow = texts.indexOf("Anna");
        int bobRow = texts.indexOf("Bob");
        assertTrue(texts.toString(), annaRow < bobRow);
        assertTrue(texts.toString(), texts.subList(annaRow, bobRow).contains("are you there?"));
        // Anna's row shows two unread, and Bob's row, after it, shows one.
        assertTrue(texts.toString(), texts.subList(annaRow, bobRow).contains("2"));
        assertTrue(texts.toString(), texts.subList(bobRow, texts.size()).contains("1"));
    }

    /** The list's row showing the text (row 0 is the system messages). */
    private static View row(ConversationActivity activity, String text) {
        // The first RecyclerView in the window is the conversation list.
        RecyclerView list = StandIn.find(activity.getWindow().getDecorView(), RecyclerView.class, null);
        // Only rows that are currently laid out as children are searched.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StandIn.find(list.getChildAt(i), android.widget.TextView.class, text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void readingAChatClearsItsUnreadCount() throws Exception {
        ImTestSupport.signIn(standIn, "13800138000", "me");
        String anna = standIn.server.register("13800138001", "pw", "Anna").profile.getString("uid");
        ImTestSupport.imLogin();
        ImTestSupport.receiveText(anna, "one");
        ImTestSupport.receiveText(anna, "two");
        shadowOf(Looper.getMainLooper()).idle();
        // The controller is kept so the list can be stopped and restarted around the chat.
        ActivityController<ConversationActivity> list = conversations();
        StandIn.waitFor(() -> StandIn.texts(list.get()).contains("Anna") && StandIn.texts(list.get()).contains("2"));

        row(list.get(), "Anna").performClick();
        Intent chat = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened for Anna's uid.
        assertEquals(anna, chat.getStringExtra("identify_extra"));
        // Stops the list, as it is once the chat covers it.
        list.pause().stop();
        ActivityController<ChatActivity> chatScreen = Robolectric.buildActivity(ChatActivity.class, chat).setup();
        StandIn.waitFor(() -> StandIn.texts(chatScreen.get()).contains("two"));
        chatScreen.pause().stop().destroy();

        // Bringing the list back reloads it: the count of 2 is gone, while the last message text
        // stays.
        list.restart().resume();
        StandIn.waitFor(() -> !StandIn.texts(list.get()).contains("2"));
        assertTrue(StandIn.texts(list.get()).contains("two"));

        // The system-messages row opens its own screen.
        row(list.get(), "系统消息").performClick();
        assertEquals(SystemMessageActivity.class.getName(),
                shadowOf(list.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLongPressDeletesTheChat() throws Exception {
        ImTestSupport.signIn(standIn, "13800138000", "me");
        String anna = standIn.server.register("13800138001", "pw", "Anna").profile.getString("uid");
        ImTestSupport.imLogin();
        ImTestSupport.receiveText(anna, "bye");
        shadowOf(Looper.getMainLooper()).idle();
        final ConversationActivity activity = conversations().get();
        StandIn.waitFor(() -> StandIn.texts(activity).contains("Anna"));

        // A long press asks for confirmation in a dialog.
        row(activity, "Anna").performLongClick();
        assertTrue(ImTestSupport.dialogTexts().contains("删除该会话？"));
        // Presses the confirm button of the SweetAlert dialog.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        StandIn.waitFor(() -> !StandIn.texts(activity).contains("Anna"));
        // Besides the row disappearing, no conversation with Anna is left in the IM SDK.
        for (TIMConversation conversation : TIMManager.getInstance().getConversionList()) {
            assertFalse(anna.equals(conversation.getPeer()));
        }
    }
}
