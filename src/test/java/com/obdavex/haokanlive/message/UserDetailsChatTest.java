/*
 * Checks two buttons on UserDetailsActivity. The letter button starts ChatActivity with the extras
 * for a one-to-one chat. The block button records a blacklist entry on standIn.server, after which
 * a message from the blocked user to the blocker is refused. The second test switches the app user
 * partway through and logs that user into IM before opening the chat.
 */
package com.obdavex.haokanlive.message;

import android.content.Intent;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.ChatActivity;
import com.obdavex.haokanlive.activity.UserDetailsActivity;
import com.obdavex.haokanlive.model.UserSimpleInfo;
import com.tencent.TIMConversationType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.MessageRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A user's page opens the private chat with them, and blocks them from it. */
@RunWith(RobolectricTestRunner.class)
public class UserDetailsChatTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Builds the page from a UserSimpleInfo passed as the User_Detail parcel, with auth fixed to
     * "0".
     */
    private static UserDetailsActivity openPageOf(String uid, String nickname) {
        UserSimpleInfo info = new UserSimpleInfo();
        info.uid = uid;
        info.nickname = nickname;
        info.auth = "0";
        Intent intent = new Intent(HkApplication.getInstance(), UserDetailsActivity.class);
        intent.putExtra("User_Detail", info);
        return Robolectric.buildActivity(UserDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void theLetterButtonOpensTheChat() throws Exception {
        ImTestSupport.signIn(standIn, "13800138000", "me");
        String anna = standIn.server.register("13800138001", "pw", "Anna").profile.getString("uid");
        UserDetailsActivity page = openPageOf(anna, "Anna");

        page.findViewById(R.id.rl_letter).performClick();
        // Robolectric records the started intent instead of opening ChatActivity, so its extras
        // can be checked directly.
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(anna, chat.getStringExtra("identify_extra"));
        assertEquals("Anna", chat.getStringExtra("nickname_extra"));
        assertEquals(TIMConversationType.C2C.ordinal(), chat.getIntExtra("type_extra", -1));
    }

    @Test
    public void aBlockedUsersMessagesAreRefused() throws Exception {
        String me = ImTestSupport.signIn(standIn, "13800138000", "me");
        String anna = standIn.server.register("13800138001", "pw", "Anna").profile.getString("uid");
        UserDetailsActivity page = openPageOf(anna, "Anna");
        page.findViewById(R.id.rl_black).performClick();
        // Blocking reaches the server asynchronously, so the test waits until the entry for me
        // against Anna is recorded.
        StandIn.waitFor(() -> MessageRoutes.isBlacklisted(standIn.server, me, anna));

        // Anna, signed in on her phone, writes to the user who blocked her.
        com.obdavex.haokanlive.model.User annaUser = new com.obdavex.haokanlive.model.User();
        annaUser.uid = anna;
        annaUser.nickname = "Anna";
        // Anna must become the app user before imLogin, which logs in whoever is signed in to the
        // app.
        HkApplication.getInstance().setUser(annaUser);
        ImTestSupport.imLogin();
        ActivityController<ChatActivity> controller = ImTestSupport.openChat(me, "me");
        ChatActivityTest.type(controller.get(), "still there?");
        ChatActivityTest.clickSend(controller.get());
        // The send fails with the blacklist toast, and the failed text is not kept in the chat
        // list.
        StandIn.waitFor(() -> "您已被对方拉黑，消息发送失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(StandIn.texts(controller.get()).contains("still there?"));
        controller.pause().stop().destroy();
    }
}
