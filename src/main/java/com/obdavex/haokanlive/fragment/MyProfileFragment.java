/*
 * Shows the signed-in user's profile page: a pull-to-zoom scroll view assembled from three
 * separately inflated layouts (head, zoom, content), filled from a user-info request, with each
 * row opening another screen. onViewCreated fixes the order: build the scroll view, read the
 * current user from HkApplication, bind child views, attach click listeners, then send the
 * request. requestUserInfo runs again on every onResumeState, cancelling whatever request is still
 * open; for users whose auth equals AppConfig.statusOn it also requests the top-sender ranking.
 * onPauseCleanup and onDestroyView cancel both requests. onClick routes taps by comparing the
 * clicked view with the fields set in bindViews.
 */
package com.obdavex.haokanlive.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.ConversationActivity;
import com.obdavex.haokanlive.activity.FansDisplayActivity;
import com.obdavex.haokanlive.activity.FollowerDisplayActivity;
import com.obdavex.haokanlive.activity.GiftRecordActivity;
import com.obdavex.haokanlive.activity.IdentifyHostActivity;
import com.obdavex.haokanlive.activity.KpiActivity;
import com.obdavex.haokanlive.activity.LevelActivity;
import com.obdavex.haokanlive.activity.MallActivity;
import com.obdavex.haokanlive.activity.MessageActivity;
import com.obdavex.haokanlive.activity.MyReplayActivity;
import com.obdavex.haokanlive.activity.ProfileEditActivity;
import com.obdavex.haokanlive.activity.ProfileVideoActivity;
import com.obdavex.haokanlive.activity.ProfitActivity;
import com.obdavex.haokanlive.activity.RechargeActivity;
import com.obdavex.haokanlive.activity.SettingActivity;
import com.obdavex.haokanlive.activity.SongListActivity;
import com.obdavex.haokanlive.activity.TicketContributorActivity;
import com.obdavex.haokanlive.activity.UploadVideoActivity;
import com.obdavex.haokanlive.activity.VipActivity;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.ResTopSendRank;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.model.UserInfo;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.AppConfig;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.utils.StringUtils;
import com.obdavex.haokanlive.view.widget.TextViewWithFont;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 我的资料
 */
public class MyProfileFragment extends HkFragment implements View.OnClickListener {

    /**
     * Snapshot of the application's current user taken in onViewCreated; its uid keys both
     * requests and the follow, fans, contribution and live screens, and while it is null no
     * request is sent and those rows do nothing.
     */
    private User user;
    /**
     * Last successfully parsed user-info response; it stays null until the first state-0 reply, so
     * the rows that need it ignore taps until then.
     */
    private UserInfo userInfo;

    /**
     * Inflater taken from the host activity in onViewCreated and used for the three scroll-view
     * parts; the one given to onCreateView is not kept.
     */
    private LayoutInflater inflater;
    private PullToZoomScrollViewEx scrollView;
    private View headView;
    private View zoomView;
    private View contentView;
    private View animatedView;
    /**
     * When true, the next onResumeState clears it and plays the header animation once.
     */
    private boolean pendingHeaderAnim;

    private RelativeLayout rewardLayout;
    private RelativeLayout vipLayout;
    private ImageView vipHeadIcon;
    private ImageView vipLevelIcon;
    private RelativeLayout songListLayout;

    // 顶部资料区域
    private RelativeLayout profileHeadLayout;
    private SimpleDraweeView portraitView;//头像
    private TextViewWithFont nameView;//昵称
    private ImageView genderIcon;//性别icon
    private TextViewWithFont idNumberView;//id号
    private LinearLayout followLayout;//关注
    private LinearLayout fansLayout;//粉丝
    private TextView followNumberView;//关注人数
    private TextView fansNumberView;//粉丝人数

    // 下方钱币、等级、消息、直播、钻石、收益、贡献这几个区域的变量
    private RelativeLayout rechargeLayout;// 充值
    private RelativeLayout levelLayout; // 等级
    private TextView levelView; // 等级数字
    private RelativeLayout settingLayout;// 设置
    private RelativeLayout diamondsLayout;// 钻石
    private RelativeLayout profitLayout;// 收益
    private RelativeLayout contributionLayout;// 贡献
    private RelativeLayout messageLayout;// 消息
    private RelativeLayout liveLayout;// 直播
    private TextView diamondView;// 钻石余额
    private TextView profitView;// 直播收益
    private TextView contributionView;// 贡献收益
    private TextView messageView;// 消息中心
    private TextView liveView;// 直播/时长

