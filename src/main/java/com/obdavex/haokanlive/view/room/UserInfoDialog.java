/*
 * A dialog that loads one room user's profile from the server and offers the viewer a moderation
 * or report action sheet for that user. Callers must call setRank and bindFragment before the
 * dialog is shown, because onCreate at once reads the rank, the fragment and its manager model to
 * build the sheet and to request the profile. The request moves the dialog from the loading view
 * to the content view on success, or to the error view, whose tap retries. Manager, silence and
 * kick actions go through the Tencent IM group manager and, on success, change the manager, forbid
 * and black lists of the fragment's shared UserManagerModel, so later sheets reflect them. Pending
 * follow, report and profile requests are cancelled when the dialog leaves the window.
 */
package com.obdavex.haokanlive.view.room;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.UserDetailsActivity;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.fragment.LiveHkFragment;
import com.obdavex.haokanlive.fragment.LivePushFragment;
import com.obdavex.haokanlive.protocol.ChatMessages;
import com.obdavex.haokanlive.accountim.ImManager;
import com.obdavex.haokanlive.log.Logger;
import com.obdavex.haokanlive.model.CustomShotOffMessage;
import com.obdavex.haokanlive.model.UserInfo;
import com.obdavex.haokanlive.model.UserManagerModel;
import com.obdavex.haokanlive.model.UserRank;
import com.obdavex.haokanlive.model.UserSimpleInfo;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.CommonUtils;
import com.obdavex.haokanlive.view.actionsheet.ActionSheetItem;
import com.obdavex.haokanlive.view.actionsheet.ActionSheetView;
import com.obdavex.haokanlive.view.bottomsheet.BottomSheetLayout;
import com.google.gson.GsonBuilder;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.tencent.TIMCallBack;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberRoleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 用户信息弹窗
 */
public class UserInfoDialog extends Dialog implements View.OnClickListener, ActionSheetView.ActionSheetListener {

    /**
     * Hosts the action sheet over the dialog; showSheet and dismissSheet swap which sheet it
     * shows.
     */
    private BottomSheetLayout bottomSheet;
    private View contentView;
    /**
     * loadingView, contentView and errorView are switched by showLoading, showContent and
     * showError so that only one is visible at a time.
     */
    private View loadingView;
    private View errorView;
    private ProgressWheel progressWheel;
    private TextView reportButton;  // 举报按钮
    private SimpleDraweeView closeButton; // 关闭按钮
    private SimpleDraweeView userHeadView;  // 用户头像
    private SimpleDraweeView userLevelView; // 用户等级
    private SimpleDraweeView contributorHeadView;
    private SimpleDraweeView manageHeadView;
    private TextView userNameView;
    private ImageView userLevelIcon;
    private TextView userIdView;
    private TextView userLocationView;
    private TextView verifyInfoView;
    private TextView signatureView; // 用户签名
    private TextView followsView;
    private TextView fansView; // 粉丝数
    private TextView contributeView; // 贡献
    private TextView kanpiaoView;
    private TextView followButton;  // 关注按钮
    private TextView connectButton;
    private TextView homepageButton; // 进入个人主页按钮
    private SimpleDraweeView guardHeadView;

    /**
     * Supplies the anchor id, group id, viewer role, IM sending and the manager model; set through
     * bindFragment.
     */
    private LiveHkFragment fragment;

    /**
     * Null until loadUserInfo succeeds; the homepage click, follow toggle and moderation actions
     * read its uid.
     */
    private UserInfo userInfo;
    /**
     * The three requests are kept so that a new call or onDetachedFromWindow can cancel the one in
     * flight.
     */
    private Request followRequest;
    private Request reportRequest;
    private Request userInfoRequest;

    /**
     * Taken from the fragment, so the lists changed here are the same lists the fragment and later
     * dialogs see.
     */
    private UserManagerModel managerModel; // 管理员列表等model
    /**
     * The target user: uid keys every request and list lookup, and role is rewritten by
     * buildActionSheet and by the manager actions.
     */
    private UserRank rank;
    private ActionSheetView actionSheet; // ActionSheet 工具类
    private List<ActionSheetItem> actionItems; // item 列表

