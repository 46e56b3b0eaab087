/*
 * Wraps a chat message that carries a file as a JSON payload of type "file" holding its path, name
 * and size. A new message is built from a local path; for a received one each field is read back
 * from the payload when needed, and save copies the file into Downloads.
 */
package com.obdavex.haokanlive.im.model;

import android.content.Context;
import android.graphics.Color;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.im.chat.MessageAdapter;
import com.obdavex.haokanlive.im.util.FileUtil;
import com.tencent.TIMMessage;

import java.io.File;

import org.json.JSONObject;

/**
 * 文件消息
 *
 * A file with its name and size.
 */
public class FileMessage extends ChatMessage {

    /**
     * The payload type that MessageFactory compares against to pick this class.
     */
    static final String TYPE = "file";

    public FileMessage(TIMMessage message) {
        super(message);
    }

    /**
     * A new message of the file at path.
     */
    public FileMessage(String path) {
        super(buildMessage(path));
    }

    private static TIMMessage buildMessage(String path) {
        File file = new File(path);
        JSONObject payload = newPayload(TYPE);
        put(payload, "path", file.getAbsolutePath());
        put(payload, "fileName", file.getName());
        // File.length gives 0 for a missing file, so such a file still goes out, with size 0.
        put(payload, "size", file.length());
        return customMessage(payload, "[文件]");
    }

    private JSONObject payload() {
        // An unreadable payload becomes an empty object, so the getters give "" and the shown size
        // is 0 instead of failing.
        JSONObject payload = payloadOf(message);
        return payload == null ? new JSONObject() : payload;
    }

    private String getPath() {
        return payload().optString("path");
    }

    private String getFileName() {
        return payload().optString("fileName");
    }

    @Override
    public void showMessage(MessageAdapter.ViewHolder holder, Context context) {
        clearView(holder);
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setText("[文件] " + getFileName() + "\n"
                + Formatter.formatFileSize(context, payload().optLong("size")));
        getBubbleView(holder).addView(textView);
        showStatus(holder);
    }

    @Override
    public String getSummary() {
        return "[文件]";
    }

    /**
     * Copies the file to the device's Downloads folder and says where it went.
     */
    @Override
    public void save() {
        // The path was taken on the sending device, so a copy is tried only for a message this
        // side sent; any other message, or a null from copyToDownloads, shows the failure text.
        File saved = message.isSelf() ? FileUtil.copyToDownloads(getPath()) : null;
        Context context = HkApplication.getInstance();
        Toast.makeText(context, saved != null ? "文件已保存到" + saved.getParent() : "保存失败",
                Toast.LENGTH_SHORT).show();
    }
}
