package com.obdavex.haokanlive.im.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.im.chat.MessageAdapter;
import com.obdavex.haokanlive.im.util.TimeUtil;
import com.obdavex.haokanlive.model.User;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天消息
 *
 * One row of the chat: wraps the IM message and draws it into the row's ViewHolder. Messages the
 * user sent go on the right with their send state, received ones on the left with the peer's
 * avatar. Everything that is not plain text travels as a custom element holding a JSON object
 * whose "msgType" tells what it is.
 */
public abstract class ChatMessage {

    /**
     * The payload key naming the message kind, read back when a message is rebuilt.
     */
    static final String KEY_TYPE = "msgType";

    /** A time line is shown above a message sent more than this many seconds after the one before. */
    private static final long TIME_GAP_SECONDS = 5 * 60;

    protected final TIMMessage message;

    /**
     * The peer's avatar, shown beside the messages received from them.
     */
    public String identifier;

    /**
     * A time line shows until setPreviousMessage decides otherwise.
     */
    private boolean hasTime = true;
    private String errorText;

    protected ChatMessage(TIMMessage message) {
        this.message = message;
    }

    public TIMMessage getMessage() {
        return message;
    }

    public boolean isSelf() {
        return message.isSelf();
    }

    public boolean isSendFailed() {
        return message.status() == TIMMessageStatus.SendFail;
    }

    /**
     * Deletes the message from the conversation's store.
     */
    public void remove() {
        message.remove();
    }

    /**
     * Text shown under a sent message, e.g. why it was refused.
     */
    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    /**
     * The message shown just above this one (null for the first), which decides whether this one
     * gets a time line.
     */
    public void setPreviousMessage(TIMMessage previous) {
        // Timestamps are in seconds: a gap of exactly 300 s gets no line, 301 s gets one.
        hasTime = previous == null || message.timestamp() - previous.timestamp() > TIME_GAP_SECONDS;
    }

    /**
     * Draws the message into the row.
     */
    public abstract void showMessage(MessageAdapter.ViewHolder holder, Context context);

    /**
     * One line describing the message, as the conversation list shows it.
     */
    public abstract String getSummary();

    /**
     * Keeps the message's file on the device, for the kinds that carry one.
     */
    public abstract void save();

    /**
     * Sets up the row for this message (time line, side, avatar, sender) and returns the bubble the
     * content goes into.
     */
    protected RelativeLayout getBubbleView(MessageAdapter.ViewHolder holder) {
        // Any of the holder's views may be missing, so each one is checked before use.
        if (holder.systemMessage != null) {
            holder.systemMessage.setVisibility(hasTime ? View.VISIBLE : View.GONE);
            holder.systemMessage.setText(TimeUtil.formatTime(message.timestamp()));
        }
        if (message.isSelf()) {
            setVisible(holder.leftPanel, false);
            setVisible(holder.rightPanel, true);
            if (holder.rightAvatar != null) {
                User user = HkApplication.getInstance().getCurrentUser();
                // The current user's avatar; with no user, null is passed to avatarUrl.
                holder.rightAvatar.setImageURI(ApiClient.avatarUrl(user == null ? null : user.avatar));
            }
            return holder.rightMessage;
        }
        setVisible(holder.leftPanel, true);
        setVisible(holder.rightPanel, false);
        if (holder.leftAvatar != null) {
            holder.leftAvatar.setImageURI(ApiClient.avatarUrl(identifier));
        }
        if (holder.sender != null) {
            // A one-to-one chat has a single sender, so the name is shown only in groups.
            boolean group = message.getConversation() != null
                    && message.getConversation().getType() == TIMConversationType.Group;
            holder.sender.setVisibility(group ? View.VISIBLE : View.GONE);
            holder.sender.setText(message.getSender());
        }
        return holder.leftMessage;
    }

    /**
     * Empties the bubble of a reused row.
     */
    protected void clearView(MessageAdapter.ViewHolder holder) {
        // This also sets the side and the time line, so it must run before content is added.
        RelativeLayout bubble = getBubbleView(holder);
        if (bubble != null) {
            bubble.removeAllViews();
            bubble.setOnClickListener(null);
            // Without a click listener the row's long press reaches the list's context menu.
            bubble.setClickable(false);
        }
    }

    /**
     * Shows a sent message's state (sending, failed) and its error text.
     */
    protected void showStatus(MessageAdapter.ViewHolder holder) {
        boolean self = message.isSelf();
        TIMMessageStatus status = message.status();
        // Send state is shown only for messages this user sent.
        setVisible(holder.sending, self && status == TIMMessageStatus.Sending);
        setVisible(holder.sendError, self && status == TIMMessageStatus.SendFail);
        if (holder.rightDesc != null) {
            boolean showDesc = self && !TextUtils.isEmpty(errorText);
            holder.rightDesc.setVisibility(showDesc ? View.VISIBLE : View.GONE);
            holder.rightDesc.setText(showDesc ? errorText : "");
        }
    }

    protected static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A new message holding the payload as its custom element; summary is what a notification of
     * the message would say.
     */
    static TIMMessage customMessage(JSONObject payload, String summary) {
        TIMCustomElem elem = new TIMCustomElem();
        try {
            // UTF-8 is always supported, so this exception is not expected.
            elem.setData(payload.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        elem.setDesc(summary);
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        return message;
    }

    /**
     * The JSON payload of the message's first custom element, or null.
     */
    static JSONObject payloadOf(TIMMessage message) {
        // Only the first custom element counts; later ones are ignored.
        for (int i = 0; i < message.getElementCount(); i++) {
            TIMElem elem = message.getElement(i);
            if (elem != null && elem.getType() == TIMElemType.Custom) {
                try {
                    return new JSONObject(new String(((TIMCustomElem) elem).getData(), "UTF-8"));
                } catch (JSONException | UnsupportedEncodingException e) {
                    // An unreadable payload is treated like a missing one.
                    return null;
                }
            }
        }
        return null;
    }

    static JSONObject newPayload(String type) {
        JSONObject payload = new JSONObject();
        try {
            payload.put(KEY_TYPE, type);
        } catch (JSONException e) {
            // KEY_TYPE is a non-null key, so this is not expected.
            throw new IllegalStateException(e);
        }
        return payload;
    }

    static void put(JSONObject payload, String key, Object value) {
        try {
            payload.put(key, value);
        } catch (JSONException e) {
            // org.json refuses a null key or a non-finite number.
            throw new IllegalArgumentException(e);
        }
    }
}
