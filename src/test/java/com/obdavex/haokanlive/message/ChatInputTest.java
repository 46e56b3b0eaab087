/*
 * Drives the chat screen under Robolectric to check voice and gift input end to end. Each test
 * first calls openChat, which signs in, registers a peer and opens the conversation. openChat also
 * sets the peer field that storedPayloads reads, so it must run before any payload check. Results
 * are checked two ways: by reading the custom-message payloads stored in the IM conversation with
 * the peer, and by polling the texts shown on screen. The touch and holdToTalk helpers act out the
 * press-and-hold of the record button, and every test ends by pausing, stopping and destroying its
 * activity.
 */
package com.obdavex.haokanlive.message;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.ChatActivity;
import com.obdavex.haokanlive.activity.RechargeActivity;
import com.obdavex.haokanlive.im.model.AudioMessage;
import com.obdavex.haokanlive.im.ui.AudioRecordButton;
import com.obdavex.haokanlive.im.ui.ChatGiftPageSheetView;
import com.obdavex.haokanlive.im.util.FileUtil;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.MessageRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatInputTest {

    /**
     * The rule provides the server that accounts, diamond balances and the gift catalogue are set
     * up on, reached through standIn.server.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Uid of the registered peer. openChat sets it and storedPayloads uses it to pick the
     * conversation, so it is null until openChat has run.
     */
    private String peer;

    private ActivityController<ChatActivity> openChat() throws Exception {
        ImTestSupport.signIn(standIn, "13800138000", "me");
        // Registering returns the new account; the uid in its profile is what addresses the
        // conversation.
        peer = standIn.server.register("13800138001", "pw", "Bob").profile.getString("uid");
        // IM login comes after both accounts exist, and the chat opens only after that.
        ImTestSupport.imLogin();
        return ImTestSupport.openChat(peer, "Bob");
    }

    /** The JSON payloads of the custom messages stored in the chat with the peer, oldest first. */
    private List<JSONObject> storedPayloads() throws Exception {
        // Either callback fills this; an error stores an empty list, so the wait below still ends
        // and the caller sees no payloads.
        final AtomicReference<List<TIMMessage>> page = new AtomicReference<>();
        // Asks for at most 50 messages, so a longer chat would leave its earliest ones out.
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer).getMessage(50, null,
                new TIMValueCallBack<List<TIMMessage>>() {
                    public void onError(int code, String desc) {
                        page.set(new ArrayList<TIMMessage>());
                    }

                    public void onSuccess(List<TIMMessage> messages) {
                        page.set(messages);
                    }
                });
        StandIn.waitFor(() -> page.get() != null);
        List<JSONObject> payloads = new ArrayList<>();
        // Only the first element of each message is looked at, and messages whose first element is
        // not custom are skipped.
        for (TIMMessage message : page.get()) {
            if (message.getElement(0) instanceof TIMCustomElem) {
                // Each payload is inserted at the front, so the result is in the reverse order of
                // the page as fetched; the data is decoded as UTF-8 JSON.
                payloads.add(0, new JSONObject(new String(((TIMCustomElem) message.getElement(0)).getData(), "UTF-8")));
            }
        }
        return payloads;
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // The touch lands at the view's centre, and meta state is 0; a view not yet laid out has
        // width and height 0, which gives the point 0,0.
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled only after dispatch, when nothing reads it any more.
        event.recycle();
    }

    /** Holds the talk button for the given time, as a user records a voice message. */
    private static void holdToTalk(AudioRecordButton button, long millis) throws Exception {
        touch(button, MotionEvent.ACTION_DOWN);
        // The down touch and a long click are both sent before the wait begins.
        button.performLongClick();
        final long end = System.currentTimeMillis() + millis;
        // The wait is measured in wall-clock time from end, not in looper time; with millis 0 the
        // up touch follows almost at once.
        StandIn.waitFor(() -> System.currentTimeMillis() > end);
        touch(button, MotionEvent.ACTION_UP);
    }

    @Test
    public void aRecordingIsSentAsVoiceMessage() throws Exception {
        ActivityController<ChatActivity> controller = openChat();
        final ChatActivity activity = controller.get();
        // The voice switch is found by its label under the chat bar and clicked, which must make
        // the record button visible.
        StandIn.find(activity.findViewById(R.id.cl_chat), TextView.class, "语音").performClick();
        AudioRecordButton button = StandIn.find(activity.findViewById(R.id.cl_chat), AudioRecordButton.class, null);
        assertEquals(View.VISIBLE, button.getVisibility());

        holdToTalk(button, 2000);
        // Polled until exactly one payload has been stored after the 2000 ms hold.
        StandIn.waitFor(() -> storedPayloads().size() == 1);

        JSONObject voice = storedPayloads().get(0);
        assertEquals("audio", voice.optString("msgType"));
        // The whole JSON is the failure message, so a bad duration or an empty path shows in the
        // output.
        assertTrue(voice.toString(), voice.optLong("duration") >= 1 && !voice.optString("path").isEmpty());
        // The own bubble reads duration, ″ and ◀; a duration of 2, for example, gives "2″ ◀".
        StandIn.waitFor(() -> StandIn.texts(activity).contains(voice.optLong("duration") + "\u2033 \u25C0"));
        controller.pause().stop().destroy();
    }

    @Test
    public void aVoiceMessageFromThePeerPlaysTheRecordingItBrought() throws Exception {
        ActivityController<ChatActivity> controller = openChat();
        final ChatActivity activity = controller.get();
        // The peer's recording, sent from their device: the file stays there.
        File recording = FileUtil.createFile(FileUtil.FileType.AUDIO);
        // The file is written, wrapped into an AudioMessage with duration 2, and then deleted, so
        // the voice folder is empty before the message arrives.
        Files.write(recording.toPath(), "peer voice".getBytes("UTF-8"));
        TIMMessage voice = new AudioMessage(2, recording.getAbsolutePath()).getMessage();
        assertTrue(recording.delete());
        // Injected as a C2C message in the peer's conversation, with the peer as sender.
        TIMManager.injectIncomingMessage(TIMConversationType.C2C, peer, peer, voice);
        // A received bubble reads ▶ then the duration, here "▶ 2″".
        StandIn.waitFor(() -> StandIn.texts(activity).contains("\u25B6 2\u2033"));

        final AtomicReference<DataSource> played = new AtomicReference<>();
        // The provider records the data source the player is given and reports a length of 2000 ms
        // for it.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            played.set(dataSource);
            return new ShadowMediaPlayer.MediaInfo(2000, 0);
        });
        View bubble = StandIn.find(activity.getWindow().getDecorView(), TextView.class, "\u25B6 2\u2033");
        // The label has no click listener of its own, so the loop climbs to the nearest ancestor
        // that has one.
        while (!bubble.hasOnClickListeners()) {
            bubble = (View) bubble.getParent();
        }
        bubble.performClick();
        // The peer's file is not here, so the one recording in the voice folder is the copy.
        File[] copies = recording.getParentFile().listFiles();
        assertEquals(1, copies.length);
        // The player was given that copy's path, and the copy holds the same bytes the peer wrote.
        assertEquals(DataSource.toDataSource(copies[0].getAbsolutePath()), played.get());
        assertEquals("peer voice", new String(Files.readAllBytes(copies[0].toPath()), "UTF-8"));
        controller.pause().stop().destroy();
    }

    @Test
    public void aTooShortRecordingIsNotSent() throws Exception {
        ActivityController<ChatActivity> controller = openChat();
        ChatActivity activity = controller.get();
        StandIn.find(activity.findViewById(R.id.cl_chat), TextView.class, "语音").performClick();
        AudioRecordButton button = StandIn.find(activity.findViewById(R.id.cl_chat), AudioRecordButton.class, null);

        // A hold of 0 ms: down, long click and up with no wait between them.
        holdToTalk(button, 0);
        assertTrue(ImTestSupport.dialogTexts().toString(), ImTestSupport.dialogTexts().contains("录音时间过短"));
        // Two seconds of looper time pass before the store is checked, so a delayed send would
        // already have happened.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(storedPayloads().isEmpty());
        controller.pause().stop().destroy();
    }

    @Test
    public void aGiftIsSentUntilTheBalanceRunsOutThenRechargeIsOffered() throws Exception {
        ActivityController<ChatActivity> controller = openChat();
        final ChatActivity activity = controller.get();
        // A balance of 15 and a gift priced 10: one send leaves 5, too little for a second one.
        standIn.server.setDiamonds("13800138000", 15);
        MessageRoutes.addChatGift(standIn.server, "Rose", 10);

        StandIn.find(activity.findViewById(R.id.cl_chat), TextView.class, "礼物").performClick();
        final View panel = StandIn.find(activity.findViewById(R.id.cl_chat), ChatGiftPageSheetView.class, null);
        // Waits until the panel shows the balance of 15 and its grid of gifts exists.
        StandIn.waitFor(() -> "15".equals(((TextView) panel.findViewById(R.id.tv_charge_num)).getText().toString())
                && StandIn.find(panel, GridView.class, null) != null);
        GridView grid = StandIn.find(panel, GridView.class, null);
        // The first grid item is picked; Rose is the gift added to the catalogue here.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        panel.findViewById(R.id.tv_send_gift).performClick();

        // The sent-gift line names the count and the gift title.
        StandIn.waitFor(() -> StandIn.texts(activity).contains("送出了1个Rose"));
        JSONObject gift = storedPayloads().get(0);
        assertEquals("Rose", gift.optString("giftTitle"));
        assertEquals(10, gift.optInt("giftValue"));
        // The shown balance drops from 15 to 5 after a gift worth 10.
        assertEquals("5", ((TextView) panel.findViewById(R.id.tv_charge_num)).getText().toString());

        // 5 diamonds left: the second rose is not sent and recharging is offered.
        panel.findViewById(R.id.tv_send_gift).performClick();
        assertTrue(ImTestSupport.dialogTexts().toString(), ImTestSupport.dialogTexts().contains("余额不足，去充值？"));
        // Confirming the dialog must start RechargeActivity, which the assertion below checks.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(RechargeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Still one stored payload: the refused second gift sent nothing.
        assertEquals(1, storedPayloads().size());
        controller.pause().stop().destroy();
    }
}
