/*
 * Handles callbacks from the push SDK, acting only on text messages and notification clicks. Every
 * text message sends a "NewMessage" broadcast and stores "NewMessageWhat" = "1" in the
 * "NewMessage" preferences. When the app is not in front, it also posts a local notification built
 * from the message content and its custom JSON. Clicking a notification opens MainActivity in a
 * new task and hands it the custom content as the "xg_message" extra.
 */
package com.obdavex.haokanlive.receiver;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.obdavex.haokanlive.activity.MainActivity;
import com.obdavex.haokanlive.log.Logger;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XGPushCustomeReceiver extends XGPushBaseReceiver {
	/**
	 * Registration, unregistration and tag results are ignored, and their error codes are never
	 * checked.
	 */
	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult registerResult) {
		
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		
	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		Log.d("onTextMessage", message.toString());
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is checked; the flag is true when this app's activity is in front, and
		// getRunningTasks can return an empty list, in which case the flag is false.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		boolean flag = taskInfo != null && !taskInfo.isEmpty() && "com.obdavex.haokanlive".equals(taskInfo.get(0).topActivity.getPackageName());
		if (flag){
			Intent intent_01= new Intent("NewMessage");
			context.sendBroadcast(intent_01);
			SharedPreferences newMessage=context.getSharedPreferences("NewMessage",0);
			SharedPreferences.Editor editor=newMessage.edit();
			editor.putString("NewMessageWhat","1");
			editor.commit();

		}
		else {
			// The broadcast and preference write are the same as in the foreground branch, so
			// listeners get the same signal either way; only this branch adds a notification.
			Intent intent_01= new Intent("NewMessage");
			context.sendBroadcast(intent_01);
			SharedPreferences newMessage=context.getSharedPreferences("NewMessage",0);
			SharedPreferences.Editor editor=newMessage.edit();
			editor.putString("NewMessageWhat","1");
			editor.commit();
			XGLocalMessage localMessage = new XGLocalMessage();
			localMessage.setContent(message.getContent());
			// The title is a fixed string; only the body comes from the pushed message.
			localMessage.setTitle("糖果TV");
			JSONObject jsonObject = null;
			try {
				// If the custom content is not valid JSON, the exception is printed, jsonObject
				// stays null, and the notification goes out with no custom content.
				jsonObject = new JSONObject(message.getCustomContent());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jsonObject != null){
				// optString gives "" for a missing key and optJSONObject gives null, so the map
				// can hold empty strings or a null "data" entry.
				String type = jsonObject.optString("type");
				String time = jsonObject.optString("time");
				JSONObject data = jsonObject.optJSONObject("data");
				HashMap customMap = new HashMap();
				customMap.put("type", type);
				customMap.put("time", time);
				customMap.put("data", data);
				localMessage.setCustomContent(customMap);
			}
			// The notification names MainActivity as the activity to open.
			localMessage.setActivity("com.obdavex.haokanlive.activity.MainActivity");
			XGPushManager.addLocalNotification(context, localMessage);
		}
	}

	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
		// Only the clicked action type is handled; any other action type reported here is ignored.
		if (XGPushClickedResult.NOTIFACTION_CLICKED_TYPE == message.getActionType()) {	
			Logger.log("XGPUSHCUSTOM","跳啊跳啊跳");
			Intent intent = new Intent(context, MainActivity.class);
			intent.putExtra("xg_message", message.getCustomContent());
			// NEW_TASK is needed because the activity is started from a receiver context, not from
			// an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} 
	}

	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult showedResult) {

	}
}
