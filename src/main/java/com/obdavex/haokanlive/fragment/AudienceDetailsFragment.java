/*
 * Shows another user's profile and the actions a viewer can take on it. Once the view exists, it
 * looks up its widgets, reads the signed-in user from the application and the viewed uid from the
 * host activity, then requests the profile and binds the JSON result into the views. Clicks open
 * the follower, fans, ticket-contributor or avatar screens, toggle following, start a chat or
 * change the block state inherited from BaseDetailFragment. The profile and follow requests are
 * kept in fields so that pause and destroy can cancel them and resume can restart a cancelled
 * profile load.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.AvatarDisplayActivity;
import com.obdavex.haokanlive.activity.FansDisplayActivity;
import com.obdavex.haokanlive.activity.FollowerDisplayActivity;
import com.obdavex.haokanlive.activity.TicketContributorActivity;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.model.UserInfo;
import com.obdavex.haokanlive.model.UserSimpleInfo;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.widget.TextViewWithFont;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class AudienceDetailsFragment extends BaseDetailFragment implements View.OnClickListener {
    private TextViewWithFont diamondsGiveText;
    private SimpleDraweeView portraitView;
    private TextViewWithFont nameText;
    private ImageView genderIcon;
    private TextView levelText;
    private TextViewWithFont idText;
    private TextViewWithFont cityText;
    private LinearLayout followerLayout;
    private LinearLayout fansLayout;
    private LinearLayout moneyLayout;
    private TextViewWithFont followNumberText;
    private TextViewWithFont fansNumberText;
    private TextViewWithFont myMoneyText;
    private TextViewWithFont moneyText;
    private TextViewWithFont ageText;
    private TextViewWithFont stateText;
    private TextViewWithFont homeText;
    private TextViewWithFont careerText;
    private TextViewWithFont signText;
    private RelativeLayout followLayout;
    private RelativeLayout letterLayout;
    private RelativeLayout blackLayout;
    private TextView followText;
    private TextView blackText;
    private ImageView blackIcon;
    private RelativeLayout backLayout;

    /**
     * Stays null until a response with state 0 parses. onResumeState reads null here, with a null
     * detailRequest, as a load still owed. toggleFollow edits its is_follow in place instead of
     * fetching again.
     */
    private UserInfo userInfo;

    /**
     * The uid comes from the host activity, not from the arguments. The follow, follower, fans and
     * ticket screens use it, while blocking and chat use targetUser from the arguments.
     */
    private String userId;
    private User currentUser;
    /**
     * Non-null while a request may be in flight. Failure, pause and destroy reset it to null, but
     * success leaves it set.
     */
    private Request detailRequest;
    private Request followRequest;
    private UserIdProvider callback;

    /**
     * The host activity must implement this; onAttach checks it, and onViewCreated asks it for the
     * uid to show.
     */
    public interface UserIdProvider {
        String getAudienceUid();
    }

    /**
     * The target is stored under "User_Detail", the key BaseDetailFragment reads in onViewCreated
     * to fill targetUser.
     */
    public static AudienceDetailsFragment newInstance(UserSimpleInfo targetUser) {
        Bundle args = new Bundle();
        args.putParcelable("User_Detail", targetUser);
        AudienceDetailsFragment fragment = new AudienceDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host without the interface fails here at attach time, rather than later with a
        // NullPointerException when onViewCreated calls callback.
        if (!(context instanceof UserIdProvider)) {
            throw new IllegalArgumentException();
        }
        callback = (UserIdProvider) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audience_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);

        // findViewByIdCompat searches getView(), so the lookup has to run here once the view
        // exists, not in onCreateView.
        initViews();

        this.currentUser = HkApplication.getInstance().getCurrentUser();

        this.userId = callback.getAudienceUid();

        backLayout.setOnClickListener(this);
        portraitView.setOnClickListener(this);
        followerLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        moneyLayout.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        letterLayout.setOnClickListener(this);
        blackLayout.setOnClickListener(this);

        // Runs last because the request needs both currentUser and userId, which are set just
        // above.
        loadUserDetail();
    }

    @Override
    public void onResumeState() {
        super.onResumeState();
        // A profile load that the pause cancelled starts again.
        if (userInfo == null && detailRequest == null) {
            loadUserDetail();
        }
    }

    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();

        // Resetting both fields to null is what lets onResumeState see a missing profile request
        // and reload it. A cancelled follow request is not restarted.
        if (detailRequest != null) {
            detailRequest.cancel();
            detailRequest = null;
        }

        if (followRequest != null) {
            followRequest.cancel();
            followRequest = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The base class's onDestroy, called above, separately cancels the latest block request.
        if (followRequest != null) {
            followRequest.cancel();
            followRequest = null;
        }
        if (detailRequest != null) {
            detailRequest.cancel();
            detailRequest = null;
        }
    }

    private void initViews() {
        backLayout = findViewByIdCompat(R.id.rl_audience_back);
        diamondsGiveText = findViewByIdCompat(R.id.tv_audience_diamonds_give);
        portraitView = findViewByIdCompat(R.id.iv_audience_portrait);
        nameText = findViewByIdCompat(R.id.tv_audience_name);
        genderIcon = findViewByIdCompat(R.id.iv_audience_gender);
        levelText = findViewByIdCompat(R.id.tv_audience_level);
        idText = findViewByIdCompat(R.id.tv_audience_id_number);
        cityText = findViewByIdCompat(R.id.tv_audience_city);
        followerLayout = findViewByIdCompat(R.id.ll_my_follow);
        fansLayout = findViewByIdCompat(R.id.ll_my_fans);
        moneyLayout = findViewByIdCompat(R.id.ll_my_money);
        followNumberText = findViewByIdCompat(R.id.tv_audience_follow_number);
        fansNumberText = findViewByIdCompat(R.id.tv_audience_fans_number);
        myMoneyText = findViewByIdCompat(R.id.tv_my_money);
        moneyText = findViewByIdCompat(R.id.tv_audience_money);
        ageText = findViewByIdCompat(R.id.tv_audience_age);
        stateText = findViewByIdCompat(R.id.tv_audience_state);
        homeText = findViewByIdCompat(R.id.tv_audience_home);
        careerText = findViewByIdCompat(R.id.tv_audience_career);
        signText = findViewByIdCompat(R.id.tv_audience_sign);
        followLayout = findViewByIdCompat(R.id.rl_audience_concern);
        followLayout = findViewByIdCompat(R.id.rl_follow);
        followText = findViewByIdCompat(R.id.tv_follow);
        letterLayout = findViewByIdCompat(R.id.rl_letter);
        blackLayout = findViewByIdCompat(R.id.rl_black);
        blackText = findViewByIdCompat(R.id.tv_black);
        blackIcon = findViewByIdCompat(R.id.iv_black);
    }

    private void loadUserDetail() {
        // An earlier profile request is cancelled so that only the newest response binds the
        // views.
        if (detailRequest != null) {
            detailRequest.cancel();
        }

        // Reading currentUser.uid needs a signed-in user; a null currentUser throws a
        // NullPointerException here.
        detailRequest = ApiClient.getInstance().userInfo(currentUser.uid, userId, new ApiCallback<JSONObject>() {
            @Override
            public void onFailure(VolleyError error) {
                if (detailRequest != null) {
                    detailRequest.cancel();
                    detailRequest = null;
                }

                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                // optInt returns 0 when "state" is absent, so a response without that key is taken
                // as success.
                int state = response.optInt("state");
                if (state == 0) {
                    userInfo = AppUtils.fromJson(response.optString("data"), UserInfo.class);

                    if (userInfo != null) {
                        bindUserInfo(userInfo);
                    }
                } else {
                    // A non-zero state is turned into text by ErrorMessages and shown as a toast.
                    // Calling onFailure with null then resets detailRequest without a second
                    // network-error message, since showNetworkError runs only for a non-null
                    // error.
                    String errorMsg = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), errorMsg, 2000).show();
                    onFailure((VolleyError) null);
                }
            }
        });
        ApiClient.addRequest(detailRequest);
    }

    private void bindUserInfo(UserInfo userInfo) {
        diamondsGiveText.setText(userInfo.expenditure);
        portraitView.setImageURI(ApiClient.avatarUrl(userInfo.avatar));
        nameText.setText(userInfo.nickname);
        // level must be a decimal integer string, or parseInt throws. For example, "12" selects
        // getLevelBackground(12) as the background, and "12" is also shown as the text.
        int level = AppUtils.getLevelBackground(Integer.parseInt(userInfo.level));
        levelText.setBackgroundResource(level);
        levelText.setText(userInfo.level);
        int sex = AppUtils.getGenderIcon(userInfo.sex);
        genderIcon.setImageResource(sex);
        idText.setText(userInfo.haokan_id);
        followNumberText.setText(userInfo.follow_num);
        fansNumberText.setText(userInfo.fans_num);
        moneyText.setText(AppUtils.formatTicket(userInfo.ticket));
        cityText.setText(userInfo.city);
        // age holds a timestamp that is formatted down to its year and subtracted from the current
        // year. A birth year 30 years before the current one shows "30". Only years are compared,
        // and a null or empty age leaves the field as it was.
        if (userInfo.age != null && !userInfo.age.isEmpty()) {
            String year = AppUtils.formatDate("yyyy", Long.parseLong((userInfo.age)));
            int age = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(year);
            ageText.setText(age + "");
        }
        showState(userInfo.emotion);
        homeText.setText(userInfo.city);
        careerText.setText(userInfo.career);
        signText.setText(userInfo.signature);
        updateFollowButton(userInfo);
    }

    private void updateFollowButton(UserInfo userInfo) {
        // Only the exact string "1" shows the followed label; "0", null or any other value shows
        // the plain follow label.
        if ("1".equals(userInfo.is_follow)) {
            followText.setText("已关注");
        } else {
            followText.setText("关注");
        }
    }

    private void showState(String state) {
        String s = AppUtils.getEmotionText(state);
        stateText.setText(s);
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by identity against the views given this listener in onViewCreated.
        if (v == backLayout) {
            handleActivityBack();
        } else if (v == portraitView) {
            Intent intent = new Intent(getActivity(), AvatarDisplayActivity.class);
            // 有头像时才传给显示页
            if (null != userInfo) {
                intent.putExtra("avatar_display", userInfo.avatar);
            }
            startActivity(intent);
        } else if (v == followerLayout) {
            // The follower, fans and ticket screens each receive userId under their own extra key.
            Intent intent = new Intent(getActivity(), FollowerDisplayActivity.class);
            intent.putExtra("follower_display", userId);
            startActivity(intent);
        } else if (v == fansLayout) {
            Intent intent = new Intent(getActivity(), FansDisplayActivity.class);
            intent.putExtra("fans_display", userId);
            startActivity(intent);
        } else if (v == moneyLayout) {
            Intent intent = new Intent(getActivity(), TicketContributorActivity.class);
            intent.putExtra("ticket_contributor", userId);
            startActivity(intent);
        } else if (v == followLayout) {
            followUser();
        } else if (v == letterLayout) {
            // After showing a progress indicator, action "1" makes the base class go straight to
            // openChat, so the dialog branches for "2" and "3" are not reached from this button.
            showProgress(getString(R.string.loading), false);
            handleAction("1");
        } else if (v == blackLayout) {
            // A one-item list holding targetUser.uid from the arguments, not userId. Whether this
            // blocks or unblocks is decided in the base class from blocked.
            List<String> ids = new ArrayList<>();
            ids.add(targetUser.uid);
            toggleBlackList(ids);
        }
    }

    /**
     * Overrides the base class's empty hook, so the confirm button of the base class's
     * not-following dialog also sends this request.
     */
    @Override
    public void followUser() {
        if (followRequest != null) {
            followRequest.cancel();
        }
        // With a null userId, no request is sent and any earlier follow request stays cancelled.
        if (userId != null) {
            followRequest = ApiClient.getInstance().follow(currentUser.uid, userId, new ApiCallback<JSONObject>() {
                @Override
                public void onFailure(VolleyError error) {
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
                        // The local flag changes only when a profile has been loaded. Otherwise
                        // the server result is not reflected until the next load.
                        if (userInfo != null) {
                            toggleFollow();
                        }
                    } else {
                        String errorMsg = ErrorMessages.getErrorMessage(state, getAppContext());
                        CustomToast.makeText(getHostActivityContext(), errorMsg, 2000).show();
                        onFailure((VolleyError) null);
                    }
                }
            });
            ApiClient.addRequest(followRequest);
        }
    }

    private void toggleFollow() {
        // Only "0" becomes "1". Any other value, including "1" or null, becomes "0", and the toast
        // and button follow the new value.
        if ("0".equals(userInfo.is_follow)) {
            userInfo.is_follow = "1";
            CustomToast.makeText(getHostActivityContext(), "已关注", 2000).show();
        } else {
            userInfo.is_follow = "0";
            CustomToast.makeText(getHostActivityContext(), "已取消关注", 2000).show();
        }

        updateFollowButton(userInfo);
    }

    @Override
    public void onBlackStateChanged() {
        // blocked has already been set by the base class before this hook is called. Both branches
        // clear the text and choose an icon by state.
        if (blocked) {
            blackText.setText("");
            blackIcon.setImageResource(R.drawable.ic_black);
        } else {
            blackText.setText("");
            blackIcon.setImageResource(R.drawable.ic_no_black);
        }
    }
}
