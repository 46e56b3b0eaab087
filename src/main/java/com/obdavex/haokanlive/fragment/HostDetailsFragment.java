/*
 * Shows another user's profile page, with follow, blacklist, messaging and live-room actions. On
 * view creation it reads the signed-in user from the application and the target uid from the host
 * activity. It then starts three independent requests: profile details, current broadcast state
 * and the top gift senders, and fills the views as each one answers. Each request lives in its own
 * field and is cancelled before it is reissued and when the fragment is destroyed. In every
 * callback a nonzero "state" shows a toast and then calls onError(null), which clears the field
 * without showing a second network message.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
import com.obdavex.haokanlive.activity.LivePlayActivity;
import com.obdavex.haokanlive.activity.ProfileVideoActivity;
import com.obdavex.haokanlive.activity.TicketContributorActivity;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.AnchorState;
import com.obdavex.haokanlive.model.HotVideo;
import com.obdavex.haokanlive.model.ResTopSendRank;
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

/**
 * A simple {@link Fragment} subclass.
 */
public class HostDetailsFragment extends BaseDetailFragment implements View.OnClickListener {

    /**
     * Builds the fragment with the target user placed in its arguments under the "User_Detail"
     * key, so the target survives fragment recreation like any argument bundle.
     */
    public static HostDetailsFragment newInstance(UserSimpleInfo targetUser) {
        Bundle args = new Bundle();
        args.putParcelable("User_Detail", targetUser);
        HostDetailsFragment fragment = new HostDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Host activity seen through its UidProvider role; it is set in onAttach, which runs before
     * onViewCreated reads the uid from it.
     */
    private UidProvider uidProvider;

    /**
     * The host must implement UidProvider; attaching to any other context throws
     * IllegalArgumentException at once, rather than failing later when the uid is first needed.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof UidProvider) {
            uidProvider = (UidProvider) context;
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Contract the host activity fulfils to tell this fragment whose profile to show; a null uid
     * makes every load method return without sending a request.
     */
    public interface UidProvider {
        String getUid();
    }

    public HostDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Inflates without attaching to the container, as a fragment must, because the fragment
     * manager adds the view itself.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_host_details, container, false);
    }

    /**
     * bindViews has to run first, because every listener below is set on a field that it fills.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();

        // The signed-in user is the "from" side of the user info and follow calls; the uid is the
        // profile being viewed.
        user = HkApplication.getInstance().getCurrentUser();
        uid = uidProvider.getUid();
        anchorBackLayout.setOnClickListener(this);
        broadcastStateText.setOnClickListener(this);
        portraitView.setOnClickListener(this);
        contributionLayout.setOnClickListener(this);
        followingLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        followButtonLayout.setOnClickListener(this);
        hostReplayLayout.setOnClickListener(this);
        letterLayout.setOnClickListener(this);
        blackLayout.setOnClickListener(this);

        // The three loads run in parallel with no ordering between them, so each show method must
        // cope with the others not having answered yet.
        loadBlackListState();
        loadAnchorState();
        loadTopRank();
    }

    /**
     * Cancelling every live request here stops Volley from delivering responses into views that no
     * longer exist; each field is also nulled so nothing keeps the request.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (userInfoRequest != null) {
            userInfoRequest.cancel();
            userInfoRequest = null;
        }
        if (topRankRequest != null) {
            topRankRequest.cancel();
            topRankRequest = null;
        }

        if (pendingRequest2 != null) {
            pendingRequest2.cancel();
            pendingRequest2 = null;
        }

        if (anchorStateRequest != null) {
            anchorStateRequest.cancel();
            anchorStateRequest = null;
        }

        if (liveRequest != null) {
            liveRequest.cancel();
            liveRequest = null;
        }

        if (followRequest != null) {
            followRequest.cancel();
            followRequest = null;
        }
    }

    /**
     * Despite the name, this fetches the target's profile as seen by the signed-in user and feeds
     * it to showUserInfo; it needs both uids and silently does nothing if either is missing.
     */
    private void loadBlackListState() {
        if (userInfoRequest != null) {
            userInfoRequest.cancel();
        }
        // The earlier request was already cancelled above, so returning here leaves no request
        // running for this slot.
        if (uid == null || user == null || user.uid == null) {
            return;
        }
        // The signed-in user's uid goes first and the target uid second; the answer includes
        // is_follow, which is relative to that pair.
        userInfoRequest = ApiClient.getInstance()
                .userInfo(user.uid, uid, new ApiCallback<JSONObject>() {
                    @Override
                    public void onError(VolleyError error) {
                        // Clearing the field marks the slot as free; responses with a nonzero
                        // state reach here with a null error, so only real transport failures show
                        // a network message.
                        if (userInfoRequest != null) {
                            userInfoRequest.cancel();
                            userInfoRequest = null;
                        }
                        if (error != null) {
                            showNetworkError(error);
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        // optInt returns 0 when "state" is absent, so a reply without that key is
                        // treated as success and goes on to parse "data".
                        int state = response.optInt("state");
                        if (state == 0) {
                            String content = response.optString("data");
                            // The result is kept in the userInfo field because the portrait click
                            // and the follow toggle read it later; a failed parse leaves it null
                            // and the views untouched.
                            userInfo = AppUtils.parseObject(content, UserInfo.class);
                            if (userInfo != null) {
                                showUserInfo(userInfo);
                            }
                        } else {
                            // Maps the server's state code to a readable message, for example a
                            // nonzero code becomes its matching text, shown for two seconds.
                            String message = ErrorMessages.getErrorMessage(state, getAppContext());
                            CustomToast.makeText(getHostActivityContext(), message,
                                    2000).show();
                            onError((VolleyError) null);
                        }

                    }
                });
        ApiClient.addRequest(userInfoRequest);
    }

    /**
     * Asks whether the target is broadcasting now; the answer decides whether the live label can
     * be tapped.
     */
    private void loadAnchorState() {
        if (anchorStateRequest != null) {
            anchorStateRequest.cancel();
        }
        if (uid == null) {
            return;
        }
        anchorStateRequest = ApiClient.getInstance()
                .nowPublish(uid, new ApiCallback<JSONObject>() {
                    @Override
                    public void onError(VolleyError error) {
                        if (anchorStateRequest != null) {
                            anchorStateRequest.cancel();
                            anchorStateRequest = null;
                        }

                        if (error != null) {
                            showNetworkError(error);
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        int state = response.optInt("state");
                        if (state == 0) {
                            String content = response.optString("data");
                            anchorState = AppUtils.parseObject(content, AnchorState.class);
                            // Called even when parsing yields null, so a failed parse actively
                            // resets the label to empty and not clickable.
                            showAnchorState(anchorState);
                        } else {
                            String message = ErrorMessages.getErrorMessage(state, getAppContext());
                            CustomToast.makeText(getHostActivityContext(), message,
                                    2000).show();
                            onError((VolleyError) null);
                        }
                    }
                });
        ApiClient.addRequest(anchorStateRequest);
    }

    /**
     * Fetches the gift-sender ranking for the target and fills up to three avatar slots.
     */
    private void loadTopRank() {
        if (topRankRequest != null) {
            topRankRequest.cancel();
        }
        if (uid == null) {
            return;
        }
        topRankRequest = ApiClient.getInstance()
                .topSendRanking(uid, new ApiCallback<JSONObject>() {
                    @Override
                    public void onError(VolleyError error) {
                        // Unlike the other loads, a transport failure here only clears the field
                        // and shows no message, so a missing ranking fails quietly.
                        if (topRankRequest != null) {
                            topRankRequest.cancel();
                            topRankRequest = null;
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        int state = response.optInt("state");
                        if (state == 0) {
                            String content = response.optString("data");
                            ResTopSendRank resTopSendRank = AppUtils.parseObject(content,
                                    ResTopSendRank.class);
                            // Requires a non-empty list before drawing, which is the precondition
                            // showTopContributors relies on, because it reads send_ranking without
                            // a null check.
                            if (resTopSendRank != null
                                    && resTopSendRank.send_ranking != null
                                    && resTopSendRank.send_ranking.size() > 0) {
                                showTopContributors(resTopSendRank);
                            }

                        } else {
                            String message = ErrorMessages.getErrorMessage(state, getAppContext());
                            CustomToast.makeText(getContext(), message,
                                    2000).show();
                            onError((VolleyError) null);
                        }
                    }
                });
        ApiClient.addRequest(topRankRequest);
    }

    /**
     * Fills the avatar slots in rank order and never clears them; with two entries, slots one and
     * two get images and slot three keeps whatever it showed before.
     */
    public void showTopContributors(ResTopSendRank resTopSendRank) {
        int count = resTopSendRank.send_ranking.size();
        if (count > 0) {
            Uri url1 = Uri.parse(ApiClient.avatarUrl(resTopSendRank.send_ranking.get(0).avatar));
            topAvatar1.setImageURI(url1);
        }

        if (count > 1) {
            Uri url2 = Uri.parse(ApiClient.avatarUrl(resTopSendRank.send_ranking.get(1).avatar));
            topAvatar2.setImageURI(url2);
        }

        if (count > 2) {
            Uri url3 = Uri.parse(ApiClient.avatarUrl(resTopSendRank.send_ranking.get(2).avatar));
            topAvatar3.setImageURI(url3);
        }
    }

    /**
     * The label is tappable only when the state carries a group_id; with null state or null
     * group_id it is blanked and made unclickable, so onClick never reaches enterLiveRoom for an
     * offline user.
     */
    private void showAnchorState(AnchorState anchorState) {
        if (anchorState == null || anchorState.group_id == null) {
            broadcastStateText.setClickable(false);
            broadcastStateText.setText("");
        } else {
            broadcastStateText.setClickable(true);
            broadcastStateText.setText("正在直播");
        }
    }

    /**
     * Sets every profile view from one reply; text fields are given the raw strings, so counts
     * such as follow_num appear exactly as the server sent them.
     */
    private void showUserInfo(UserInfo userInfo) {
        //Diamonds
        diamondsText.setText(userInfo.expenditure);

        //portrait view
        Uri uri = Uri.parse(ApiClient.avatarUrl(userInfo.avatar));
        portraitView.setImageURI(uri);

        //nickname
        nameText.setText(userInfo.nickname);

        idText.setText(userInfo.haokan_id);

        //Level
        int levelRes = 0;
        // An empty or null level falls back to 0 for picking the badge; a non-numeric level would
        // throw NumberFormatException here.
        if (!TextUtils.isEmpty(userInfo.level)) {
            levelRes = Integer.parseInt(userInfo.level);
        }
        // The numeric level chooses only the badge background, while the text shown is still the
        // raw level string.
        int value = AppUtils.levelDrawable(levelRes);
        levelText.setBackgroundResource(value);
        levelText.setText(userInfo.level);


        //gender
        int genderRes = AppUtils.getGenderIcon(userInfo.sex);
        // The gender icon resource comes from the sex string through AppUtils.getGenderIcon,
        // whatever value the server sends.
        genderIcon.setImageResource(genderRes);

        //City
        cityText.setText(userInfo.city);

        //Following
        followNumberText.setText(userInfo.follow_num);

        //All Fans
        fansNumberText.setText(userInfo.fans_num);

        //Money
        String money = AppUtils.formatCount(userInfo.ticket);
        // Only the ticket total goes through formatCount; the other counts are shown unformatted.
        moneyText.setText(money);

        // Set here on first load; afterwards toggleFollow keeps the label in sync without a
        // reload.
        showFollowState(userInfo);
        // age is the current year minus the birth year taken from the timestamp
        if (!TextUtils.isEmpty(this.userInfo.age)) {
            // Both this.userInfo and the parameter are the same object when called from
            // loadBlackListState; a value that is not numeric would make Long.parseLong throw.
            String year = AppUtils.formatTime("yyyy", Long.parseLong(this.userInfo.age));
            // The result counts calendar years only, so it is one higher than the exact age until
            // the birthday has passed in the current year.
            int age = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(year);
            ageText.setText(age + "");
        }

        // The raw emotion code is turned into display text by AppUtils.getEmotionText before it is
        // shown.
        showEmotion(this.userInfo.emotion);

        // The home field shows the same city value already shown in cityText.
        homeText.setText(this.userInfo.city);
        careerText.setText(this.userInfo.career);
        signText.setText(this.userInfo.signature);
    }

    /**
     * Keeps the code-to-text lookup in one place, so the label is always text from AppUtils and
     * never the raw code.
     */
    private void showEmotion(String emotion) {
        String txt = AppUtils.getEmotionText(emotion);
        emotionText.setText(txt);
    }

    /**
     * Only the exact string "1" counts as followed; "0", null or any other value shows the plain
     * follow label.
     */
    private void showFollowState(UserInfo userInfo) {
        if ("1".equals(userInfo.is_follow)) {
            followText.setText("已关注");
        } else {
            followText.setText("关注");
        }
    }

    /**
     * Every view is looked up through findViewByIdCompat, so this must run after the view exists,
     * which is why onViewCreated calls it first.
     */
    private void bindViews() {
        anchorBackLayout = (RelativeLayout) findViewByIdCompat(R.id.rl_anchor_back);
        diamondsText = (TextViewWithFont) findViewByIdCompat(R.id.tv_audience_diamonds_give);
        broadcastStateText = (TextViewWithFont) findViewByIdCompat(R.id.tv_anchor_broadcast_state);
        portraitView = (SimpleDraweeView) findViewByIdCompat(R.id.iv_anchor_portrait);
        nameText = (TextViewWithFont) findViewByIdCompat(R.id.tv_anchor_name);
        genderIcon = (ImageView) findViewByIdCompat(R.id.iv_anchor_gender);
        levelText = (TextView) findViewByIdCompat(R.id.tv_anchor_level);
        idText = (TextViewWithFont) findViewByIdCompat(R.id.tv_anchor_id_number);
        cityText = (TextViewWithFont) findViewByIdCompat(R.id.tv_anchor_city);
        contributionLayout = (RelativeLayout) findViewByIdCompat(R.id.rl_my_contribution);
        followingLayout = (LinearLayout) findViewByIdCompat(R.id.ll_my_follow);
        fansLayout = (LinearLayout) findViewByIdCompat(R.id.ll_my_fans);
        moneyLayout = (LinearLayout) findViewByIdCompat(R.id.ll_anchor_money);
        followNumberText = (TextViewWithFont) findViewByIdCompat(R.id.tv_anchor_follow_number);
        fansNumberText = (TextViewWithFont) findViewByIdCompat(R.id.tv_anchor_fans_number);
        moneyText = (TextViewWithFont) findViewByIdCompat(R.id.tv_anchor_money);
        followButtonLayout = (RelativeLayout) findViewByIdCompat(R.id.rl_follow);
        followText = (TextView) findViewByIdCompat(R.id.tv_follow);
        letterLayout = (RelativeLayout) findViewByIdCompat(R.id.rl_letter);
        topAvatar1 = (SimpleDraweeView) findViewByIdCompat(R.id.iv_my_contributors_1);
        topAvatar2 = (SimpleDraweeView) findViewByIdCompat(R.id.iv_my_contributors_2);
        topAvatar3 = (SimpleDraweeView) findViewByIdCompat(R.id.iv_my_contributors_3);

        ageText = (TextViewWithFont) findViewByIdCompat(R.id.tv_audience_age);
        emotionText = (TextViewWithFont) findViewByIdCompat(R.id.tv_audience_state);
        homeText = (TextViewWithFont) findViewByIdCompat(R.id.tv_audience_home);
        careerText = (TextViewWithFont) findViewByIdCompat(R.id.tv_audience_career);
        signText = (TextViewWithFont) findViewByIdCompat(R.id.tv_audience_sign);

        hostReplayLayout = (RelativeLayout) findViewByIdCompat(R.id.rl_host_replay);
        replayLabel = (TextViewWithFont) findViewByIdCompat(R.id.tv_replay);
        blackLayout = (RelativeLayout) findViewByIdCompat(R.id.rl_black);
        blackLabel = (TextView) findViewByIdCompat(R.id.tv_black);
        blackIcon = (ImageView) findViewByIdCompat(R.id.iv_black);
    }

    /**
     * Click targets are matched by identity against the bound fields, so a view that onViewCreated
     * never registered can never arrive here.
     */
    @Override
    public void onClick(View v) {
        if (v == anchorBackLayout) {
            handleActivityBack();
        } else if (v == broadcastStateText) {
            // The progress dialog is shown only after this guard, so an early tap does not leave a
            // spinner on screen.
            if (anchorState == null) {
                return;
            }
            showProgress("正在加载...", true);
            // A tap before the state has loaded does nothing; otherwise the label was made
            // clickable by a non-null anchorState with a group_id.
            enterLiveRoom(anchorState.vid);
        } else if (v == portraitView) {
            // The avatar extra is set only once the profile has loaded; an earlier tap opens the
            // viewer without it.
            Intent intent = new Intent(getActivity(), AvatarDisplayActivity.class);
            if (userInfo != null) {
                intent.putExtra("avatar_display", userInfo.avatar);
            }
            startActivity(intent);
        } else if (v == contributionLayout) {
            Intent intent = new Intent(getActivity(), TicketContributorActivity.class);
            intent.putExtra("ticket_contributor", uid);
            startActivity(intent);
        } else if (v == followingLayout) {
            Intent intent = new Intent(getActivity(), FollowerDisplayActivity.class);
            intent.putExtra("follower_display", uid);
            startActivity(intent);
        } else if (v == fansLayout) {
            Intent intent = new Intent(getActivity(), FansDisplayActivity.class);
            intent.putExtra("fans_display", uid);
            startActivity(intent);
        } else if (v == followButtonLayout) {
            followUser();
        } else if (v == hostReplayLayout) {
            Intent intent = new Intent(getActivity(), ProfileVideoActivity.class);
            intent.putExtra("uid", uid);
            startActivity(intent);
        } else if (v == letterLayout) {
            // Shown as not cancellable; it is left to handleAction("1") and its outcome to dismiss
            // it.
            showProgress(getString(R.string.loading), false);
            handleAction("1");
        } else if (v == blackLayout) {
            // toggleBlackList takes a list, so the single target is wrapped in a one-element list;
            // the label and icon are refreshed later through onBlackStateChanged.
            List<String> blacklist = new ArrayList<>();
            blacklist.add(targetUser.uid);
            toggleBlackList(blacklist);
        }
    }

    /**
     * Sends the same follow call whatever the current state and flips the local flag only after a
     * success reply, so the label never changes when the request fails.
     */
    @Override
    public void followUser() {
        if (followRequest != null) {
            followRequest.cancel();
        }
        if (uid == null || user == null) {
            return;
        }

        // Uses the signed-in user's uid as the actor and the target uid as the one being followed.
        followRequest = ApiClient.getInstance()
                .follow(user.uid, uid, new ApiCallback<JSONObject>() {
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
                    public void onResponse(JSONObject response) {
                        int state = response.optInt("state");
                        if (state == 0) {
                            // The toggle needs the loaded profile, so a success that arrives
                            // before the profile has loaded changes nothing on screen.
                            if (userInfo != null) {
                                toggleFollow();
                            }
                        } else {
                            String message = ErrorMessages.getErrorMessage(state, getAppContext());
                            CustomToast.makeText(getHostActivityContext(), message,
                                    2000).show();
                            onError((VolleyError) null);
                        }

                    }
                });
        ApiClient.addRequest(followRequest);
    }

    /**
     * Flips the local follow flag and toasts the result. Only the exact string "0" turns into
     * followed ("1"); any other value, null included, becomes "0" with the unfollowed toast.
     */
    private void toggleFollow() {
        if ("0".equals(userInfo.is_follow)) {
            userInfo.is_follow = "1";
            CustomToast.makeText(getHostActivityContext(),
                    "已关注", 2000).show();
        } else {
            userInfo.is_follow = "0";
            CustomToast.makeText(getHostActivityContext(),
                    "已取消关注", 2000).show();
        }
        showFollowState(userInfo);
    }

    /**
     * Looks up the broadcast by its vid and opens the player only if it is still a live stream;
     * the progress dialog shown by onClick is closed in onResponse.
     */
    private void enterLiveRoom(String vid) {
        if (liveRequest != null) {
            liveRequest.cancel();
        }

        liveRequest = ApiClient.getInstance()
                .videoInfo(vid, new ApiCallback<JSONObject>() {
                    @Override
                    public void onError(VolleyError error) {
                        if (liveRequest != null) {
                            liveRequest.cancel();
                            liveRequest = null;
                        }
                        if (error != null) {
                            showNetworkError(error);
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed before checking state, so every server reply, success or error
                        // code, closes the dialog.
                        progressDialog.dismiss();
                        int state = response.optInt("state");
                        if (state == 0) {
                            JSONObject info = response.optJSONObject("data");
                            // A missing "data" object means the broadcast is gone, so the ended
                            // toast is shown and nothing is opened.
                            if (info == null || info.toString().length() <= 0) {
                                CustomToast.makeText(getHostActivityContext(),
                                        "直播已结束！", 2000).show();
                                return;
                            }
                            HotVideo hotVideo = new HotVideo(info);
                            // Only type "0" is opened as a live room; any other type gets the same
                            // ended toast as missing data.
                            if ("0".equals(hotVideo.type)) {
                                openLiveRoom(hotVideo);
                            } else {
                                CustomToast.makeText(getHostActivityContext(),
                                        "直播已结束！", 2000).show();
                            }
                        } else {
                            String message = ErrorMessages.getErrorMessage(state, getAppContext());
                            CustomToast.makeText(getHostActivityContext(), message,
                                    2000).show();
                            onError((VolleyError) null);
                        }
                    }
                });
        ApiClient.addRequest(liveRequest);
    }

    /**
     * Hands the whole HotVideo to the player under the "hotvideo" extra, which the player reads
     * back by that key.
     */
    private void openLiveRoom(HotVideo hotVideo) {
        Intent intent = new Intent();
        intent.setClass(getHostActivityContext(), LivePlayActivity.class);
        intent.putExtra("hotvideo", hotVideo);
        startActivity(intent);
    }

    @Override
    public void onResumeState() {
        super.onResumeState();
    }

    /**
     * View references filled by bindViews; they are null until onViewCreated runs.
     */
    private RelativeLayout anchorBackLayout;
    private TextViewWithFont diamondsText;
    private TextViewWithFont broadcastStateText;
    private SimpleDraweeView portraitView;
    private TextViewWithFont nameText;
    private ImageView genderIcon;
    private TextView levelText;
    private TextViewWithFont idText;
    private TextViewWithFont cityText;
    private RelativeLayout contributionLayout;
    private LinearLayout followingLayout;
    private LinearLayout fansLayout;
    private LinearLayout moneyLayout;
    private TextViewWithFont followNumberText;
    private TextViewWithFont fansNumberText;
    private TextViewWithFont moneyText;
    private RelativeLayout followButtonLayout;
    private TextView followText;
    private RelativeLayout letterLayout;
    private SimpleDraweeView topAvatar1;
    private SimpleDraweeView topAvatar2;
    private SimpleDraweeView topAvatar3;

    private TextViewWithFont ageText;
    private TextViewWithFont emotionText;
    private TextViewWithFont homeText;
    private TextViewWithFont careerText;
    private TextViewWithFont signText;

    private RelativeLayout hostReplayLayout;
    private TextViewWithFont replayLabel;

    private RelativeLayout blackLayout;
    private TextView blackLabel;
    private ImageView blackIcon;

    /**
     * Signed-in user taken from the application at view creation; the user info and follow calls
     * skip when it is null.
     */
    private User user;

    /**
     * Target uid from the host; every load and navigation extra uses it.
     */
    private String uid;
    /**
     * In-flight request slots, one per kind; a slot is cancelled before reuse, cleared by its own
     * onError and cleared again in onDestroy.
     */
    private Request userInfoRequest;
    private Request topRankRequest;

    private Request pendingRequest2;
    private Request anchorStateRequest;
    private Request liveRequest;
    private Request followRequest;

    /**
     * Last broadcast state, or null until loaded or when parsing fails; onClick reads its vid.
     */
    private AnchorState anchorState;
    /**
     * Loaded profile, or null until loadBlackListState succeeds; toggleFollow changes its
     * is_follow in place.
     */
    private UserInfo userInfo;

    /**
     * Reflects the inherited blocked flag in the blacklist label and icon; it reads the flag only,
     * so whatever changes blocked must call this afterwards.
     */
    @Override
    public void onBlackStateChanged() {
        if (blocked) {
            blackLabel.setText("已拉黑");
            blackIcon.setImageResource(R.drawable.ic_black);
        } else {
            blackLabel.setText("拉黑");
            blackIcon.setImageResource(R.drawable.ic_no_black);
        }
    }
}
