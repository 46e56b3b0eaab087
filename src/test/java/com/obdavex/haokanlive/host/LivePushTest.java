/*
 * Tests the host's push screen once a live runs: audience entry and chat, the @ mention list, a
 * prize banner, a second creation of one room, and a user the server does not know. Host.goLive
 * and Host.openPush bring the screen up against the StandIn server. HostRoutes seeds rooms,
 * viewers and prizes there, and TIMManager.injectIncomingMessage delivers chat as if from the
 * room's group. The room UI lives in a dialog, so its views are found through
 * ShadowDialog.getLatestDialog. Waits let the main looper's clock run so that queued chat lines
 * appear.
 */
package com.obdavex.haokanlive.host;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.LivePushActivity;
import com.obdavex.haokanlive.activity.PrepareLiveActivity;
import com.obdavex.haokanlive.adapter.UserRankAdapter2;
import com.obdavex.haokanlive.fragment.LiveRemainFragment;
import com.obdavex.haokanlive.model.UserRank;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.protocol.ChatMessages;
import com.obdavex.haokanlive.view.room.RoomTopBarView;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.HostRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LivePushTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void pushStartsAndTheRoomHearsItsAudience() throws Exception {
        String uid = Host.signIn(standIn);
        final LivePushActivity activity = Host.goLive(standIn, uid, "first live");
        final JSONObject room = HostRoutes.lastRoomOf(standIn.server, uid);
        assertEquals(HostRoutes.LIVE_STATUS, room.getString("status"));

        String viewerUid = standIn.server.register("13700137000", "pw123456", "fan").profile.getString("uid");
        HostRoutes.viewerEnters(standIn.server, room.getString("vid"), viewerUid);
        // The entry line appears only as queued chat messages drain, which waitShown does by
        // advancing the looper's clock.
        Host.waitShown(activity, "进入直播间");

        User fan = new User();
        fan.uid = viewerUid;
        fan.nickname = "fan";
        fan.level = "1";
        TIMTextElem text = new TIMTextElem();
        // The packet is built with the app's own ChatMessages encoder, so the room reads it as it
        // reads any chat packet.
        text.setText(ChatMessages.chatMessagePacket(fan, false, "hello anchor"));
        TIMMessage message = new TIMMessage();
        message.addElement(text);
        // The message is sent to the group_id taken from the server's room record, with the viewer
        // as sender.
        TIMManager.injectIncomingMessage(TIMConversationType.Group, room.getString("group_id"), viewerUid, message);
        Host.waitShown(activity, "hello anchor");

        // The host answers through the room's chat input.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // iv_chat opens room_input_view. Its EditText and send Button are then found by type
        // inside that view.
        dialog.findViewById(R.id.iv_chat).performClick();
        EditText input = StandIn.find(dialog.findViewById(R.id.room_input_view), EditText.class, null);
        input.setText("welcome");
        StandIn.find(dialog.findViewById(R.id.room_input_view), Button.class, null).performClick();
        Host.waitShown(activity, "welcome");
    }

    @Test
    public void anAtTypedInTheChatListsTheRoomsUsersToMention() throws Exception {
        String uid = Host.signIn(standIn);
        final LivePushActivity activity = Host.goLive(standIn, uid, "mention");
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // The top bar adds entering users to the room's audience once that has come from the stand-in.
        // The room asks before its group is made too (an empty answer); the answer for its group, which
        // lists the anchor, would otherwise replace the list after the fan is added.
        final RoomTopBarView topBar = StandIn.find(dialog.getWindow().getDecorView(), RoomTopBarView.class, null);
        // The wait needs the anchor's own uid in the list, which only the answer for the group
        // carries. This keeps that answer from later replacing the list after the fan is added.
        StandIn.waitFor(() -> topBar.getUserRankList() != null
                && topBar.getUserRankList().stream().anyMatch(user -> uid.equals(user.uid)));
        String fan = standIn.server.register("13700137000", "pw123456", "fan").profile.getString("uid");
        HostRoutes.viewerEnters(standIn.server, HostRoutes.lastRoomOf(standIn.server, uid).getString("vid"), fan);
        Host.waitShown(activity, "进入直播间");

        dialog.findViewById(R.id.iv_chat).performClick();
        View inputView = dialog.findViewById(R.id.room_input_view);
        EditText input = StandIn.find(inputView, EditText.class, null);
        // setText and then append make the lone @ a separate change to the input. After that, the
        // LiveRemainFragment sheet is looked up under its tag.
        input.setText("hi ");
        input.append("@");
        shadowOf(Looper.getMainLooper()).idle();
        LiveRemainFragment sheet = (LiveRemainFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("LiveRemainFragment");
        final RecyclerView list = (RecyclerView) sheet.getView().findViewById(R.id.rv_contacts);
        // Rows bind only after layout, so each poll advances the looper by 100 ms until row 0 has
        // a view holder.
        StandIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return list.findViewHolderForAdapterPosition(0) != null;
        });
        // The room's users as its top bar knows them, sorted by their names' first letters.
        java.util.List<String> names = new java.util.ArrayList<>();
        for (UserRank user : ((UserRankAdapter2) list.getAdapter()).getData()) {
            names.add(user.nickname);
        }
        // anchor sorts before fan by first letter, so row 1, clicked next, is the fan.
        assertEquals(java.util.Arrays.asList("anchor", "fan"), names);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picking a user turns the typed @ into @fan followed by a tab, and the input view stays
        // visible for further typing.
        assertEquals("hi @fan\t", input.getText().toString());
        assertEquals(View.VISIBLE, inputView.getVisibility());
    }

    @Test
    public void aPrizeOnOfferShowsInTheHostsRoom() throws Exception {
        // The prize is offered before the host goes live, so it is already there when the room
        // asks for it.
        HostRoutes.offerPrize(standIn.server, "http://127.0.0.1/prize.png", "http://127.0.0.1/prize", false, 5, 3);
        String uid = Host.signIn(standIn);
        Host.goLive(standIn, uid, "prize");
        final View banner = ShadowDialog.getLatestDialog().findViewById(R.id.iv_room_gift);
        // The banner is hidden right after going live and must turn visible as looper time passes,
        // so each poll advances 500 ms.
        assertEquals(View.GONE, banner.getVisibility());
        StandIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            return banner.getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void aRoomAlreadyCreatedIsNotCreatedAgain() throws Exception {
        String uid = Host.signIn(standIn);
        PrepareLiveActivity prepare = Host.openPrepare(standIn, uid);
        Intent push = Host.start(prepare, R.id.tv_start_live);
        // Both openings use the same intent and so the same extra-args-vid. The first creates the
        // room, and the second must get the Error:-1 failure, whose confirm finishes the activity.
        Host.openPush(standIn, push);
        final LivePushActivity again = Host.openPush(standIn, push);
        Host.waitShown(again, "创建直播房间失败,Error:-1");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void aHostUnknownToTheServerCannotPush() throws Exception {
        // Toasts queued by earlier tests are cancelled so this test's message can show.
        com.obdavex.haokanlive.toast.CustomToast.cancelAll();
        User stranger = new User();
        // No registration happens in this test, so uid 999 is unknown to the server. The screen
        // must show 用户未找到 and finish.
        stranger.uid = "999";
        stranger.avatar = "";
        HkApplication.getInstance().setUser(stranger);
        final LivePushActivity activity = Robolectric.buildActivity(LivePushActivity.class,
                new Intent().putExtra("extra-args-vid", "1")).setup().get();
        Host.waitShown(activity, "用户未找到");
        assertTrue(activity.isFinishing());
    }
}
