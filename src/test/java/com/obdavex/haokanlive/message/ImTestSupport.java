package com.obdavex.haokanlive.message;

import android.app.Dialog;
import android.content.Intent;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.activity.ChatActivity;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.accountim.ImLoginManager;
import com.obdavex.haokanlive.model.User;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Signs a user in to the app and, through the app's ImLoginManager, to the IM stand-in. */
final class ImTestSupport {

    private ImTestSupport() {
    }

    /** Registers and signs in the user; returns its uid. */
    static String signIn(StandIn standIn, String phone, String nickname) throws Exception {
        User user = new User();
        // The password is the same for every test user. Tests tell users apart by phone.
        user.uid = standIn.server.register(phone, "secret123", nickname).profile.getString("uid");
        user.nickname = nickname;
        HkApplication.getInstance().setUser(user);
        return user.uid;
    }

    /**
     * Logs the signed-in user into IM the way the chat screens do, and drops the conversations an
     * earlier test left in the IM stand-in (it lives for the whole run).
     */
    static void imLogin() throws Exception {
        // -1 means pending, 0 means success and 1 means any error. The error code itself is not
        // kept.
        final AtomicInteger result = new AtomicInteger(-1);
        ImLoginManager.getInstance().login(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                result.set(1);
            }

            @Override
            public void onSuccess() {
                result.set(0);
            }
        });
        StandIn.waitFor(() -> result.get() >= 0);
        if (result.get() != 0) {
            // Failing here stops chat tests from running against a logged-out IM.
            throw new AssertionError("IM login failed");
        }
        // This runs after login, and each delete also drops the local messages, so unread counts
        // and stored payloads start at zero.
        for (TIMConversation conversation : TIMManager.getInstance().getConversionList()) {
            TIMManager.getInstance().deleteConversationAndLocalMsgs(conversation.getType(), conversation.getPeer());
        }
    }

    /** A text message from the peer reaches the signed-in user. */
    static void receiveText(String peer, String text) {
        TIMMessage message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        message.addElement(elem);
        // The peer is both the conversation and the sender of a one-to-one message.
        TIMManager.injectIncomingMessage(TIMConversationType.C2C, peer, peer, message);
    }

    /** Opens the chat with the extras ConversationFragment and the profile pages put. */
    static ActivityController<ChatActivity> openChat(String peer, String nickname) {
        Intent intent = new Intent(HkApplication.getInstance(), ChatActivity.class);
        intent.putExtra("identify_extra", peer);
        // The type travels as the enum's ordinal, so reordering TIMConversationType would change
        // the value the chat reads.
        intent.putExtra("type_extra", TIMConversationType.C2C.ordinal());
        intent.putExtra("nickname_extra", nickname);
        intent.putExtra("avatar_extra", "");
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

    /** The texts of the latest dialog while it shows; empty otherwise. */
    static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed. Its texts count only while it shows.
        if (dialog != null && dialog.isShowing()) {
            return StandIn.texts(dialog.getWindow().getDecorView());
        }
        return new ArrayList<>();
    }

}
