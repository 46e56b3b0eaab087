package com.obdavex.haokanlive.im.model;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.obdavex.haokanlive.im.chat.MessageAdapter;
import com.obdavex.haokanlive.im.util.ChatSessionManager;
import com.tencent.TIMMessage;

import org.json.JSONObject;

/**
 * 语音消息
 *
 * A voice recording and its length; tapping the bubble plays it (or stops it while it plays).
 */
public class AudioMessage extends ChatMessage {

    /**
     * The "msgType" value that marks a voice payload.
     */
    static final String TYPE = "audio";

    public AudioMessage(TIMMessage message) {
        super(message);
    }

    /**
     * A new message of the recording at path, duration seconds long.
     */
    public AudioMessage(long duration, String path) {
        super(buildMessage(duration, path));
    }

    private static TIMMessage buildMessage(long duration, String path) {
        JSONObject payload = newPayload(TYPE);
        // A null path is stored as "".
        put(payload, "path", path == null ? "" : path);
        put(payload, "duration", duration);
        return customMessage(payload, "[语音]");
    }

    private JSONObject payload() {
        JSONObject payload = payloadOf(message);
        // With no readable payload, the path reads "" and the duration 0.
        return payload == null ? new JSONObject() : payload;
    }

    private String getPath() {
        return payload().optString("path");
    }

    private long getDuration() {
        return payload().optLong("duration");
    }

    @Override
    public void showMessage(MessageAdapter.ViewHolder holder, Context context) {
        // The reused row is emptied first, so no earlier content or click listener stays.
        clearView(holder);
        final String path = getPath();
        long duration = getDuration();
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(Color.parseColor("#333333"));
        // Sent messages show the length then a left-pointing mark; received ones show a
        // right-pointing mark then the length.
        textView.setText(isSelf() ? duration + "\u2033 \u25C0" : "\u25B6 " + duration + "\u2033");
        // The bubble grows with the recording: 60 dp, plus 3 dp a second up to a minute.
        float widthDp = 60 + 3 * Math.min(duration, 60);
        // E.g. 10 s gives 90 dp; anything 60 s or longer gives 240 dp, converted to pixels for
        // this screen.
        textView.setMinWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp,
                context.getResources().getDisplayMetrics()));
        getBubbleView(holder).addView(textView);
        getBubbleView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatSessionManager.play(path);
            }
        });
        showStatus(holder);
    }

    @Override
    public String getSummary() {
        return "[语音]";
    }

    /**
     * Recordings are not saved outside the chat.
     */
    @Override
    public void save() {
    }
}
