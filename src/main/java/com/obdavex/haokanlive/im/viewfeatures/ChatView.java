package com.obdavex.haokanlive.im.viewfeatures;

import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;

import java.util.List;

/**
 * 聊天界面
 *
 * The chat screen as ChatPresenter (messages, history, draft, send failures) and ChatInput (what the
 * user asks to send) see it.
 */
public interface ChatView {

    /**
     * A message of this conversation arrived or is being sent; null only asks for a redraw.
     */
    void onNewMessage(TIMMessage message);

    /**
     * A page of older messages, newest first.
     */
    void onHistoryMessages(List<TIMMessage> messages);

    /**
     * The conversation is about to be loaded again from the start.
     */
    void clearMessages();

    /**
     * Sending message failed, with the code and description given for the failure.
     */
    void onMessageSendError(int code, String desc, TIMMessage message);

    /**
     * The unsent text saved on the conversation when the chat was last left.
     */
    void onDraftLoaded(TIMMessageDraft draft);

    /**
     * Send the text typed in the input.
     */
    void onSendText();

    /**
     * Pick a picture to send.
     */
    void onPickImage();

    /**
     * Take a photo to send.
     */
    void onTakePhoto();

    /**
     * A voice recording has started.
     */
    void onVoiceBegin();

    /**
     * A voice recording of the given length (seconds) was saved at path and should be sent.
     */
    void onVoiceRecorded(float seconds, String path);
}
