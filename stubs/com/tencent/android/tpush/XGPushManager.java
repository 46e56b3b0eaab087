// Stand-in for the XG push SDK's XGPushManager. No push server is reached: registration succeeds
// with a token kept for the install, local notifications are posted through Android's
// NotificationManager, and the app's XGPushBaseReceiver subclasses (found in its manifest) get the
// feedback as explicit broadcasts. Only a test's call to injectTextMessage brings a pushed text.
package com.tencent.android.tpush;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class XGPushManager {
    private static final String CHANNEL_ID = "xg_push";
    private static final String PREFS = "xg_push";
    private static final String KEY_TOKEN = "token";
    // Marks an activity intent that a tap on one of our notifications started.
    private static final String EXTRA_CLICKED = "xg.clicked";
    private static final AtomicInteger NEXT_NOTIFICATION_ID = new AtomicInteger(1);

    private XGPushManager() {
    }

    /**
     * Registers the device; the receivers get onRegisterResult with error code 0 and the token.
     */
    public static void registerPush(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        Intent feedback = feedback(XGPushBaseReceiver.TYPE_REGISTER);
        feedback.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0);
        feedback.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token);
        sendToReceivers(context, feedback);
    }

    /**
     * For tests: a pass-through message arrives from the push service and reaches the receivers'
     * onTextMessage.
     */
    public static void injectTextMessage(Context context, XGPushTextMessage message) {
        Intent feedback = feedback(XGPushBaseReceiver.TYPE_TEXT);
        feedback.putExtra(XGPushBaseReceiver.EXTRA_TITLE, message.getTitle());
        feedback.putExtra(XGPushBaseReceiver.EXTRA_CONTENT, message.getContent());
        feedback.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, message.getCustomContent());
        sendToReceivers(context, feedback);
    }

    /**
     * Posts the notification; a tap opens the message's activity (the app's launch activity when
     * none is set). Returns the notification id.
     */
    public static long addLocalNotification(Context context, XGLocalMessage message) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int id = NEXT_NOTIFICATION_ID.getAndIncrement();

        Intent open;
        if (message.getActivity() != null && !message.getActivity().isEmpty()) {
            open = new Intent().setComponent(new ComponentName(app.getPackageName(), message.getActivity()));
        } else {
            open = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (open == null) {
                open = new Intent();
            }
        }
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        open.putExtra(EXTRA_CLICKED, true);
        open.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, message.getCustomContentJson());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(app, id, open, flags);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push",
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(app, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(app);
        }
        int icon = app.getApplicationInfo().icon != 0 ? app.getApplicationInfo().icon : android.R.drawable.sym_def_app_icon;
        builder.setSmallIcon(icon)
                .setContentTitle(message.getTitle())
                .setContentText(message.getContent())
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
        manager.notify(id, builder.build());

        Intent showed = feedback(XGPushBaseReceiver.TYPE_SHOWED);
        showed.putExtra(XGPushBaseReceiver.EXTRA_TITLE, message.getTitle());
        showed.putExtra(XGPushBaseReceiver.EXTRA_CONTENT, message.getContent());
        sendToReceivers(app, showed);
        return id;
    }

    /**
     * Called from each activity's onStart. When a tap on a notification started the activity, the
     * receivers get onNotifactionClickedResult and the click is returned (once); otherwise null.
     */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null || !intent.getBooleanExtra(EXTRA_CLICKED, false)) {
            return null;
        }
        String customContent = intent.getStringExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT);
        intent.removeExtra(EXTRA_CLICKED);
        intent.removeExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT);

        Intent clicked = feedback(XGPushBaseReceiver.TYPE_CLICKED);
        clicked.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, customContent);
        sendToReceivers(activity, clicked);
        return new XGPushClickedResult(XGPushClickedResult.NOTIFACTION_CLICKED_TYPE, customContent);
    }

    /**
     * Called from each activity's onStop; the stand-in keeps no usage statistics.
     */
    public static void onActivityStoped(Activity activity) {
    }

    private static Intent feedback(String type) {
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
        intent.putExtra(XGPushBaseReceiver.EXTRA_TYPE, type);
        return intent;
    }

    private static void sendToReceivers(Context context, Intent feedback) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (info.receivers == null) {
            return;
        }
        for (ActivityInfo receiver : info.receivers) {
            if (isPushReceiver(receiver.name)) {
                Intent explicit = new Intent(feedback);
                explicit.setClassName(context.getPackageName(), receiver.name);
                context.sendBroadcast(explicit);
            }
        }
    }

    private static boolean isPushReceiver(String className) {
        try {
            return XGPushBaseReceiver.class.isAssignableFrom(
                    Class.forName(className, false, XGPushManager.class.getClassLoader()));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
