/*
 * Runs the live-room screen against the StandIn server and the IM layer. It covers entering, chat
 * and danmaku, hearts, gifts, the user card with follow, report and silence, buying and showing a
 * guard, sharing, leaving and a room ending. setUp registers an anchor and a viewer, makes the
 * viewer the app's user, opens a room for the anchor and adds a listener that gathers each text
 * and custom element it receives into groupMessages. tearDown removes that listener and destroys
 * any activity still held in controller. Tests get in through enter; other members' commands are
 * injected as group custom messages, and results are awaited with waitFor.
 */
package com.obdavex.haokanlive.room;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.LivePlayActivity;
import com.obdavex.haokanlive.model.HotVideo;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.view.heartview.HeartLayout;
import com.obdavex.haokanlive.view.room.LiveRoomDialog;
import com.obdavex.haokanlive.view.room.RoomGiftPageSheetView;
import com.obdavex.haokanlive.view.room.RoomShareSheetView;
import com.obdavex.haokanlive.view.room.UserInfoDialog;
import com.obdavex.haokanlive.fragment.DialogGuardFragment;
import com.obdavex.haokanlive.fragment.DialogGuardRecharge;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.MessageRoutes;
import standin.RoomRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {

    /**
     * The rule provides the server that accounts, rooms, balances, gifts, guards, reports and
     * shares are set up on and read back from.
     */
    @Rule
    public StandIn standIn = new StandIn();

    private String anchorUid;
    private String viewerUid;
    private HotVideo room;
    /**
     * Set by enter or by a test itself. tearDown destroys it when it is non-null, so a test that
     * destroys it earlier must set it back to null.
     */
    private ActivityController<LivePlayActivity> controller;
    /** What the room's IM group carries: the JSON of each text and custom element sent to it. */
    private final List<String> groupMessages = new ArrayList<>();
    /**
     * Gathers every element's content, whatever its conversation; tests look for their command or
     * text inside this list.
     */
    private final TIMMessageListener groupListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> messages) {
            for (TIMMessage message : messages) {
                for (int i = 0; i < message.getElementCount(); i++) {
                    TIMElem elem = message.getElement(i);
                    if (elem instanceof TIMTextElem) {
                        groupMessages.add(((TIMTextElem) elem).getText());
                    } else if (elem instanceof TIMCustomElem) {
                        // new String with no charset uses the platform default, the same charset
                        // fromGroup encodes with.
                        groupMessages.add(new String(((TIMCustomElem) elem).getData()));
                    }
                }
            }
            return false;
        }
    };

    @Before
    public void setUp() throws Exception {
        anchorUid = standIn.server.register("13900000001", "secret123", "anchor").profile.getString("uid");
        // Both accounts use the same password; each uid is read from the profile the server
        // returns.
        viewerUid = standIn.server.register("13800138000", "secret123", "viewer").profile.getString("uid");
        User user = new User();
        user.uid = viewerUid;
        user.nickname = "viewer";
        user.level = "3";
        user.gender = "1";
        // The viewer becomes the app's user directly, with level 3 and gender 1, without any
        // sign-in screen.
        HkApplication.getInstance().setUser(user);
        // The server opens a room for the anchor from the given title and 5, and the returned data
        // becomes the HotVideo handed to the activity.
        room = new HotVideo(RoomRoutes.openRoom(standIn.server, anchorUid, "evening show", 5));
        // Added before any test enters, so messages sent from the moment of entry are caught.
        TIMManager.getInstance().addMessageListener(groupListener);
    }

    @After
    public void tearDown() {
        TIMManager.getInstance().removeMessageListener(groupListener);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Opens the room as the feed does, and waits until the viewer has joined its IM group. */
    private LiveRoomDialog enter() throws Exception {
        Intent intent = new Intent(HkApplication.getInstance(), LivePlayActivity.class);
        // The room goes in under the extra key "hotvideo".
        intent.putExtra("hotvideo", room);
        controller = Robolectric.buildActivity(LivePlayActivity.class, intent).setup();
        // Entry counts as done only when the server lists the viewer in the audience of the room's
        // group.
        waitFor(() -> RoomRoutes.audienceOf(standIn.server, room.group_id).contains(viewerUid));
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the latest dialog is taken to be the room dialog and cast to it.
        return (LiveRoomDialog) ShadowDialog.getLatestDialog();
    }

    /** Runs the main looper, letting time pass, until the condition holds; fails after ten seconds. */
    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds of wall time, while each round advances the main looper by
        // 300 ms and sleeps 10 ms of real time.
        long end = System.currentTimeMillis() + 10000;
        // For example, a condition that becomes true after 2 s of looper time passes after about
        // seven rounds.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            Thread.sleep(10);
        }
    }

    /** A command the room's group hears from another member. */
    private static void fromGroup(HotVideo room, String sender, JSONObject command) {
        TIMCustomElem elem = new TIMCustomElem();
        // The command's JSON text, encoded with the platform default charset.
        elem.setData(command.toString().getBytes());
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        // The message arrives in the room's group conversation with the given uid as its sender.
        TIMManager.injectIncomingMessage(TIMConversationType.Group, room.group_id, sender, message);
    }

    /**
     * Every text under the dialog's decor view.
     */
    static List<String> texts(Dialog dialog) {
        return StandIn.texts(dialog.getWindow().getDecorView());
    }

    /**
     * Substring match over the list; an empty list gives false.
     */
    static boolean anyContains(List<String> texts, String part) {
        for (String text : texts) {
            if (text.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void enteringShowsRoomAudienceAndEnterMessages() throws Exception {
        String otherUid = standIn.server.register("13700000002", "secret123", "neighbour").profile.getString("uid");
        // A second member is in the audience before entry, and a gift worth 120 from them to the
        // anchor sets the ticket count.
        RoomRoutes.addViewer(standIn.server, room.group_id, otherUid);
        standIn.server.addGift(otherUid, anchorUid, 120);
        LiveRoomDialog dialog = enter();
        // The stand-in answers the viewer's entry to the whole room, the viewer included.
        waitFor(() -> anyContains(texts(dialog), " viewer:进入直播间"));
        TextView watchCount = (TextView) dialog.findViewById(R.id.tv_watch_count);
        // Waits for at least 2 watchers, the viewer and the neighbour, then keeps the count as
        // watching.
        waitFor(() -> Integer.parseInt(watchCount.getText().toString()) >= 2);
        int watching = Integer.parseInt(watchCount.getText().toString());
        // The anchor's tickets come from the stand-in's profile of the anchor.
        assertEquals("120", ((TextView) dialog.findViewById(R.id.tv_kanpiao_count)).getText().toString());

        // A 3002 command carrying the neighbour's details; the checks below show it adds the
        // neighbour's name and one more watcher.
        fromGroup(room, otherUid, new JSONObject().put("cmdID", 3002).put("uid", otherUid).put("nickname", "neighbour")
                .put("level", "2").put("gender", "0").put("billboard", "0"));
        waitFor(() -> anyContains(texts(dialog), "neighbour"));
        // For example, 2 watching becomes 3.
        assertEquals(String.valueOf(watching + 1), watchCount.getText().toString());
    }

    @Test
    public void chatLineIsSentAndEmptyLineIsNot() throws Exception {
        LiveRoomDialog dialog = enter();
        dialog.findViewById(R.id.iv_chat).performClick();
        View inputView = dialog.findViewById(R.id.room_input_view);
        EditText input = StandIn.find(inputView, EditText.class, null);
        Button send = sendButton(inputView);
        // The size is taken before sending so the check below can show that an empty send added
        // nothing.
        int before = groupMessages.size();
        send.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The empty send must only show "请输入内容", a text found in the activity's windows.
        assertTrue(StandIn.windowTexts(controller.get()).contains("请输入内容"));
        assertEquals(before, groupMessages.size());

        input.setText("hello room");
        send.performClick();
        // The line must reach the group, show in the room as " viewer:hello room" and leave the
        // input empty.
        waitFor(() -> anyContains(groupMessages, "hello room"));
        waitFor(() -> anyContains(texts(dialog), " viewer:hello room"));
        assertEquals("", input.getText().toString());
    }

    @Test
    public void silencedViewerCannotChat() throws Exception {
        LiveRoomDialog dialog = enter();
        // A 5002 command from the anchor naming the viewer, with isForbidden "0"; it leads to the
        // "您已被禁止发言！" text.
        fromGroup(room, anchorUid, new JSONObject().put("cmdID", 5002).put("uid", viewerUid).put("nickname", "viewer")
                .put("level", "3").put("isForbidden", "0"));
        waitFor(() -> StandIn.windowTexts(controller.get()).contains("您已被禁止发言！"));
        dialog.findViewById(R.id.iv_chat).performClick();
        View inputView = dialog.findViewById(R.id.room_input_view);
        StandIn.find(inputView, EditText.class, null).setText("let me speak");
        sendButton(inputView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // While silenced, the send reaches no group message, keeps the typed text in the input and
        // adds a " viewer:已被禁止发言" line.
        assertFalse(anyContains(groupMessages, "let me speak"));
        assertEquals("let me speak", StandIn.find(inputView, EditText.class, null).getText().toString());
        waitFor(() -> anyContains(texts(dialog), " viewer:已被禁止发言"));
    }

    @Test
    public void roomOfUnknownAnchorShowsTheErrorAndCloses() throws Exception {
        // No account has uid 99999, so the activity must finish and show "用户未找到".
        room.uid = "99999";
        Intent intent = new Intent(HkApplication.getInstance(), LivePlayActivity.class);
        intent.putExtra("hotvideo", room);
        controller = Robolectric.buildActivity(LivePlayActivity.class, intent).setup();
        waitFor(() -> controller.get().isFinishing());
        assertTrue(StandIn.windowTexts(controller.get()).contains("用户未找到"));
    }

    @Test
    public void heartsAndDanmaku() throws Exception {
        LiveRoomDialog dialog = enter();
        HeartLayout hearts = (HeartLayout) dialog.findViewById(R.id.heart_layout);
        int before = hearts.getChildCount();
        dialog.findViewById(R.id.view_add_heart).performClick();
        // The heart click adds child views to the heart layout at once and also sends a custom
        // message with cmdID 8001.
        assertTrue(hearts.getChildCount() > before);
        waitFor(() -> anyContains(groupMessages, "\"cmdID\":8001"));

        dialog.findViewById(R.id.iv_chat).performClick();
        View inputView = dialog.findViewById(R.id.room_input_view);
        // Checking the toggle sends the line as danmaku, which also yields a custom message with
        // cmdID 1101 besides the text.
        StandIn.find(inputView, ToggleButton.class, null).setChecked(true);
        StandIn.find(inputView, EditText.class, null).setText("flying words");
        sendButton(inputView).performClick();
        waitFor(() -> anyContains(groupMessages, "flying words"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(anyContains(groupMessages, "\"cmdID\":1101"));
        waitFor(() -> anyContains(texts(dialog), " viewer:flying words"));
    }

    /**
     * Opens the room's gift sheet and picks its first gift, once the catalogue has come and the
     * sheet shows the balance (its send click weighs the gift against that balance).
     */
    public static RoomGiftPageSheetView pickFirstGift(View room, long balance) throws Exception {
        room.findViewById(R.id.iv_gift).performClick();
        RoomGiftPageSheetView sheet = StandIn.find(room, RoomGiftPageSheetView.class, null);
        TextView shown = (TextView) sheet.findViewById(R.id.tv_charge_num);
        // Ready means the grid exists, its adapter has at least one gift, and the sheet shows the
        // given balance.
        waitFor(() -> StandIn.find(sheet, GridView.class, null) != null
                && StandIn.find(sheet, GridView.class, null).getAdapter().getCount() > 0
                && String.valueOf(balance).equals(shown.getText().toString()));
        GridView grid = StandIn.find(sheet, GridView.class, null);
        // The clicked view comes fresh from the adapter, so the click works whether or not the
        // grid has laid out its children.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        return sheet;
    }

    @Test
    public void giftSpendsBalanceAndTooSmallBalanceAsksToRecharge() throws Exception {
        // The rose's id is kept so it can be matched in the server's gift records.
        String rose = MessageRoutes.addChatGift(standIn.server, "rose", 10);
        standIn.server.setDiamonds("13800138000", 25);
        LiveRoomDialog dialog = enter();
        RoomGiftPageSheetView sheet = pickFirstGift(dialog.getWindow().getDecorView(), 25);
        View send = sheet.findViewById(R.id.tv_send_gift);

        // Priced 10 against 25: the first send leaves 15 and the second leaves 5.
        send.performClick();
        waitFor(() -> standIn.server.diamonds("13800138000") == 15);
        waitFor(() -> anyContains(texts(dialog), "送出了1个rose"));
        send.performClick();
        waitFor(() -> standIn.server.diamonds("13800138000") == 5);
        // A third send with 5 left is below the price of 10, so only the recharge question
        // appears.
        send.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("余额不足，去充值？"));
        assertEquals(5, standIn.server.diamonds("13800138000"));
        // Two gifts are recorded, and field 2 of the first record is the rose's id.
        assertEquals(2, RoomRoutes.gifts(standIn.server).size());
        assertEquals(rose, RoomRoutes.gifts(standIn.server).get(0)[2]);
    }

    /** The room's user card of the current moment. */
    static UserInfoDialog card() {
        // Whatever dialog is latest, cast to the card type.
        return (UserInfoDialog) ShadowDialog.getLatestDialog();
    }

    /** Clicks the shown view with exactly this text under root. */
    static void clickText(View root, String text) {
        // The text is matched exactly; a missing view fails the test with the text it looked for.
        View view = withText(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        view.performClick();
    }

    static View withText(View root, String text) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Depth first, in child order; the first TextView whose whole text equals the given one
        // wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void userCardFollowsAndReportsTheAnchor() throws Exception {
        // The server leaves a count empty; the card shows the rest.
        standIn.server.account("13900000001").profile.put("expenditure", "");
        LiveRoomDialog dialog = enter();
        dialog.findViewById(R.id.sdv_host_avatar).performClick();
        waitFor(() -> card() instanceof UserInfoDialog && anyContains(texts(card()), "anchor"));
        UserInfoDialog card = card();
        // Following changes the button's label to "已关注" and makes the server record viewer
        // following anchor.
        card.findViewById(R.id.tv_action_follow).performClick();
        waitFor(() -> "已关注".equals(((TextView) card.findViewById(R.id.tv_action_follow)).getText().toString()));
        assertTrue(standIn.server.isFollowing(viewerUid, anchorUid));

        card.findViewById(R.id.tv_report).performClick();
        // Reporting with "色情" records viewer, anchor and the reason "Sexy" at fields 0, 1 and 3.
        clickText(card.getWindow().getDecorView(), "色情");
        waitFor(() -> RoomRoutes.reports(standIn.server).size() == 1);
        String[] report = RoomRoutes.reports(standIn.server).get(0);
        assertEquals(viewerUid, report[0]);
        assertEquals(anchorUid, report[1]);
        assertEquals("Sexy", report[3]);
    }

    @Test
    public void managerSilencesAMember() throws Exception {
        String otherUid = standIn.server.register("13700000002", "secret123", "neighbour").profile.getString("uid");
        LiveRoomDialog dialog = enter();
        // The viewer is made a manager only after entering; the card opened later offers "禁言".
        RoomRoutes.addManager(standIn.server, room.group_id, viewerUid);
        fromGroup(room, otherUid, new JSONObject().put("cmdID", 3002).put("uid", otherUid).put("nickname", "neighbour")
                .put("level", "2").put("gender", "0").put("billboard", "0"));
        waitFor(() -> withText(dialog.getWindow().getDecorView(), " neighbour:进入直播间") != null);
        View line = withText(dialog.getWindow().getDecorView(), " neighbour:进入直播间");
        // The entry line's text view has no click listener, so the loop climbs to the ancestor
        // that opens the card.
        while (!line.hasOnClickListeners()) {
            line = (View) line.getParent();
        }
        line.performClick();
        waitFor(() -> card() instanceof UserInfoDialog && anyContains(texts(card()), "neighbour"));
        UserInfoDialog card = card();
        card.findViewById(R.id.tv_report).performClick();
        clickText(card.getWindow().getDecorView(), "禁言");
        // Silencing puts the neighbour on the server's forbidden list for the group and shows a
        // "已被禁止发言" line.
        waitFor(() -> RoomRoutes.forbidden(standIn.server, room.group_id).contains(otherUid));
        waitFor(() -> anyContains(texts(dialog), "已被禁止发言"));

        // The member's next card lifts the silence, and the card after it offers silence again.
        card.dismiss();
        line.performClick();
        // The card differs from the first instance, so a new card has opened.
        waitFor(() -> card() != card && anyContains(texts(card()), "neighbour"));
        UserInfoDialog second = card();
        second.findViewById(R.id.tv_report).performClick();
        clickText(second.getWindow().getDecorView(), "取消禁言");
        waitFor(() -> !RoomRoutes.forbidden(standIn.server, room.group_id).contains(otherUid));
        second.dismiss();
        line.performClick();
        waitFor(() -> card() != second && anyContains(texts(card()), "neighbour"));
        card().findViewById(R.id.tv_report).performClick();
        // After the silence is lifted, the third card's menu offers "禁言" again.
        assertNotNull(withText(card().getWindow().getDecorView(), "禁言"));
    }

    @Test
    public void guardListLoadsAndBuyingAGuardSpendsTheBalance() throws Exception {
        DialogGuardFragment guard = openGuards(1000);
        View root = guard.getView();
        // The first term, priced 300, is bought: 1000 drops to 700, and the guard list then shows
        // the viewer.
        root.findViewById(R.id.tv_buy).performClick();
        waitFor(() -> RoomRoutes.isGuard(standIn.server, anchorUid, viewerUid));
        assertEquals(700, standIn.server.diamonds("13800138000"));
        waitFor(() -> anyContains(texts(guard.getDialog()), "viewer"));
    }

    @Test
    public void choosingTheSecondTermBuysThatTermAtItsPrice() throws Exception {
        DialogGuardFragment guard = openGuards(1000);
        View root = guard.getView();
        // The second term shows a price of 800, and buying it leaves 1000 - 800 = 200.
        root.findViewById(R.id.rb_buy_time2).performClick();
        assertEquals("800", ((TextView) root.findViewById(R.id.tv_buy_price)).getText().toString());
        root.findViewById(R.id.tv_buy).performClick();
        waitFor(() -> RoomRoutes.isGuard(standIn.server, anchorUid, viewerUid));
        assertEquals(200, standIn.server.diamonds("13800138000"));
    }

    /** Enters with the given balance and opens the guard panel at its buying page (first term, 300). */
    private DialogGuardFragment openGuards(long diamonds) throws Exception {
        // The four terms go in with price and days, and the test above shows rb_buy_time2 choosing
        // the 800 one.
        RoomRoutes.addGuardType(standIn.server, "one month", 300, 30);
        RoomRoutes.addGuardType(standIn.server, "three months", 800, 90);
        RoomRoutes.addGuardType(standIn.server, "half a year", 1500, 180);
        RoomRoutes.addGuardType(standIn.server, "one year", 2800, 365);
        standIn.server.setDiamonds("13800138000", diamonds);
        LiveRoomDialog dialog = enter();
        dialog.findViewById(R.id.iv_guard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The guard panel sits in the child fragment manager of the fragment in R.id.container,
        // tagged with its class's simple name.
        DialogGuardFragment guard = (DialogGuardFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.container).getChildFragmentManager()
                .findFragmentByTag(DialogGuardFragment.class.getSimpleName());
        View root = guard.getView();
        // Opens the buying page and waits until the first term's price of 300 shows.
        root.findViewById(R.id.tv_buy_guard).performClick();
        waitFor(() -> "300".equals(((TextView) root.findViewById(R.id.tv_buy_price)).getText().toString()));
        // The buy click also weighs the price against the balance that the panel's own request
        // fills, and the panel shows no balance.
        StandIn.waitForAnswers();
        return guard;
    }

    @Test
    public void guardWithTooSmallBalanceOffersRecharge() throws Exception {
        // A balance of 300, equal to the first term's price, does not buy: the recharge fragment
        // appears, no guard is made and the balance stays 300.
        DialogGuardFragment guard = openGuards(300);
        guard.getView().findViewById(R.id.tv_buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().getSupportFragmentManager()
                .findFragmentByTag(DialogGuardRecharge.class.getSimpleName()) != null);
        assertFalse(RoomRoutes.isGuard(standIn.server, anchorUid, viewerUid));
        assertEquals(300, standIn.server.diamonds("13800138000"));
    }

    @Test
    public void theRoomsGuardShowsOnTheGuardIcon() throws Exception {
        String guardUid = standIn.server.register("13700000002", "secret123", "neighbour").profile.getString("uid");
        // The neighbour becomes the anchor's guard for 30 days.
        RoomRoutes.addGuard(standIn.server, anchorUid, guardUid, 30);
        // The guard has set an IM face; the viewer is signed in to IM.
        TIMManager.getInstance().login(guardUid, "sig", null);
        TIMFriendshipManager.getInstance().setFaceUrl("http://127.0.0.1/face/neighbour.png", null);
        TIMManager.getInstance().login(viewerUid, "sig", null);
        SimpleDraweeView guard = (SimpleDraweeView) enter().findViewById(R.id.iv_guard);
        // The icon counts as showing the guard once it has been given a controller.
        waitFor(() -> guard.getController() != null);
        // Logs out of IM, since this test logged in.
        TIMManager.getInstance().logout(null);
    }

    @Test
    public void guardComesInWithTheGuardEntrance() throws Exception {
        String otherUid = standIn.server.register("13700000002", "secret123", "neighbour").profile.getString("uid");
        enter();
        // The entrance banner plays and goes; what the mount view is given to show is recorded.
        final List<String> shown = new ArrayList<>();
        ((ViewGroup) controller.get().findViewById(R.id.full_screen_mount_view)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        if (child instanceof TextView) {
                            shown.add(((TextView) child).getText().toString());
                        }
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
        // With is_guard 1 and guard_rank 2, the entrance must show "守护 Lv.2 驾到".
        fromGroup(room, otherUid, new JSONObject().put("cmdID", 3002).put("uid", otherUid).put("nickname", "neighbour")
                .put("level", "2").put("gender", "0").put("billboard", "0").put("is_guard", 1).put("guard_rank", 2));
        waitFor(() -> shown.contains("守护 Lv.2 驾到"));
    }

    @Test
    public void shareSheetSharesTheRoom() throws Exception {
        LiveRoomDialog dialog = enter();
        dialog.findViewById(R.id.iv_share).performClick();
        RoomShareSheetView sheet = StandIn.find(dialog.getWindow().getDecorView(), RoomShareSheetView.class, null);
        // The share target with tag 1 is clicked.
        View wechat = sheet.findViewWithTag(1);
        wechat.performClick();
        waitFor(() -> RoomRoutes.shares(standIn.server).size() == 1);
        // The server records one share, with the room's vid in field 2.
        assertEquals(room.vid, RoomRoutes.shares(standIn.server).get(0)[2]);
        Intent sent = shadowOf(HkApplication.getInstance()).getNextStartedActivity();
        // The started intent wraps, under EXTRA_INTENT, an intent whose EXTRA_TEXT contains the
        // room's share_url.
        Intent shared = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(room.share_url));
    }

    @Test
    public void leavingDropsTheViewerFromTheAudience() throws Exception {
        LiveRoomDialog dialog = enter();
        dialog.findViewById(R.id.iv_room_exit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The exit click finishes the activity, which is then destroyed here.
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // Cleared so tearDown does not destroy the activity a second time.
        controller = null;
        waitFor(() -> !RoomRoutes.audienceOf(standIn.server, room.group_id).contains(viewerUid));
    }

    @Test
    public void endedRoomShowsTheEndDialog() throws Exception {
        enter();
        // The server ends the room, passing 3600.
        RoomRoutes.endRoom(standIn.server, room.vid, 3600);
        waitFor(() -> controller.get().getFragmentManager().getFragments().size() > 0);
        // The end dialog is the first fragment in the platform FragmentManager, not the support
        // one.
        android.app.DialogFragment end = (android.app.DialogFragment) controller.get().getFragmentManager().getFragments().get(0);
        waitFor(() -> texts(end.getDialog()).contains("该直播已结束"));
    }

    static Button sendButton(View inputView) {
        ToggleButton toggle = StandIn.find(inputView, ToggleButton.class, null);
        ViewGroup bar = (ViewGroup) toggle.getParent();
        // The send button is the last child of the bar that holds the danmaku toggle.
        return (Button) bar.getChildAt(bar.getChildCount() - 1);
    }
}
