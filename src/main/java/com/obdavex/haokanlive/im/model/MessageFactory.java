package com.obdavex.haokanlive.im.model;

import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;

import org.json.JSONObject;

/**
 * 消息工厂
 */
public class MessageFactory {

    private MessageFactory() {
    }

    /**
     * The chat message for an IM message, by the kind of its first element (and for a custom
     * element, by its "msgType"), or null for a message with no element this app shows.
     */
    public static ChatMessage getMessage(TIMMessage message) {
        if (message == null || message.getElementCount() == 0) {
            return null;
        }
        // Only the first element picks the class. The class chosen reads the rest, and TextMessage
        // joins all text elements.
        TIMElem elem = message.getElement(0);
        if (elem == null) {
            return null;
        }
        TIMElemType type = elem.getType();
        if (type == TIMElemType.Text) {
            return new TextMessage(message);
        }
        if (type == TIMElemType.Custom) {
            JSONObject payload = ChatMessage.payloadOf(message);
            // A payload that cannot be read gives "", which matches no kind and ends as an INVALID
            // CustomIMMessage.
            String kind = payload == null ? "" : payload.optString(ChatMessage.KEY_TYPE);
            if (ImageMessage.TYPE.equals(kind)) {
                return new ImageMessage(message);
            }
            if (AudioMessage.TYPE.equals(kind)) {
                return new AudioMessage(message);
            }
            if (FileMessage.TYPE.equals(kind)) {
                return new FileMessage(message);
            }
            // Gifts, typing notices, and kinds this version does not know.
            return new CustomIMMessage(message);
        }
        // Other element kinds get no chat message.
        return null;
    }
}