    /*** 监听标志类 */
    public interface ProfileCallbacks {
    }

    /**
     * Takes no arguments; everything shown comes from the application's current user and the
     * server.
     */
    public static MyProfileFragment newInstance() {
        return new MyProfileFragment();
    }

    /**
     * The user-info request still in flight, kept so it can be cancelled before a new one is sent
     * and when the page pauses or its view is destroyed; callbacks set it back to null on failure.
     */
    private Request profileRequest;
    /**
     * Same role as profileRequest, for the top-sender ranking request sent only for users whose
     * auth matches AppConfig.statusOn.
     */
    private Request rankRequest;
    private ProfileCallbacks listener;

    /**
     * The host activity must implement ProfileCallbacks; any other host fails here with
     * IllegalArgumentException as soon as the fragment is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ProfileCallbacks) {
            listener = (ProfileCallbacks) context;
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Only inflates the outer layout, with attachToRoot false so the fragment manager adds it; the
     * scroll view's three parts are inflated later in onViewCreated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_profile, container, false);
    }

    /**
     * Order matters: bindViews looks up children inside headView and contentView, so
     * inflateScrollViews must run first, and requestUserInfo sends nothing unless loadCurrentUser
     * has already set user.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inflater = LayoutInflater.from(getActivity());
        scrollView = findViewByIdCompat(R.id.scroll_view);
        inflateScrollViews();
        loadCurrentUser();
        bindViews();
        setClickListeners();
        requestUserInfo();
    }

    /**
     * Each part is inflated with no parent and handed to the scroll view, which places them as
     * header, zoom and scrolling content; headView and contentView are kept for bindViews.
     */
    private void inflateScrollViews() {
        headView = inflater.inflate(R.layout.my_profile_head_view, null, false);
        zoomView = inflater.inflate(R.layout.my_profile_zoom_view, null, false);
        contentView = inflater.inflate(R.layout.my_profile_content_view, null, false);
        scrollView.setHeaderView(headView);
        scrollView.setZoomView(zoomView);
        scrollView.setScrollContentView(contentView);
    }

