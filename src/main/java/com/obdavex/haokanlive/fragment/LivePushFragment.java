/*
 * Runs the anchor's side of a live broadcast. It previews and pushes camera video through
 * TXLivePusher, keeps the room's IM group, and shows incoming room events in one of two places: a
 * LiveRoomDialog overlay for ordinary rooms, or an embedded LiveRoomView for game rooms, where
 * gameId is not "0". After the view is created it connects ImManager. A successful group join
 * requests a push URL from LiveRoomRepository, that URL starts the pusher, and push event 1002
 * starts a ten-second heartbeat that reports activity timestamps. Custom IM messages are parsed as
 * JSON and dispatched by cmdID to handlers for chat, gifts, games and user roles.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.AppConstants;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.MainActivity;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.log.Logger;
import com.obdavex.haokanlive.model.AudienceWinModel;
import com.obdavex.haokanlive.model.BigGiftDanmakuModel;
import com.obdavex.haokanlive.model.ChatEntity;
import com.obdavex.haokanlive.model.CustomShotOffMessage;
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
import com.obdavex.haokanlive.model.MediaEntity;
import com.obdavex.haokanlive.model.Prize;
import com.obdavex.haokanlive.model.RoomGift;
import com.obdavex.haokanlive.model.RoomSystemMsg;
import com.obdavex.haokanlive.model.SharkEndModel;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.model.UserInfo;
import com.obdavex.haokanlive.model.UserManagerModel;
import com.obdavex.haokanlive.model.UserRank;
import com.obdavex.haokanlive.model.VideoConfigModel;
import com.obdavex.haokanlive.protocol.ChatMessages;
import com.obdavex.haokanlive.accountim.ImManager;
import com.obdavex.haokanlive.accountim.LiveRoomRepository;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.AppConfig;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.fullscreengift.FullScreenGiftView;
import com.obdavex.haokanlive.view.fullscreengift.FullScreenMountView;
import com.obdavex.haokanlive.view.room.LiveRoomDialog;
import com.obdavex.haokanlive.view.room.LiveRoomView;
import com.obdavex.haokanlive.view.room.RoomDialog;
import com.obdavex.haokanlive.view.room.RoomDiskGameView;
import com.obdavex.haokanlive.view.room.UserInfoDialog;
import com.obdavex.haokanlive.view.widget.ConfirmDialog;
import com.obdavex.haokanlive.view.widget.DiceFlashLampView;
import com.obdavex.haokanlive.view.widget.GameHistoryDialog;
import com.obdavex.haokanlive.view.widget.LiveEndInfoDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tencent.TIMCallBack;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberRoleType;
import com.tencent.TIMGroupSelfInfo;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LivePushFragment extends LiveHkFragment implements MainActivity.BcGroupListener, ImManager.RoomEventListener, LiveRoomRepository.LiveRoomCallback, ITXLivePushListener {

    private String logTag = LivePushFragment.class.getSimpleName();

    private TextView netBusyText;

    /**
     * Room values are copied from the host once, in onViewCreated. gameId fixes the room kind for
     * the fragment's whole life, because isGameRoom compares it with "0" on every call.
     */
    private String vid;
    private String streamName;
    private String shareUrl;
    private String shareTitle;
    private String gameId;
    /**
     * Written by onStreamUrl just before startPushing reads it. Until a push URL arrives, the
     * pusher only previews.
     */
    private String pushUrl;
    private UserInfo anchorInfo;

    private FullScreenGiftView fullScreenGiftView;
    private FullScreenMountView fullScreenMountView;

    /**
     * Created lazily on the main looper in showNetWarning. This field hides the superclass field
     * of the same name, so the game result timers and the prize message write super.uiHandler
     * explicitly to reach the inherited handler.
     */
    private Handler uiHandler;
    private LiveRoomView liveRoomView;
    private RoomDialog roomDialog;
    private DanmakuFragment danmakuFragment;
    private ConfirmDialog confirmDialog;
    private GameHistoryDialog gameHistoryDialog;

    /**
     * The timer and the task are created together on push event 1002 and cleared together in
     * stopHeartbeat. A TimerTask cannot be scheduled again once it is cancelled, so both must be
     * nulled to let the next 1002 build fresh ones.
     */
    private Timer heartbeatTimer;
    private HeartbeatTask heartbeatTask;

    private ImManager imManager;
    /**
     * Assigned only when a join succeeds in onJoinGroupResult. Before that, the heartbeat report,
     * the role changes and leaveGroup receive null.
     */
    private String imGroupId;
    private LiveRoomRepository liveStatusManager;
    /**
     * Winners gathered for the latest game end. pendingAudienceCount counts the user-info requests
     * still outstanding, and liveRoomView receives the list when the count falls to zero.
     */
    private ArrayList<AudienceWinModel> audienceWinList = new ArrayList<>();
    private int pendingAudienceCount;

    private PushHost host;
    private TXCloudVideoView previewView;
    private TXLivePusher livePusher;
    private MediaPlayer bgmPlayer;

    /**
     * Filled once in initPusher and then applied with setConfig. Later changes only reach the
     * pusher if setConfig is called again.
     */
    protected TXLivePushConfig pushConfig = new TXLivePushConfig();


    private User user = new User();
    /**
     * Looked up by checkUserRole for every entering user, and exposed through getManagerModel.
     */
    private UserManagerModel userManagerModel = new UserManagerModel();

    /**
     * These handles are kept so onDestroy can cancel whichever requests are still in flight. The
     * per-winner requests from loadAudienceInfo are not stored here, so onDestroy does not cancel
     * them.
     */
    private Request pushStatusRequest;
    private Request enterRoomRequest;
    private Request gameHistoryRequest;
    private Request userInfoRequest;
    private Request liveStatusRequest;
    private Request prizeRequest;
    private Request videoConfigRequest;
    private Request configRequest;
    /**
     * The latest prize configuration from loadPrize. Message 6 in handleUiMessage reads it to
     * broadcast the prize packet.
     */
    private Prize prize;
    private SpanDanmakuFragment spanDanmakuFragment;
    private List<String> noticeList = new ArrayList<>();

    private VideoConfigModel videoConfig;
    /**
     * All four are epoch seconds. startTime is set on push event 1002. The three last-* times are
     * refreshed by text, gift and enter messages, and HeartbeatTask reports them.
     */
    private long startTime;
    private long lastTextTime;
    private long lastGiftTime;
    private long lastEnterTime;
    private FrameLayout giftContainer;
    private boolean stopped;
    /**
     * Built in initViews only for game rooms and reused across rounds; each game-start handler
     * overwrites gameCode before passing it on. In ordinary rooms it stays null, and the gameId
     * checks in onCustomMessageReceived keep the game handlers from reaching it.
     */
    private GameReceiveEntity gameReceiveEntity;
    private GameStartEntity gameStartEntity;


    public static LivePushFragment newInstance() {
        return new LivePushFragment();
    }

    /**
     * The host activity must implement PushHost; any other context fails at once with
     * IllegalArgumentException. The reference is kept for onViewCreated, initViews and initPusher.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof PushHost)) {
            throw new IllegalArgumentException();
        }
        host = ((PushHost) context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragmet_live_push, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Host values must be in place before initViews runs, because initViews calls isGameRoom,
        // which reads gameId, to choose between the dialog and the embedded room view.
        vid = host.getVid();
        shareUrl = host.getShareUrl();
        streamName = host.getStreamName();
        shareTitle = host.getShareTitle();
        gameId = host.getGameId();
        anchorInfo = host.getAnchorInfo();

        initViews();

        // Both listeners are registered before connect, so the join result, the stream URL and
        // incoming messages all reach this fragment.
        imManager = ImManager.getInstance();
        imManager.setListener(this);

        liveStatusManager = LiveRoomRepository.getInstance();
        liveStatusManager.setListener(this);

        imManager.connect();
        // The static registration is undone in onDestroy with clearBcGroupListener, so the
        // activity class keeps no reference to a destroyed fragment.
        MainActivity.setBcGroupListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the preview surface, the push stream paused in onStop, and whichever room UI
        // this room kind uses.
        previewView.onResume();

        if (livePusher != null) {
            livePusher.resumePusher();
        }

        if (roomDialog != null) {
            roomDialog.onShow();
        }

        if (liveRoomView != null) {
            liveRoomView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        previewView.onPause();
    }

    @Override
    public void onStop() {
        // Pauses the push stream while the fragment is not visible; onResume calls resumePusher to
        // undo this. The game view is reset here and restarted in onResume.
        super.onStop();
        stopped = true;
        if (livePusher != null) {
            livePusher.pausePusher();
        }
        if (liveRoomView != null) {
            liveRoomView.onReset();
        }
    }

    @Override
    public void onDestroy() {
        // Every pending request is cancelled and nulled, so no Volley callback fires into a
        // destroyed fragment. The listeners are detached after the pusher is released and the IM
        // connection is closed.
        super.onDestroy();
        if (prizeRequest != null) {
            prizeRequest.cancel();
            prizeRequest = null;
        }
        if (enterRoomRequest != null) {
            enterRoomRequest.cancel();
            enterRoomRequest = null;
        }
        if (pushStatusRequest != null) {
            pushStatusRequest.cancel();
            pushStatusRequest = null;
        }
        if (gameHistoryRequest != null) {
            gameHistoryRequest.cancel();
            gameHistoryRequest = null;
        }
        if (liveStatusRequest != null) {
            liveStatusRequest.cancel();
            liveStatusRequest = null;
        }
        if (userInfoRequest != null) {
            userInfoRequest.cancel();
            userInfoRequest = null;
        }
        if (videoConfigRequest != null) {
            videoConfigRequest.cancel();
            videoConfigRequest = null;
        }
        if (configRequest != null) {
            configRequest.cancel();
            configRequest = null;
        }

        dismissExitDialog();

        if (bgmPlayer != null) {
            bgmPlayer.release();
            bgmPlayer = null;
        }

        if (roomDialog != null && roomDialog.isShowing()) {
            roomDialog.dismiss();
            roomDialog = null;
        }

        if (liveRoomView != null) {
            liveRoomView.cancelAnimations();
        }

        // The heartbeat stops before the pusher is released, so no report runs after streaming has
        // ended.
        stopHeartbeat();
        previewView.onDestroy();
        releasePusher();
        imManager.disconnect();
        liveStatusManager.setListener(null);
        MainActivity.clearBcGroupListener();

        System.gc();
    }

    /**
     * A dialog is dismissed and cleared only while it is showing. A dialog that is not showing
     * keeps its reference until the next dialog replaces it.
     */
    private void dismissExitDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    /**
     * Always consumes the back press and asks for confirmation, so the stream is never left
     * without going through showStopLiveDialog.
     */
    @Override
    public boolean handleBackPressed() {
        showStopLiveDialog("确定退出吗？");
        return true;
    }

    private void initViews() {
        // initPusher runs as soon as previewView is bound, because it starts the camera preview on
        // that view.
        netBusyText = (TextView) findViewByIdCompat(R.id.tv_net_busy);
        previewView = (TXCloudVideoView) findViewByIdCompat(R.id.txcvv_main);
        initPusher();

        fullScreenGiftView = (FullScreenGiftView) findViewByIdCompat(R.id.full_screen_gift_view);
        fullScreenMountView = (FullScreenMountView) findViewByIdCompat(R.id.full_screen_mount_view);

        // Ordinary rooms get a LiveRoomDialog shown over the video. Game rooms embed a
        // match-parent LiveRoomView in fl_game_container. Every later handler branches on
        // isGameRoom to pick one of these two targets.
        if (!isGameRoom()) {
            roomDialog = new LiveRoomDialog(getHostActivityContext(), R.style.HoKan_Theme_RoomDialog);
            roomDialog.setFragment(this);
            roomDialog.show();
            roomDialog.onShow();
        } else {
            giftContainer = (FrameLayout) findViewByIdCompat(R.id.fl_game_container);
            liveRoomView = new LiveRoomView(getHostActivityContext());
            liveRoomView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            giftContainer.addView(liveRoomView);

            // The anchor's own uid fills both uid fields, and the vote starts empty (value 0,
            // party ""). The start handlers later add gameCode for each round.
            gameReceiveEntity = new GameReceiveEntity();
            gameReceiveEntity.anchor_uid = HkApplication.getInstance().getCurrentUserId();
            gameReceiveEntity.uid = HkApplication.getInstance().getCurrentUserId();
            gameReceiveEntity.gameID = host.getGameId();
            gameReceiveEntity.voteValue = 0;
            gameReceiveEntity.voteParty = "";
            gameReceiveEntity.vid = vid;

            liveRoomView.setVisibility(View.VISIBLE);
            liveRoomView.setFragment(this);
            liveRoomView.onResume();
            liveRoomView.setGameId(gameId);
        }

        // The video config applies a game multiple to liveRoomView. In an ordinary room
        // liveRoomView is null, so the response is stored and nothing is displayed.
        loadVideoConfig();

        if (danmakuFragment == null) {
            danmakuFragment = new DanmakuFragment();
        }
        // Both danmaku layers are child fragments, so they share this fragment's lifecycle.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_danmaku, danmakuFragment, DanmakuFragment.class.getSimpleName()).commit();

        spanDanmakuFragment = new SpanDanmakuFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.fl_span_danmaku, spanDanmakuFragment, DanmakuFragment.class.getSimpleName()).commit();

        // Starts the prize cycle. loadPrize may schedule message 6, and handleUiMessage reloads
        // the prize after each broadcast.
        loadPrize();
    }


    /**
     * Message 6 repeats while the server keeps a prize active. The current prize is broadcast to
     * the group and loadPrize is called again, which may schedule the next message 6. The method
     * returns false whatever the message is.
     */
    @Override
    public boolean handleUiMessage(Message message, int what, boolean isHandled) {
        switch (what) {
            case 6:
                if (prize != null) {
                    sendImMessage(TIMElemType.Custom, ChatMessages.groupPacket(getCurrentUser(), vid, prize.duration, prize.url, prize.prize_image_url, prize.inner));
                    loadPrize();
                }
                break;
            default:
                break;
        }
        return false;
    }


    /**
     * A successful join saves the group id and asks LiveRoomRepository for a push URL; the answer
     * comes back in onStreamUrl. Code 1265 gets its own message. Neither failure dialog ends the
     * stream: its buttons go to the stop-live confirmation.
     */
    @Override
    public void onJoinGroupResult(int code, String groupId) {
        if (code == 0) {
            Log.d(logTag, "onJoin group success:" + groupId);
            imGroupId = groupId;
            liveStatusManager.requestStreamUrl(vid, HkApplication.getInstance().getCurrentUserId(), groupId, streamName, "", gameId);
        } else if (1265 == code) {
            Log.d(logTag, "onJoin group failed:" + groupId);
            showErrorDialog("您的帐号已在其它地方登陆", false);
        } else {
            Log.d(logTag, "onJoin group failed:" + groupId);
            showErrorDialog("加入房间失败，Error:" + code, false);
        }
    }

    @Override
    public void onMessageSendResult(int code, TIMMessage message) {
        // Only result 10016 is logged; every other send result is ignored.
        if (code == 10016) {
            Logger.log(logTag, "后台拦截，发送失败");
        }
    }

    @Override
    public void onTextMessageReceived(TIMElem element, String groupId) {
        // Stored in seconds for the heartbeat report. Custom 1101 messages take
        // dispatchTextMessage instead and do not update this time.
        lastTextTime = System.currentTimeMillis() / 1000;
        TIMTextElem text = (TIMTextElem) element;
        handleTextMessage(text);
    }

    @Override
    public void onCustomMessageReceived(TIMElem element, String groupId) {
        try {
            TIMCustomElem custom = (TIMCustomElem) element;
            // The payload is decoded as UTF-8 JSON. optInt gives 0 when cmdID is missing, so such
            // messages fall to the default branch and are dropped.
            String text = new String(custom.getData(), "UTF-8");
            Log.e(logTag, "custom text:" + text);
            JSONObject json = new JSONObject(text);
            int cmd = json.optInt("cmdID");
            Log.e(logTag, cmd + ":   " + gameId);
            switch (cmd) {
                case 1002:
                    handleGiftMessage(json);
                    break;
                case 1012:
                    handleChatMessage(json);
                    break;
                case 1101:
                    dispatchTextMessage(text);
                    break;
                case 2002:
                    onStreamBroken();
                    break;
                case 2010:
                    pauseLive();
                    break;
                case 2022://游戏开始
                    // Each game command is ignored in ordinary rooms. These checks match
                    // isGameRoom and keep the game handlers away from the null liveRoomView and
                    // gameReceiveEntity.
                    if (!"0".equals(gameId)) {
                        handleGameStartMessage(json);
                    }
                    break;
                case 2032://游戏结束
                    if (!"0".equals(gameId)) {
                        handleGameOverMessage(json);
                    }
                    break;
                case 2042://投票成功
                    if (!"0".equals(gameId)) {
                        handleVoteMessage(json);
                    }
                    break;
                case 3002:
                    handleEnterMessage(json);
                    break;
                case 3022: {
                    // Task progress is applied only when the message's uid is the anchor's own id.
                    String uid = json.optString("uid");
                    if (HkApplication.getInstance().getCurrentUserId().equals(uid)) {
                        handleTaskMessage(json);
                    }
                    break;
                }
                case 3023:
                    handleTaskListMessage(json);
                    break;
                case 4002:
                    handleLeaveMessage(json);
                    break;
                case 5002:
                    handleMuteMessage(json);
                    break;
                case 5011:
                    if (!"0".equals(gameId)) {
                        onHorseStart(text);
                    }
                    break;
                case 5012:
                    if (!"0".equals(gameId)) {
                        onHorseEnd(text);
                    }
                    break;
                case 5013:
                    if (!"0".equals(gameId)) {
                        onDiceStart(text);
                    }
                    break;
                case 5014:
                    if (!"0".equals(gameId)) {
                        onDiceEnd(text);
                    }
                    break;
                case 5015:
                    if (!"0".equals(gameId)) {
                        onDiskStart(text);
                    }
                    break;
                case 5016:
                    if (!"0".equals(gameId)) {
                        onDiskEnd(text);
                    }
                    break;
                case 5017:
                    if (!"0".equals(gameId)) {
                        onGoldFlowerEnd(text);
                    }
                    break;
                case 5018:
                    if (!"0".equals(gameId)) {
                        onFlowerGameStart(text);
                    }
                    break;
                case 5019:
                    if (!"0".equals(gameId)) {
                        onSharkStart(text);
                    }
                    break;
                case 5020:
                    if (!"0".equals(gameId)) {
                        onSharkEnd(text);
                    }
                    break;
                case 8001:
                    onRoomHint();
                    break;
                case 9001:
                    handleBannerMessage(json);
                    break;
                case 9101:
                    handleBigGiftDanmaku(text);
                    break;
                case 9201:
                    ignoreCommand(json);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleBigGiftDanmaku(String text) {
        // Big-gift danmaku for this anchor's own room is skipped. Only items whose anchor_uid
        // differs from getAnchorId are shown.
        BigGiftDanmakuModel item = new GsonBuilder().create().fromJson(text, BigGiftDanmakuModel.class);
        if (danmakuFragment != null && !item.getAnchor_uid().equals(getAnchorId())) {
            danmakuFragment.addBigGiftDanmaku(item, true);
        }
    }

    private void ignoreCommand(JSONObject json) {
    }

    private void onHorseStart(String text) {//赛马开始
        // Game starts are parsed with Gson into a model and passed to liveRoomView with a
        // game-type string: "2" horse, "3" dice, "4" disk, "5" flower, "6" shark.
        GameStartModel model = new Gson().fromJson(text, GameStartModel.class);
        gameReceiveEntity.gameCode = model.getGameCode();
        gameReceiveEntity.vid = vid;
        liveRoomView.startGame(model, gameReceiveEntity, "2");
    }

    private void onHorseEnd(String text) {//赛马结束
        HorseEndModel horseEnd = new Gson().fromJson(text, HorseEndModel.class);
        final List<GameEndEntity.GameBestUser> bestUsers = horseEnd.getGameBestList();
        // The best-user list appears 8000 ms after the result, so the view has time to animate the
        // race first. Bonuses and the end state are applied at once.
        super.uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showGameBestUsers(bestUsers);
            }
        }, 8000);
        loadBonusList(horseEnd.getBounsList());
        liveRoomView.setHorseEnd(horseEnd);
    }

    /**
     * Each entry must have the form uid-ticket; for example, "1001-500" requests the user 1001 and
     * records a 500 ticket win. An entry without "-" fails on index 1, and the exception reaches
     * the catch in onCustomMessageReceived. A null or empty list requests nothing and leaves the
     * previous winners unchanged.
     */
    private void loadBonusList(ArrayList<String> bounsList) {
        if (bounsList != null && bounsList.size() != 0) {
            audienceWinList.clear();
            // The counter is set before any request starts, so no callback can bring it to zero
            // early. With three entries, the third callback, success or error, delivers the list.
            pendingAudienceCount = bounsList.size();
            for (int i = 0; i < bounsList.size(); i++) {
                String[] audienceWin = bounsList.get(i).split("-");
                loadAudienceInfo(audienceWin[0], audienceWin[1], bounsList.size() - i - 1);
            }
        }
    }

    private void onDiceStart(String text) {//骰子开始
        GameStartModel model = new Gson().fromJson(text, GameStartModel.class);
        gameReceiveEntity.gameCode = model.getGameCode();
        liveRoomView.startGame(model, gameReceiveEntity, "3");
    }

    private void onDiceEnd(String text) {
        final DiceEndModel diceEnd = new Gson().fromJson(text, DiceEndModel.class);
        // The delay comes from the dice view's own result duration, so the best users appear once
        // its result display ends. The disk, flower and shark handlers follow the same pattern
        // with their own delays.
        super.uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showGameBestUsers(diceEnd.getGameBestList());
            }
        }, DiceFlashLampView.getResultShowDuration());
        loadBonusList(diceEnd.getBounsList());
        liveRoomView.setDiceEnd(diceEnd);
    }

    private void onDiskStart(String text) {
        GameStartModel model = new Gson().fromJson(text, GameStartModel.class);
        gameReceiveEntity.gameCode = model.getGameCode();
        liveRoomView.startGame(model, gameReceiveEntity, "4");
    }

    private void onDiskEnd(String text) {
        final DiskEndModel diskEnd = new Gson().fromJson(text, DiskEndModel.class);
        super.uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showGameBestUsers(diskEnd.getGameBestList());
            }
        }, RoomDiskGameView.getResultShowDuration());
        loadBonusList(diskEnd.getBounsList());
        liveRoomView.setDiskEnd(diskEnd);
    }

    private void onFlowerGameStart(String text) {
        GameFlowerStartModel model = new Gson().fromJson(text, GameFlowerStartModel.class);
        gameReceiveEntity.gameCode = model.getGameCode();
        liveRoomView.startGame(model, gameReceiveEntity, "5");
    }

    private void onGoldFlowerEnd(String text) {
        final GoldFlowerEndModel goldFlowerEnd = new Gson().fromJson(text, GoldFlowerEndModel.class);
        // A fixed 3500 ms delay sets the time before the best users appear after a gold-flower
        // result.
        super.uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showGameBestUsers(goldFlowerEnd.getGameBestList());
            }
        }, 3500);
        loadBonusList(goldFlowerEnd.getBounsList());
        liveRoomView.setGoldFlowerEnd(goldFlowerEnd);
    }

    private void onSharkStart(String text) {
        GameStartModel model = new Gson().fromJson(text, GameStartModel.class);
        gameReceiveEntity.gameCode = model.getGameCode();
        liveRoomView.startGame(model, gameReceiveEntity, "6");
    }

    private void onSharkEnd(String text) {
        final SharkEndModel sharkEnd = new Gson().fromJson(text, SharkEndModel.class);
        super.uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showGameBestUsers(sharkEnd.getGameBestList());
            }
        }, 6000);
        loadBonusList(sharkEnd.getBounsList());
        liveRoomView.setSharkEnd(sharkEnd);
    }

    /**
     * A null list is ignored. A non-null list goes to liveRoomView only while that view exists;
     * after stop-live, liveRoomView is null.
     */
    private void showGameBestUsers(List<GameEndEntity.GameBestUser> bestUsers) {
        if (bestUsers != null) {
            Log.e(logTag, "getBestUserList()");
            if (liveRoomView != null) {
                liveRoomView.setGetReward(bestUsers);
            }
        }
    }

    @Override
    public void onLiveEnded() {

    }

    /**
     * Code 0 starts pushing with the returned URL. When code is not 0, a null msg selects the
     * room-creation error and any other msg selects the push-URL error. Both error dialogs pause
     * the live and finish the activity when closed.
     */
    @Override
    public void onStreamUrl(int code, String msg, String pushUrl, String playUrl) {
        if (code == 0) {
            this.pushUrl = pushUrl;
            Log.e(logTag, "onGetPusherUrl: " + this.pushUrl);
            startPushing();
        } else {
            if (msg == null) {
                showErrorDialog("创建直播房间失败,Error:" + code, true);
            } else {
                showErrorDialog("拉取直播推流地址失败,Error:" + code, true);
            }
        }
    }

    @Override
    public void onRoomClosed(int code) {
        // Only logs the outcome; result 1 is logged as success and every other result as an error.
        if (code == 1) {
            Log.d(logTag, "onChangeLiveStatus: notify server create success " + code);
        } else {
            Log.e(logTag, "onChangeLiveStatus:notify server create error " + code);
        }
    }

    /**
     * The reply to fetchLiveSummary from showStopLiveDialog. It clears the exit progress and shows
     * a non-cancellable end dialog; is_host true tells the dialog it belongs to the anchor.
     */
    @Override
    public void onLiveSummary(String watchCount, long videoTime, String gainTicketCount) {
        dismissProgress();
        LiveEndInfoDialog dialog = new LiveEndInfoDialog();
        Bundle args = new Bundle();
        args.putString("shareurl", shareUrl);
        args.putString("share_title", getShareTitle());
        args.putString("watch_count", watchCount);
        args.putString("vid", vid);
        args.putString("gain_ticket_count", gainTicketCount);
        args.putLong("video_time", videoTime);
        args.putBoolean("is_host", true);
        dialog.setArguments(args);
        dialog.setCancelable(false);
        dialog.show(getActivity().getFragmentManager(), "");
    }

    private void startPushing() {
        livePusher.startPusher(pushUrl);
    }

    /**
     * The pusher and its config are built only once; later calls only restart the preview. The
     * listener is set first, so push events, including 1002, reach onPushEvent.
     */
    private void initPusher() {
        if (livePusher == null) {
            livePusher = new TXLivePusher(getHostActivityContext());
            livePusher.setPushListener(this);
            livePusher.setVideoQuality(host.getVideoQuality(), false, false);
            pushConfig.enableNearestIP(true);
            pushConfig.setVideoFPS(20);
            pushConfig.setTouchFocus(false);
            pushConfig.setHardwareAcceleration(1);
            pushConfig.setPauseImg(120, 10);
            // 得到要张贴的图片
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The pause image is decoded at half width and half height with two bytes per pixel. A
            // 1080×1920 drawable becomes 540×960, a quarter of its pixel count, which keeps the
            // bitmap held by the config small.
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
            options.inSampleSize = 2;
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_pause_image, options);
            pushConfig.setPauseImg(bitmap);
            pushConfig.setPauseFlag(3);
            livePusher.setConfig(pushConfig);
        }

        // Clears any debug log overlay before the preview starts. The preview runs whether or not
        // a push URL exists yet.
        if (previewView != null) {
            previewView.clearLog();
        }
        // 开始摄像头预览
        livePusher.startCameraPreview(previewView);

        // 设置美颜
        livePusher.setBeautyFilter(0, 9, 9, 3);
    }

    /**
     * beauty must hold at least four values, which are passed in order to setBeautyFilter. When
     * the device cannot apply the filter, the pusher returns false and the user gets a toast.
     */
    private void applyBeautyFilter(int[] beauty) {
        boolean isSuccess = livePusher.setBeautyFilter(beauty[0], beauty[1], beauty[2], beauty[3]);
        if (!isSuccess) {
            Toast.makeText(getAppContext(),
                    "当前机型的性能无法支持美颜功能",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPushEvent(int event, Bundle bundle) {
        // Events that arrive while the fragment is being removed are ignored, so no dialog opens
        // on a fragment that is going away.
        if (isRemoving()) {
            return;
        }
        // Event 3004 opens an error dialog that ends the stream. It also appears in the reconnect
        // group below, so a net warning is shown as well.
        if (event == 3004) {
            showErrorDialog("网络异常，请重新开播", true);
        }
        // Any negative event ends the live through an error dialog. -1307, -1301 and -1302 have
        // their own texts, and every other negative code falls back to the microphone text.
        if (event < 0) {
            if (event == -1307) {
                showErrorDialog("重连失败，放弃治疗，请检查网络或重新开播", true);
                Logger.log(logTag, "重连失败，放弃治疗，请检查网络或重新开播");
            } else if (event == -1301) {
                showErrorDialog("无法打开摄像头，需要摄像头权限", true);
            } else if (event == -1302) {
                Toast.makeText(getAppContext(), bundle.getString("EVT_MSG"), Toast.LENGTH_SHORT).show();
                showErrorDialog("无法打开麦克风，需要麦克风权限", true);
            } else {
                showErrorDialog("无法打开麦克风，需要麦克风权限", true);
            }
            Logger.log("LiveCandy", "event:" + event);
        }
        // Event 1002 closes the room with flag "0", resets all activity times to the same start
        // second and starts the heartbeat. It also posts the warning notice into chat for the room
        // kind in use.
        if (event == 1002) {
            LiveRoomRepository.getInstance().closeRoom(HkApplication.getInstance().getCurrentUserId(), vid, "0");
            startTime = System.currentTimeMillis() / 1000;
            lastEnterTime = lastGiftTime = lastTextTime = startTime;
            // The null checks stop a repeated 1002 from scheduling a second timer while one is
            // running.
            if (heartbeatTask == null) {
                heartbeatTask = new HeartbeatTask();
            }

            if (heartbeatTimer == null) {
                heartbeatTimer = new Timer(true);
                // The timer is a daemon timer, so it does not keep the process alive. The first
                // report comes 1 second after start and the next ones every 10 seconds.
                heartbeatTimer.schedule(heartbeatTask, 1000, 10_000);
            }
            // 警示
            ChatEntity message = new ChatEntity();
            message.setSenderName("");
            message.setContent(getString(R.string.warning));
            message.setType(1);
            if (!isGameRoom()) {
                if (roomDialog != null) {
                    roomDialog.onShow();
                    roomDialog.addChatMessage(message);
                }
            } else {
                if (liveRoomView != null) {
                    liveRoomView.onResume();
                    liveRoomView.addChatMessage(message);
                }
            }
        }
        // Reconnect-type events show the reconnect warning and 1101 shows the busy warning. Both
        // go through showNetWarning, which hides the text after 5 seconds.
        if (event == 1102 || event == 3001 || event == 3002 || event == 3003 || event == 3004) {
            showNetWarning(getContext().getResources().getString(R.string.net_warning_reconnect));
            Logger.log("LiveCandy", "发起重连   event:" + event);
        } else if (event == 1101) {
            showNetWarning(getContext().getResources().getString(R.string.net_warning_busy));
        }
    }

    @Override
    public void onNetStatus(Bundle bundle) {
        // The formatted status overlay appears only in debug builds; the summary line is logged on
        // every status callback.
        if (AppConstants.debug) {
            TextView statusText = (TextView) findViewByIdCompat(R.id.tv_status);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(formatNetStatus(bundle));
        }
        Log.d(logTag, "Current status, CPU:" + bundle.getString("CPU_USAGE") +
                ", RES:" + bundle.getInt("VIDEO_WIDTH") +
                "*" + bundle.getInt("VIDEO_HEIGHT") +
                ", SPD:" + bundle.getInt("NET_SPEED") +
                "Kbps" + ", FPS:" + bundle.getInt("VIDEO_FPS") +
                ", ARA:" + bundle.getInt("AUDIO_BITRATE") +
                "Kbps" + ", VRA:" + bundle.getInt("VIDEO_BITRATE") + "Kbps");
    }

    /**
     * Eleven labelled values are laid out as three rows of three and a final row of two. They are
     * left-aligned in padded columns of 14, 14 and 12 characters, so each row lines up.
     */
    protected String formatNetStatus(Bundle status) {
        String strStatus = String.format(
                "%-14s %-14s %-12s\n" +
                        "%-14s %-14s %-12s\n" +
                        "%-14s %-14s %-12s\n" +
                        "%-14s %-12s",
                "CPU:" + status.getString("CPU_USAGE"),                                // CPU使用率
                "RES:" + status.getInt("VIDEO_WIDTH") + "*" + status.getInt("VIDEO_HEIGHT"),  // 视频分辨率
                "SPD:" + status.getInt("NET_SPEED") + "Kbps",                          // 网络速度
                "JIT:" + status.getInt("NET_JITTER"),                                  // 网络抖动情况

                "FPS:" + status.getInt("VIDEO_FPS"),                                   // 视频帧率
                "ARA:" + status.getInt("AUDIO_BITRATE") + "Kbps",                      // 音频码率
                "QUE:" + status.getInt("CODEC_CACHE") + "|" + status.getInt("CACHE_SIZE"),  // 音视频队列大小
                "DRP:" + status.getInt("CODEC_DROP_CNT") + "|" + status.getInt("DROP_SIZE"), // 音视频丢帧统计

                "VRA:" + status.getInt("VIDEO_BITRATE") + "Kbps",                      // 视频码率
                "SVR:" + status.getString("SERVER_IP"),                                // 服务器信息
                "AVRA:" + status.getInt("SET_VIDEO_BITRATE")                          // 设置编码码率
        );
        return strStatus;
    }

    /**
     * The listener is removed before stopPusher, so events raised during shutdown do not call back
     * into the fragment.
     */
    protected void releasePusher() {
        if (livePusher != null) {
            livePusher.stopCameraPreview(false);// 停止摄像头预览
            livePusher.setPushListener(null);
            livePusher.stopPusher();// 停止推流
        }
    }

    /**
     * When exitApp is true the live is paused before the dialog appears, and both buttons finish
     * the activity. When it is false both buttons go to handleBackPressed, which replaces this
     * dialog with the stop-live confirmation. The dialog cannot be dismissed any other way.
     */
    private void showErrorDialog(String errorMsg, final boolean exitApp) {
        if (exitApp) {
            pauseLive();
        }
        dismissExitDialog();
        confirmDialog = new ConfirmDialog(getHostActivityContext());
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setCancelable(false);
        confirmDialog.setTitle("出了一个问题~");
        confirmDialog.setContent(errorMsg);
        confirmDialog.setConfirmAction("退出", new ConfirmDialog.OnConfirmClickListener() {
            @Override
            public void onConfirm() {
                if (exitApp) {
                    getActivity().finish();
                } else {
                    handleBackPressed();
                }

            }
        });
        // The deny button has a blank label but does the same thing as confirm, so any choice
        // leads to an exit path.
        confirmDialog.setDenyAction("  ", new ConfirmDialog.OnDenyClickListener() {
            @Override
            public void onDeny() {
                if (exitApp) {
                    getActivity().finish();
                } else {
                    handleBackPressed();
                }

            }
        });
        confirmDialog.show();
    }

    /**
     * Any earlier dialog is dismissed first, so only this confirmation shows.
     */
    private void showStopLiveDialog(String title) {
        dismissExitDialog();
        confirmDialog = new ConfirmDialog(getHostActivityContext());
        confirmDialog.setContent(title);
        confirmDialog.setTitle("正在直播");
        confirmDialog.setConfirmAction("残忍退出", new ConfirmDialog.OnConfirmClickListener() {
            @Override
            public void onConfirm() {
                // Confirming shows progress, sends a heartbeat packet to the group, pauses the
                // live and requests the summary that onLiveSummary shows. liveRoomView is then
                // dropped, so later game messages that check for null no longer update it.
                showProgress("正在退出...", true);
                confirmDialog.dismiss();
                imManager.sendCustomMessage(ChatMessages.heartbeatPacket());
                pauseLive();
                liveStatusManager.fetchLiveSummary(imGroupId, HkApplication.getInstance().getCurrentUserId());
                if (liveRoomView != null) {
                    liveRoomView.cancelAnimations();
                    liveRoomView = null;
                }
            }
        });

        confirmDialog.setDenyAction("继续直播", new ConfirmDialog.OnDenyClickListener() {
            @Override
            public void onDeny() {
                confirmDialog.dismiss();
            }
        });

        confirmDialog.show();
    }

    /**
     * Closes the room with flag "1", pauses the preview, stops the heartbeat and leaves the IM
     * group. It is called from stop-live, from exiting error dialogs, and for custom command 2010.
     */
    private void pauseLive() {
        LiveRoomRepository.getInstance().closeRoom(HkApplication.getInstance().getCurrentUserId(), vid, "1");
        previewView.onPause();
        stopHeartbeat();
        imManager.leaveGroup(imGroupId);
    }

    /**
     * Safe to call repeatedly; both references are nulled, so a later event 1002 can start a new
     * heartbeat.
     */
    private void stopHeartbeat() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
        if (heartbeatTask != null) {
            heartbeatTask.cancel();
            heartbeatTask = null;
        }
    }

    /**
     * 礼物消息处理
     */
    private void handleGiftMessage(JSONObject jsonObj) {
        // Stored for the heartbeat, which reports the time of the last gift.
        lastGiftTime = System.currentTimeMillis() / 1000;
        // 礼物
        Gift gift = new Gift();
        gift.gift_id = jsonObj.optString("giftID");
        gift.title = jsonObj.optString("giftTitle");
        gift.icon = jsonObj.optString("giftIcon");
        gift.increase_num = jsonObj.optInt("increaseNum");
        gift.price = jsonObj.optInt("giftValue");
        gift.ticket = jsonObj.optInt("ticket");

        // 用户
        User user = new User();
        user.uid = jsonObj.optString("uid");
        user.nickname = jsonObj.optString("nickname");
        Logger.log(logTag, user.nickname);
        user.avatar = jsonObj.optString("avatar");
        user.level = jsonObj.optString("level");

        RoomGift roomGift = new RoomGift();
        roomGift.user = user;
        roomGift.gift = gift;
        roomGift.count = gift.increase_num;

        // 消息
        ChatEntity message = new ChatEntity();
        message.sendId = user.uid;
        message.gender = jsonObj.optString("gender");
        // level must be a numeric string; a missing or non-numeric level throws, the exception
        // reaches onCustomMessageReceived's catch, and the whole gift is dropped.
        message.level = Integer.parseInt(user.level);
        message.setSenderName(user.nickname + "");
        message.setContent("送出了一个" + gift.title);
        message.setType(1001);
        Log.e(logTag, "handleReceiveGiftMessage: " + message.getContent());

        // Game rooms update chat, the gift animation, the ticket total and the top-bar
        // contribution. Ordinary rooms update the same things through the dialog.
        if (isGameRoom()) {
            if (liveRoomView != null) {
                liveRoomView.addChatMessage(message);
                liveRoomView.showRoomGift(roomGift);
                liveRoomView.setTickets(jsonObj.optInt("ticket"));
                liveRoomView.setTopBarInfo(user.uid, gift.ticket);
            }
        } else {
            if (roomDialog != null) {
                roomDialog.onKanpiaoChanged(jsonObj.optInt("ticket"));
                roomDialog.addChatMessage(message);
                roomDialog.showGift(roomGift);
                // The cast is safe because roomDialog is only ever assigned a LiveRoomDialog, in
                // initViews.
                LiveRoomDialog liveRoomDialog = ((LiveRoomDialog) roomDialog);
                liveRoomDialog.addExpenditure(user.uid, gift.ticket);
            }
        }
    }

    private void handleChatMessage(JSONObject jsonObj) {
        ChatEntity message = new ChatEntity();
        message.sendId = jsonObj.optString("uid");
        message.gender = jsonObj.optString("gender");
        // Parsed the same way as in the gift handler: a non-numeric level throws and the chat line
        // is dropped.
        message.level = Integer.parseInt(jsonObj.optString("level"));
        message.setSenderName(jsonObj.optString("nickname"));
        message.setContent(jsonObj.optString("text"));
        message.setType(6001);

        if (isGameRoom()) {
            if (liveRoomView != null) {
                liveRoomView.addChatMessage(message);
            }
        } else {
            if (roomDialog != null) {
                roomDialog.addChatMessage(message);
            }
        }
    }

    private void handleBannerMessage(JSONObject jsonObj) throws JSONException {
        // isAnchor always returns true here, so this check never returns early.
        if (!isAnchor()) {
            return;
        }
        String link = jsonObj.optString("url");
        // duration, image_url and inner are read with get methods, so a missing field throws
        // JSONException to the caller's catch. url is optional and defaults to an empty string.
        int duration = jsonObj.getInt("duration");
        String image = jsonObj.getString("image_url");
        String inner = jsonObj.getString("inner");
        if (isGameRoom()) {
            if (liveRoomView != null) {
                liveRoomView.showGiftImage(link, duration, image, inner);
            }
        } else {
            if (roomDialog != null) {
                roomDialog.showBanner(link, duration, image, inner);
            }
        }
    }

    private void onStreamBroken() {
        // Treated as fatal: the live is paused and both buttons finish the activity.
        showErrorDialog("推流中断了，请重新开播", true);
    }

    private void handleMuteMessage(JSONObject jsonObj) {
        User user = new User();
        user.uid = jsonObj.optString("uid");
        user.nickname = jsonObj.optString("nickname");
        user.avatar = jsonObj.optString("avatar");
        user.level = jsonObj.optString("level");

        if (HkApplication.getInstance().getCurrentUserId().equals(user.uid) && !isAnchor()) {
        }

        ChatEntity message = new ChatEntity();
        message.sendId = user.uid;
        // Adds a system chat line stating that the user was muted. The level parse follows the
        // same numeric rule as the other handlers.
        message.level = Integer.parseInt(user.level);
        message.setSenderName(user.nickname + "");
        message.setContent("已被管理员禁言");
        message.setType(2);

        if (isGameRoom()) {
            if (liveRoomView != null) {
                liveRoomView.addChatMessage(message);
            }
        } else {
            if (roomDialog != null) {
                roomDialog.addChatMessage(message);
            }
        }
    }

    /**
     * Command 8001 refreshes the heart animation in the active room UI.
     */
    private void onRoomHint() {
        if (isGameRoom()) {
            if (liveRoomView != null) {
                liveRoomView.refreshHeart();
            }
        } else {
            if (roomDialog != null) {
                roomDialog.sendHeart();
            }
        }
    }

    private void handleLeaveMessage(JSONObject jsonObj) {
        User user = new User();
        user.uid = jsonObj.optString("uid");
        user.nickname = jsonObj.optString("nickname");
        user.avatar = jsonObj.optString("avatar");
        user.level = jsonObj.optString("level");

        // Produces a leave notice for the user list. Unlike entry, leaving does not change the
        // watch count.
        RoomSystemMsg item = new RoomSystemMsg();
        item.setUser(user);
        item.setMsg("退出直播间");

        if (isGameRoom()) {
            if (liveRoomView != null) {
                liveRoomView.onUserLeave(item);
            }
        } else {
            if (roomDialog != null) {
                roomDialog.onUserLeave(item);
            }
        }
    }

    private void handleEnterMessage(JSONObject jsonObj) {
        // Stored for the heartbeat, which reports the time of the last entry.
        lastEnterTime = System.currentTimeMillis() / 1000;
        User user = new User();
        user.uid = jsonObj.optString("uid");
        user.nickname = jsonObj.optString("nickname");
        user.avatar = jsonObj.optString("avatar");
        user.level = jsonObj.optString("level");
        user.vip = jsonObj.optString("vip");
        user.carid = jsonObj.optString("carid", "");
        user.billboard = jsonObj.optString("billboard", "");
        user.expenditure_diamond = jsonObj.optInt("expenditure_diamond");
        user.is_guard = jsonObj.optInt("is_guard");
        user.guard_rank = jsonObj.optInt("guard_rank");

        RoomSystemMsg item = new RoomSystemMsg();
        item.setUser(user);
        item.setMsg("进入直播间");

        // Asynchronous: it asks TIM for the anchor's own role and may promote the entering user;
        // the rest of this method does not wait for it.
        checkAdminRole(user);

        ChatEntity message = new ChatEntity();
        message.sendId = user.uid;
        message.gender = jsonObj.optString("gender");
        message.level = Integer.parseInt(user.level);
        message.setSenderName(user.nickname + "");
        message.setContent("进入直播间");
        message.setType(6001);

        // Only the last digit of billboard counts. "23" gives 3 and shows rank 3, while "20" gives
        // 0 and shows nothing. An empty billboard gives 0; a non-numeric one throws and drops the
        // whole entry.
        int billboardMount = TextUtils.isEmpty(user.billboard) ? 0 : Integer.parseInt(user.billboard) % 10;

        Log.e(logTag, "handleEnterRoomMessage: " + billboardMount + " ishost:" + user.uid.equals(getAnchorId()));
        // The rank banner is skipped for the anchor's own entry.
        if ((billboardMount == 1 || billboardMount == 2 || billboardMount == 3) && fullScreenGiftView != null && !user.uid.equals(getAnchorId())) {
            fullScreenGiftView.showRank(billboardMount);
        }

        if (isGameRoom()) {
            if (liveRoomView != null) {
                // Each entry message adds 1 to the watch count shown.
                liveRoomView.setWatchCount(1);
                liveRoomView.onUserEnter(item);
                liveRoomView.addChatMessage(message);
            }
        } else {
            if (roomDialog != null) {
                roomDialog.onWatchCountChanged(1);
                roomDialog.onUserEnter(item);
                roomDialog.addChatMessage(message);
            }
        }

        // Role checks run last, after the entry has been shown.
        checkUserRole(user);
    }

    /**
     * Wraps the raw JSON of a custom 1101 message in a text element, so it takes the same parsing
     * path as ordinary text messages.
     */
    private void dispatchTextMessage(String text) {
        TIMTextElem textElem = new TIMTextElem();
        textElem.setText(text);
        handleTextMessage(textElem);
    }

    /**
     * Text messages are themselves JSON. The sender fields and the cmdID become the chat entity's
     * type, and text that is not JSON is printed and dropped.
     */
    private void handleTextMessage(TIMTextElem text) {
        String message = text.getText();
        Log.e(logTag, "TextMsg:" + message);
        try {
            JSONObject jsonObj = new JSONObject(message);

            ChatEntity entity = new ChatEntity();
            entity.sendId = jsonObj.optString("uid");
            entity.gender = jsonObj.optString("gender");
            entity.setSenderName(jsonObj.optString("nickname"));
            entity.setContent(jsonObj.optString("message"));
            entity.setLevel(jsonObj.optInt("level"));
            entity.setType(jsonObj.optInt("cmdID"));

            // Type 1101 is also shown as span danmaku, on top of the normal chat line.
            if (entity.getType() == 1101) {
                if (spanDanmakuFragment != null) {
                    spanDanmakuFragment.addSpanDanmaku(entity, true);
                }
            }

            if (isGameRoom()) {
                if (liveRoomView != null) {
                    liveRoomView.addChatMessage(entity);
                }
            } else {
                if (roomDialog != null) {
                    roomDialog.addChatMessage(entity);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Progress is shown in the form "[completed]-total"; for example, 2 of 5 gives "[2]-5". Only
     * the game view shows it.
     */
    private void handleTaskMessage(JSONObject jsonObj) {
        jsonObj.optString("taskID");
        String completed = jsonObj.optString("completedNum");
        String total = jsonObj.optString("totalNum");
        if (liveRoomView != null) {
            liveRoomView.setDailyTaskInfo("[" + completed + "]" + "-" + total);
        }
    }

    /**
     * The message must contain the list array. Only the item whose uid matches the anchor updates
     * the display; if several match, the last one wins.
     */
    private void handleTaskListMessage(JSONObject jsonTask) {
        JSONArray taskJson = jsonTask.optJSONArray("list");
        for (int i = 0; i < taskJson.length(); i++) {
            JSONObject jsonObj = taskJson.optJSONObject(i);
            String uid = jsonObj.optString("uid");
            if (HkApplication.getInstance().getCurrentUserId().equals(uid)) {
                jsonObj.optString("taskID");
                String completed = jsonObj.optString("completedNum");
                String total = jsonObj.optString("totalNum");
                if (liveRoomView != null) {
                    liveRoomView.setDailyTaskInfo("[" + completed + "]" + "-" + total);
                }
            }
        }
    }

    /**
     * Passes the vote value and vote party from the message to the game view's result display.
     */
    private void handleVoteMessage(JSONObject jsonObj) {
        Log.e(logTag, "gambling==" + jsonObj.toString());
        GameReceiveEntity model = new GameReceiveEntity(jsonObj);
        liveRoomView.setGameResult(model.voteValue, model.voteParty);
    }

    private void handleGameOverMessage(JSONObject custom) {
        Log.e(logTag, "game_over" + custom.toString());
        GameEndEntity model = new GameEndEntity(custom);
        // The result needs at least 15 cards. Each card is converted with AppUtils.toCardValue in
        // order, and a shorter list throws into the caller's catch.
        int[] cardNumbers = new int[15];
        for (int i = 0; i < 15; i++) {
            cardNumbers[i] = AppUtils.toCardValue(model.cards.get(i));
        }
        // Bonus winners are loaded and best users shown at once, with no delay, unlike the other
        // game ends.
        loadBonusList((ArrayList<String>) model.bonus);
        showGameBestUsers(model.getBestUserList());
        liveRoomView.setCattleResult(cardNumbers, model.points, model.winner, model.bonus);
    }

    private void handleGameStartMessage(JSONObject jsonObj) {
        Log.e(logTag, "Game_start" + jsonObj.toString());

        gameStartEntity = new GameStartEntity(jsonObj);

        // Only the first three cards are dealt at the start. The round's gameCode and vid are kept
        // in gameReceiveEntity for votes.
        int card1 = AppUtils.toCardValue(gameStartEntity.cards.get(0));
        int card2 = AppUtils.toCardValue(gameStartEntity.cards.get(1));
        int card3 = AppUtils.toCardValue(gameStartEntity.cards.get(2));
        gameReceiveEntity.gameCode = gameStartEntity.gameCode;
        gameReceiveEntity.vid = vid;

        if (liveRoomView != null) {
            liveRoomView.startCattleGame(card1, card2, card3, gameReceiveEntity, LivePushFragment.this);
            // The begin, server and end times are passed together, so the view can time its
            // countdown against the server clock.
            liveRoomView.setCountdown(gameStartEntity.beginTime, gameStartEntity.serverTime, gameStartEntity.endTime);
        }
    }

    @Override
    public UserInfo getUserInfo() {
        return anchorInfo;
    }

    @Override
    public String getAnchorId() {
        return getCurrentUser().uid;
    }

    @Override
    public String getAnchorAvatar() {
        return getCurrentUser().avatar;
    }

    @Override
    public String getAnchorTicket() {
        // With no anchor info the ticket is an empty string; otherwise the ticket value is turned
        // into a string.
        return anchorInfo == null ? "" : anchorInfo.ticket + "";
    }

    @Override
    public String getFollowState() {
        return null;
    }

    @Override
    public void setFollowState(String state) {
    }

    /**
     * This fragment always plays the anchor, so isAnchor, isLive and the role value 1 are fixed.
     */
    @Override
    public boolean isAnchor() {
        return true;
    }

    @Override
    public String getGroupId() {
        return imGroupId;
    }

    @Override
    public void showUserInfo(UserRank rank) {
        UserInfoDialog dialog = new UserInfoDialog(getHostActivityContext());
        dialog.setRank(rank);
        dialog.bindFragment(this);
        dialog.show();
    }

    @Override
    public void showFullScreenGift(RoomGift gift) {
        if (fullScreenGiftView == null) {
            fullScreenGiftView = (FullScreenGiftView) findViewByIdCompat(R.id.full_screen_gift_view);
        }
        fullScreenGiftView.showGift(gift);
    }

    @Override
    public void playMount(String mount) {

        if (fullScreenMountView == null) {
            fullScreenMountView = (FullScreenMountView) findViewByIdCompat(R.id.full_screen_mount_view);
        }
        fullScreenMountView.playMount(mount);
    }

    @Override
    public User getCurrentUser() {
        return HkApplication.getInstance().getCurrentUser();
    }

    @Override
    public int getUserRole() {
        return 1;
    }

    @Override
    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * Each message is first handled locally, as if it had been received, so the anchor sees its
     * own output, and then sent to the group. A null type, or any type other than text and custom,
     * is ignored.
     */
    @Override
    public void sendImMessage(TIMElemType type, String text) {
        if (type != null && type.equals(TIMElemType.Text)) {
            TIMTextElem textElem = new TIMTextElem();
            textElem.setText(text);
            onTextMessageReceived(textElem, getCurrentUser().uid);
            imManager.sendTextMessage(text);
        }
        if (type != null && type.equals(TIMElemType.Custom)) {
            TIMCustomElem customElem = new TIMCustomElem();
            // getBytes uses the platform default charset, while onCustomMessageReceived decodes
            // the data as UTF-8.
            customElem.setData(text.getBytes());
            customElem.setDesc("");
            onCustomMessageReceived(customElem, getCurrentUser().uid);
            imManager.sendCustomMessage(text);
        }
    }

    /**
     * Ordinary rooms carry gameId "0". Any other value, null included, counts as a game room.
     */
    @Override
    public boolean isGameRoom() {
        return !"0".equals(gameId);
    }

    @Override
    public boolean isLive() {
        return true;
    }

    @Override
    public void switchCamera() {
        // 切换摄像头
        if (livePusher != null) {
            livePusher.switchCamera();
        }
    }

    /**
     * Does nothing before the pusher exists; a toast is shown when the flashlight cannot be
     * switched.
     */
    @Override
    public void setFlashlightOn(boolean enabled) {
        if (livePusher != null) {
            boolean isSuccess = livePusher.turnOnFlashLight(enabled);
            if (!isSuccess) {
                Toast.makeText(getAppContext(), "打开闪光灯失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Turning the filter off resets all four levels to 0, and turning it on applies the supplied
     * levels. Both show the same toast when the device refuses.
     */
    @Override
    public void setBeautyFilter(boolean enabled, int[] beauty) {
        if (enabled) {
            applyBeautyFilter(beauty);
        } else {
            resetBeautyFilter();
        }
    }

    @Override
    public void setMirror(boolean enabled) {
        livePusher.setMirror(enabled);
    }

    /**
     * The dialog opens at once and is filled in when loadGameHistory returns.
     */
    @Override
    public void showGameHistory() {
        gameHistoryDialog = new GameHistoryDialog(getHostActivityContext());
        gameHistoryDialog.setCancelable(true);
        gameHistoryDialog.show();
        loadGameHistory();
    }

    private void resetBeautyFilter() {
        boolean isSuccess = livePusher.setBeautyFilter(0, 0, 0, 0);
        if (!isSuccess) {

            Toast.makeText(getAppContext(),
                    "当前机型的性能无法支持美颜功能",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showBalance(String notice) {
        if (liveRoomView != null) {
            liveRoomView.setMoney(notice);
        }
    }

    /**
     * BGM is mixed through the pusher. The bgmPlayer field is not used for playback here.
     */
    @Override
    public void playBgm(MediaEntity newMedia) {
        boolean isSuccess = livePusher.playBGM(newMedia.path);
        if (!isSuccess)
            CustomToast.makeText(getActivity(), "不能打开该音乐文件", 2000).show();
    }

    @Override
    public void setBgmVolume(float newVolume) {
        livePusher.setBGMVolume(newVolume);
    }

    @Override
    public void setBgmPlaying(boolean enabled) {
        if (enabled) {
            livePusher.resumeBGM();
        } else {
            livePusher.pauseBGM();
        }
    }

    @Override
    public String getVideoId() {
        return vid;
    }

    @Override
    public String getShareTitle() {
        // Returns an empty string instead of null, so the share dialog always has a title.
        return TextUtils.isEmpty(shareTitle) ? "" : shareTitle;
    }

    /**
     * Puts the tapped name into the input of whichever room UI is in use.
     */
    @Override
    public void insertMention(String name) {
        if (isGameRoom()) {
            if (liveRoomView != null) {
                liveRoomView.insertText(name);
            }
        } else {
            if (roomDialog != null) {
                roomDialog.onInputText(name);
            }
        }
    }

    private void showNetWarning(String text) {
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
        // If the warning is already showing only its text changes, and no new hide is scheduled.
        // Repeated warnings therefore still vanish 5 seconds after the first one appeared.
        if (netBusyText.isShown()) {
            // 保持显示状态
            netBusyText.setText(text);
        } else {
            netBusyText.setText(text);
            netBusyText.setVisibility(View.VISIBLE);
            // 5秒后自动隐藏
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    netBusyText.setVisibility(View.GONE);
                }
            }, 5000);
        }
    }

    /**
     * Runs on the timer's background thread and reads fields that the main thread writes. Each run
     * reports the last text, gift and entry times and the live duration.
     */
    private class HeartbeatTask extends TimerTask {
        @Override
        public void run() {
            long current = System.currentTimeMillis() / 1000;
            // Seconds since event 1002; for example, a start at 1000 and a run at 1060 report 60.
            long watchTime = current - startTime;
            liveStatusManager.reportWatchTime(imGroupId, vid + "",
                    lastTextTime, lastGiftTime, lastEnterTime, watchTime);
        }
    }

    /**
     * Fills the open history dialog when the response state is 0. On error the request is
     * cancelled and a network error is shown.
     */
    private void loadGameHistory() {
        gameHistoryRequest = ApiClient.getInstance().gameWinHistory(vid, gameId, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (gameHistoryRequest != null) {
                    gameHistoryRequest.cancel();
                    gameHistoryRequest = null;
                }
                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                int state = response.optInt("state");
                if (state == 0) {
                    GameHistory history = new GameHistory(response.optJSONObject("data"));
                    if (gameHistoryDialog != null) {
                        gameHistoryDialog.setHistory(history.win_list);
                    }
                }
            }
        });
        ApiClient.addRequest(gameHistoryRequest);
    }

    /**
     * Fetches the anchor's prize settings for this video and stores them in prize.
     */
    private void loadPrize() {
        prizeRequest = ApiClient.getInstance().livePrize(HkApplication.getInstance().getCurrentUserId(), vid, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (prizeRequest != null) {
                    prizeRequest.cancel();
                    prizeRequest = null;
                }
                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                int state = response.optInt("state");
                if (state == 0) {
                    prize = (Prize) AppUtils.parseJson(response.optString("data"), Prize.class);
                    if (prize != null) {
                        // A timer is set only when has_prize equals AppConfig.statusDefault and
                        // interval is not empty. The interval is in seconds: "30" schedules
                        // message 6 after 30000 ms.
                        if (AppConfig.statusDefault.equals(prize.has_prize) && !"".equals(prize.interval)) {
                            LivePushFragment.super.uiHandler.sendEmptyMessageDelayed(6, Integer.parseInt(prize.interval) * 1000);
                        }
                    }
                }
            }
        });
        ApiClient.addRequest(prizeRequest);
    }

    /**
     * Fetches one winner's profile and adds it to audienceWinList with the ticket amount. The list
     * order follows the order in which responses arrive.
     */
    private void loadAudienceInfo(String uid, final String ticket, final int num) {
        ApiClient.addRequest(ApiClient.getInstance().userInfo(HkApplication.getInstance().getCurrentUserId(), uid, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                // Errors also count down, so one failed lookup does not keep the list from being
                // delivered; the list just lacks that winner.
                if (--pendingAudienceCount == 0 && liveRoomView != null) {
                    liveRoomView.setAudienceList(audienceWinList);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                int state = response.optInt("state");
                if (state == 0) {
                    UserInfo info = (UserInfo) AppUtils.parseJson(response.optString("data"), UserInfo.class);
                    if (info != null) {
                        AudienceWinModel audienceWinModel = new AudienceWinModel(info, ticket);
                        audienceWinList.add(audienceWinModel);
                    }
                }
                if (--pendingAudienceCount == 0 && liveRoomView != null) {
                    liveRoomView.setAudienceList(audienceWinList);
                }
            }
        }));
    }

    /**
     * Loads the game multiple for gameId and stores the result in videoConfig.
     */
    private void loadVideoConfig() {
        videoConfigRequest = ApiClient.getInstance().videoConfig(gameId, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (videoConfigRequest != null) {
                    videoConfigRequest.cancel();
                    videoConfigRequest = null;
                }
                if (error != null) {
                    Log.e(logTag, "onErrorResponse: " + error.getMessage());
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                int state = response.optInt("state");
                if (state == 0) {
                    videoConfig = new GsonBuilder().create().fromJson(response.optString("data"), VideoConfigModel.class);

                    if (liveRoomView != null) {
                        GameMultipleModel model = new GameMultipleModel();
                        model.setMultiple(videoConfig.getMultiple());
                        liveRoomView.setGameMultiple(model);
                    }
                } else {
                    // A non-zero state goes through onError(null): the request is cleared and,
                    // because the error is null, nothing is logged.
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(videoConfigRequest);
    }

    /**
     * The anchor's own id is passed as the host key, so the guard dialog shows this room's guards.
     */
    @Override
    public void showGuardDialog() {
        // 展示守护弹框
        DialogGuardFragment dialog = new DialogGuardFragment();
        Bundle args = new Bundle();
        args.putString(DialogGuardFragment.HOST_ID_KEY, getAnchorId());
        dialog.setArguments(args);
        dialog.show(getChildFragmentManager(), DialogGuardFragment.class.getSimpleName());
    }

    /**
     * Blacklisted users get a block command and no further checks. Other users can both be
     * promoted to manager and be muted, because those two checks are independent.
     */
    private void checkUserRole(User user) {
        //1、从黑名单中检查
        if (userManagerModel.getBlackList().contains(user.uid)) {
            sendBlockedMessage(user.uid);
            //2、检查是否是管理员
        } else {
            UserInfo userInfo = new UserInfo();
            userInfo.uid = user.uid;
            userInfo.avatar = user.avatar;
            userInfo.level = user.level;
            userInfo.nickname = user.nickname;

            if (userManagerModel.getManagerList().contains(user.uid)) {
                setAsManager(userInfo);
            }
            //3、检查是否被禁言
            if (userManagerModel.getForbidList().contains(user.uid)) {
                muteUser(userInfo);
            }
        }
    }

    /**
     * The payload sent is the JSON of the data bean alone: cmdID "5101" and the blocked uid. It
     * goes out directly, without the local copy that sendImMessage makes.
     */
    private void sendBlockedMessage(String uid) {
        CustomShotOffMessage infoMessage = new CustomShotOffMessage();
        infoMessage.setMsgType("TIMCustomElem");
        CustomShotOffMessage.MsgContentBean msgContentBean = new CustomShotOffMessage.MsgContentBean();
        CustomShotOffMessage.MsgContentBean.DataBean dataBean = new CustomShotOffMessage.MsgContentBean.DataBean();
        dataBean.setCmdID(String.valueOf(5101));
        dataBean.setUid(uid);
        msgContentBean.setData(dataBean);
        infoMessage.setMsgContent(msgContentBean);

        ImManager.getInstance().sendCustomMessage(new GsonBuilder().create().toJson(dataBean));
    }

    /**
     * Asks TIM to make the user an admin of the group. On success a packet built by
     * ChatMessages.userEnterPacket is broadcast, and the anchor's UI also receives it through
     * sendImMessage; failures are only logged.
     */
    private void setAsManager(final UserInfo userInfo) {
        Logger.log("DEV_TAG", imGroupId);
        Logger.log("DEV_TAG", HkApplication.getInstance().getCurrentUserId());
        TIMGroupManager.getInstance().modifyGroupMemberInfoSetRole(imGroupId, userInfo.uid, TIMGroupMemberRoleType.Admin, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                Logger.log(logTag, "管理员设置失败：" + s);
            }

            @Override
            public void onSuccess() {
                sendImMessage(TIMElemType.Custom, ChatMessages.userEnterPacket(getCurrentUser(), userInfo));
                Logger.log(logTag, "管理员设置成功");
            }
        });
    }

    private void muteUser(final UserInfo userInfo) {
        // Silences the member in the group with the fixed duration 3600_000L. On success a
        // forbidden packet is broadcast with flag "0", and it is also handled locally.
        TIMGroupManager.getInstance().modifyGroupMemberInfoSetSilence(imGroupId, userInfo.uid, 3600_000L, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                Logger.log(logTag, "禁言失败：" + s);
            }

            @Override
            public void onSuccess() {
                sendImMessage(TIMElemType.Custom, ChatMessages.forbiddenPacket(getCurrentUser(), userInfo, "0"));
            }
        });
    }

    @Override
    public UserManagerModel getManagerModel() {
        return userManagerModel;
    }

    /**
     * Must be implemented by the host activity. Its values are read once, after the view is
     * created, and getVideoQuality is read when the pusher is built.
     */
    public interface PushHost {
        String getVid();

        String getShareUrl();

        String getStreamName();

        String getGameId();

        UserInfo getAnchorInfo();

        String getShareTitle();

        int getVideoQuality();
    }

    /**
     * The same string goes to the game view's diamond display and to the dialog's admin-user
     * setter; whichever UI exists receives it.
     */
    public void updateAnnouncement(String announcement) {
        if (liveRoomView != null) {
            liveRoomView.setDiamondCount(announcement);
        }
        if (roomDialog != null) {
            ((LiveRoomDialog) roomDialog).setAdminUser(announcement);
        }
    }

    /**
     * Fetches the anchor's own role in the group. If the anchor is an admin there, the entering
     * user is promoted through setAsManager; a failed lookup shows its message as a long toast.
     */
    private void checkAdminRole(final User user) {
        TIMGroupManager.getInstance().getSelfInfo(imGroupId, new TIMValueCallBack() {
            @Override
            public void onSuccess(Object data) {
                onSelfInfo((TIMGroupSelfInfo) data);
            }

            @Override
            public void onError(int code, String msg) {
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }

            public void onSelfInfo(TIMGroupSelfInfo selfInfo) {
                // The role checked is the one returned for the anchor's own membership, not the
                // entering user's.
                if (selfInfo.getRole().equals(TIMGroupMemberRoleType.Admin)) {
                    final UserInfo userInfo = new UserInfo();
                    userInfo.uid = user.uid;
                    userInfo.avatar = user.avatar;
                    userInfo.level = user.level;
                    userInfo.nickname = user.nickname;
                    setAsManager(userInfo);
                }
            }
        });

    }


}
