// Stand-in for the XG push SDK's XGLocalMessage: a notification the app posts itself through
// XGPushManager.addLocalNotification.
package com.tencent.android.tpush;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class XGLocalMessage {
    private String title = "";
    private String content = "";
    private Map<String, Object> customContent;
    private String activity;

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public void setContent(String content) {
        this.content = content == null ? "" : content;
    }

    public void setCustomContent(HashMap<String, Object> customContent) {
        this.customContent = customContent == null ? null : new HashMap<>(customContent);
    }

    /**
     * The class name of the activity a tap on the notification opens.
     */
    public void setActivity(String activity) {
        this.activity = activity;
    }

    String getTitle() {
        return title;
    }

    String getContent() {
        return content;
    }

    String getCustomContentJson() {
        return customContent == null ? null : new JSONObject(customContent).toString();
    }

    String getActivity() {
        return activity;
    }
}
