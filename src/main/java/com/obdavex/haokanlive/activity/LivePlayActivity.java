/*
 * Opens a full-screen, screen-on player for the live room described by the HotVideo passed in the
 * intent. onCreate loads that video's avatar, then requests user info for the room. Only a state-0
 * reply creates LivePlayFragment and adds it to the container. The fragment reads the video and
 * the parsed user info back through the LiveDataProvider getters, and any error or non-zero state
 * leaves through onActivityBackPressed.
 */
package com.obdavex.haokanlive.activity;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.fragment.LivePlayFragment;
import com.obdavex.haokanlive.model.HotVideo;
import com.obdavex.haokanlive.model.UserInfo;
import com.obdavex.haokanlive.utils.AppUtils;

import org.json.JSONObject;

/**
 * 直播播放Activity
 */
public class LivePlayActivity extends HkActivity implements LivePlayFragment.LiveDataProvider {

    public static final String TAG = LivePlayActivity.class.getSimpleName();


    private LivePlayFragment playFragment;

    private Request enterRequest;

    private UserInfo userInfo;

    private SimpleDraweeView avatarView;

    private HotVideo hotVideo;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //取消状态栏.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //点亮屏幕
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature has to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_play);

        avatarView = (SimpleDraweeView) findView(R.id.sdv_avatar);
        if (getIntent() != null) {
            hotVideo = getIntent().getParcelableExtra("hotvideo");
        }
        // Without a "hotvideo" extra, no avatar is loaded, no room request is made and no fragment
        // is ever added.
        if (hotVideo != null) {
            AppUtils.loadImage(getActivityContext(), avatarView, ApiClient.avatarUrl(hotVideo.avatar));
            // The video's uid serves as the room id.
            enterRoom(hotVideo.uid);
        }

    }

    private void enterRoom(String roomId) {
        // Only one entry request is kept; an earlier one is cancelled first.
        if (enterRequest != null) {
            enterRequest.cancel();
        }
        enterRequest = ApiClient.getInstance().userInfo(HkApplication.getInstance().getCurrentUserId(), roomId, new ApiCallback<JSONObject>() {
            @Override
            public void onFailure(VolleyError volleyError) {
                if (enterRequest != null) {
                    enterRequest.cancel();
                    enterRequest = null;
                }
                if (volleyError != null) {
                    dealWithVolleyError(volleyError);
                }
                // A failed entry closes the player.
                onActivityBackPressed();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                int state = jsonObject.optInt("state");
                if (state == 0) {
                    userInfo = AppUtils.parseJson(jsonObject.optString("data"), UserInfo.class);

                    // userInfo is assigned before the fragment is created, so getUserInfo returns
                    // the parsed value once the fragment exists.
                    playFragment = LivePlayFragment.newInstance();
                    // commitAllowingStateLoss lets the commit go through even if the reply arrives
                    // after the activity's state was saved, where commit would throw; such a
                    // transaction can be lost if the activity is recreated.
                    getSupportFragmentTransaction().add(R.id.container, playFragment).commitAllowingStateLoss();

                } else {
                    String errorMessage = ErrorMessages.getErrorMessage(state, getApplicationContext());
                    CustomToast.makeText(getActivityContext(), errorMessage, 2000).show();
                    // Passing null lets onFailure clear the request and close the screen without a
                    // second error report.
                    onFailure((VolleyError) null);
                    onActivityBackPressed();
                }
            }
        });
        ApiClient.addRequest(enterRequest);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (enterRequest != null) {
            enterRequest.cancel();
            enterRequest = null;
        }
    }

    @Override
    public HotVideo getHotVideo() {
        return hotVideo;
    }

    @Override
    public UserInfo getUserInfo() {
        return userInfo;
    }
}
