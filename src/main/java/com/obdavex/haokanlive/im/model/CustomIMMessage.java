package com.obdavex.haokanlive.im.model;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.im.chat.MessageAdapter;
import com.obdavex.haokanlive.model.Gift;
import com.tencent.TIMMessage;

import org.json.JSONObject;

/**
 * 自定义消息
 *
 * A gift sent in the chat, or the peer's "typing" notice. The gift fields use the same names as the
 * gift messages of the live rooms (giftID, giftTitle, giftIcon, giftValue, increaseNum).
 */
public class CustomIMMessage extends ChatMessage {

    public enum Type {
        /** The peer is typing; shown in the title, never as a row. */
        TYPING,
        /** A gift. */
        GIFT,
        /** Not a kind this app knows. */
        INVALID
    }

    static final String TYPE_TYPING = "typing";
    static final String TYPE_GIFT = "gift";

    private final Type type;
    private final Gift gift;

    public CustomIMMessage(TIMMessage message) {
        super(message);
        JSONObject payload = payloadOf(message);
        // A message with no readable payload, or with no type in it, becomes INVALID.
        String kind = payload == null ? "" : payload.optString(KEY_TYPE);
        if (TYPE_GIFT.equals(kind)) {
            type = Type.GIFT;
            gift = new Gift();
            gift.gift_id = payload.optString("giftID");
            gift.title = payload.optString("giftTitle");
            gift.icon = payload.optString("giftIcon");
            gift.price = payload.optInt("giftValue");
            // An absent increaseNum counts as one gift. A value that is present is taken as it is,
            // so a received count is not clamped.
            gift.increase_num = payload.optInt("increaseNum", 1);
        } else if (TYPE_TYPING.equals(kind)) {
            type = Type.TYPING;
            gift = null;
        } else {
            type = Type.INVALID;
            gift = null;
        }
    }

    /**
     * A new message of the type; gift is the gift sent for GIFT and ignored otherwise.
     */
    public CustomIMMessage(Type type, Gift gift) {
        super(buildMessage(type, gift));
        this.type = type;
        // Only a GIFT holds a gift, and only the gift branches of showMessage and getSummary read
        // it.
        this.gift = type == Type.GIFT ? gift : null;
    }

    /**
     * Runs before the superclass constructor, so a bad type or a missing gift throws before any
     * message exists.
     */
    private static TIMMessage buildMessage(Type type, Gift gift) {
        if (type == Type.GIFT) {
            if (gift == null) {
                throw new IllegalArgumentException("a gift message needs the gift");
            }
            JSONObject payload = newPayload(TYPE_GIFT);
            // Null text fields go out as empty strings, so every gift key is in the payload.
            put(payload, "giftID", gift.gift_id == null ? "" : gift.gift_id);
            put(payload, "giftTitle", gift.title == null ? "" : gift.title);
            put(payload, "giftIcon", gift.icon == null ? "" : gift.icon);
            put(payload, "giftValue", gift.price);
            // A gift sent several times in a row goes as one message with its count.
            put(payload, "increaseNum", Math.max(gift.increase_num, 1));
            return customMessage(payload, "[礼物]");
        }
        if (type == Type.TYPING) {
            return customMessage(newPayload(TYPE_TYPING), "");
        }
        // INVALID and a null type cannot be sent.
        throw new IllegalArgumentException("cannot send a message of type " + type);
    }

    public Type getType() {
        return type;
    }

    @Override
    public void showMessage(MessageAdapter.ViewHolder holder, Context context) {
        clearView(holder);
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(Color.parseColor("#333333"));
        if (type == Type.GIFT) {
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.HORIZONTAL);
            content.setGravity(Gravity.CENTER_VERTICAL);
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                    context.getResources().getDisplayMetrics());
            SimpleDraweeView icon = new SimpleDraweeView(context);
            icon.setImageURI(ApiClient.giftImageUrl(gift.icon));
            content.addView(icon, new LinearLayout.LayoutParams(size, size));
            textView.setText((isSelf() ? "送出了" : "送给你") + gift.increase_num + "个" + gift.title);
            // A gap of a quarter of the icon, so 10dp beside the 40dp icon.
            textView.setPadding(size / 4, 0, 0, 0);
            content.addView(textView);
            getBubbleView(holder).addView(content);
        } else {
            // Reached by INVALID, and by TYPING if one is given to a row.
            textView.setText("[暂不支持的消息]");
            getBubbleView(holder).addView(textView);
        }
        showStatus(holder);
    }

    @Override
    public String getSummary() {
        switch (type) {
            case GIFT:
                return "[礼物] " + gift.title;
            case TYPING:
                // A typing notice has no summary text.
                return "";
            default:
                return "[消息]";
        }
    }

    /**
     * A gift has no file to keep.
     */
    @Override
    public void save() {
    }
}
