/*
 * Hosts LivePushFragment for the current user's own room. onCreate copies the stream settings from
 * the intent, shows the user's avatar and requests user info using the user's own id as the room
 * id. A state-0 reply adds the fragment, which reads the settings and parsed info back through the
 * PushHost getters. Failures leave the screen, and once the fragment exists back presses are
 * handed to it.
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
import com.obdavex.haokanlive.fragment.LivePushFragment;
import com.obdavex.haokanlive.model.UserInfo;
import com.obdavex.haokanlive.utils.AppUtils;

import org.json.JSONObject;

public class LivePushActivity extends HkActivity implements LivePushFragment.PushHost {

    private static final String TAG = LivePushActivity.class.getSimpleName();

    private LivePushFragment pushFragment;

    private String videoId;
    private String shareUrl;
    private String title;
    private String gameId;

    private String shareTitle;

    private Request enterRequest;
    private UserInfo userInfo;

    private SimpleDraweeView avatarView;

    /**
     * Stays 2 when the intent carries no "video_quality" extra.
     */
    private int videoQuality = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_push);

        if (getIntent() != null) {
            // Any of these extras may be absent and stay null; the getters below turn null into an
            // empty string, except getShareTitle.
            videoId = getIntent().getStringExtra("extra-args-vid");
            shareUrl = getIntent().getStringExtra("extra-args-share-url");
            title = getIntent().getStringExtra("extra-args-title");
            gameId = getIntent().getStringExtra("extra-args-game-id");
            shareTitle = getIntent().getStringExtra("share_title");
            videoQuality = getIntent().getIntExtra("video_quality", 2);
        }
        avatarView = (SimpleDraweeView) findView(R.id.sdv_avatar);
        AppUtils.loadImage(getActivityContext(), avatarView, ApiClient.avatarUrl(HkApplication.getInstance().getCurrentUser().avatar));
        // The current user's own id is used as the room id.
        enterRoom(HkApplication.getInstance().getCurrentUserId());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (enterRequest != null) {
            enterRequest.cancel();
            enterRequest = null;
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
                // No fragment exists yet at this point, so this falls through to the default back
                // handling.
                onActivityBackPressed();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                int state = jsonObject.optInt("state");
                if (state == 0) {
                    userInfo = AppUtils.parseJson(jsonObject.optString("data"), UserInfo.class);

                    // userInfo is set first so getAnchorInfo can return it once the fragment is
                    // running.
                    pushFragment = LivePushFragment.newInstance();
                    // commitAllowingStateLoss avoids the exception commit throws after state has
                    // been saved, at the cost of possibly losing this transaction if the activity
                    // is recreated.
                    getSupportFragmentTransaction().add(R.id.container, pushFragment).commitAllowingStateLoss();

                } else {
                    String errorMessage = ErrorMessages.getErrorMessage(state, getApplicationContext());
                    CustomToast.makeText(getActivityContext(), errorMessage, 2000).show();
                    // Passing null lets onFailure clear the request and leave the screen without a
                    // second error report.
                    onFailure((VolleyError) null);
                }
            }
        });
        ApiClient.addRequest(enterRequest);
    }


    @Override
    public String getVid() {
        // Never null: a missing extra comes back as an empty string.
        return videoId == null ? "" : videoId;
    }

    @Override
    public String getShareUrl() {
        return shareUrl == null ? "" : shareUrl;
    }

    @Override
    public String getStreamName() {
        return title == null ? "" : title;
    }

    @Override
    public String getGameId() {
        return gameId == null ? "" : gameId;
    }

    @Override
    public UserInfo getAnchorInfo() {
        return userInfo;
    }

    @Override
    public String getShareTitle() {
        // Unlike the other string getters, this one returns null when the extra was absent.
        return shareTitle;
    }

    @Override
    public int getVideoQuality() {
        return videoQuality;
    }

    @Override
    public boolean onActivityBackPressed() {
        // the fragment is only added once the user info has loaded
        if (pushFragment == null) {
            return super.onActivityBackPressed();
        }
        // Once the fragment is added it owns back handling; returning true reports the press as
        // consumed.
        pushFragment.handleBackPressed();
        return true;
    }
}
