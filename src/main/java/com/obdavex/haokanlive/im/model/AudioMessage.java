package com.obdavex.haokanlive.im.model;

import android.content.Context;
import android.graphics.Color;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.obdavex.haokanlive.im.chat.MessageAdapter;
import com.obdavex.haokanlive.im.util.ChatSessionManager;
import com.obdavex.haokanlive.im.util.FileUtil;
import com.obdavex.haokanlive.utils.FileUtils;
import com.tencent.TIMMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 语音消息
 *
 * A voice recording and its length; tapping the bubble plays it (or stops it while it plays).
 * The recording goes with the message, so the peer plays their own copy of it.
 */
public class AudioMessage extends ChatMessage {

    static final String TYPE = "audio";

    // Where the received recording was written on this device, once played.
    private String receivedPath;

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
        put(payload, "path", path == null ? "" : path);
        put(payload, "duration", duration);
        put(payload, "data", read(path));
        return customMessage(payload, "[语音]");
    }

    /**
     * The recording's bytes in Base64, or "" when it cannot be read.
     */
    private static String read(String path) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            for (int length; (length = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, length);
            }
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException | RuntimeException e) {
            return "";
        } finally {
            FileUtils.closeQuietly(in);
        }
    }

    /**
     * The recording on this device: the sender's own file, or the copy that came with a received
     * message, written to the chat's voice folder when first played.
     */
    private String playablePath() {
        if (isSelf()) {
            return getPath();
        }
        if (receivedPath == null) {
            File file = FileUtil.createFile(FileUtil.FileType.AUDIO);
            byte[] data = Base64.decode(payload().optString("data"), Base64.NO_WRAP);
            if (file != null && FileUtils.writeStreamToFile(file, new ByteArrayInputStream(data), false)) {
                receivedPath = file.getAbsolutePath();
            }
        }
        return receivedPath;
    }

    private JSONObject payload() {
        JSONObject payload = payloadOf(message);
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
        clearView(holder);
        long duration = getDuration();
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setText(isSelf() ? duration + "\u2033 \u25C0" : "\u25B6 " + duration + "\u2033");
        // The bubble grows with the recording: 60 dp, plus 3 dp a second up to a minute.
        float widthDp = 60 + 3 * Math.min(duration, 60);
        textView.setMinWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp,
                context.getResources().getDisplayMetrics()));
        getBubbleView(holder).addView(textView);
        getBubbleView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatSessionManager.play(playablePath());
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
