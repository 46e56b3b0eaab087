/*
 * Robolectric tests of ChatActivity against the StandIn server and the TIM messaging classes,
 * wired up through ImTestSupport. openChat signs in, registers the peer Bob, logs in to IM and
 * only then opens the chat, because open reads the peer field. Helpers find the input and the "发送"
 * control inside cl_chat. storedTexts reads back the conversation kept by the IM classes, so tests
 * can compare the screen with what was actually stored. Every test that opens a chat closes it
 * with pause, stop and destroy.
 */
package com.obdavex.haokanlive.message;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.ChatActivity;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.MessageRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Uid of the chat partner, set by openChat or by the test itself before open() is called.
     */
    private String peer;

    private ActivityController<ChatActivity> openChat() throws Exception {
        // The order matters: a signed-in user, then the peer, then the IM login, and only then the
        // screen.
        ImTestSupport.signIn(standIn, "13800138000", "me");
        peer = standIn.server.register("13800138001", "pw", "Bob").profile.getString("uid");
        ImTestSupport.imLogin();
        return open();
    }

    private ActivityController<ChatActivity> open() {
        // Reopens the chat with the same peer, as the draft test does after the first activity is
        // destroyed.
        return ImTestSupport.openChat(peer, "Bob");
    }

    static void type(ChatActivity activity, String text) {
        // The first EditText under cl_chat is the message input.
        StandIn.find(activity.findViewById(R.id.cl_chat), EditText.class, null).setText(text);
    }

    static void clickSend(ChatActivity activity) {
        StandIn.find(activity.findViewById(R.id.cl_chat), TextView.class, "发送").performClick();
    }

    /** The texts of the peer's conversation in the IM stand-in, oldest first. */
    private List<String> storedTexts() throws Exception {
        // Asks for up to 50 messages of the one-to-one conversation with the peer.
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer);
        // The callback may come on another thread, so the list is handed over through an
        // AtomicReference and awaited below.
        final AtomicReference<List<TIMMessage>> page = new AtomicReference<>();
        conversation.getMessage(50, null, new TIMValueCallBack<List<TIMMessage>>() {
            public void onError(int code, String desc) {
                // An error yields an empty list instead of null, so the wait still ends and the
                // caller sees no texts.
                page.set(new ArrayList<TIMMessage>());
            }

            public void onSuccess(List<TIMMessage> messages) {
                page.set(messages);
            }
        });
        StandIn.waitFor(() -> page.get() != null);
        List<String> texts = new ArrayList<>();
        for (TIMMessage message : page.get()) {
            if (message.getElement(0) instanceof TIMTextElem) {
                // Only messages whose first element is text are kept, and add(0, …) reverses the
                // page, so a page that arrives newest first comes out oldest first.
                texts.add(0, ((TIMTextElem) message.getElement(0)).getText());
            }
        }
        return texts;
    }

    @Test
    public void sendsTextAndEmoji() throws Exception {
        ActivityController<ChatActivity> controller = openChat();
        final ChatActivity activity = controller.get();
        // The peer's name on screen marks the chat as loaded before typing starts.
        StandIn.waitFor(() -> StandIn.texts(activity).contains("Bob"));

        type(activity, "hello Bob");
        clickSend(activity);
        StandIn.waitFor(() -> StandIn.texts(activity).contains("hello Bob"));

        StandIn.find(activity.findViewById(R.id.cl_chat), TextView.class, "表情").performClick();
        StandIn.waitFor(() -> StandIn.find(activity.findViewById(R.id.cl_chat), GridView.class, null) != null);
        GridView grid = StandIn.find(activity.findViewById(R.id.cl_chat), GridView.class, null);
        // Item 0 of the emoji grid adds the first emoji to the input.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // A second emoji, taken back with the delete key as a whole.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        grid.performItemClick(grid.getChildAt(20), 20, 20);
        // Only the first emoji's code is left, since the second was removed as a whole rather than
        // character by character.
        assertEquals("[emoji_1]", StandIn.find(activity.findViewById(R.id.cl_chat), EditText.class, null).getText().toString());
        clickSend(activity);
        StandIn.waitFor(() -> StandIn.texts(activity).contains("[emoji_1]"));

        // Both messages are stored in the order they were sent.
        assertEquals(java.util.Arrays.asList("hello Bob", "[emoji_1]"), storedTexts());
        controller.pause().stop().destroy();
    }

    @Test
    public void twoMessagesSentBackToBackBothGo() throws Exception {
        ActivityController<ChatActivity> controller = openChat();
        final ChatActivity activity = controller.get();
        StandIn.waitFor(() -> StandIn.texts(activity).contains("Bob"));
        type(activity, "one");
        clickSend(activity);
        type(activity, "two");
        clickSend(activity);
        // Each send waits for its own check, so the two may go in either order.
        StandIn.waitFor(() -> storedTexts().containsAll(java.util.Arrays.asList("one", "two")));
        controller.pause().stop().destroy();
    }

    @Test
    public void aMessageWhoseCheckGetsNoAnswerSaysItWasNotSent() throws Exception {
        ActivityController<ChatActivity> controller = openChat();
        final ChatActivity activity = controller.get();
        StandIn.waitFor(() -> StandIn.texts(activity).contains("Bob"));
        // With the server stopped, the check that a send waits on gets no answer.
        standIn.server.stop();
        type(activity, "lost");
        clickSend(activity);
        StandIn.waitFor(() -> "网络错误，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // A failed send must leave nothing in the conversation.
        assertTrue(storedTexts().isEmpty());
        controller.pause().stop().destroy();
    }

    @Test
    public void showsPriceTipAndIncomingMessage() throws Exception {
        ImTestSupport.signIn(standIn, "13800138000", "me");
        peer = standIn.server.register("13800138001", "pw", "Bob").profile.getString("uid");
        // A price of 5 set for the peer appears in the tip shown when the chat opens.
        MessageRoutes.setChatPrice(standIn.server, peer, 5);
        ImTestSupport.imLogin();
        ActivityController<ChatActivity> controller = open();
        final ChatActivity activity = controller.get();
        StandIn.waitFor(() -> StandIn.texts(activity).contains("温馨提示：每条信息5颗钻石"));

        // A text from the peer, injected through ImTestSupport, must show on the open screen.
        ImTestSupport.receiveText(peer, "ping from Bob");
        StandIn.waitFor(() -> StandIn.texts(activity).contains("ping from Bob"));
        controller.pause().stop().destroy();
    }

    @Test
    public void aPaidMessageLowersTheSendersDiamondsAndOneTheyCannotPayAsksToRecharge() throws Exception {
        ImTestSupport.signIn(standIn, "13800138000", "me");
        peer = standIn.server.register("13800138001", "pw", "Bob").profile.getString("uid");
        MessageRoutes.setChatPrice(standIn.server, peer, 5);
        // 8 diamonds pay for one message at 5 and leave 3, which is too few for a second.
        standIn.server.setDiamonds("13800138000", 8);
        ImTestSupport.imLogin();
        ActivityController<ChatActivity> controller = open();
        final ChatActivity activity = controller.get();
        type(activity, "first");
        clickSend(activity);
        // 8 − 5 = 3 once the first message has been paid for.
        StandIn.waitFor(() -> standIn.server.diamonds("13800138000") == 3);

        type(activity, "second");
        clickSend(activity);
        // The second message costs 5 but only 3 are left, so the recharge dialog appears under the
        // "ChatRechargeDialog" tag.
        StandIn.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("ChatRechargeDialog") != null);
        // The refused send takes nothing: the balance stays at 3.
        assertEquals(3, standIn.server.diamonds("13800138000"));
        controller.pause().stop().destroy();
    }

    @Test
    public void keepsTheUnsentTextAsDraft() throws Exception {
        ActivityController<ChatActivity> controller = openChat();
        type(controller.get(), "half written");
        // The text is typed but not sent; destroying the screen must keep it as the conversation's
        // draft.
        controller.pause().stop().destroy();
        assertTrue(TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer).hasDraft());

        ActivityController<ChatActivity> again = open();
        // A new screen for the same peer puts the draft back into the input.
        StandIn.waitFor(() -> "half written".equals(
                StandIn.find(again.get().findViewById(R.id.cl_chat), EditText.class, null).getText().toString()));
        again.pause().stop().destroy();
    }
}
