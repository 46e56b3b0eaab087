/*
 * Shows the end-of-stream screen to a viewer, using the room, video and user that the host
 * activity supplies through FinishLiveCallback. It displays the room's watch count and hides the
 * follow button when the user already follows the host. Follow sends one request, and whether it
 * succeeds or fails the screen then goes back through handleBackPressed, the same path the
 * back-home button takes. The pending follow request is cancelled when the view is destroyed.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.HotVideo;
import com.obdavex.haokanlive.model.LiveRoomInfo;
import com.obdavex.haokanlive.model.UserInfo;

import org.json.JSONObject;

public class MemberFinishLiveFragment extends HkFragment implements View.OnClickListener {

    private TextView watchCountText, followHostText, backHomeText;
    private View weiboShare, qqShare, spaceShare, weChatShare, friendCircleShare;
    private final int sourceType = 1;

    /**
     * Pending follow request; set to null on failure or on view destruction.
     */
    private Request followRequest;
    private FinishLiveCallback callback;
    private UserInfo userInfo;
    private String shareUrl;

    /**
     * The host activity supplies these three objects. getHotVideo must be non-null by
     * onViewCreated, because its share_url is read there without a check.
     */
    public interface FinishLiveCallback {
        LiveRoomInfo getLiveRoomInfo();
        HotVideo getHotVideo();
        UserInfo getUserInfo();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching to a context that does not implement FinishLiveCallback throws
        // IllegalArgumentException.
        if (context instanceof FinishLiveCallback) {
            callback = (FinishLiveCallback) context;
        } else {
            throw new IllegalArgumentException();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_member_finish_live, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        userInfo = callback.getUserInfo();
        shareUrl = callback.getHotVideo().share_url;

        watchCountText = (TextView) findViewByIdCompat(R.id.tv_watch_count);
        followHostText = (TextView) findViewByIdCompat(R.id.tv_follow_host);
        backHomeText = (TextView)findViewByIdCompat(R.id.tv_back_home);
        weiboShare = findViewByIdCompat(R.id.ll_share_weibo);
        qqShare = findViewByIdCompat(R.id.ll_share_qq);
        spaceShare = findViewByIdCompat(R.id.ll_share_space);
        weChatShare = findViewByIdCompat(R.id.ll_share_weichat);
        friendCircleShare = findViewByIdCompat(R.id.ll_share_friendcircle);

        followHostText.setOnClickListener(this);
        backHomeText.setOnClickListener(this);
        weiboShare.setOnClickListener(this);
        qqShare.setOnClickListener(this);
        spaceShare.setOnClickListener(this);
        weChatShare.setOnClickListener(this);
        friendCircleShare.setOnClickListener(this);

        LiveRoomInfo liveRoomInfo = callback.getLiveRoomInfo();
        if (liveRoomInfo != null) {
            // Appending an empty string turns the count into text before it is set on the view.
            watchCountText.setText(liveRoomInfo.getWatchCount() + "");
        }

        // A local variable reads the same user again. An is_follow value of "1" means already
        // following, so the follow button is removed from the layout.
        UserInfo userInfo = callback.getUserInfo();
        if (userInfo != null && "1".equals(userInfo.is_follow)) {
            followHostText.setVisibility(View.GONE);
        }
    }


    @Override
    public void onResumeState() {
        super.onResumeState();
    }


    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();
    }


    @Override
    public boolean handleBackPressed() {
        // Back is handed to the host activity, and returning true marks the press as consumed.
        super.handleActivityBack();

        return true;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here stops the follow callback from running after the views are gone.
        if (followRequest != null) {
            followRequest.cancel();
            followRequest = null;
        }
    }


    @Override
    public void onClick(View v) {
        if (v == followHostText) {
            // The follow target is the uid of the video that just ended.
            followHost(callback.getHotVideo().uid);
        }

        if (v == backHomeText) {
            handleBackPressed();
        }
    }


    private void followHost(String targetId) {
        // The follower is the application's current user, not the userInfo read in onViewCreated.
        followRequest = ApiClient.getInstance().follow(HkApplication.getInstance().getCurrentUserId(),
                targetId, new ApiCallback<JSONObject>() {

                    @Override
                    public void onError(VolleyError error) {
                        if (followRequest != null) {
                            followRequest.cancel();
                            followRequest = null;
                        }
                        if (error != null) {
                            showNetworkError(error);
                        }

                        // A network failure also leaves the screen, after the error has been
                        // shown.
                        handleBackPressed();
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        int state = response.optInt("state");
                        // State 0 means the follow went through; it is only logged and shows no
                        // message.
                        if (state == 0) {
                            Log.d("MemberFinishFragment", "follow host successfully");
                        } else {
                            Log.d("MemberFinishFragment", "follow host failed:" +
                                    ErrorMessages.getErrorMessage(state, getAppContext()));
                            // release the request the same way as on a network error
                            onError((VolleyError) null);
                        }

                        // go back whether the follow succeeded or failed
                        handleBackPressed();
                    }
                });

        ApiClient.addRequest(followRequest);
    }
}
