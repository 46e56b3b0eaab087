/*
 * Shows an anchor's avatar, nickname, city and follow icon, loaded from the server for the current
 * user and the anchor id given through setAnchorId, and lets the user toggle following. Every
 * onResumeState reloads the detail. A tap on the follow icon sends a follow request and, when it
 * succeeds, flips the locally held is_follow value and redraws the icon. Each request is kept in a
 * field, so starting a new one cancels the one in flight, and onDestroy cancels both. Back presses
 * are passed to a BackListener and reported as handled.
 */
package com.obdavex.haokanlive.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.UserInfo;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.AppUtils;

import org.json.JSONObject;

public class AnchorFragment extends HkFragment implements View.OnClickListener {
    public static final String TAG = AnchorFragment.class.getSimpleName();
    private SimpleDraweeView portraitView; // 头像
    private TextView nameView; // 昵称
    private TextView locationView; // 地理位置信息
    private ImageView followButton; // 关注
    private String userId;
    private String anchorId;
    private UserInfo userInfo; // 主播信息
    /**
     * Receives back presses; handleBackPressed calls it and always returns true, so the fragment
     * consumes the press.
     */
    public interface BackListener {
        void onBack();
    }

    private BackListener listener;
    /**
     * The in-flight detail and follow requests. Each is cancelled before being replaced, and set
     * to null once it fails.
     */
    private Request detailRequest;
    private Request followRequest;

    /** The anchor whose detail and follow state the fragment shows. */
    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_anchor_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read when the view is created. If the user id or the anchor id is empty, neither
        // loadAnchorDetail nor requestFollow sends anything, so setAnchorId must be called before
        // the fragment resumes.
        userId = HkApplication.getInstance().getCurrentUserId();
        portraitView = (SimpleDraweeView) findViewByIdCompat(R.id.sdv_anchor_portrait);
        nameView = (TextView) findViewByIdCompat(R.id.tv_anchor_name);
        locationView = (TextView) findViewByIdCompat(R.id.tv_anchor_location);
        followButton = (ImageView) findViewByIdCompat(R.id.iv_anchor_follow);
        followButton.setOnClickListener(this);
    }

    @Override
    public void onResumeState() {
        super.onResumeState();
        loadAnchorDetail();
    }

    private void loadAnchorDetail() {
        // Cancelling the earlier load means only the latest response binds views when resumes
        // happen quickly one after another.
        if (detailRequest != null) {
            detailRequest.cancel();
        }
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(anchorId)) {
            detailRequest = ApiClient.getInstance().userInfo(userId, anchorId, new ApiCallback<JSONObject>() {
                @Override
                public void onError(VolleyError error) {
                    // Also reached with a null error from onSuccess when the server state is
                    // nonzero. In that case the field is cleared, but no network error is shown.
                    if (detailRequest != null) {
                        detailRequest.cancel();
                        detailRequest = null;
                    }
                    if (error != null) {
                        showNetworkError(error);
                        Log.e(TAG, error.toString());
                    }
                }

                @Override
                public void onSuccess(JSONObject response) {
                    Log.e(TAG, response.toString());
                    // A state of 0 means success. The "data" field is a JSON string parsed into
                    // UserInfo, and if parsing yields null the views keep their old content.
                    int state = response.optInt("state");
                    if (state == 0) {
                        String data = response.optString("data");
                        userInfo = (UserInfo) AppUtils.fromJson(data, UserInfo.class);
                        if (userInfo != null) {
                            bindUserInfo(userInfo);
                        }
                    } else {
                        // A nonzero state is turned into a message by ErrorMessages and shown for
                        // 2000 ms. onError(null) then clears the request field.
                        String errorMessage = ErrorMessages.getErrorMessage(state, getAppContext());
                        CustomToast.makeText(getHostActivityContext(), errorMessage, 2_000).show();
                        onError(null);
                    }
                }
            });
            ApiClient.addRequest(detailRequest);
        }
    }

    private void bindUserInfo(UserInfo userInfo) {
        // The raw avatar value goes through ApiClient.avatarUrl before it reaches the image view.
        portraitView.setImageURI(ApiClient.avatarUrl(userInfo.avatar));
        nameView.setText(userInfo.nickname);
        locationView.setText(userInfo.city);
        updateFollowIcon(userInfo);
    }

    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();
    }

    @Override
    public boolean handleBackPressed() {
        listener.onBack();
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view == followButton) {
            requestFollow();
        }
    }

    private void requestFollow() {
        if (followRequest != null) {
            followRequest.cancel();
        }
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(anchorId)) {
            followRequest = ApiClient.getInstance().follow(userId, anchorId, new ApiCallback<JSONObject>() {
                @Override
                public void onError(VolleyError error) {
                    if (followRequest != null) {
                        followRequest.cancel();
                        followRequest = null;
                    }
                    if (error != null) {
                        showNetworkError(error);
                    }
                }

                @Override
                public void onSuccess(JSONObject response) {
                    int state = response.optInt("state");
                    if (state == 0) {
                        // The response body is not read for the new state. It is derived by
                        // flipping the loaded value, so a follow tap needs userInfo from a
                        // finished detail load. For example, is_follow "0" becomes "1" and the
                        // followed icon appears.
                        if (userInfo != null) {
                            toggleFollowState();
                        }
                    } else {
                        String errorMessage = ErrorMessages.getErrorMessage(state, getAppContext());
                        CustomToast.makeText(getHostActivityContext(), errorMessage, 2_000).show();
                        onError(null);
                    }
                }
            });
            ApiClient.addRequest(followRequest);
        }
    }

    /**
     * 状态切换
     */
    private void toggleFollowState() {
        // Any value other than "0", including null, becomes "0".
        if ("0".equals(userInfo.is_follow)) {
            userInfo.is_follow = "1";
        } else {
            userInfo.is_follow = "0";
        }
        updateFollowIcon(userInfo);
    }

    private void updateFollowIcon(UserInfo userInfo) {
        // Values other than "0" and "1" leave the icon as it was.
        if ("0".equals(userInfo.is_follow)) {
            followButton.setImageResource(R.drawable.ic_anchor_follow);
        } else if ("1".equals(userInfo.is_follow)) {
            followButton.setImageResource(R.drawable.ic_anchor_followed);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (detailRequest != null) {
            detailRequest.cancel();
            detailRequest = null;
        }
        if (followRequest != null) {
            followRequest.cancel();
            followRequest = null;
        }
    }
}