    /***
     * 获取用户信息
     */
    private void requestUserInfo() {
        // Cancelling the previous request first means that only one user-info reply is in flight,
        // even though onResumeState calls this method on every resume.
        if (profileRequest != null) {
            profileRequest.cancel();
        }
        // Without a current user nothing is requested and the views keep the values from their
        // layouts.
        if (user != null) {
            profileRequest = ApiClient.getInstance().userInfo(user.uid, user.uid,
                    new ApiCallback<JSONObject>() {
                        // Clearing the field stops pause and destroy from cancelling a request
                        // that has already finished; a null error comes from onResponse after a
                        // non-zero state, which has already shown its own toast, so no network
                        // error is added.
                        @Override
                        public void onFailure(VolleyError error) {
                            if (profileRequest != null) {
                                profileRequest.cancel();
                                profileRequest = null;
                            }
                            if (error != null) {
                                showNetworkError(error);
                            }
                        }

                        @Override
                        public void onResponse(JSONObject response) {
                            // State 0 means success; any other state is turned into a message by
                            // ErrorMessages, shown as a two-second toast, then passed to onFailure
                            // with a null error.
                            int state = response.optInt("state");
                            if (state == 0) {
                                // The "data" field is read as a string and parsed into UserInfo;
                                // if parsing yields null the views are left as they were.
                                userInfo = (UserInfo) AppUtils.parseJson(response.optString("data"), UserInfo.class);
                                if (userInfo != null) {
                                    showUserInfo(userInfo);
                                }
                            } else {
                                String errorInfo = ErrorMessages.getErrorMessage(state, getAppContext());
                                CustomToast.makeText(getHostActivityContext(), errorInfo, 2000).show();
                                // The cast picks the VolleyError overload of onFailure for the
                                // null argument.
                                onFailure((VolleyError) null);
                            }
                        }
                    });
            ApiClient.addRequest(profileRequest);
            // 只有主播才请求贡献榜
            if (AppConfig.statusOn.equals(user.auth)) {
                if (rankRequest != null) {
                    rankRequest.cancel();
                }
                rankRequest = ApiClient.getInstance().topSendRanking(user.uid, new ApiCallback<JSONObject>() {
                    @Override
                    public void onFailure(VolleyError volleyError) {
                        if (rankRequest != null) {
                            rankRequest.cancel();
                            rankRequest = null;
                        }
                        if (volleyError != null) {
                            showNetworkError(volleyError);
                        }
                    }

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        int state = jsonObject.optInt("state");
                        if (state == 0) {
                            ResTopSendRank data = (ResTopSendRank) AppUtils.parseJson(jsonObject.optString("data"), ResTopSendRank.class);
                            if (data != null) {
                                if (data.send_ranking != null && data.send_ranking.size() > 0) {
                                }
                            }
                        } else {
                            // Same non-zero state handling as the user-info reply: toast the
                            // mapped message, then clear rankRequest through onFailure with a null
                            // error.
                            String errorInfo = ErrorMessages.getErrorMessage(state, getAppContext());
                            CustomToast.makeText(getHostActivityContext(), errorInfo, 2000).show();
                            onFailure((VolleyError) null);
                        }
                    }
                });
                ApiClient.addRequest(rankRequest);
            }
        }
    }

    /***
     * 显示用户信息
     *
     * @param info 信息
     */
    private void showUserInfo(UserInfo info) {

        // Numeric fields arrive as strings and are parsed with a fallback of 0, so a missing or
        // malformed value shows as the lowest level, no VIP and zero diamonds instead of failing.
        portraitView.setImageURI(ApiClient.avatarUrl(info.avatar));
        nameView.setText(info.nickname);
        idNumberView.setText(String.format(getString(R.string.id), info.haokan_id));

        // For example, "12" gives level 12 and picks that level's background, while null or ""
        // throws inside parseInt, is caught, and leaves 0; the raw string is still shown as the
        // level text below.
        int level = 0;
        try {
            level = Integer.parseInt(info.level);
        } catch (Exception e) {

        }
        int textViewIdsRes = AppUtils.getLevelBackgroundRes(level);
        levelView.setBackgroundResource(textViewIdsRes);
        int vip = 0;
        try {
            vip = Integer.parseInt(info.vip);
        } catch (Exception e) {

        }
        //  VIP 等级
        int vipRes = AppUtils.getLevelIconRes(vip);
        // AppUtils returns -1 when no icon applies to this VIP value; the icon then keeps whatever
        // state the layout gave it.
        if (vipRes != -1) {
            vipLevelIcon.setImageResource(vipRes);
            vipLevelIcon.setVisibility(View.VISIBLE);
        }
        //  VIP 头像
        int vipHeadRes = AppUtils.getVipHeadIconRes(vip);
        if (vipHeadRes != -1) {
            vipHeadIcon.setImageResource(vipHeadRes);
            vipHeadIcon.setVisibility(View.VISIBLE);
        }
        levelView.setText(info.level);

        int genderIdsRes = AppUtils.getGenderIcon(info.sex);
        genderIcon.setImageResource(genderIdsRes);

        followNumberView.setText(info.follow_num);
        fansNumberView.setText(info.fans_num);
        // residual_amount is parsed as a long before formatting, so a non-numeric value shows as
        // formatted zero.
        long diamonds = 0;
        try {
            diamonds = Long.parseLong(info.residual_amount);
        } catch (Exception e) {

        }
        diamondView.setText(AppUtils.formatAmount(diamonds));
        profitView.setText(AppUtils.formatAmount(info.ticket));
        contributionView.setText(AppUtils.formatAmount(info.ticket));
        messageView.setText(AppUtils.formatAmount(info.ticket) + "");


        // An empty duration is replaced with "0" so the line below shows "0.0"; this also writes
        // the change back into info, which is the same object later passed to ProfileEditActivity.
        if (StringUtils.isEmpty(info.duration)) {
            info.duration = "0";
        }
        // The duration is divided by 3600 and printed with one decimal, so "5400" shows as 1.5; a
        // non-numeric value throws NumberFormatException, which is caught, and the text is left
        // unchanged.
        try {
            liveView.setText(new DecimalFormat("#0.0").format(Float.parseFloat(info.duration) / 3600f) + "");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /***
     * 绑定所有的View，在inflate成功后才调用这个方法
     */
    private void bindViews() {

        // 顶部资料区域
        profileHeadLayout = headView.findViewById(R.id.rl_profile_head);
        // Header items are looked up in headView and the rest in contentView, so these must be the
        // views already handed to the scroll view; onClick relies on these fields being the very
        // objects that receive clicks.
        portraitView = headView.findViewById(R.id.iv_my_portrait);
        nameView = headView.findViewById(R.id.tv_my_name);
        genderIcon = headView.findViewById(R.id.iv_my_gender);
        vipLevelIcon = headView.findViewById(R.id.iv_vip_level);
        vipHeadIcon = headView.findViewById(R.id.iv_vip_head);
        idNumberView = headView.findViewById(R.id.tv_my_id_number);
        followLayout = contentView.findViewById(R.id.ll_my_follow);
        fansLayout = contentView.findViewById(R.id.ll_my_fans);
        followNumberView = contentView.findViewById(R.id.tv_my_follow_number);
        fansNumberView = contentView.findViewById(R.id.tv_my_fans_number);
        rechargeLayout = contentView.findViewById(R.id.rl_recharge);
        levelLayout = contentView.findViewById(R.id.rl_my_level);
        levelView = contentView.findViewById(R.id.tv_my_level_2);
        settingLayout = contentView.findViewById(R.id.rl_my_setting);
        diamondsLayout = contentView.findViewById(R.id.rl_diamonds);
        profitLayout = contentView.findViewById(R.id.rl_profit);
        contributionLayout = contentView.findViewById(R.id.rl_contribution);
        vipLayout = contentView.findViewById(R.id.rl_vip);
        messageLayout = contentView.findViewById(R.id.rl_meseage);
        liveLayout = contentView.findViewById(R.id.rl_live);
        diamondView = contentView.findViewById(R.id.tv_diamond);
        profitView = contentView.findViewById(R.id.tv_profit);
        contributionView = contentView.findViewById(R.id.tv_contribution);
        messageView = contentView.findViewById(R.id.tv_meseage);
        liveView = contentView.findViewById(R.id.tv_live);
        songListLayout = contentView.findViewById(R.id.rl_songlist);
        rewardLayout = contentView.findViewById(R.id.rl_my_reward);


        //动态获取屏幕的高宽
        DisplayMetrics dm = new DisplayMetrics();
        // The header is sized to the full screen width and 120 dp converted to pixels; with zoom
        // and parallax disabled the header keeps that size while scrolling.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenHeight = dm.heightPixels;
        int mScreenWidth = dm.widthPixels;
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(mScreenWidth, AppUtils.dpToPx(getHostActivityContext(), 120.0F));
        scrollView.setHeaderLayoutParams(headerParams);
        scrollView.setZoomEnabled(false);
        scrollView.setParallax(false);

        /**
         *  如果是观众的话就把贡献榜除掉
         */
        if (HkApplication.getInstance().getCurrentUser() != null) {
            // An auth of "0" hides the contribution row; when the application has no current user
            // the row stays visible.
            if ("0".equals(HkApplication.getInstance().getCurrentUser().auth)) {
                contributionLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置点击监听
     */
    private void setClickListeners() {
        ((ScrollView) scrollView.getPullRootView()).findViewById(R.id.rl_profile_head).setOnClickListener(this);
        ((ScrollView) scrollView.getPullRootView()).findViewById(R.id.iv_my_portrait).setOnClickListener(this);
        ((ScrollView) scrollView.getPullRootView()).findViewById(R.id.rl_recharge).setOnClickListener(this);
        ((ScrollView) scrollView.getPullRootView()).findViewById(R.id.rl_diamonds).setOnClickListener(this);
        ((ScrollView) scrollView.getPullRootView()).findViewById(R.id.rl_contribution).setOnClickListener(this);
        ((ScrollView) scrollView.getPullRootView()).findViewById(R.id.rl_vip).setOnClickListener(this);
        ((ScrollView) scrollView.getPullRootView()).findViewById(R.id.rl_meseage).setOnClickListener(this);
        ((ScrollView) scrollView.getPullRootView()).findViewById(R.id.rl_profit).setOnClickListener(this);
        ((ScrollView) scrollView.getPullRootView()).findViewById(R.id.rl_my_level).setOnClickListener(this);
        ((ScrollView) scrollView.getPullRootView()).findViewById(R.id.rl_my_setting).setOnClickListener(this);
        ((ScrollView) scrollView.getPullRootView()).findViewById(R.id.ll_my_follow).setOnClickListener(this);
        ((ScrollView) scrollView.getPullRootView()).findViewById(R.id.ll_my_fans).setOnClickListener(this);
        ((ScrollView) scrollView.getPullRootView()).findViewById(R.id.rl_my_reward).setOnClickListener(this);
        ((ScrollView) scrollView.getPullRootView()).findViewById(R.id.rl_live).setOnClickListener(this);
        ((ScrollView) scrollView.getPullRootView()).findViewById(R.id.rl_songlist).setOnClickListener(this);
        ((ScrollView) scrollView.getPullRootView()).findViewById(R.id.tv_my_replay).setOnClickListener(this);
        ((ScrollView) scrollView.getPullRootView()).findViewById(R.id.tv_my_identify).setOnClickListener(this);
        ((ScrollView) scrollView.getPullRootView()).findViewById(R.id.tv_my_gift_record).setOnClickListener(this);
        ((ScrollView) scrollView.getPullRootView()).findViewById(R.id.tv_my_conversation).setOnClickListener(this);
    }

    /**
     * Re-requesting on every resume refreshes counts and balances after the user returns from a
     * screen opened here, such as the profile editor or the mall.
     */
    @Override
    public void onResumeState() {
        super.onResumeState();
        requestUserInfo();
        if (pendingHeaderAnim) {
            pendingHeaderAnim = false;
            playHeaderAnimation();
        }
    }

    /**
     * Read once per view creation; a later change of current user is not seen until the view is
     * created again.
     */
    private void loadCurrentUser() {
        user = HkApplication.getInstance().getCurrentUser();
    }

    /**
     * Both requests are cancelled and cleared so a paused page gets no replies, and the next
     * resume starts fresh ones.
     */
    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();
        if (profileRequest != null) {
            profileRequest.cancel();
            profileRequest = null;
        }
        if (rankRequest != null) {
            rankRequest.cancel();
            rankRequest = null;
        }
    }

    /**
     * Hands the key to the host activity's back handling and returns true, so the caller treats
     * the press as consumed.
     */
    @Override
    public boolean handleBackPressed() {
        super.handleActivityBack();
        return true;
    }

    /**
     * Cancels any open request when the view goes away, so no reply is delivered into views that
     * no longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rankRequest != null) {
            rankRequest.cancel();
            rankRequest = null;
        }
        if (profileRequest != null) {
            profileRequest.cancel();
            profileRequest = null;
        }
    }

    /**
     * Bound rows are matched by identity with the fields from bindViews; the four text rows that
     * have no field are matched by id. Rows needing userInfo do nothing before the first
     * successful reply, and rows needing user do nothing without a current user.
     */
    @Override
    public void onClick(View v) {
        if (v == profileHeadLayout) {
            if (userInfo != null) {
                Intent intent = new Intent(getHostActivityContext(), ProfileEditActivity.class);
                intent.putExtra("user_info", userInfo);
                startActivity(intent);
            }
        } else if (v == portraitView) {
            if (userInfo != null) {
                Intent intent = new Intent(getHostActivityContext(), ProfileEditActivity.class);
                intent.putExtra("user_info", userInfo);
                startActivity(intent);
            }
        } else if (v == rechargeLayout) {
            if (userInfo != null) {
                Intent intent = new Intent(getHostActivityContext(), MallActivity.class);
                intent.putExtra("user_info", userInfo);
                startActivity(intent);
            }
        } else if (v == diamondsLayout) {
            startActivity(new Intent(getHostActivityContext(), RechargeActivity.class));
        } else if (v == songListLayout) {
            if (user == null) {
                return;
            }
            startActivity(new Intent(getHostActivityContext(), SongListActivity.class));
        } else if (v == vipLayout) {
            startActivity(new Intent(getActivity(), VipActivity.class));
        } else if (v == contributionLayout) {
            if (user != null) {
                Intent intent = new Intent(getHostActivityContext(), TicketContributorActivity.class);
                intent.putExtra("ticket_contributor", user.uid);
                startActivity(intent);
            }
        } else if (v == messageLayout) {
            if (userInfo != null) {
                startActivity(new Intent(getHostActivityContext(), MessageActivity.class));
            }
        } else if (v == profitLayout) {
            if (userInfo != null) {
                Intent intent = new Intent(getHostActivityContext(), ProfitActivity.class);
                // The profit screen gets userInfo.state under ProfitFragment.ARG_SIGN_ANCHOR.
                intent.putExtra(ProfitFragment.ARG_SIGN_ANCHOR, userInfo.state);
                startActivity(intent);
            }
        } else if (v == levelLayout) {
            startActivity(new Intent(getHostActivityContext(), LevelActivity.class));
        } else if (v == settingLayout) {
            // Request code 1 is the one checked in onActivityResult for the settings screen's
            // reply.
            startActivityForResult(new Intent(getHostActivityContext(), SettingActivity.class), 1);
        } else if (v == followLayout) {
            if (user != null) {
                Intent intent = new Intent(getHostActivityContext(), FollowerDisplayActivity.class);
                intent.putExtra("follower_display", user.uid);
                startActivity(intent);
            }
        } else if (v == fansLayout) {
            if (user != null) {
                Intent intent = new Intent(getHostActivityContext(), FansDisplayActivity.class);
                intent.putExtra("fans_display", user.uid);
                startActivity(intent);
            }
        } else if (v == liveLayout) {
            //最近直播
            if (user != null) {
                Intent intent = new Intent(getHostActivityContext(), ProfileVideoActivity.class);
                intent.putExtra("uid", user.uid);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.tv_my_replay) {
            startActivity(new Intent(getHostActivityContext(), MyReplayActivity.class));
        } else if (v.getId() == R.id.tv_my_identify) {
            startActivity(new Intent(getHostActivityContext(), IdentifyHostActivity.class));
        } else if (v.getId() == R.id.tv_my_gift_record) {
            startActivity(new Intent(getHostActivityContext(), GiftRecordActivity.class));
        } else if (v.getId() == R.id.tv_my_conversation) {
            startActivity(new Intent(getHostActivityContext(), ConversationActivity.class));
        } else if (v == rewardLayout) {
            startActivity(new Intent(getHostActivityContext(), KpiActivity.class));
        }
    }

    /**
     * Loads the head_out_left animation, starts it on animatedView and sets headView as the scroll
     * view's header again.
     */
    private void playHeaderAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.head_out_left);
        animatedView.startAnimation(animation);
        scrollView.setHeaderView(headView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        // Any OK result that carries a data Uri is handled here whatever its request code: if the
        // Uri resolves to a file path, the upload screen opens with that path.
        if (resultCode == Activity.RESULT_OK && result != null) {
            Uri uri = result.getData();
            String path = "";
            if (uri != null) {
                path = AppUtils.getPathFromUri(getActivity(), uri);
            }

            // TextUtils.isEmpty is true for both null and "", so a Uri that does not resolve to a
            // path opens nothing.
            if (!TextUtils.isEmpty(path)) {
                Intent intent = new Intent(getActivity(), UploadVideoActivity.class);
                intent.putExtra("upload_video_path", path);
                startActivity(intent);
            }


        }

        // Code 1 is the settings screen; its reply is checked for a "relogin_confirmed" extra with
        // that same value.
        switch (requestCode) {
            case 1:
                if (result != null) {
                    String loginConfirmed = result.getStringExtra("relogin_confirmed");
                    if (loginConfirmed != null && "relogin_confirmed".equals(loginConfirmed)) {
                    }
                }
                break;
            default:
                break;
        }
    }


}
