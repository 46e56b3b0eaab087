/*
 * Runs a game room screen whose room data comes from the host activity as a HotVideo. It joins the
 * room's IM group, routes each incoming custom message by its cmdID to chat, gift, task,
 * moderation and per-game handlers, and drives the shared LiveRoomView with the results. Setup
 * runs in a fixed order on view creation: first the views and the shared GameReceiveEntity are
 * built, then the group is joined, and once the multiplier config loads, the current game status
 * and daily tasks are fetched. Game start handlers store the round's gameCode in that shared
 * entity before handing it to the view, and game end handlers record the current user's bonus for
 * getMyBonus. Back presses, error dialogs and close commands all go through handleBackPressed. A
 * heartbeat timer runs only for the room owner, and onDestroy cancels the stored requests and
 * timers and leaves the group.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.protocol.ChatMessages;
import com.obdavex.haokanlive.accountim.ImManager;
import com.obdavex.haokanlive.accountim.LiveRoomRepository;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.ChatEntity;
import com.obdavex.haokanlive.model.DailyTask;
import com.obdavex.haokanlive.model.DailyTaskInfo;
import com.obdavex.haokanlive.model.DiceEndModel;
import com.obdavex.haokanlive.model.DiskEndModel;
import com.obdavex.haokanlive.model.GameEndEntity;
import com.obdavex.haokanlive.model.GameFlowerStartModel;
import com.obdavex.haokanlive.model.GameHistory;
import com.obdavex.haokanlive.model.GameMultipleModel;
import com.obdavex.haokanlive.model.GameReceiveEntity;
import com.obdavex.haokanlive.model.GameStartEntity;
import com.obdavex.haokanlive.model.GameStartModel;
import com.obdavex.haokanlive.model.Gift;
import com.obdavex.haokanlive.model.GoldFlowerEndModel;
import com.obdavex.haokanlive.model.HorseEndModel;
import com.obdavex.haokanlive.model.HotVideo;
import com.obdavex.haokanlive.model.RoomGift;
import com.obdavex.haokanlive.model.RoomSystemMsg;
import com.obdavex.haokanlive.model.SharkEndModel;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.model.UserInfo;
import com.obdavex.haokanlive.model.UserManagerModel;
import com.obdavex.haokanlive.model.UserRank;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.utils.StringUtils;
import com.obdavex.haokanlive.view.room.LiveRoomView;
import com.obdavex.haokanlive.view.room.RoomDiskGameView;
import com.obdavex.haokanlive.view.room.UserInfoDialog;
import com.obdavex.haokanlive.view.widget.ConfirmDialog;
import com.obdavex.haokanlive.view.widget.DailyTaskDialog;
import com.obdavex.haokanlive.view.widget.DiceFlashLampView;
import com.obdavex.haokanlive.view.widget.GameHistoryDialog;
import com.google.gson.Gson;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllDayGameFragment extends LiveHkFragment implements ImManager.RoomEventListener {

    public static final String TAG = AllDayGameFragment.class.getSimpleName();
    /**
     * Set by the host in onAttach and read once in onViewCreated; it is the only source of
     * hotVideo.
     */
    private HotVideoProvider hotVideoProvider;

    /**
     * The host must implement HotVideoProvider, and any other host throws IllegalArgumentException
     * here. This check matters because onViewCreated reads the room from the provider without
     * checking it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HotVideoProvider) {
            hotVideoProvider = (HotVideoProvider) context;
        } else {
            throw new IllegalArgumentException();
        }
    }
    /**
     * Shared IM singleton. This fragment registers itself as the room listener in joinRoom and
     * quits and releases it in leaveRoom.
     */
    private ImManager imRoomManager;

    public static AllDayGameFragment newInstance() {
        return new AllDayGameFragment();
    }

    /**
     * Central room view. exitRoom sets it to null, after which onCustomMessage ignores every
     * message and the handlers that check it stop touching the UI.
     */
    private LiveRoomView roomView;

    /**
     * Game type of this room. A value of "0" makes onCustomMessage skip every game command.
     */
    private String gameId;
    private String groupId;
    private HotVideo hotVideo;
    /**
     * Holds whichever confirm dialog is current, either the exit confirm or the error dialog.
     * showErrorDialog closes it through dismissGameDialog before replacing it.
     */
    private ConfirmDialog dialog;
    
    /**
     * Set only when the room owner uid is not "admin". A null or empty password leaves the label
     * blank.
     */
    private String roomPassword;
    private TextView passwordView;
    /**
     * Shared template passed to the room view on every game start. Each start handler overwrites
     * its gameCode, so the view always gets the current round's code.
     */
    private GameReceiveEntity receiveEntity;
    private DailyTaskDialog dailyTaskDialog;

    /**
     * Fetched lazily on the timer's thread by HeartbeatTask.
     */
    private LiveRoomRepository roomHeartbeat;
    private Timer timer;
    private HeartbeatTask heartbeatTask;
    /**
     * Holds the forbid list that handleForbidMessage adds to and removes from; getManagerModel
     * exposes it.
     */
    private UserManagerModel userManager = new UserManagerModel();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_day_game, container, false);
    }

    /**
     * hotVideo must be read before initViews because the background, password label and shared
     * entity all depend on it. joinRoom must come after initViews, since it only starts loading
     * game data when roomView is already set.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hotVideo = hotVideoProvider.getHotVideo();
        groupId = hotVideo.group_id;
        gameId = hotVideo.game_id;

        initViews();
        joinRoom();
        startHeartbeat();
    }

    private void initViews() {
        RelativeLayout rootView = (RelativeLayout) findViewByIdCompat(R.id.rl_root);
        ImageView ivGame = (ImageView) findViewByIdCompat(R.id.iv_game);
        passwordView = (TextView) findViewByIdCompat(R.id.tv_game_room_password);


        // Both the background and the game image are chosen from gameId, so gameId must be
        // assigned before this runs.
        rootView.setBackgroundResource(AppUtils.getGameBackgroundRes(gameId));
        ivGame.setImageResource(AppUtils.getGameImageRes(gameId));
        roomView = (LiveRoomView) findViewByIdCompat(R.id.lrv);
        roomView.setVisibility(View.VISIBLE);
        roomView.setFragment(this);
        roomView.onResume();
        roomView.setWinGiftGone(true);
        roomView.setGameId(gameId);

        // Cleared first, so an admin room or an empty password shows no label.
        passwordView.setText("");
        if (!hotVideo.uid.equals("admin")) {
            roomPassword = hotVideo.password;
            if (!TextUtils.isEmpty(roomPassword)) {
                passwordView.setText("房间口令：" + roomPassword);
            }
        }

        // anchor_uid and uid both start as the current user, with a zero vote and an empty party.
        // gameCode stays unset until a game start or a status response fills it.
        receiveEntity=new GameReceiveEntity();
        receiveEntity.anchor_uid= HkApplication.getInstance().getCurrentUserId();
        receiveEntity.uid=HkApplication.getInstance().getCurrentUserId();
        receiveEntity.gameID=gameId;
        receiveEntity.voteValue=0;
        receiveEntity.voteParty="";
        receiveEntity.vid=hotVideo.vid;
        // Built once here and reused; showDailyTask shows it again on each successful task load.
        dailyTaskDialog = new DailyTaskDialog(getHostActivityContext());
        // A task click claims the prize for that task's action string. On success the task list is
        // reloaded.
        dailyTaskDialog.setOnTaskClickListener(new DailyTaskDialog.OnTaskClickListener() {
            @Override
            public void onTaskClick(String action) {
                receiveTaskPrize(action);
            }
        });
    }

    private void joinRoom() {
        // The listener is set before joining so that onJoinGroupResult for this join reaches this
        // fragment.
        imRoomManager = ImManager.getInstance();
        imRoomManager.setRoomEventListener(this);

        Log.e(TAG, "joinRoom: "+hotVideo.group_id );
        imRoomManager.joinGroup(hotVideo.group_id);

        // Local notice shown as the first chat line, with type 1. It is only added to the view and
        // never sent to the group.
        ChatEntity entity = new ChatEntity();
        entity.setSenderName("");
        entity.setContent(getString(R.string.warning));
        entity.setType(1);
        if (roomView!=null){
            roomView.onResume();
            roomView.addChatMessage(entity);
            roomView.resetController();
            // Starts the data chain: a successful multiplier response triggers loadGameStatus and
            // then loadDailyTask.
            loadGameMultiple();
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

    /**
     * The exit, status, history, daily-task, pending and multiplier requests are cancelled and
     * cleared so their callbacks do not reach this fragment. After that, the dialog, the heartbeat
     * timer and the IM group are released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (roomView!=null){
            roomView.cancelAnimations();
        }
        if (exitRequest != null) {
            exitRequest.cancel();
            exitRequest = null;
        }
        if (gameStatusRequest != null) {
            gameStatusRequest.cancel();
            gameStatusRequest = null;
        }

        if (historyRequest != null) {
            historyRequest.cancel();
            historyRequest = null;
        }

        if (dailyTaskRequest != null) {
            dailyTaskRequest.cancel();
            dailyTaskRequest = null;
        }

        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
        if (multipleRequest!=null){
            multipleRequest.cancel();
            multipleRequest=null;
        }

        // Runs last: dialog, then timers, then leaving the group through the manager that joinRoom
        // set.
        dismissGameDialog();
        cancelTimers();
        leaveRoom();
    }

    /**
     * Always returns true, so the host never gets its default back handling. The room owner is
     * asked whether to close or keep the room; anyone else leaves at once through exitRoom.
     */
    @Override
    public boolean handleBackPressed() {
        if (isSelfRoom()) {
            showExitConfirm("要关闭当前游戏房间吗？");
        } else {
            exitRoom();
        }
        return true;
    }

    /**
     * Confirm closes the room on the server through requestExit. Deny leaves through exitRoom
     * without sending a close request.
     */
    private void showExitConfirm(String content) {
        dialog = new ConfirmDialog(getHostActivityContext());
        dialog.setContent(content);
        dialog.setTitle("正在游戏");
        dialog.setConfirmAction("残忍退出", new ConfirmDialog.OnConfirmClickListener() {
            @Override
            public void onConfirm() {
                dismissGameDialog();
                requestExit();
            }
        });

        dialog.setDenyAction("挂起房间", new ConfirmDialog.OnDenyClickListener() {
            @Override
            public void onDeny() {
                dismissGameDialog();
                exitRoom();
            }
        });
        dialog.show();
    }

    /**
     * Sends the user's status packet to the group, then stops animations and drops roomView so
     * later IM callbacks are ignored. Finally it finishes the host activity, which is skipped when
     * getActivity is null after detaching.
     */
    private void exitRoom() {
        showProgress("正在退出...", true);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (imRoomManager!=null){
            imRoomManager.sendCustomMessage(ChatMessages.userStatusPacket(getCurrentUser()));
        }
        if (roomView!=null){
            roomView.cancelAnimations();
            roomView=null;
        }
        dismissProgress();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Only one close request is kept; each requestExit cancels the previous one before starting a
     * new one.
     */
    private Request exitRequest;

    private void requestExit() {
        if (exitRequest != null) {
            exitRequest.cancel();
        }
        // Nothing is sent when the room vid or the owner uid is null.
        if (hotVideo.vid != null && getAnchorId() != null) {
            exitRequest = ApiClient.getInstance().closeGameRoom(hotVideo.vid,
                    getAnchorId(), new ApiCallback<JSONObject>() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (exitRequest != null) {
                                exitRequest.cancel();
                                exitRequest = null;
                            }
                            if (error != null) {
                                showNetworkError(error);
                            }
                            dismissGameDialog();
                            dismissProgress();
                        }

                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e(TAG, "ExitAndClose onResponse: " + response);
                            dismissGameDialog();
                            dismissProgress();
                            // State 0 means the room closed, so the user leaves. Any other state
                            // toasts the mapped error and reuses the error path with a null error.
                            // That clears the request, dialog and progress without a network-error
                            // toast.
                            int state = response.optInt("state");
                            if (state == 0) {
                                exitRoom();
                            } else {
                                String message = ErrorMessages.getErrorMessage(state, getHostActivityContext());
                                CustomToast.makeText(getHostActivityContext(),
                                        message, 2000).show();

                                onErrorResponse((VolleyError) null);
                            }
                        }
                    });
            ApiClient.addRequest(exitRequest);
        }
    }

    /**
     * Returns a new, empty UserInfo on every call; this screen keeps no anchor profile.
     */
    @Override
    public UserInfo getUserInfo() {
        return new UserInfo();
    }

    @Override
    public String getAnchorId() {
        return hotVideo.uid;
    }

    @Override
    public String getAnchorAvatar() {
        return hotVideo.avatar;
    }

    /**
     * Fixed "0" ticket count for the anchor display.
     */
    @Override
    public String getAnchorTicket() {
        return "0";
    }

    @Override
    public String getFollowState() {
        return null;
    }

    @Override
    public void setFollowState(String state) {
    }

    /**
     * Always false on this screen. As a result, showBanner always shows banners, and the forbid
     * toast applies whenever the target is the current user.
     */
    @Override
    public boolean isAnchor() {
        return false;
    }

    @Override
    public String getGroupId() {
        return groupId;
    }

    /**
     * Rows without a uid open no dialog.
     */
    @Override
    public void showUserInfo(UserRank rank) {
        if (!StringUtils.isEmpty(rank.uid)) {
            UserInfoDialog userInfoDialog = new UserInfoDialog(getHostActivityContext());
            userInfoDialog.setRank(rank);
            userInfoDialog.bindFragment(this);
            userInfoDialog.show();
        }
    }

    @Override
    public void showFullScreenGift(RoomGift giftMessage) {

    }

    @Override
    public User getCurrentUser() {
        return HkApplication.getInstance().getCurrentUser();
    }

    @Override
    public int getUserRole() {
        return 0;
    }

    @Override
    public String getShareUrl() {
        return hotVideo.share_url;
    }

    /**
     * The message is first shown locally through the same handler used for incoming messages, then
     * sent to the group, so the sender sees it in the chat. Element types other than Text and
     * Custom do nothing.
     */
    @Override
    public void sendImMessage(TIMElemType elemType, String msg) {
        if (elemType.equals(TIMElemType.Text)) {
            TIMTextElem textElem = new TIMTextElem();
            textElem.setText(msg);
            onTextMessage(textElem, getCurrentUser().uid);
            imRoomManager.sendTextMessage(msg);
        }
        if (elemType.equals(TIMElemType.Custom)) {
            TIMCustomElem customElem = new TIMCustomElem();
            customElem.setData(msg.getBytes());
            customElem.setDesc("");
            onCustomMessage(customElem, getCurrentUser().uid);
            imRoomManager.sendCustomMessage(msg);
        }
    }

    @Override
    public boolean isGameRoom() {
        return true;
    }

    @Override
    public boolean isLive() {
        return false;
    }

    /**
     * Code 0 announces the current user to the group with a user-info packet. Code 1265 and every
     * other non-zero code open the blocking error dialog with their own text.
     */
    @Override
    public void onJoinGroupResult(int code, String message) {
        if (code == 0) {
            Log.d(TAG, "onJoin group success" + message);
            imRoomManager.sendCustomMessage(ChatMessages.userInfoPacket(getCurrentUser()));
        } else if (1265 == code) {
            Log.e(TAG, "onJoin group failed" + message);
            showErrorDialog("您的帐号已在其它地方登陆");
        } else {
            Log.e(TAG, "onJoin group failed" + message);
            showErrorDialog("加入房间失败，Error:" + code);
        }
    }

    @Override
    public void onMessageSendResult(int code, TIMMessage message) {
        //code:120001  余额不足
        if (code == 120001) {
            Toast.makeText(getContext(), "余额不足", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onTextMessage(TIMElem elem, String groupId) {
        showTextMessage((TIMTextElem) elem);
    }

    /**
     * Decodes the custom payload as UTF-8 JSON and dispatches on cmdID, and game commands run only
     * when gameId is not "0". A handler exception, such as a non-numeric level or a missing
     * required key, is caught below, so only that message is dropped. Nothing runs once roomView
     * is null.
     */
    @Override
    public void onCustomMessage(TIMElem elem, String groupId) {
        if (roomView != null) {
            try {
                String json = new String(((TIMCustomElem) elem).getData(), "UTF-8");
                JSONObject message = new JSONObject(json);
                Log.e(TAG, "onReceiveCustomMsg: " + json + "\n" + message);
                switch (message.optInt("cmdID")) {
                    case 1002:
                        showGiftMessage(message);
                        break;
                    case 1012:
                        showChatMessage(message);
                        break;
                    case 1101:
                        sendTextMessage(json);
                        break;
                    case 2002:
                        onUnusedCommand(message);
                        break;
                    case 2022:
                        if (!"0".equals(gameId)) {
                            handleGameStart(message);
                        }
                        break;
                    case 2032:
                        if (!"0".equals(gameId)) {
                            handleGameEnd(message);
                        }
                        break;
                    case 2042:
                        if (!"0".equals(gameId)) {
                            handleGamblingVote(message);
                        }
                        break;
                    case 2105:
                        if (!"0".equals(gameId)) {
                            exitOnClose(message);
                        }
                        break;
                    case 3002:
                        handleEnterMessage(message);
                        break;
                    case 3022:
                        // Task progress sent for other users is ignored.
                        String uid = message.optString("uid");
                        if (HkApplication.getInstance().getCurrentUserId().equals(uid)) {
                            updateDailyTaskInfo(message);
                        }
                        break;
                    case 3023:
                        updateTaskList(message);
                        break;
                    case 4002:
                        handleExitMessage(message);
                        break;
                    case 5002:
                        handleForbidMessage(message);
                        break;
                    case 5011:
                        if (!"0".equals(gameId)) {
                            onHorseStart(json);
                        }
                        break;
                    case 5012:
                        if (!"0".equals(gameId)) {
                            onHorseEnd(json);
                        }
                        break;
                    case 5013:
                        if (!"0".equals(gameId)) {
                            onDiceStart(json);
                        }
                        break;
                    case 5014:
                        if (!"0".equals(gameId)) {
                            onDiceEnd(json);
                        }
                        break;
                    case 5015:
                        if (!"0".equals(gameId)) {
                            onDiskStart(json);
                        }
                        break;
                    case 5016:
                        if (!"0".equals(gameId)) {
                            onDiskEnd(json);
                        }
                        break;
                    case 5017:
                        if (!"0".equals(gameId)) {
                            onGoldFlowerEnd(json);
                        }
                        break;
                    case 5018:
                        if (!"0".equals(gameId)) {
                            onFlowerGameStart(json);
                        }
                        break;

                    case 5019:
                        if (!"0".equals(gameId)) {
                            onSharkStart(json);
                        }
                        break;

                    case 5020:
                        if (!"0".equals(gameId)) {
                            onSharkEnd(json);
                        }
                        break;

                    case 8001:
                        refreshRoomView();
                        break;

                    case 9001:
                        showBanner(message);
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Routes a 1101 payload through the text path, so that JSON must carry uid, nickname, message
     * and cmdID as a text message does.
     */
    private void sendTextMessage(String json) {
        TIMTextElem textElem = new TIMTextElem();
        textElem.setText(json);
        showTextMessage(textElem);
    }

    /**
     * Treats a lost IM connection as the end of the room and opens the blocking error dialog.
     */
    @Override
    public void onDisconnected() {
        showErrorDialog("直播已结束");
    }

    /**
     * Called from onDestroy. It quits this room's group and then releases the IM manager.
     */
    public void leaveRoom() {
        imRoomManager.quitGroup(groupId);
        imRoomManager.release();
    }

    /**
     * Any current dialog is closed first, so only one stays on screen. This dialog cannot be
     * dismissed by touch or back, and both buttons call handleBackPressed: the owner still gets
     * the close confirmation, while others leave directly.
     */
    private void showErrorDialog(String message) {
        dismissGameDialog();
        dialog = new ConfirmDialog(getHostActivityContext());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setTitle("出了一个问题~");
        dialog.setContent(message);
        dialog.setConfirmAction("退出", new ConfirmDialog.OnConfirmClickListener() {
            @Override
            public void onConfirm() {
                handleBackPressed();
            }
        });
        dialog.setDenyAction("  ", new ConfirmDialog.OnDenyClickListener() {
            @Override
            public void onDeny() {
                handleBackPressed();
            }
        });
        dialog.show();
    }

    /**
     * dialog is cleared only when it was showing; a hidden dialog keeps its reference.
     */
    private void dismissGameDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }


    private GameHistoryDialog winListDialog;

    /**
     * The dialog opens empty, and loadWinHistory fills it when the response arrives. On a failure
     * or a non-zero state it stays empty.
     */
    @Override
    public void showGameHistory() {
        winListDialog = new GameHistoryDialog(getHostActivityContext());
        winListDialog.setCancelable(true);
        winListDialog.show();
        loadWinHistory();
    }


    /**
     * Builds the gift and sender from a 1002 message and adds a type-1001 chat line made from the
     * count and gift title. It then plays the gift and sets the ticket total from "ticket", which
     * is 0 when that key is missing. level must parse as an integer, or the dispatcher's catch
     * drops the message.
     */
    private void showGiftMessage(JSONObject response) {
        Gift gift = new Gift();
        gift.gift_id = response.optString("giftID");
        gift.title = response.optString("giftTitle");
        gift.icon = response.optString("giftIcon");
        gift.increase_num = response.optInt("increaseNum");
        gift.price = response.optInt("giftValue");


        User user = new User();
        user.uid = response.optString("uid");
        user.nickname = response.optString("nickname");
        user.avatar = response.optString("avatar");
        user.level = response.optString("level");

        RoomGift message = new RoomGift();
        message.user = user;
        message.gift = gift;
        message.count = gift.increase_num;

        ChatEntity entity = new ChatEntity();
        entity.sendId = user.uid;
        entity.level = Integer.parseInt(user.level);
        entity.setSenderName("" + user.nickname);
        entity.setContent("送出了" + gift.increase_num + "个" + gift.title);
        entity.setType(1001);

        if (roomView != null) {
            roomView.addChatMessage(entity);
            roomView.showRoomGift(message);
            roomView.setTickets(response.optInt("ticket"));
        }
    }

    /**
     * Text payloads are JSON objects whose cmdID becomes the chat entry type. Text that is not
     * JSON is logged and never shown.
     */
    private void showTextMessage(TIMTextElem elem) {
        String message = elem.getText();
        Log.e(TAG, "TextMsg:" + message);
        try {
            JSONObject js = new JSONObject(message);
            ChatEntity entity = new ChatEntity();
            entity.sendId = js.optString("uid");
            entity.setSenderName(js.optString("nickname"));
            entity.setContent(js.optString("message"));
            entity.setType(js.optInt("cmdID"));
            if (roomView != null) {
                roomView.addChatMessage(entity);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 1012 chat lines are always shown with type 6001. A missing or non-numeric level throws, and
     * the message is dropped.
     */
    private void showChatMessage(JSONObject response) {
        ChatEntity entity = new ChatEntity();
        entity.sendId = response.optString("uid");
        entity.level = Integer.parseInt(response.optString("level"));
        entity.setSenderName(response.optString("nickname"));
        entity.setContent(response.optString("text"));
        entity.setType(6001);
        if (roomView != null) {
            roomView.addChatMessage(entity);
        }
    }

    /**
     * url is optional, but duration, image_url and inner are required. A missing one throws
     * JSONException, which reaches onCustomMessage's catch.
     */
    private void showBanner(JSONObject response) throws JSONException {
        if (!isAnchor()) {
            String url = response.optString("url");
            int duration = response.getInt("duration");
            String imageUrl = response.getString("image_url");
            String inner = response.getString("inner");

            if (roomView != null) {
                roomView.showGiftImage(url, duration, imageUrl, inner);
            }
        }
    }

    private void onUnusedCommand(JSONObject response) {

    }

    /**
     * An isForbidden value of "0" adds the uid to the forbid list, and any other value removes it.
     * The toast appears only when the target is the current user. The chat line uses type 2, and
     * level must be numeric.
     */
    private void handleForbidMessage(JSONObject response) {
        User user = new User();
        user.uid = response.optString("uid");
        user.nickname = response.optString("nickname");
        user.avatar = response.optString("avatar");
        user.level = response.optString("level");

        String isForbidden = response.optString("isForbidden");
        if (HkApplication.getInstance().getCurrentUserId().equals(user.uid) && !isAnchor()) {
            if (isForbidden.equals("0")) {
                CustomToast.makeText(getActivity(), "您已被禁止发言！", 2000).show();
            } else {
                CustomToast.makeText(getActivity(), "您已被解除禁言！", 2000).show();
            }
        }

        ChatEntity entity = new ChatEntity();
        entity.sendId = user.uid;
        entity.level = Integer.parseInt(user.level);
        entity.setSenderName("" + user.nickname);
        if (isForbidden.equals("0")) {
            entity.setContent("已被禁止发言");
            userManager.getForbidList().add(user.uid);
        } else {
            if (userManager.getForbidList().size() > 0) {
                if (userManager.getForbidList().contains(user.uid)) {
                    userManager.getForbidList().remove(user.uid);
                }
            }
            entity.setContent("已被解除禁言");
        }
        entity.setType(2);
        if (roomView!=null){
            roomView.addChatMessage(entity);
        }
    }

    private void refreshRoomView() {
        if (roomView != null) {
            roomView.refreshHeart();
        }
    }

    /**
     * An exit message only refreshes the heart display in the view.
     */
    private void handleExitMessage(JSONObject response) {
        User user = new User();
        user.uid = response.optString("uid");
        user.nickname = response.optString("nickname");
        user.avatar = response.optString("avatar");
        user.level = response.optString("level");

        RoomSystemMsg msg = new RoomSystemMsg();
        msg.setUser(user);
        msg.setMsg("退出直播间");
        if(roomView!=null){
            roomView.refreshHeart();
        }
    }

    /**
     * Adds a type-6001 chat line and passes the system message to the view's enter handling. level
     * must be numeric.
     */
    private void handleEnterMessage(JSONObject response) {
        User user = new User();
        user.uid = response.optString("uid");
        user.nickname = response.optString("nickname");
        user.avatar = response.optString("avatar");
        user.level = response.optString("level");

        RoomSystemMsg mds = new RoomSystemMsg();
        mds.setUser(user);
        mds.setMsg("进入直播间");

        ChatEntity entity = new ChatEntity();
        entity.sendId = user.uid;
        entity.level = Integer.parseInt(user.level);
        entity.setSenderName("" + user.nickname);
        entity.setContent("进入直播间");
        entity.setType(6001);

        if (roomView != null) {
            roomView.addChatMessage(entity);
            roomView.onUserEnter(mds);
        }
    }

    /**
     * Progress text has the form [done]-total. For example, completedNum "2" and totalNum "5" show
     * as "[2]-5".
     */
    private void updateDailyTaskInfo(JSONObject response) {
        String taskID = response.optString("taskID");
        String completedNum = response.optString("completedNum");
        String totalNum = response.optString("totalNum");
        if (roomView != null) {
            roomView.setDailyTaskInfo("[" + completedNum + "]-" + totalNum);
        }

    }

    /**
     * Scans the whole list and updates the label for each entry whose uid is the current user, so
     * the last such entry wins. A missing list makes optJSONArray return null and the loop throw,
     * which the dispatcher catches.
     */
    private void updateTaskList(JSONObject response) {
        JSONArray jsonArray = response.optJSONArray("list");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            String uid = object.optString("uid");
            if (HkApplication.getInstance().getCurrentUserId().equals(uid)) {
                String taskID = object.optString("taskID");
                String completedNum = object.optString("completedNum");
                String totalNum = object.optString("totalNum");
                if (roomView != null) {
                    roomView.setDailyTaskInfo("[" + completedNum + "]-" + totalNum);
                }
            }

        }

    }


    /**
     * Builds a fresh entity from the message rather than using the shared field, which this local
     * shadows. Only its vote value and vote party are forwarded to the view.
     */
    private void handleGamblingVote(JSONObject response) {
        Log.e(TAG, "gambling==" + response.toString());
        GameReceiveEntity receiveEntity = new GameReceiveEntity(response);
        roomView.setGameResult(receiveEntity.voteValue,receiveEntity.voteParty);
    }

    /**
     * The current user's bonus from the last round end. It is null before any round ends and empty
     * when the user won nothing.
     */
    private String myBonus;

    /**
     * Handles the 2032 round end. Each bonus entry has the form uid-amount: for "42-300" with
     * current uid 42 the split sets myBonus to "300", and a later matching entry would overwrite
     * it. Fifteen card strings are then converted before the view shows the best users and the
     * result.
     */
    private void handleGameEnd(JSONObject response) {

        Log.e(TAG, "game_orve" + response.toString());
        GameEndEntity entity = new GameEndEntity(response);

        myBonus="";
        ArrayList<String> bonusList= (ArrayList<String>) entity.bonus;
        for(int i=0;i<bonusList.size();i++){
            String bounsInfo[]=bonusList.get(i).split("-");
            if (bounsInfo[0].equals(HkApplication.getInstance().getCurrentUserId())){
                myBonus=bounsInfo[1];
            }
        }

        int cardValues[] = new int[15];
        for (int i = 0; i < 15; i++) {
            cardValues[i] = AppUtils.toCardValue(entity.cards.get(i));
        }
        showBestUsers(entity.getBestUserList());
        roomView.setCattleResult(cardValues, entity.points, entity.winner,entity.bonus);


    }

    /**
     * A null list shows nothing. The 2032 path calls this directly; the other game end handlers
     * call it after a delay.
     */
    private void showBestUsers(List<GameEndEntity.GameBestUser> getBestUserList){
        if(getBestUserList!=null){
            Log.e(TAG, "getBestUserList.size():"+getBestUserList.size() );
            if(roomView!=null){
                roomView.setGetReward(getBestUserList);
            }
        }
    }

    private GameStartEntity gameStart;

    /**
     * Only the first three cards are converted for the opening display. The round's gameCode and
     * the room vid go into the shared entity before the view starts, and the countdown is set from
     * beginTime, serverTime and endTime.
     */
    private void handleGameStart(JSONObject response) {

        Log.e(TAG, "Game_start" + response.toString());
        gameStart = new GameStartEntity(response);
        int card1 = AppUtils.toCardValue(gameStart.cards.get(0));
        int card2 = AppUtils.toCardValue(gameStart.cards.get(1));
        int card3 = AppUtils.toCardValue(gameStart.cards.get(2));
        receiveEntity.gameCode=gameStart.gameCode;
        receiveEntity.vid=hotVideo.vid;
        if (roomView != null) {
            roomView.startCattleGame(card1, card2, card3, receiveEntity,this);
            roomView.setCountdown(gameStart.beginTime, gameStart.serverTime, gameStart.endTime);
        }
    }

    /* start message of game 2 */
    private void onHorseStart(String response) {

        // Gson parses the JSON into the start model, whose gameCode replaces the previous round's
        // code in the shared entity before the view starts game type "2". The start handlers for
        // types 3, 4, 5 and 6 follow the same pattern.
        GameStartModel mode = new Gson().fromJson(response, GameStartModel.class);
        receiveEntity.gameCode = mode.getGameCode();
        roomView.startGame(mode,receiveEntity,"2");
    }

    //end message of game 2
    private void onHorseEnd(String response) {
        // Records the bonus and plays the result now; the best users appear 8000 ms later.
        HorseEndModel model = new Gson().fromJson(response, HorseEndModel.class);
        int delayedTime =8000;
        showBestUsersDelayed(delayedTime,model.getGameBestList());
        setBonusResult(model.getBounsList());
        roomView.setHorseEnd(model);
    }

    //start message of game 3
    private void onDiceStart(String response) {
        GameStartModel mode = new Gson().fromJson(response, GameStartModel.class);
        receiveEntity.gameCode = mode.getGameCode();
        roomView.startGame(mode,receiveEntity,"3");
    }

    //end message of game 3
    private void onDiceEnd(String response) {
        DiceEndModel model = new Gson().fromJson(response, DiceEndModel.class);
        // The delay comes from DiceFlashLampView's result show duration, so the best-user list
        // follows that result display.
        int delayedTime = DiceFlashLampView.getResultShowDuration();
        showBestUsersDelayed(delayedTime,model.getGameBestList());

        setBonusResult(model.getBounsList());

        roomView.setDiceEnd(model);
    }

    //start message of game 4
    private void onDiskStart(String response) {
        GameStartModel mode = new Gson().fromJson(response, GameStartModel.class);
        receiveEntity.gameCode = mode.getGameCode();
        roomView.startGame(mode,receiveEntity,"4");
    }

    //end message of game 4
    private void onDiskEnd(String response) {
        DiskEndModel model = new Gson().fromJson(response, DiskEndModel.class);
        // The delay comes from RoomDiskGameView's result show duration.
        int delayedTime = RoomDiskGameView.getResultShowDuration();
        showBestUsersDelayed(delayedTime,model.getGameBestList());
        setBonusResult(model.getBounsList());
        roomView.setDiskEnd(model);
    }


    //start message of game 5
    private void onFlowerGameStart(String response) {
        // Uses its own start model. The status path builds the same model by hand and copies cards
        // and processTime from the response.
        GameFlowerStartModel mode = new Gson().fromJson(response, GameFlowerStartModel.class);
        receiveEntity.gameCode = mode.getGameCode();
        roomView.startGame(mode,receiveEntity,"5");
    }


    //end message of game 5
    private void onGoldFlowerEnd(String response) {
        GoldFlowerEndModel model = new Gson().fromJson(response, GoldFlowerEndModel.class);
        // Fixed 3500 ms before the best users appear.
        int delayedTime = 3500;
        showBestUsersDelayed(delayedTime,model.getGameBestList());
        setBonusResult(model.getBounsList());
        roomView.setGoldFlowerEnd(model);
    }



    //get the message of shark Game :6
    private void onSharkStart(String response) {
        GameStartModel mode = new Gson().fromJson(response, GameStartModel.class);
        receiveEntity.gameCode = mode.getGameCode();
        roomView.startGame(mode,receiveEntity,"6");
    }

    //get the message of shark Game's end :6
    private void onSharkEnd(String response) {
        SharkEndModel model = new Gson().fromJson(response, SharkEndModel.class);
        // Fixed 6000 ms before the best users appear.
        int delayedTime = 6000;
        showBestUsersDelayed(delayedTime,model.getGameBestList());
        setBonusResult(model.getBounsList());
        roomView.setSharkEnd(model);
    }

    /**
     * A 2105 close command behaves like a back press: the owner is asked to confirm, and others
     * leave.
     */
    private void exitOnClose(JSONObject response) {
        if (response != null) {
            handleBackPressed();
        }
    }

    /**
     * The runnable keeps the list until it runs. showBestUsers checks roomView, so a run after
     * exitRoom cleared the view does nothing.
     */
    private void showBestUsersDelayed(int delayedTime, final List<GameEndEntity.GameBestUser> bestUsers){
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showBestUsers(bestUsers);
            }
        },delayedTime);
    }

    /**
     * Uses the same uid-amount parsing as the 2032 path. With entries "7-100" and "9-250" and
     * current uid 9, myBonus becomes "250".
     */
    private void setBonusResult(List<String> bounsList){
        // A round without winners leaves no bonus of the round before.
        myBonus="";
        if (bounsList!=null&&bounsList.size()!=0){
            myBonus="";
            for(int i=0;i<bounsList.size();i++){
                String bounsInfo[]=bounsList.get(i).split("-");
                if(bounsInfo[0].equals(HkApplication.getInstance().getCurrentUserId())){
                    myBonus=bounsInfo[1];
                }
            }
        }
    }

    /**
     * Returns the value set by the most recent round end; see myBonus for the null and empty
     * cases.
     */
    @Override
    public String getMyBonus() {
        return myBonus;
    }

    private Request pendingRequest;

    private Request dailyTaskRequest;

    /**
     * Called after the multiplier load and after a claimed prize. State 0 builds the info from
     * data and toasts when has_task is "0", but still shows the dialog. Any other state clears the
     * request through the error path.
     */
    private void loadDailyTask() {
        dailyTaskRequest = ApiClient.getInstance().dailyTask(HkApplication
                .getInstance().getCurrentUserId(), new ApiCallback<JSONObject>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dailyTaskRequest != null) {
                    dailyTaskRequest.cancel();
                    dailyTaskRequest = null;
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                int status = response.optInt("state");
                if (status == 0) {
                    DailyTaskInfo info = new DailyTaskInfo(response.optJSONObject("data"));
                    if ("0".equals(info.has_task)) {
                        CustomToast.makeText(getHostActivityContext(),
                                "今天没有任务哦", 2000).show();
                    }
                    showDailyTask(info);
                } else {
                    onErrorResponse((VolleyError) null);
                }
            }
        });
        ApiClient.addRequest(dailyTaskRequest);
    }

    private Request taskPrizeRequest;

    /**
     * taskId is the action string from the task dialog. Success toasts the server's msg and
     * reloads the tasks so the counts and the dialog refresh. A non-zero state toasts the mapped
     * error and clears the request without a network-error toast.
     */
    private void receiveTaskPrize(String taskId) {
        taskPrizeRequest = ApiClient.getInstance().receiveTaskPrize(HkApplication
                .getInstance().getCurrentUserId(), taskId, new ApiCallback<JSONObject>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                taskPrizeRequest = null;
                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                int state = response.optInt("state");
                if (state == 0) {
                    CustomToast.makeText(getHostActivityContext(), response.optString("msg"), 2000).show();
                    loadDailyTask();
                } else {
                    CustomToast.makeText(getHostActivityContext(),
                            ErrorMessages.getErrorMessage(state, getHostActivityContext()), 2000).show();
                    onErrorResponse((VolleyError) null);
                }
            }
        });
        ApiClient.addRequest(taskPrizeRequest);
    }

    private Request gameStatusRequest;

    /**
     * Restores a round that is already running when the user enters. Game types 2 to 6 go to
     * startGame with a model rebuilt from the response, and any other type uses the card-game path
     * below. A non-zero state does nothing.
     */
    public void loadGameStatus() {
        gameStatusRequest = ApiClient.getInstance().currentGameStatus(HkApplication
                .getInstance().getCurrentUserId(), hotVideo.vid, new ApiCallback<JSONObject>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (gameStatusRequest != null) {
                    gameStatusRequest.cancel();
                    gameStatusRequest = null;
                }
                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                int status = response.optInt("state");
                if (status == 0) {
                    // data is parsed into a GameStartEntity so that gameID, gameCode and the three
                    // times can be copied into the start model as strings.
                    GameStartEntity entity = new GameStartEntity(response.optJSONObject("data"));

                    GameStartModel gModel=new GameStartModel();
                    gModel.setGameID(entity.gameID);
                    gModel.setGameCode(entity.gameCode);
                    gModel.setEndTime(String.valueOf(entity.endTime));
                    gModel.setBeginTime(String.valueOf(entity.beginTime));
                    gModel.setServerTime(String.valueOf(entity.serverTime));
                    // voteValue is copied into the model as the raw string from data.
                    String voteValue=response.optJSONObject("data").optString("voteValue");
                    gModel.setVoteValue(voteValue);

                    // The shared entity gets this round's code and the room vid before any branch
                    // starts a game.
                    receiveEntity.gameCode=entity.gameCode;
                    receiveEntity.vid=hotVideo.vid;

                    if (roomView!=null) {
                        if(entity.gameID.equals("2")){
                            roomView.startGame(gModel,receiveEntity,"2");
                        }else if(entity.gameID.equals("3")){
                            roomView.startGame(gModel,receiveEntity,"3");
                        }else if(entity.gameID.equals("4")){
                            roomView.startGame(gModel,receiveEntity,"4");
                        }else if(entity.gameID.equals("5")){
                            // Type 5 needs the flower model, so every field is copied across, and
                            // cards and processTime are read from data.
                            GameFlowerStartModel flowerStartModel=new GameFlowerStartModel();
                            flowerStartModel.setGameID(gModel.getGameID());
                            flowerStartModel.setVoteValue(gModel.getVoteValue());
                            flowerStartModel.setBeginTime(gModel.getBeginTime());
                            flowerStartModel.setCmdID(gModel.getCmdID());
                            flowerStartModel.setServerTime(gModel.getServerTime());
                            flowerStartModel.setEndTime(gModel.getEndTime());
                            flowerStartModel.setGameCode(gModel.getGameCode());
                            flowerStartModel.setCards(response.optJSONObject("data").optString("cards"));
                            flowerStartModel.setProcessTime(response.optJSONObject("data").optString("processTime"));
                            roomView.startGame(flowerStartModel,receiveEntity,"5");
                        }else if(entity.gameID.equals("6")) {
                            roomView.startGame(gModel,receiveEntity,"6");
                        }else{
                            // When the round has not begun, the view gets the wait time as a
                            // difference of server times. For example, beginTime 1000 and
                            // serverTime 990 give a delta of 10.
                            if (entity.beginTime >= entity.serverTime) {
                                long delta = entity.beginTime - entity.serverTime;
                                if (roomView != null) {
                                    roomView.setCurrentGamestatus(delta);
                                }
                            } else {
                                // A running round is shown only when cards are absent or at least
                                // three exist; with no cards, all three values are 0. The
                                // countdown end is passed as endTime + 1.
                                if (entity.cards == null || entity.cards.size() >= 3) {
                                    int card1 = 0, card2 = 0, card3 = 0;
                                    card1 = entity.cards == null ? 0 : AppUtils.toCardValue(entity.cards.get(0));
                                    card2 = entity.cards == null ? 0 : AppUtils.toCardValue(entity.cards.get(1));
                                    card3 = entity.cards == null ? 0 : AppUtils.toCardValue(entity.cards.get(2));

                                    receiveEntity.gameCode = entity.gameCode;
                                    receiveEntity.vid = hotVideo.vid;
                                    if (roomView != null) {
                                        roomView.startCattleGame(card1, card2, card3, receiveEntity, AllDayGameFragment.this);
                                        roomView.setCountdown(entity.beginTime, entity.serverTime, entity.endTime + 1);
                                        roomView.setVoteValue(entity.voteValue);
                                    }
                                }
                            }
                        }
                    }

                }
            }
        });
        ApiClient.addRequest(gameStatusRequest);
    }

    private Request multipleRequest;
    /**
     * Fetches the game's multiplier config. Only state 0 with a live roomView chains
     * loadGameStatus and loadDailyTask, so a failure here skips both.
     */
    private void loadGameMultiple(){
        multipleRequest=ApiClient.getInstance().miniGameMultiple(gameId, new ApiCallback<JSONObject>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (multipleRequest != null) {
                    multipleRequest.cancel();
                    multipleRequest = null;
                }
                if (error != null) {
                    Log.e(TAG, "onErrorResponse: "+error.getMessage());
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                if(response.optInt("state")==0){
                    // data is read as a string and parsed by Gson into the multiplier model.
                    GameMultipleModel model=new Gson().fromJson(response.optString("data"),GameMultipleModel.class);
                    if (roomView!=null){
                        roomView.setGameMultiple(model);
                        loadGameStatus();
                        loadDailyTask();
                    }
                }else {
                    onErrorResponse((VolleyError) null);
                }
            }
        });
        ApiClient.addRequest(multipleRequest);

    }

    /**
     * Only the room owner reports heartbeats. A daemon timer runs the task after 1 s and then
     * every 10 s until cancelTimers stops it.
     */
    private void startHeartbeat() {
        if (hotVideo.uid.equals(HkApplication.getInstance().getCurrentUserId())) {
            timer = new Timer(true);
            heartbeatTask = new HeartbeatTask();
            timer.schedule(heartbeatTask, 1000, 10000);
        }
    }

    /**
     * Runs on the timer's thread rather than the UI thread, reporting the room vid and group id to
     * the repository on each tick.
     */
    private class HeartbeatTask extends TimerTask {

        @Override
        public void run() {
            if (roomHeartbeat == null) {
                roomHeartbeat = LiveRoomRepository.getInstance();
            }
            roomHeartbeat.trackGameRoom(hotVideo.vid, groupId);
        }
    }

    /**
     * A null or empty owner uid is never treated as the current user's room.
     */
    private boolean isSelfRoom() {
        return !(hotVideo.uid == null || hotVideo.uid.length() == 0) &&
                hotVideo.uid.equals(HkApplication.getInstance().getCurrentUserId());
    }

    /**
     * Cancelling the timer stops further runs. The task is also cancelled, and both fields are
     * cleared so a later startHeartbeat can create new ones.
     */
    private void cancelTimers() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (heartbeatTask != null) {
            heartbeatTask.cancel();
            heartbeatTask = null;
        }
    }

    /**
     * Counts the tasks whose completed value is "1": two done out of three give "[2]-3", and an
     * empty list gives "[0]-0". The dialog is shown first and its tasks are set afterwards.
     */
    private void showDailyTask(DailyTaskInfo info) {
        List<DailyTask> tasks = info.task;
        int count = 0;
        for (int i = 0; i < tasks.size(); i++) {
            if ("1".equals(tasks.get(i).completed)) {
                count += 1;
            }
        }
        String info_str = "[0]-" + 0;
        if (tasks.size() > 0) {
            info_str = "[" + count + "]-" + tasks.size();
        }
        if (roomView != null) {
            roomView.setDailyTaskInfo(info_str);
        }

        if (dailyTaskDialog != null) {
            dailyTaskDialog.show();
            dailyTaskDialog.setTasks(tasks);
        }
    }

    private Request historyRequest;

    /**
     * On state 0 fills the dialog opened by showGameHistory with win_list. Other states leave the
     * dialog unchanged, and network errors also show a toast.
     */
    private void loadWinHistory() {
        historyRequest = ApiClient.getInstance().gameWinHistory(hotVideo.vid, gameId, new ApiCallback<JSONObject>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (historyRequest != null) {
                    historyRequest.cancel();
                    historyRequest = null;
                }
                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                int status = response.optInt("state");
                if (status == 0) {
                    GameHistory history = new GameHistory(response.optJSONObject("data"));
                    if (winListDialog != null) {
                        winListDialog.setHistory(history.win_list);
                    }
                }
            }
        });
        ApiClient.addRequest(historyRequest);
    }

    /**
     * Always true on this screen; userManager supplies the model that goes with it.
     */
    @Override
    public boolean isManager() {
        return true;
    }

    @Override
    public UserManagerModel getManagerModel() {
        return userManager;
    }

    /**
     * Contract the host activity must implement; onAttach rejects any other host.
     */
    public interface HotVideoProvider {
        HotVideo getHotVideo();
    }

}
