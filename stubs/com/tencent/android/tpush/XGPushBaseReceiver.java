// Stand-in for the XG push SDK's XGPushBaseReceiver: the app's receiver of push feedback. The
// XGPushManager stand-in sends it explicit broadcasts (it needs only its <receiver> entry in the
// manifest), which are turned into the callbacks below.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    static final String EXTRA_TYPE = "xg.type";
    static final String EXTRA_ERROR_CODE = "xg.errorCode";
    static final String EXTRA_TOKEN = "xg.token";
    static final String EXTRA_TITLE = "xg.title";
    static final String EXTRA_CONTENT = "xg.content";
    static final String EXTRA_CUSTOM_CONTENT = "xg.customContent";
    static final String TYPE_REGISTER = "register";
    static final String TYPE_TEXT = "text";
    static final String TYPE_SHOWED = "showed";
    static final String TYPE_CLICKED = "clicked";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_FEEDBACK.equals(intent.getAction())) {
            return;
        }
        String type = intent.getStringExtra(EXTRA_TYPE);
        // This stub dispatches only the register, text, showed and clicked types, so
        // onUnregisterResult, onSetTagResult and onDeleteTagResult are never called from here,
        // unlike the XG SDK, which reports unregistering and tag changes through them. A register
        // broadcast without an error code reads as 0, which means success.
        if (TYPE_REGISTER.equals(type)) {
            onRegisterResult(context, intent.getIntExtra(EXTRA_ERROR_CODE, 0),
                    new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN)));
        } else if (TYPE_TEXT.equals(type)) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(EXTRA_TITLE),
                    intent.getStringExtra(EXTRA_CONTENT), intent.getStringExtra(EXTRA_CUSTOM_CONTENT)));
        } else if (TYPE_SHOWED.equals(type)) {
            onNotifactionShowedResult(context, new XGPushShowedResult(intent.getStringExtra(EXTRA_TITLE),
                    intent.getStringExtra(EXTRA_CONTENT)));
        } else if (TYPE_CLICKED.equals(type)) {
            onNotifactionClickedResult(context, new XGPushClickedResult(XGPushClickedResult.NOTIFACTION_CLICKED_TYPE,
                    intent.getStringExtra(EXTRA_CUSTOM_CONTENT)));
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult registerResult);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult showedResult);
}
