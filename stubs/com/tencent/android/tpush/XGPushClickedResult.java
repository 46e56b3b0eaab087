// Stand-in for the XG push SDK's XGPushClickedResult: a tap on a notification.
package com.tencent.android.tpush;

public class XGPushClickedResult {
    public static final int NOTIFACTION_CLICKED_TYPE = 0;

    private final int actionType;
    private final String customContent;

    XGPushClickedResult(int actionType, String customContent) {
        this.actionType = actionType;
        this.customContent = customContent;
    }

    public int getActionType() {
        return actionType;
    }

    /**
     * The JSON form of the custom content the notification carried, or null.
     */
    public String getCustomContent() {
        return customContent;
    }
}
