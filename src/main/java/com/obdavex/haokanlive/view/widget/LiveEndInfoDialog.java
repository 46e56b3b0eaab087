/*
 * Shows the end-of-broadcast screen as a non-cancelable dialog whose values all come from the
 * fragment's arguments bundle. Viewers (is_host false) see a reduced layout, while the host can
 * also delete the recorded video through a confirmation dialog, a progress spinner and then an
 * ApiClient request. That pending request is kept in deleteRequest so the error path and onDestroy
 * can cancel it. The back-home button and a successful delete both dismiss the dialog and finish
 * the hosting activity. Each share button builds a ValidShareMessage tagged with a platform code
 * and passes it to AppUtils.share.
 */
package com.obdavex.haokanlive.view.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.model.ValidShareMessage;
import com.obdavex.haokanlive.utils.AppUtils;

import org.json.JSONObject;

public class LiveEndInfoDialog extends DialogFragment implements View.OnClickListener{
	public static String TAG = LiveEndInfoDialog.class.getSimpleName();
	private TextView endHintView;
	private TextView watchCountView;
	private TextView deleteVideoView;
	private TextView backHomeView;
	private TextView videoTimeView;
	private View hostLiveInfoView;

	private View shareWeiboView;
	private View shareQqView;
	private View shareQzoneView;
	private View shareWeichatView;
	private View shareFriendCircleView;
	private TextView ticketView;

	private SweetAlertDialog progressDialog;

	/**
	 * Overwritten from the "vid" argument in onCreateDialog, before any click can use it.
	 */
	private String videoId = "";

	private Dialog dialog;
	private String shareUrl;
	private String shareTitle;
	private String shareImageUrl;

	/**
	 * The in-flight delete call, or null when none is pending; the inline assignment in
	 * deleteVideo sets it and the cleanup paths reset it.
	 */
	private Request deleteRequest;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = new Dialog(getActivity(), R.style.Live_End_Dialog);
		dialog.setContentView(R.layout.fragment_finish_live);
		// With cancel disabled, neither the back key nor an outside touch closes the dialog. The
		// user leaves through back-home or a successful delete, and both of those also finish the
		// activity.
		dialog.setCancelable(false);

		endHintView = (TextView) dialog.findViewById(R.id.tv_end_hint);
		watchCountView = (TextView) dialog.findViewById(R.id.tv_watch_count);
		deleteVideoView = (TextView) dialog.findViewById(R.id.tv_delete_video);
		backHomeView = (TextView) dialog.findViewById(R.id.tv_back_home);
		videoTimeView = (TextView) dialog.findViewById(R.id.tv_video_time);
		hostLiveInfoView = dialog.findViewById(R.id.ll_host_live_info);

		shareWeiboView = dialog.findViewById(R.id.ll_share_weibo);
		shareQqView = dialog.findViewById(R.id.ll_share_qq);
		shareQzoneView = dialog.findViewById(R.id.ll_share_space);
		shareWeichatView = dialog.findViewById(R.id.ll_share_weichat);
		shareFriendCircleView = dialog.findViewById(R.id.ll_share_friendcircle);
		ticketView = (TextView) dialog.findViewById(R.id.tv_get_kanpiao);

		// getArguments() must have been set before the dialog is shown, or this line throws a
		// NullPointerException.
		String watchCount = getArguments().getString("watch_count");
		videoId = getArguments().getString("vid");
		shareUrl = getArguments().getString("shareurl");
		shareTitle = getArguments().getString("share_title");
		boolean isHost = getArguments().getBoolean("is_host");
		long videoTime = getArguments().getLong("video_time");

		// The host-info block is made INVISIBLE rather than GONE, so it still takes up its space
		// and the rest of the layout does not shift.
		if (!isHost) {
			endHintView.setText("该直播已结束");
			deleteVideoView.setVisibility(View.GONE);
			videoTimeView.setVisibility(View.GONE);
			hostLiveInfoView.setVisibility(View.INVISIBLE);
		}

		watchCountView.setText(watchCount);
		ticketView.setText(getArguments().getString("gain_ticket_count"));
		// getLong returns 0 when "video_time" is absent, so the formatted duration is then zero.
		videoTimeView.setText(AppUtils.formatDuration(videoTime));

		deleteVideoView.setOnClickListener(this);
		backHomeView.setOnClickListener(this);
		shareWeiboView.setOnClickListener(this);
		shareQqView.setOnClickListener(this);
		shareQzoneView.setOnClickListener(this);
		shareWeichatView.setOnClickListener(this);
		shareFriendCircleView.setOnClickListener(this);