    public UserInfoDialog(Context context) {
        this(context, R.style.HoKan_Theme_RoomDialog);
    }

    public UserInfoDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    private void init() {
        setCancelable(true);
        setCanceledOnTouchOutside(true); // “可取消” 与 “触摸dialog之外是否取消”是两个概念
    }

    /**
     * Must be called before the dialog is shown; loadUserInfo and buildActionSheet dereference
     * rank.
     */
    public void setRank(UserRank rank) {
        this.rank = rank;
    }

    /**
     * Caches the fragment's manager model at bind time, so it must come before show as well.
     */
    public void bindFragment(LiveHkFragment fragment) {
        this.fragment = fragment;
        managerModel = this.fragment.getManagerModel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_info);

        bottomSheet = (BottomSheetLayout) findViewById(R.id.bottom_sheet_layout);
        contentView = findViewById(R.id.rl_content);
        loadingView = findViewById(R.id.rl_loading);
        errorView = findViewById(R.id.rl_error);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);

        reportButton = (TextView) findViewById(R.id.tv_report);
        closeButton = (SimpleDraweeView) findViewById(R.id.sdv_close);
        userHeadView = (SimpleDraweeView) findViewById(R.id.sdv_user_head);
        userLevelView = (SimpleDraweeView) findViewById(R.id.sdv_user_level);
        contributorHeadView = (SimpleDraweeView) findViewById(R.id.sdv_contributor_head);
        manageHeadView = (SimpleDraweeView) findViewById(R.id.sdv_manage_head);
        userNameView = (TextView) findViewById(R.id.tv_user_name);
        userLevelIcon = (ImageView) findViewById(R.id.iv_user_level);
        userIdView = (TextView) findViewById(R.id.tv_user_id);
        userLocationView = (TextView) findViewById(R.id.tv_user_location);
        verifyInfoView = (TextView) findViewById(R.id.tv_verify_info);
        signatureView = (TextView) findViewById(R.id.tv_user_signature);
        followsView = (TextView) findViewById(R.id.tv_user_follows);
        fansView = (TextView) findViewById(R.id.tv_user_fans);
        contributeView = (TextView) findViewById(R.id.tv_contribute);
        kanpiaoView = (TextView) findViewById(R.id.tv_user_kanpiao);
        followButton = (TextView) findViewById(R.id.tv_action_follow);
        connectButton = (TextView) findViewById(R.id.tv_action_connect);
        homepageButton = (TextView) findViewById(R.id.tv_action_homepage);
        guardHeadView = (SimpleDraweeView) findViewById(R.id.sdv_guard_head);

        reportButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        connectButton.setOnClickListener(this);
        homepageButton.setOnClickListener(this);
        errorView.setOnClickListener(this);

        actionItems = new ArrayList<>();
        actionSheet = new ActionSheetView(getContext());
        actionSheet.setActionSheetListener(this);
        actionSheet.setActionSheetTitle(getContext().getString(R.string.user_info_manage));
        buildActionSheet(); // 创建管理面板

        // The spinner runs until loadUserInfo's callback picks the content or error view.
        showLoading(); // 显示加载动画
        loadUserInfo(); // 请求用户信息
    }
    // 设置点击房管弹出房管ActionSheet
    private void buildActionSheet() {
        // Rebuilt from scratch on each call, including each report-button tap, so the entries
        // follow the current manager and forbid lists.
        actionItems = new ArrayList<>();
        actionSheet = new ActionSheetView(getContext());
        actionSheet.setActionSheetListener(this);
        actionSheet.setActionSheetTitle(getContext().getString(R.string.user_info_manage));
        reportButton.setText(getContext().getString(R.string.user_info_manage));

        // The target's role is derived here: 1 anchor, 2 manager, 0 neither. The manager check
        // runs second, so a uid that is the anchor and also in the manager list ends as 2.
        if (rank.uid.equals(fragment.getAnchorId())) {  // 判断点击项用户是否是主播
            rank.role = 1;
        }
        if (managerModel.getManagerList().contains(rank.uid)) { // 判断是否是管理员
            rank.role = 2;
        }
        // Role 0 only when the uid is neither in the manager list nor the anchor id.
        if (!managerModel.getManagerList().contains(rank.uid) && !rank.uid.equals(fragment.getAnchorId())) {
            rank.role = 0; // 用户
        }

        // A viewer of role 1 gets the manager toggle (set for target role 0, cancel for role 2,
        // nothing for role 1), the silence toggle, report and kick.
        if (fragment.getUserRole() == 1) {
            if (rank.role == 0) {
                actionItems.add(new ActionSheetItem(0, getContext().getString(R.string.user_info_set_manager), ActionSheetItem.ItemType.TypeSetManager));
            } // 若不是管理员则添加设置管理员入口
            if (rank.role == 2) {
                actionItems.add(new ActionSheetItem(0, getContext().getString(R.string.user_info_cancel_manager), ActionSheetItem.ItemType.TypeCancelManager));
            } // 若点击项是管理员添加取消管理员入口

            // The silence entry toggles on forbid-list membership: a listed uid gets "cancel
            // silence", any other uid gets "silence".
            if (managerModel.getForbidList().contains(rank.uid)) {
                actionItems.add(new ActionSheetItem(1, getContext().getString(R.string.user_info_cancel_forbid_speaking), ActionSheetItem.ItemType.TypeCacelForbiddenSpeaking));
            } else {
                actionItems.add(new ActionSheetItem(1, getContext().getString(R.string.user_info_forbid_speaking), ActionSheetItem.ItemType.TypeForbiddenSpeaking));
            }
            actionItems.add(new ActionSheetItem(2, getContext().getString(R.string.user_info_report), ActionSheetItem.ItemType.TypeReport));
            actionItems.add(new ActionSheetItem(3, getContext().getString(R.string.user_info_shot_off), ActionSheetItem.ItemType.TypeShotOffRoom));
            actionSheet.setActionSheetItemList(actionItems);
        } else if (fragment.getUserRole() == 2 && rank.role == 0) {
            if (managerModel.getForbidList().contains(rank.uid)) {
                actionItems.add(new ActionSheetItem(1, getContext().getString(R.string.user_info_cancel_forbid_speaking), ActionSheetItem.ItemType.TypeCacelForbiddenSpeaking));
            } else {
                actionItems.add(new ActionSheetItem(1, getContext().getString(R.string.user_info_forbid_speaking), ActionSheetItem.ItemType.TypeForbiddenSpeaking));
            }
            actionItems.add(new ActionSheetItem(3, getContext().getString(R.string.user_info_shot_off), ActionSheetItem.ItemType.TypeShotOffRoom));
            actionItems.add(new ActionSheetItem(2, getContext().getString(R.string.user_info_report), ActionSheetItem.ItemType.TypeReport));
            actionSheet.setActionSheetItemList(actionItems);
        } else {
            // Every other viewer and target pair gets only the report flow: the button reads
            // "report" and the sheet holds the reasons.
            reportButton.setText(getContext().getString(R.string.user_info_report));
            showReportSheet();
        }
    }

    /**
     * Replaces actionSheet with a fresh sheet and refills actionItems with the four report
     * reasons; picking one reaches reportUser through onItemClick.
     */
    private void showReportSheet() {
        actionSheet = new ActionSheetView(getContext());
        actionSheet.setActionSheetListener(this);
        actionItems.clear();
        actionSheet.setActionSheetTitle("举报原因");
        actionItems.add(new ActionSheetItem(0, "其他", ActionSheetItem.ItemType.Other));
        actionItems.add(new ActionSheetItem(1, "色情", ActionSheetItem.ItemType.Sexy));
        actionItems.add(new ActionSheetItem(2, "政治", ActionSheetItem.ItemType.Politics));
        actionItems.add(new ActionSheetItem(3, "暴力", ActionSheetItem.ItemType.Violence));
        actionSheet.setActionSheetItemList(actionItems);
    }

    /**
     * Cancelling each pending Volley request keeps its response from being delivered to this
     * dialog after it has gone.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (followRequest != null) {
            followRequest.cancel();
            followRequest = null;
        }
        if (reportRequest != null) {
            reportRequest.cancel();
            reportRequest = null;
        }
        if (userInfoRequest != null) {
            userInfoRequest.cancel();
            userInfoRequest = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == reportButton) {
            // Rebuilds before showing so that changes made by earlier actions show up.
            buildActionSheet();
            bottomSheet.showSheet(actionSheet);
        }
        if (v == closeButton) {
            this.cancel();
        }
        if (v == followButton) {
            toggleFollow();
        }
        if (v == connectButton) {
        }
        // Passes auth and uid as a UserSimpleInfo under the extra key "User_Detail"; userInfo is
        // only filled once the profile has loaded.
        if (v == homepageButton) {
            String auth = userInfo.auth;
            UserSimpleInfo userSimpleInfo = new UserSimpleInfo();
            userSimpleInfo.auth = auth;
            userSimpleInfo.uid = userInfo.uid;
            Intent intent = new Intent(getContext(),UserDetailsActivity.class);
            intent.putExtra("User_Detail",userSimpleInfo);
            getContext().startActivity(intent);
        }
        // A tap on the error view retries the profile request from the loading state.
        if (v == errorView) {
            showLoading();
            loadUserInfo();
        }
    }

    private void showContent() {
        contentView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        progressWheel.stopSpinning();
    }

    private void showLoading() {
        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        progressWheel.spin();
    }

    private void showError() {
        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        progressWheel.stopSpinning();
    }

    /**
     * Dispatches on the item type; nothing runs unless a fragment is bound. The manager and
     * silence calls are asynchronous, and their callbacks update the shared lists and show toasts.
     */
    @Override
    public void onItemClick(View itemView, final ActionSheetItem actionSheetItem) {
        if (fragment != null) {
            if (actionSheetItem.getItemType() == ActionSheetItem.ItemType.TypeSetManager) {   //设置管理员
                // The cap of 5 managers is checked against the local manager list before any IM
                // call is made.
                if (managerModel.getManagerList().size() >= 5) {
                    CustomToast.makeText(getContext(), "最多只能设置5个管理员哦！", 2000).show();
                    return;
                }
                Logger.log("SHENTU", fragment.getGroupId());
                Logger.log("SHENTU", userInfo.uid);
                // Sets the target to Admin in the IM group; a failure only shows a toast with the
                // SDK message.
                TIMGroupManager.getInstance().modifyGroupMemberInfoSetRole(fragment.getGroupId(), userInfo.uid, TIMGroupMemberRoleType.Admin, new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {
                        CustomToast.makeText(getContext(), "设置管理员失败:" + s, 2000).show();
                    }

                    @Override
                    public void onSuccess() {
                        // 发自定义消息修改管理员权限给其他客户端
                        fragment.sendImMessage(TIMElemType.Custom, ChatMessages.userEnterPacket(fragment.getCurrentUser(), userInfo));
                        // Marks the target as manager locally, so the next buildActionSheet offers
                        // "cancel manager" for this uid.
                        rank.role = 2;
                        managerModel.getManagerList().add(rank.uid);
                        CustomToast.makeText(getContext(), "设置管理员成功", 2000).show();
                        // Only the push fragment updates its announcement with the new manager's
                        // uid.
                        if (fragment instanceof LivePushFragment) {
                            ((LivePushFragment) fragment).updateAnnouncement(rank.uid);
                        }
                    }
                });
            }
            if (actionSheetItem.getItemType() == ActionSheetItem.ItemType.TypeCancelManager) {  //取消管理员
                // Sets the target back to Normal; on success the role returns to 0 and the uid
                // leaves the manager list.
                TIMGroupManager.getInstance().modifyGroupMemberInfoSetRole(fragment.getGroupId(), userInfo.uid, TIMGroupMemberRoleType.Normal, new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {
                        CustomToast.makeText(getContext(), "取消管理员失败:" + s, 2000).show();
                    }

                    @Override
                    public void onSuccess() {
                        fragment.sendImMessage(TIMElemType.Custom, ChatMessages.userLeavePacket(fragment.getCurrentUser(), userInfo));
                        // 发自定义消息修改管理员权限给其他客户端
                        rank.role = 0;
                        // The contains check makes removal a no-op when the uid is absent, for
                        // example if the list was changed elsewhere.
                        if (managerModel.getManagerList().size() > 0 && managerModel.getManagerList().contains(rank.uid)) {
                            managerModel.getManagerList().remove(rank.uid);
                        }
                        CustomToast.makeText(getContext(), "取消管理员成功", 2000).show();
                    }
                });
            }
            if (actionSheetItem.getItemType() == ActionSheetItem.ItemType.TypeForbiddenSpeaking) {  //禁言
                // Silences the target for a duration of 3600000; the cancel branch below passes 0
                // to lift it.
                TIMGroupManager.getInstance().modifyGroupMemberInfoSetSilence(fragment.getGroupId(), userInfo.uid, 3600000, new TIMCallBack() {
                    @Override
                    public void onError(int code, String msg) {
                        CustomToast.makeText(getContext(), "禁言失败：" + msg, 2000).show();
                    }

                    @Override
                    public void onSuccess() {
                        //禁言通知所有用户
                        fragment.sendImMessage(TIMElemType.Custom, ChatMessages.forbiddenPacket(fragment.getCurrentUser(), userInfo, "0"));
                        if (fragment != null) {
                            // Adding the uid to the forbid list makes the next sheet offer "cancel
                            // silence" instead.
                            managerModel.getForbidList().add(rank.uid);
                        }
                        CustomToast.makeText(getContext(), "禁言成功", 2000).show();
                    }
                });
            }
            if (actionSheetItem.getItemType() == ActionSheetItem.ItemType.TypeCacelForbiddenSpeaking) {  //取消禁言
                TIMGroupManager.getInstance().modifyGroupMemberInfoSetSilence(fragment.getGroupId(), userInfo.uid, 0, new TIMCallBack() {
                    @Override
                    public void onError(int code, String msg) {
                        CustomToast.makeText(getContext(), "取消禁言失败：" + msg, 2000).show();
                    }

                    @Override
                    public void onSuccess() {
                        //解除禁言通知所有用户
                        fragment.sendImMessage(TIMElemType.Custom, ChatMessages.forbiddenPacket(fragment.getCurrentUser(), userInfo, "1"));
                        // The uid leaves the forbid list, so the sheet offers silence again.
                        if (fragment != null) {
                            if (managerModel.getForbidList().size() > 0 && managerModel.getForbidList().contains(rank.uid)) {
                                managerModel.getForbidList().remove(rank.uid);
                            }
                        }
                        CustomToast.makeText(getContext(), "取消禁言成功", 2000).show();
                    }
                });
            }
            // Kicking needs the loaded profile for the uid; without it nothing is sent.
            if (actionSheetItem.getItemType() == ActionSheetItem.ItemType.TypeShotOffRoom) {  //踢出房间
                if (userInfo == null) {
                    return;
                }
                CustomShotOffMessage shotOffOjbect = new CustomShotOffMessage();
                shotOffOjbect.setMsgType("TIMCustomElem");
                CustomShotOffMessage.MsgContentBean messageContentOjbect = new CustomShotOffMessage.MsgContentBean();
                CustomShotOffMessage.MsgContentBean.DataBean databeanOjbect = new CustomShotOffMessage.MsgContentBean.DataBean();
                // The command id string "5101" and the target uid make up the data bean.
                databeanOjbect.setCmdID(String.valueOf(5101));
                databeanOjbect.setUid(userInfo.uid);
                messageContentOjbect.setData(databeanOjbect);
                shotOffOjbect.setMsgContent(messageContentOjbect);
                // Only the inner data bean is serialized to JSON and sent; the outer message
                // objects set above are not part of the payload.
                String customMsg = new GsonBuilder().create().toJson(databeanOjbect);
                ImManager.getInstance().sendCustomMessage(customMsg);
                // The uid joins the black list, and the whole dialog is dismissed.
                managerModel.getBlackList().add(rank.uid);
                this.dismiss();
            }
            // Report swaps the sheet for the reason list and shows it again. Every other type,
            // including the manager, silence and kick types handled above, falls to the else
            // branch and closes the sheet.
            if (actionSheetItem.getItemType() == ActionSheetItem.ItemType.TypeReport) {
                bottomSheet.dismissSheet();
                showReportSheet();
                bottomSheet.showSheet(actionSheet);
            } else {
                if (actionSheetItem.getItemType() == ActionSheetItem.ItemType.Other) {
                    // Each reason sends the literal "null" as exceinfo and the enum constant's
                    // toString() as the reason.
                    reportUser("null", ActionSheetItem.ItemType.Other.toString());
                }
                if (actionSheetItem.getItemType() == ActionSheetItem.ItemType.Sexy) {
                    reportUser("null", ActionSheetItem.ItemType.Sexy.toString());
                }
                if (actionSheetItem.getItemType() == ActionSheetItem.ItemType.Politics) {
                    reportUser("null", ActionSheetItem.ItemType.Politics.toString());
                }
                if (actionSheetItem.getItemType() == ActionSheetItem.ItemType.Violence) {
                    reportUser("null", ActionSheetItem.ItemType.Violence.toString());
                }
                bottomSheet.dismissSheet();
            }
        }
    }

    /**
     * Cancelling the sheet closes only the sheet; the dialog stays open.
     */
    @Override
    public void onCancel() {
        bottomSheet.dismissSheet();
    }

    // 请求用户信息
    private void loadUserInfo() {
        // Cancels a previous profile request, for example one still pending when the error view is
        // tapped.
        if (userInfoRequest != null) {
            userInfoRequest.cancel();
        }
        // Asks for the target uid's profile on behalf of the current user.
        userInfoRequest = ApiClient.getInstance().userInfo(HkApplication.getInstance().getCurrentUserId(), rank.uid, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (userInfoRequest != null) {
                    userInfoRequest.cancel();
                    userInfoRequest = null;
                }
                showError();
            }

            @Override
            public void onSuccess(JSONObject response) {
                // State 0 means success; the "data" string is parsed into UserInfo, and a failed
                // parse is routed to onError.
                int state = response.optInt("state");
                if (state == 0) {
                    userInfo = (UserInfo) CommonUtils.fromJson(response.optString("data"), UserInfo.class);
                    if (userInfo != null) {
                        bindUserInfo(userInfo);
                        showContent();
                    } else {
                        // onError with null clears the request and shows the error view, the same
                        // path as a network failure.
                        onError((VolleyError) null);
                    }
                } else {
                    ErrorMessages.getErrorMessage(state, null);
                    onError((VolleyError) null);
                }
            }
        });
        // Building the request does not send it; it goes out only once it is added to the queue.
        ApiClient.addRequest(userInfoRequest);
    }

    private void reportUser(String exceinfo, String reason) {
        if (reportRequest != null) {
            reportRequest.cancel();
        }

        // The target uid is reported with the given extra info and reason; a failure here also
        // swaps the content for the error view.
        reportRequest = ApiClient.getInstance().reportVideo(HkApplication.getInstance().getCurrentUserId(), rank.uid, exceinfo, reason, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (reportRequest != null) {
                    reportRequest.cancel();
                    reportRequest = null;
                }
                showError();
            }

            @Override
            public void onSuccess(JSONObject response) {
                int state = response.optInt("state");
                if (state == 0) {
                    // Success only shows a toast; the sheet was already dismissed by onItemClick.
                    CustomToast.makeText(getContext(), "举报成功", 2000).show();
                } else {
                    ErrorMessages.getErrorMessage(state, null);
                    onError((VolleyError) null);
                }
            }
        });

        ApiClient.addRequest(reportRequest);
    }

    // 装载用户信息
    private void bindUserInfo(UserInfo userInfo) {
        // The same avatar fills both the user head and the guard head, and the contributor and
        // manager heads are hidden.
        userHeadView.setImageURI(ApiClient.avatarUrl(userInfo.avatar));
        guardHeadView.setImageURI(ApiClient.avatarUrl(userInfo.avatar));
        contributorHeadView.setVisibility(View.GONE);
        manageHeadView.setVisibility(View.GONE);
        userNameView.setText(userInfo.nickname);
        if (userInfo.sex.equals("0")) {
        }
        // The level falls back to 0 when it is missing or not a number, since parseInt throws for
        // both; e.g. "abc" gives level 0.
        int level = 0;
        try {
            level = Integer.parseInt(userInfo.level);
        } catch (Exception e) { }
        userLevelView.setImageURI("res://" + getContext().getPackageName() + "/" + CommonUtils.getLevelResId(level));
        Bitmap bitmap = CommonUtils.getLevelDrawable(getContext(), level).getBitmap();
        userLevelIcon.setImageBitmap(bitmap);
        // setOptionalText skips empty values, so a missing field keeps the layout's text; format
        // id 0 means the raw value is used.
        setOptionalText(userIdView, R.string.user_info_id, userInfo.haokan_id);
        setOptionalText(userLocationView, 0, userInfo.city);
        verifyInfoView.setText("");
        setOptionalText(signatureView, 0, userInfo.signature);
        setOptionalText(followsView, R.string.user_info_follow_num, formatCount(userInfo.follow_num));
        setOptionalText(fansView, R.string.user_info_fans_num, formatCount(userInfo.fans_num));
        // formatCount returns "" for a missing or non-numeric count, which setOptionalText then
        // skips.
        setOptionalText(contributeView, R.string.user_info_sned_num, formatCount(userInfo.expenditure));
        setOptionalText(kanpiaoView, R.string.user_info_kanpiao_num, CommonUtils.formatCount(userInfo.ticket)+"");
        // Only "0" and "1" change the button; any other value leaves its current text.
        if ("0".equals(userInfo.is_follow))
            followButton.setText("关注");
        else if ("1".equals(userInfo.is_follow)) {
            followButton.setText("已关注");
        }
    }

    /**
     * The count for display, or "" (which leaves the view's text in place) when it is missing or no
     * number.
     */
    private static String formatCount(String count) {
        try {
            return CommonUtils.formatCount(Long.parseLong(count));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * With a positive resource id, the text fills the format string's argument; otherwise it is
     * set as is. Empty or null text leaves the view unchanged.
     */
    private void setOptionalText(TextView textView, int formatResId, String text) {
        if (!TextUtils.isEmpty(text)) { // 判断字符串是否为空
            if (formatResId > 0) // 判断 formatResId 是否 >0
                textView.setText(getContext().getString(formatResId, text));
            else textView.setText(text);
        }
    }

    /**
     * Cancels a follow request still pending so that a repeated tap sends only one.
     */
    private void toggleFollow() {
        if (followRequest != null) {
            followRequest.cancel();
        }

        // Requests go out only when a fragment is bound.
        if (fragment != null) {
            // The same follow call is sent whatever is_follow holds; the response decides how the
            // local state flips.
            followRequest = ApiClient.getInstance().follow(HkApplication.getInstance().getCurrentUserId(), userInfo.uid, new ApiCallback<JSONObject>() {
                @Override
                public void onError(VolleyError error) {
                    // A failure only forgets the request; the button and is_follow stay as they
                    // were.
                    if (followRequest != null) {
                        followRequest.cancel();
                        followRequest = null;
                    }
                }

                @Override
                public void onSuccess(JSONObject response) {
                    int state = response.optInt("state");
                    if (state == 0) {
                        // On state 0 the flag and the label flip together: "0" becomes "1" with
                        // 已关注, and "1" becomes "0" with 关注.
                        if ("0".equals(userInfo.is_follow)) {
                            followButton.setText("已关注");
                            userInfo.is_follow = "1";
                        } else if ("1".equals(userInfo.is_follow)) {
                            followButton.setText("关注");
                            userInfo.is_follow = "0";
                        }
                    } else {
                        // A non-zero state shows its error message as a toast, then follows the
                        // failure path.
                        String message = ErrorMessages.getErrorMessage(state, null);
                        CustomToast.makeText(getContext(), message, 2000).show();
                        onError((VolleyError) null);
                    }
                }
            });
            ApiClient.addRequest(followRequest);
        }
    }
}