		return dialog;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (deleteRequest != null) {
			deleteRequest.cancel();
			deleteRequest = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == deleteVideoView) {
			final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
			confirmDialog.setTitle("删除录制的视频");
			confirmDialog.setContent("即将删除录制的视频");
			confirmDialog.setDenyAction("取消", new ConfirmDialog.OnDenyClickListener() {
				@Override
				public void onDeny() {
					confirmDialog.dismiss();
				}
			});
			confirmDialog.setConfirmAction("确定", new ConfirmDialog.OnConfirmClickListener() {
				@Override
				public void onConfirm() {
					// The confirm dialog is dismissed before the spinner appears, so only the
					// spinner stays on screen while the request runs.
					confirmDialog.dismiss();

					showProgress("正在删除视屏...");
					deleteVideo();
				}
			});
			confirmDialog.show();
		}

		if (v == backHomeView) {
			closeDialog();
		}
		// The current user id fills both of the first two ValidShareMessage arguments; the last
		// argument is the platform code.
		String userId = HkApplication.getInstance().getCurrentUserId();
		if (v == shareWeiboView) {
			ValidShareMessage shareMessage = new ValidShareMessage(userId, userId, videoId, "weibo");
			AppUtils.share(getString(R.string.share_content), ApiClient.coverUrl(shareImageUrl), shareUrl, SinaWeibo.NAME, shareTitle, shareMessage);
		}
		if (v == shareQqView ) {
			ValidShareMessage shareMessage = new ValidShareMessage(userId, userId, videoId, "qq");
			AppUtils.share(getString(R.string.share_content), ApiClient.coverUrl(shareImageUrl), shareUrl, QQ.NAME, shareTitle, shareMessage);
		}
		if (v == shareQzoneView ) {
			ValidShareMessage shareMessage = new ValidShareMessage(userId, userId, videoId, "qzone");
			AppUtils.share(getString(R.string.share_content), ApiClient.coverUrl(shareImageUrl), shareUrl, QZone.NAME, shareTitle, shareMessage);
		}
		if (v == shareWeichatView) {
			ValidShareMessage shareMessage = new ValidShareMessage(userId, userId, videoId, "wx");
			AppUtils.share(getString(R.string.share_content), ApiClient.avatarUrl(shareImageUrl), shareUrl, Wechat.NAME, shareTitle, shareMessage);
		}
		if (v == shareFriendCircleView) {
			ValidShareMessage shareMessage = new ValidShareMessage(userId, userId, videoId, "wx_timeline");
			AppUtils.share(getString(R.string.share_content), ApiClient.coverUrl(shareImageUrl), shareUrl, WechatMoments.NAME, shareTitle, shareMessage);
		}
	}

	private void closeDialog() {
		// Dismissing first and then finishing the activity closes the whole end screen, not just
		// the dialog.
		dialog.dismiss();
		getActivity().finish();
	}

	private void showProgress(String title) {
		// 5: progress dialog type
		progressDialog = new SweetAlertDialog(getActivity(), 5);
		progressDialog.getProgressHelper().setBarColor(ContextCompat.getColor(getActivity(), R.color.color_green_primary));
		progressDialog.setTitleText(title);
		progressDialog.show();
	}

	private void deleteVideo() {
		// The request is assigned to deleteRequest and queued in a single expression, so it is
		// stored before any callback can fire.
		ApiClient.addRequest(deleteRequest = ApiClient.getInstance().deleteLive(HkApplication.getInstance().getCurrentUserId(), videoId,
				new ApiCallback<JSONObject>() {
					@Override
					public void onError(VolleyError error) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// The field is cleared after cancelling, so onDestroy finds null and does
						// nothing more.
						if (deleteRequest != null) {
							deleteRequest.cancel();
							deleteRequest = null;
						}
						CustomToast.makeText(getActivity(), "删除失败！", 2000).show();
					}

					@Override
					public void onSuccess(JSONObject json) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// optInt returns 0 when "state" is missing, so a response without that key
						// is treated as a successful delete.
						int state = json.optInt("state");
						if (state == 0) {
							Log.d(TAG, "record delete successfully");
							closeDialog();
						} else {
							// A nonzero state is turned into a message only for the log line; the
							// user still sees the generic toast.
							String errorMsg = ErrorMessages.getErrorMessage(state, null);
							Log.d(TAG, "record delete failed:" + errorMsg);
							CustomToast.makeText(getActivity(), "删除失败！", 2000).show();
							onError(null);
						}
					}
				}));
	}
}
