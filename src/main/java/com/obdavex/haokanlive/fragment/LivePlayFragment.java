/*
 * Plays a room's video for a viewer and keeps the room's chat, gift and game UI in step with
 * instant-messaging traffic. Room data comes from the host activity through LiveDataProvider in
 * onAttach. onViewCreated then picks the first play URL, and initViews builds one of three room
 * UIs: an in-page LiveRoomView when gameId is not "0", a LiveRoomDialog for other live rooms, or a
 * VodPlayerView for on-demand video. initIm then joins the IM group and starts the TXLivePlayer.
 * Incoming custom messages are parsed as JSON and dispatched on cmdID to handlers that update
 * whichever room UI exists, while player events drive progress, playlist advance and error
 * dialogs. Volley requests are kept in fields so onDestroy can cancel them, and playStarted, set
 * once playback starts and cleared by stopPlayer, gates all custom-message handling.
 */
package com.obdavex.haokanlive.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.AppConstants;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.MainActivity;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.protocol.ChatMessages;
import com.obdavex.haokanlive.accountim.ImManager;
import com.obdavex.haokanlive.accountim.SessionSingleton;
import com.obdavex.haokanlive.log.Logger;
import com.obdavex.haokanlive.model.Balance;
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
import com.obdavex.haokanlive.model.HotVideo;
import com.obdavex.haokanlive.model.RoomGift;
import com.obdavex.haokanlive.model.RoomSystemMsg;
import com.obdavex.haokanlive.model.SharkEndModel;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.model.UserInfo;
import com.obdavex.haokanlive.model.UserManagerModel;
import com.obdavex.haokanlive.model.UserRank;
import com.obdavex.haokanlive.model.VideoConfigModel;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.utils.StringUtils;
import com.obdavex.haokanlive.view.fullscreengift.FullScreenGiftView;
import com.obdavex.haokanlive.view.fullscreengift.FullScreenMountView;
import com.obdavex.haokanlive.view.room.LiveRoomDialog;
import com.obdavex.haokanlive.view.room.LiveRoomView;
import com.obdavex.haokanlive.view.room.RoomDialog;
import com.obdavex.haokanlive.view.room.RoomDiskGameView;
import com.obdavex.haokanlive.view.room.UserInfoDialog;
import com.obdavex.haokanlive.view.room.VodPlayerView;
import com.obdavex.haokanlive.view.widget.ConfirmDialog;
import com.obdavex.haokanlive.view.widget.DiceFlashLampView;
import com.obdavex.haokanlive.view.widget.GameHistoryDialog;
import com.obdavex.haokanlive.view.widget.LiveEndInfoDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to three sources at once: MainActivity's static group-listener slot, ImManager room
 * events and TXLivePlayer events. It also overrides LiveHkFragment queries such as getAnchorId and
 * isGameRoom.
 */
public class LivePlayFragment extends LiveHkFragment implements MainActivity.BcGroupListener, ImManager.RoomEventListener, ITXLivePlayListener {

    public String tag = LivePlayFragment.class.getSimpleName();

    /**
     * Takes no arguments because all room data is pulled from the host activity through
     * LiveDataProvider rather than from a Bundle.
     */
    public static LivePlayFragment newInstance() {
        return new LivePlayFragment();
    }

    /**
     * Built once on the first startPlay and reused for every later URL, so the settings applied
     * there take effect only on that first creation.
     */
    private TXLivePlayConfig playConfig;
    /**
     * Created lazily by startPlay and kept across stops, so playing the next on-demand URL reuses
     * the same instance.
     */
    private TXLivePlayer player;
    private TXCloudVideoView videoView;
    private ConfirmDialog errorDialog;

    private SimpleDraweeView avatarView;
    private ProgressBar loadingBar;

    /**
     * Set in onAttach and read in onViewCreated; attaching to a context that lacks this interface
     * fails at once.
     */
    private LiveDataProvider listener;
    /**
     * Spins diskView while a reward is waiting; it is started in onDiskRewardUpdate and ended
     * either when the disk is tapped or in onDestroy.
     */
    private ObjectAnimator diskAnimator;

    private HotVideo hotVideo;
    private UserInfo userInfo;
    /**
     * The URL handed to the player; for on-demand video it is always the entry most recently
     * removed from the front of playUrls.
     */
    private String playUrl;
    /**
     * Filled by checkPlayUrl from the URL's scheme and extension, and passed together with playUrl
     * to the player's startPlay.
     */
    private int playType;
    /**
     * Refers to the same list object as hotVideo.video_url, so each remove(0) here also shortens
     * the list that hotVideo holds.
     */
    private ArrayList<String> playUrls;

    private String groupId;
    /**
     * The value "0" marks a room without a game; every game gate in this class compares against
     * that exact string.
     */
    private String gameId;

    private ImManager imManager;
    private SessionSingleton roomManager;

    /**
     * True only between a successful player.startPlay and the next stopPlayer; onCustomMessage
     * ignores every message while it is false.
     */
    private boolean playStarted;
    /**
     * Tracks whether the logged-in user is a room admin; it is flipped by onAdminAdded and
     * onAdminRemoved and reported through getUserRole.
     */
    private boolean isAdmin;

    /**
     * Read by onResume, which resumes a paused on-demand player only while this is false.
     */
    private boolean ended = false;

    private ImageView diskView;

    private DanmakuFragment danmakuFragment;
    private SpanDanmakuFragment spanDanmakuFragment;
    /**
     * Mirrors isLive as decided in onViewCreated, and selects between stopping and merely pausing
     * playback in onPause and onResume.
     */
    private boolean liveMode = true;

    /**
     * The logged-in user's amount from the latest game's bonus list, or "" when that list has no
     * entry for the user; read through getMyBonus.
     */
    private String myBonus = "";

    /**
     * A LiveRoomDialog in live rooms without a game, a VodPlayerView for on-demand video, and null
     * in live game rooms.
     */
    private RoomDialog roomDialog;

    /**
     * Exists only in live game rooms; onDestroy nulls it, which also makes delayed reward
     * callbacks skip their update.
     */
    private LiveRoomView liveRoomView;
    private FrameLayout gameContainer;
    /**
     * Template for the user's game actions, created once in initViews for game rooms; each
     * game-start handler then overwrites its gameCode for the current round.
     */
    private GameReceiveEntity gameReceiveEntity;
    private FullScreenGiftView giftView;
    private FullScreenMountView mountView;

    /**
     * Filled in two steps: requestGuardian sets the uid, and fetchGuardianProfile adds the avatar
     * before handing it to the room UI.
     */
    private User guardUser = new User();
    /**
     * Holds the room's manager ids, appended by requestManagers, and the forbidden uids,
     * maintained by onUserForbidden; room views reach it through getManagerModel.
     */
    private UserManagerModel managerModel = new UserManagerModel();
    private GameStartEntity gameStartEntity;
    private VideoConfigModel videoConfig;

    private GameHistoryDialog gameHistoryDialog;

    /**
     * Last progress value reported to the on-demand view, in the same units the player's progress
     * event uses.
     */
    private int playProgress;
    /**
     * While true, progress events are dropped so the seek bar is not overwritten while the user
     * drags it.
     */
    private boolean seeking = false;
    /**
     * Wall-clock milliseconds of the last accepted progress event, used to throttle progress
     * updates to one per 500 ms; onSeekStop also sets it.
     */
    private double lastProgressTime;

    /**
     * Set when onPause stops a live stream, and consumed by onResume to start that stream again
     * from scratch.
     */
    private boolean pendingResume;
    /**
     * Remaining disk reward count for the user; it is passed to DiskDialogFragment and reset to 0
     * once the disk is tapped.
     */
    private int rewardTimes = 0;

    /**
     * Each request field below holds an in-flight Volley request so onDestroy can cancel it;
     * callbacks also null their own field on error.
     */
    private Request historyRequest;
    private Request managerRequest;
    private Request gameHistoryRequest;
    private Request pendingRequest;
    private Request balanceRequest;
    private Request roomRequest;
    private Request videoConfigRequest;
    private Request guardianRequest;
    private Request userGameRequest;
    private Request balanceRequestHolder;

    /**
     * Released and nulled in onDestroy if it was ever set.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Contract the host activity must meet: onViewCreated reads both values once, and getHotVideo
     * must not return null because its fields are read straight away.
     */
    public interface LiveDataProvider {
        HotVideo getHotVideo();

        UserInfo getUserInfo();
    }

    /**
     * Fails fast with IllegalArgumentException when the host does not implement LiveDataProvider,
     * since onViewCreated depends on it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LiveDataProvider) {
            listener = ((LiveDataProvider) context);
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragmet_live_play, container, false);
    }

    /**
     * Runs setup in a fixed order: read host data, choose the first URL, build the UI, join IM and
     * start playback, load the guardian, then register as MainActivity's group listener.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hotVideo = listener.getHotVideo();
        userInfo = listener.getUserInfo();

        playUrls = hotVideo.video_url;
        groupId = hotVideo.group_id;
        gameId = hotVideo.game_id;
        // Live rooms play the single play_rtmp URL; on-demand rooms take the first entry of
        // video_url and leave the rest queued for the end-of-video event in onPlayEvent.
        if (isLive()) {
            liveMode = true;
            playUrl = hotVideo.play_rtmp;
        } else {
            liveMode = false;
            if (null != playUrls && playUrls.size() > 0) {
                playUrl = playUrls.remove(0);
            } else {
                // With no on-demand URL the method returns before any view, IM or player setup, so
                // only the error dialog is shown and later lifecycle calls find videoView and
                // player null.
                showErrorDialog("播放地址异常，试试其他视频呦！");
                return;
            }
        }

        // initViews must come first because startPlay, reached through initIm, binds the player to
        // videoView and writes into liveRoomView or roomDialog.
        initViews();
        initIm();
        requestGuardian();

        // The listener is stored statically on MainActivity and cleared again in onDestroy.
        MainActivity.setBcGroupListener(this);
    }

    /**
     * Sets the soft-input mode on every resume so the keyboard pans the window rather than
     * resizing it.
     */
    @Override
    public void onResume() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onResume();
        if (null != videoView) {
            videoView.onResume();
        }
        // A paused on-demand player continues from where it stopped; for live rooms, or before any
        // player exists, the stream restarts only if onPause left pendingResume set.
        if (!liveMode && !ended && player != null) {
            player.resume();
        } else {
            if (pendingResume) {
                pendingResume = false;
                startPlay();
            }
        }
    }

    /**
     * On-demand video is only paused and keeps its position, while a live stream is stopped
     * outright and flagged for a fresh start in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (null != videoView) {
            videoView.onPause();
        }
        if (!liveMode && player != null) {
            player.pause();
        } else {
            pendingResume = true;
            stopPlayer(false);
        }
    }

    /**
     * Tells the room the user's status has changed before leaving, then always reports the back
     * press as handled.
     */
    @Override
    public boolean handleBackPressed() {
        if (imManager != null) {
            imManager.sendCustom(ChatMessages.userStatusPacket(getCurrentUser()));
        }
        handleActivityBack();
        return true;
    }

    /**
     * Cancels every pending request so no callback runs against a destroyed fragment, then tears
     * down the dialogs, the player, the IM group membership and the static listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (null != userGameRequest) {
            userGameRequest.cancel();
            userGameRequest = null;
        }
        if (null != historyRequest) {
            historyRequest.cancel();
            historyRequest = null;
        }
        if (null != gameHistoryRequest) {
            gameHistoryRequest.cancel();
            gameHistoryRequest = null;
        }
        if (null != managerRequest) {
            managerRequest.cancel();
            managerRequest = null;
        }
        if (null != pendingRequest) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
        if (null != balanceRequest) {
            balanceRequest.cancel();
            balanceRequest = null;
        }
        if (null != roomRequest) {
            roomRequest.cancel();
            roomRequest = null;
        }
        if (null != videoConfigRequest) {
            videoConfigRequest.cancel();
            videoConfigRequest = null;
        }
        if (null != guardianRequest) {
            guardianRequest.cancel();
            guardianRequest = null;
        }
        if (null != balanceRequestHolder) {
            balanceRequestHolder.cancel();
            balanceRequestHolder = null;
        }
        // roomDialog is nulled only when it was still showing; a dialog that was already dismissed
        // keeps its reference.
        if (roomDialog != null && roomDialog.isShowing()) {
            roomDialog.dismiss();
            roomDialog = null;
        }
        if (liveRoomView != null) {
            liveRoomView.cancelAnimations();
            liveRoomView = null;
        }
        dismissErrorDialog();
        if (null != videoView) {
            videoView.onDestroy();
        }
        // stopPlayer also clears the play listener, so no player event reaches this fragment after
        // destruction.
        stopPlayer(true);
        releaseIm();
        MainActivity.clearBcGroupListener();

        if (null != diskAnimator) {
            diskAnimator.end();
            diskAnimator = null;
        }
        System.gc();
    }

    /**
     * Leaves errorDialog untouched when it is not showing, so the field can still hold a dismissed
     * dialog.
     */
    private void dismissErrorDialog() {
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    /**
     * Builds the room UI: a live room gets exactly one of liveRoomView or roomDialog, and
     * on-demand video gets only roomDialog.
     */
    private void initViews() {
        videoView = (TXCloudVideoView) findViewByIdCompat(R.id.txcvv_main);
        giftView = (FullScreenGiftView) findViewByIdCompat(R.id.full_screen_gift_view);
        mountView = (FullScreenMountView) findViewByIdCompat(R.id.full_screen_mount_view);
        avatarView = (SimpleDraweeView) findViewByIdCompat(R.id.sdv_avatar);
        loadingBar = (ProgressBar) findViewByIdCompat(R.id.pb_loading);
        diskView = (ImageView) findViewByIdCompat(R.id.iv_disk);

        // The anchor avatar stays over the video until the player reports event 2004 in
        // onPlayEvent.
        AppUtils.loadImage(getHostActivityContext(), avatarView, ApiClient.avatarUrl(getAnchorAvatar()));

        if (liveMode) {
            // Game rooms embed LiveRoomView directly into fl_game_container instead of opening a
            // dialog, and game messages are later drawn on it.
            if (isGameRoom()) {
                gameContainer = (FrameLayout) findViewByIdCompat(R.id.fl_game_container);
                liveRoomView = new LiveRoomView(getHostActivityContext());
                liveRoomView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                gameContainer.addView(liveRoomView);
                liveRoomView.setVisibility(View.VISIBLE);
                liveRoomView.setFragment(this);
                liveRoomView.onResume();
                liveRoomView.setGameId(gameId);

                // The receive entity starts with the current user as both anchor_uid and uid, no
                // vote and gameCode unset; a game-start message or requestCurrentGame supplies the
                // round's code later.
                gameReceiveEntity = new GameReceiveEntity();
                gameReceiveEntity.anchor_uid = HkApplication.getInstance().getCurrentUserId();
                gameReceiveEntity.uid = HkApplication.getInstance().getCurrentUserId();
                gameReceiveEntity.gameID = gameId;
                gameReceiveEntity.voteValue = 0;
                gameReceiveEntity.voteParty = "";
                gameReceiveEntity.vid = hotVideo.vid;
            } else {
                roomDialog = new LiveRoomDialog(getHostActivityContext(), R.style.HoKan_Theme_RoomDialog);
                roomDialog.setFragment(this);
                roomDialog.show();
                roomDialog.onShow();
            }

            // Video config is fetched only for live rooms, and its multiple reaches the UI only
            // when liveRoomView exists.
            requestVideoConfig();
        } else {
            roomDialog = new VodPlayerView(getHostActivityContext(), R.style.HoKan_Theme_RoomDialog);
            roomDialog.setFragment(this);
            roomDialog.show();
            roomDialog.onShow();
        }

        // The danmaku fragment is kept across calls and goes into fl_danmaku through the
        // activity's fragment manager; the span danmaku fragment is new each time and lives in
        // this fragment's child manager.
        if (danmakuFragment == null) {
            danmakuFragment = new DanmakuFragment();
        }

        // commitAllowingStateLoss lets the transaction go through even after the activity has
        // saved its state, at the cost of losing it on restore.
        getActivityFragmentManager().beginTransaction().replace(R.id.fl_danmaku, danmakuFragment, DanmakuFragment.class.getSimpleName()).commitAllowingStateLoss();

        spanDanmakuFragment = new SpanDanmakuFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.fl_span_danmaku, spanDanmakuFragment, DanmakuFragment.class.getSimpleName()).commitAllowingStateLoss();
    }

    /**
     * The listener is registered before joinGroup so onJoinGroupResult reaches this fragment;
     * playback starts at once without waiting for the join result.
     */
    private void initIm() {
        imManager = ImManager.getInstance();
        roomManager = SessionSingleton.getInstance();
        imManager.setRoomEventListener(this);
        imManager.joinGroup(hotVideo.group_id);

        startPlay();
    }

    /**
     * Validates the URL, lazily creates the player and config, binds the player to videoView and
     * starts it. A nonzero startPlay result stops the player and leaves the screen, and any
     * exception shows an error dialog instead of propagating.
     */
    private void startPlay() {
        try {
            // When checkPlayUrl rejects the URL it has already shown a toast, and nothing else
            // happens here.
            if (checkPlayUrl()) {
                if (null == player) {
                    player = new TXLivePlayer(getHostActivityContext());
                }

                if (null == playConfig) {
                    playConfig = new TXLivePlayConfig();
                    // Both cache bounds are 1.0 s, so auto adjustment holds the cache at that
                    // single value; the connection is retried up to 5 times.
                    playConfig.setConnectRetryCount(5);
                    playConfig.setAutoAdjustCacheTime(true);
                    playConfig.setMinAutoAdjustCacheTime(1.0f);
                    playConfig.setMaxAutoAdjustCacheTime(1.0f);
                    playConfig.setEnableNearestIP(true);
                }

                // The listener is set again on every start because stopPlayer removes it.
                player.setPlayerView(videoView);
                player.setRenderRotation(0);
                player.setRenderMode(0);
                player.setPlayListener(this);
                player.setConfig(playConfig);
                int result = player.startPlay(playUrl, playType);
                if (0 != result) {
                    // For -1 the error dialog appears only when playUrl is empty; in every failing
                    // case the player is stopped and the activity is asked to go back.
                    if (-1 == result) {
                        Log.d(tag, "非腾讯云链接，若要放开限制请联系腾讯云商务团队");
                        if (StringUtils.isEmpty(playUrl)) {
                            showErrorDialog("播放链接获取异常，试试其他视屏~  " + isLive());
                        }
                    } else {
                        Log.d(tag, "视频流播放失败，Error:");
                        showErrorDialog("主播开小差了！试试其他直播~");
                    }
                    videoView.onPause();
                    stopPlayer(true);
                    handleActivityBack();
                } else {
                    // Success in live mode posts a type 1 system chat line holding
                    // R.string.warning; game rooms also ask the server for any round already in
                    // progress.
                    playStarted = true;
                    if (liveMode) {
                        ChatEntity model = new ChatEntity();
                        model.setSenderName("");
                        model.setContent(getString(R.string.warning));
                        model.setType(1);
                        if (!isGameRoom()) {
                            if (roomDialog != null) {
                                roomDialog.onShow();
                                roomDialog.addChatMessage(model);
                            }
                        } else {
                            if (null != liveRoomView) {
                                liveRoomView.onResume();
                                liveRoomView.addChatMessage(model);
                                requestCurrentGame();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showErrorDialog("播放链接异常，试试其他视屏~");
        }
    }

    /**
     * Code 0 announces the user with a user-info packet and then loads the admin list; 1265 and
     * every other code show an error dialog whose buttons leave the room.
     */
    @Override
    public void onJoinGroupResult(int code, String msg) {
        if (0 == code) {
            Log.d(tag, "onJoin group success" + msg);
            imManager.sendCustom(ChatMessages.userInfoPacket(getCurrentUser()));
            requestManagers();
        } else if (1265 == code) {
            Log.e(tag, "onJoin group failed" + msg);
            showErrorDialog("您的帐号已在其它地方登陆");
        } else {
            Log.e(tag, "onJoin group failed" + msg);
            showErrorDialog("加入房间失败，Error:" + code);
        }
    }

    /**
     * Only code 10016 is logged; every other send failure is ignored here.
     */
    @Override
    public void onSendMessageError(int code, TIMMessage msg) {
        if (code == 10016) {
            Logger.log(tag, "后台拦截，发送失败");
        }
    }

    /**
     * The sender is ignored; the element is cast to TIMTextElem and its text is parsed as JSON by
     * handleTextMessage.
     */
    @Override
    public void onTextMessage(TIMElem textElem, String from) {
        handleTextMessage((TIMTextElem) textElem);
    }

    /**
     * Decodes the element's bytes as UTF-8 JSON and dispatches on cmdID. A missing cmdID reads as
     * 0 and matches no case; any parsing or handler exception is printed and swallowed, so one bad
     * message does not stop later ones.
     */
    @Override
    public void onCustomMessage(TIMElem customElem, String from) {
        int cmdId;
        JSONObject jsonObject;
        if (!playStarted) {
            return;
        }
        try {
            String string = new String(((TIMCustomElem) customElem).getData(), "UTF-8");
            Log.e("customText", string);
            jsonObject = new JSONObject(string);
            cmdId = jsonObject.optInt("cmdID");
            switch (cmdId) {
                case 5015:
                    // Game messages are handled only when the room has a game, that is when gameId
                    // is not "0"; this is the same test isGameRoom uses, so liveRoomView and
                    // gameReceiveEntity exist only in that case.
                    if (!"0".equals(gameId)) {
                        onDiskStart(string);
                    }
                    break;
                case 5016:
                    if (!"0".equals(gameId)) {
                        onDiskEnd(string);
                    }
                    break;
                case 5019:
                    if (!"0".equals(gameId)) {
                        onSharkStart(string);
                    }
                    break;
                case 5017:
                    if (!"0".equals(gameId)) {
                        onGoldFlowerEnd(string);
                    }
                    break;
                case 5011:
                    if (!"0".equals(gameId)) {
                        onHorseStart(string);
                    }
                    break;
                case 5012:
                    if (!"0".equals(gameId)) {
                        onHorseEnd(string);
                    }
                    break;
                case 5013:
                    if (!"0".equals(gameId)) {
                        onDiceStart(string);
                    }
                    break;
                case 5014:
                    if (!"0".equals(gameId)) {
                        onDiceEnd(string);
                    }
                    break;
                case 5018:
                    if (!"0".equals(gameId)) {
                        onFlowerStart(string);
                    }
                    break;

                case 5020:
                    if (!"0".equals(gameId)) {
                        onSharkEnd(string);
                    }
                    break;

                // This reward update is not gated on gameId and is handled in any room.
                case 1003:
                    onDiskRewardUpdate(jsonObject);
                    break;
                // Task progress is applied only when the message's uid is the logged-in user.
                case 3022:
                    String uid = jsonObject.optString("uid");
                    if (HkApplication.getInstance().getCurrentUserId().equals(uid)) {
                        onTaskCompleted(jsonObject);
                    }
                    break;
                case 3023:
                    onTaskListUpdated(jsonObject);
                    break;
                // Stops playback and leaves the IM group without showing any dialog, so the screen
                // stays open over a stopped player.
                case 2010:
                    stopPlayer(true);
                    releaseIm();
                    break;
                case 3002:
                    onUserEntered(jsonObject);
                    break;
                case 4002:
                    onUserLeft(jsonObject);
                    break;
                case 1002:
                    onGiftMessage(jsonObject);
                    break;
                case 9001:
                    showBanner(jsonObject);
                    break;
                case 1012:
                    onChatReceived(jsonObject);
                    break;
                case 5002:
                    onUserForbidden(jsonObject);
                    break;
                case 6002:
                    onAdminAdded(jsonObject);
                    break;
                case 7002:
                    onAdminRemoved(jsonObject);
                    break;
                // The start, end and result messages below feed the card game that is drawn
                // through startCattleGame and setCattleResult.
                case 2022:
                    if (!"0".equals(gameId)) {
                        onGameStarted(jsonObject);
                    }
                    break;
                case 2032:
                    if (!"0".equals(gameId)) {
                        onGameEnd(jsonObject);
                    }
                    break;
                case 2042:
                    if (!"0".equals(gameId)) {
                        onGambleResult(jsonObject);
                    }
                    break;
                case 8001:
                    resetRoomState();
                    break;
                case 2002:
                    onLiveEndInfo(jsonObject);
                    break;
                // The raw JSON of this custom message is re-read as a text message, which makes
                // its chat type 1101 and so also produces a span danmaku.
                case 1101:
                    sendTextElem(string);
                    break;
                case 9101:
                    showBigGiftDanmaku(string);
                    break;
                case 5101:
                    onKickedOut(string);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the string in a local TIMTextElem so it follows exactly the text-message path; nothing
     * is sent over IM.
     */
    private void sendTextElem(String str) {
        TIMTextElem textElem = new TIMTextElem();
        textElem.setText(str);
        handleTextMessage(textElem);
    }

    /**
     * The whole message JSON is mapped onto BigGiftDanmakuModel; the danmaku fragment already
     * exists once initViews has run.
     */
    private void showBigGiftDanmaku(String string) {
        BigGiftDanmakuModel model = new GsonBuilder().create().fromJson(string, BigGiftDanmakuModel.class);
        // 只显示送给其他主播的大礼物弹幕
        if (null != danmakuFragment && !model.getAnchor_uid().equals(getAnchorId())) {
            danmakuFragment.addBigGiftDanmaku(model, true);
        }
    }

    /**
     * Marks the user as admin only when the uid is the logged-in user's; the uid is forwarded to
     * whichever room UI exists in every case.
     */
    private void onAdminAdded(JSONObject object) {
        String uid = object.optString("uid");
        if (uid.equals(getCurrentUser().getUid())) {
            isAdmin = true;
        }
        if (null != liveRoomView) {
            liveRoomView.setDiamondCount(uid);
        }
        if (roomDialog != null) {
            ((LiveRoomDialog) roomDialog).setAdminUser(uid);
        }
    }

    /**
     * Mirrors onAdminAdded: clears the admin flag for the logged-in user and tells the room UI to
     * drop the uid.
     */
    private void onAdminRemoved(JSONObject object) {
        String uid = object.optString("uid");
        if (uid.equals(getCurrentUser().getUid())) {
            isAdmin = false;
        }
        if (null != liveRoomView) {
            liveRoomView.setGoldCount(uid);
        }
        if (roomDialog != null) {
            ((LiveRoomDialog) roomDialog).clearAdminUser(uid);
        }
    }

    //被踢出房间
    private void onKickedOut(String string) {
        // Parses the entire message as a DataBean; only a matching uid triggers the toast and
        // handleBackPressed, which also sends the status packet before leaving.
        CustomShotOffMessage.MsgContentBean.DataBean dataBean =
                new GsonBuilder().create().fromJson(string, CustomShotOffMessage.MsgContentBean.DataBean.class);
        if (null != dataBean && dataBean.getUid().equals(HkApplication.getInstance().getCurrentUser().uid)) {
            Toast.makeText(getContext(), "您被请离房间,请文明发言", Toast.LENGTH_LONG).show();
            handleBackPressed();
        }
    }

    /**
     * The game type strings passed to startGame here and in the other start handlers ("2" to "6")
     * are the same values requestCurrentGame matches against gameID. gameCode is stored before the
     * view check, which relies on gameReceiveEntity existing, as it does in game rooms.
     */
    private void onHorseStart(String string) {
        GameStartModel model = new Gson().fromJson(string, GameStartModel.class);
        gameReceiveEntity.gameCode = model.getGameCode();
        if (null != liveRoomView) {
            liveRoomView.startGame(model, gameReceiveEntity, "2");//赛马
        }
    }

    /**
     * Results reach the UI in two stages: the end state at once, and the best-user list after a
     * fixed 8000 ms through showRewardsDelayed.
     */
    private void onHorseEnd(String string) {
        Logger.log(tag, "handleHorseEnd:" + string);
        if (liveRoomView != null) {
            HorseEndModel model = new Gson().fromJson(string, HorseEndModel.class);
            for (int i = 0; i < model.getGameBestList().size(); i++) {
                Logger.log(tag, "handleHorseEnd:" + ((GameEndEntity.GameBestUser) model.getGameBestList().get(i)).getNickName());
            }
            showRewardsDelayed(8000, model.getGameBestList());
            updateBonus(model.getBounsList());
            liveRoomView.setHorseEnd(model);
        }
    }

    private void onDiceStart(String string) {
        if (null != liveRoomView) {
            GameStartModel model = new Gson().fromJson(string, GameStartModel.class);
            gameReceiveEntity.gameCode = model.getGameCode();
            liveRoomView.startGame(model, gameReceiveEntity, "3");
        }
    }

    private void onDiceEnd(String string) {
        if (liveRoomView != null) {
            DiceEndModel model = new Gson().fromJson(string, DiceEndModel.class);
            // The reward list waits as long as getResultShowDuration on DiceFlashLampView reports.
            showRewardsDelayed(DiceFlashLampView.getResultShowDuration(), model.getGameBestList());
            updateBonus(model.getBounsList());
            liveRoomView.setDiceEnd(model);
        }
    }

    private void onDiskStart(String string) {
        if (liveRoomView != null) {
            GameStartModel model = new Gson().fromJson(string, GameStartModel.class);
            gameReceiveEntity.gameCode = model.getGameCode();
            liveRoomView.startGame(model, gameReceiveEntity, "4");
        }
    }

    private void onDiskEnd(String string) {
        if (liveRoomView != null) {
            DiskEndModel model = new Gson().fromJson(string, DiskEndModel.class);
            // Same pattern as onDiceEnd, with the delay taken from RoomDiskGameView instead.
            showRewardsDelayed(RoomDiskGameView.getResultShowDuration(), model.getGameBestList());
            updateBonus(model.getBounsList());
            liveRoomView.setDiskEnd(model);
        }
    }

    private void onFlowerStart(String string) {
        if (liveRoomView != null) {
            GameFlowerStartModel model = new Gson().fromJson(string, GameFlowerStartModel.class);
            gameReceiveEntity.gameCode = model.getGameCode();
            liveRoomView.startGame(model, gameReceiveEntity , "5");
        }
    }

    private void onGoldFlowerEnd(String string) {
        if (liveRoomView != null) {
            GoldFlowerEndModel model = new Gson().fromJson(string, GoldFlowerEndModel.class);
            // The reward delay for this game is fixed at 3500 ms.
            showRewardsDelayed(3500, model.getGameBestList());
            updateBonus(model.getBounsList());
            liveRoomView.setGoldFlowerEnd(model);
        }
    }

    private void onSharkStart(String string) {
        if (null != liveRoomView) {
            GameStartModel model = new Gson().fromJson(string, GameStartModel.class);
            gameReceiveEntity.gameCode = model.getGameCode();
            liveRoomView.startGame(model, gameReceiveEntity, "6");
        }
    }

    private void onSharkEnd(String string) {
        if (liveRoomView != null) {
            SharkEndModel model = new Gson().fromJson(string, SharkEndModel.class);
            // The reward delay for this game is fixed at 6000 ms.
            showRewardsDelayed(6000, model.getGameBestList());
            updateBonus(model.getBounsList());
            liveRoomView.setSharkEnd(model);
        }
    }

    /**
     * Posts to uiHandler without keeping a handle, so the post is not cancelled on destroy;
     * showBestUsers checks liveRoomView when it runs, which makes it do nothing after onDestroy.
     */
    private void showRewardsDelayed(int delay, final List<GameEndEntity.GameBestUser> list) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showBestUsers(list);
            }
        }, delay);
    }

    /**
     * A null list is ignored, and the list is shown only where liveRoomView exists.
     */
    private void showBestUsers(List<GameEndEntity.GameBestUser> list) {
        if (list != null) {
            Log.e(tag, "getBestUserList.size():" + list.size());
            if (liveRoomView != null) {
                liveRoomView.setGetReward(list);
            }
        }
    }

    /**
     * Entries look like "uid-amount"; for example, with ["1001-50", "1002-80"] and current user
     * 1002, myBonus becomes "80". Resetting first means a round without an entry for the user
     * leaves "", and if the uid appears twice the last entry wins.
     */
    private void updateBonus(List<String> list) {
        myBonus = "";
        if (list == null || list.size() == 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            String[] values = list.get(i).split("-");
            if (values[0].equals(HkApplication.getInstance().getCurrentUserId())) {
                myBonus = values[1];
            }
        }
    }

    /**
     * The end of the live stream is reported through the error dialog, so its buttons leave the
     * room.
     */
    @Override
    public void onLiveEnded() {
        showErrorDialog("直播已结束");
    }

    /**
     * Acts on four player events: 2005 updates on-demand progress, -2301 shows a
     * reconnection-failure dialog, 2006 advances the playlist, and 2004 hides the loading overlay;
     * other events are ignored.
     */
    @Override
    public void onPlayEvent(int event, Bundle bundle) {
        if (event == 2005) {
            if (seeking) {
                return;
            }
            // The formatting below treats both values as whole seconds; for example, progress 3725
            // and duration 7200 render as 01:02:05/02:00:00.
            int progress = bundle.getInt("EVT_PLAY_PROGRESS");
            int duration = bundle.getInt("EVT_PLAY_DURATION");
            long now = System.currentTimeMillis();
            // Events closer than 500 ms to the last accepted one are dropped, which limits UI
            // updates to about two per second.
            if (Math.abs(now - lastProgressTime) < 500) {
                return;
            }
            lastProgressTime = now;
            // Only the on-demand view shows progress; live dialogs and the game view ignore these
            // events.
            if (null != roomDialog && roomDialog instanceof VodPlayerView) {
                playProgress = progress;
                ((VodPlayerView) roomDialog).updateProgress(progress);
                ((VodPlayerView) roomDialog).updateMax(duration);
                ((VodPlayerView) roomDialog).updateVideoTime(String.format(Locale.CHINA, "%02d:%02d:%02d/%02d:%02d:%02d",
                        progress / 3600, progress % 3600 / 60, progress % 60,
                        duration / 3600, duration % 3600 / 60, duration % 60));
            }
            return;
        }
        if (event == -2301) {
            showErrorDialog("重连失败，放弃治疗，请检查网络或重新开播");
        } else if (event == 2006) {
            // Stopping first removes the listener and clears playStarted, so the following
            // startPlay can rebind both on the same player instance.
            stopPlayer(false);
            ended = false;
            if (null != roomDialog && roomDialog instanceof VodPlayerView) {
                ((VodPlayerView) roomDialog).updateProgress(0);
                ((VodPlayerView) roomDialog).updateVideoTime(String.format(Locale.CHINA, "%s", "00:00:00/00:00:00"));
            }

            // Each end event plays the next queued URL; for example, a list of three URLs plays
            // the first from onViewCreated and the other two on the next two end events, and the
            // third end shows the video-end dialog.
            if (null != playUrls && playUrls.size() > 0) {
                playUrl = playUrls.remove(0);
                startPlay();
            } else {
                showVideoEndDialog();
            }
        } else if (event == 2004) {
            // Avatar and loading bar are hidden once, and nothing in this class shows them again.
            avatarView.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Called repeatedly with network and video stats; a frame wider than it is tall is rotated 270
     * degrees and anything else is drawn unrotated, rechecked on every callback.
     */
    @Override
    public void onNetStatus(Bundle status) {
        int videoWidth = status.getInt("VIDEO_WIDTH");
        int videoHeight = status.getInt("VIDEO_HEIGHT");
        if (videoWidth > videoHeight) {
            if (player != null) {
                player.setRenderRotation(270);
            }
        } else {
            if (player != null) {
                player.setRenderRotation(0);
            }
        }

        // The status overlay appears only when AppConstants.showStatus is set; the log line below
        // is written regardless.
        if (AppConstants.showStatus) {
            TextView tvStatus = (TextView) findViewByIdCompat(R.id.tv_status);
            tvStatus.setVisibility(View.VISIBLE);
            tvStatus.setText(AppUtils.formatNetStatus(status));
        }
        Log.d(tag, "Current status, CPU:" + status.getString("CPU_USAGE") +
                ", RES:" + status.getInt("VIDEO_WIDTH") + "*" + status.getInt("VIDEO_HEIGHT") +
                ", SPD:" + status.getInt("NET_SPEED") +
                "Kbps, FPS:" + status.getInt("VIDEO_FPS") +
                ", ARA:" + status.getInt("AUDIO_BITRATE") +
                "Kbps, VRA:" + status.getInt("VIDEO_BITRATE") + "Kbps");
    }

    /**
     * Clearing the listener first means no events arrive for the stopped stream; the player
     * instance itself is kept for the next startPlay, and clearLog is passed straight to stopPlay.
     */
    protected void stopPlayer(boolean clearLog) {
        if (null != player) {
            player.setPlayListener(null);
            player.stopPlay(clearLog);
            playStarted = false;
        }
    }

    /**
     * Can run more than once, from onDestroy and from cmdID 2010; each call leaves groupId and
     * releases the manager whenever imManager is set.
     */
    public void releaseIm() {
        if (null != imManager) {
            imManager.leaveGroup(groupId);
            imManager.release();
        }
    }

    private boolean checkPlayUrl() {
        boolean videoVerified = false;
        if ("0".equals(hotVideo.type)) {
            if (playUrl.startsWith("rtmp://")) {
                playType = TXLivePlayer.PLAY_TYPE_LIVE_RTMP;
            } else if ((playUrl.startsWith("http://") || playUrl.startsWith("https://")) && playUrl.contains(".flv")) {
                playType = TXLivePlayer.PLAY_TYPE_LIVE_FLV;
            } else {
                Toast.makeText(getAppContext(), "播放地址不合法，直播目前仅支持rtmp,flv播放方式!", Toast.LENGTH_SHORT).show();
                return videoVerified;
            }
        } else {
            if (!(playUrl.startsWith("http://") || playUrl.startsWith("https://"))) {
                Toast.makeText(getAppContext(), "播放地址不合法，点播目前仅支持flv,hls,mp4播放方式!", Toast.LENGTH_SHORT).show();
                return videoVerified;
            } else if (playUrl.contains(".flv")) {
                // The first matching extension wins, and only the MP4 check ignores case; a URL
                // ending in ".M3U8" matches neither HLS nor MP4 and is rejected.
                playType = TXLivePlayer.PLAY_TYPE_VOD_FLV;
            } else if (playUrl.contains(".m3u8")) {
                playType = TXLivePlayer.PLAY_TYPE_VOD_HLS;
            } else if (playUrl.toLowerCase().contains(".mp4")) {
                playType = TXLivePlayer.PLAY_TYPE_VOD_MP4;
            } else {
                Toast.makeText(getAppContext(), "播放地址不合法，点播目前仅支持flv,hls,mp4播放方式!", Toast.LENGTH_SHORT).show();
                return videoVerified;
            }
        }
        videoVerified = true;
        return videoVerified;
    }

    /**
     * Replaces any current error dialog with one that back presses and outside taps cannot
     * dismiss; both buttons lead to handleBackPressed, so every error ends by leaving the room.
     */
    private void showErrorDialog(String message) {
        dismissErrorDialog();
        errorDialog = new ConfirmDialog(getHostActivityContext());
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.setCancelable(false);
        errorDialog.setTitle("出了一个问题~");
        errorDialog.setContent(message);
        errorDialog.setConfirmAction("退出", new ConfirmDialog.OnConfirmClickListener() {
            @Override
            public void onConfirm() {
                handleBackPressed();
            }
        });
        errorDialog.setDenyAction("  ", new ConfirmDialog.OnDenyClickListener() {
            @Override
            public void onDeny() {
                handleBackPressed();
            }
        });
        errorDialog.show();
    }

    /**
     * Same non-cancellable pattern as showErrorDialog, with both buttons leaving the room.
     */
    private void showVideoEndDialog() {
        dismissErrorDialog();
        errorDialog = new ConfirmDialog(getHostActivityContext());
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.setCancelable(false);
        errorDialog.setTitle("视屏播放结束");
        errorDialog.setContent("视频结束，看看其他视频");
        errorDialog.setConfirmAction("退出", new ConfirmDialog.OnConfirmClickListener() {
            @Override
            public void onConfirm() {
                handleBackPressed();
            }
        });
        errorDialog.setDenyAction("  ", new ConfirmDialog.OnDenyClickListener() {
            @Override
            public void onDeny() {
                handleBackPressed();
            }
        });
        errorDialog.show();
    }

    /**
     * Turns one gift message into three objects: the Gift, the sending User, and a type 1001 chat
     * line stating the count and title. level must hold an integer string, since Integer.parseInt
     * throws otherwise and onCustomMessage then drops the message.
     */
    private void onGiftMessage(JSONObject jsonObject) {
        Gift gift = new Gift();
        gift.gift_id = jsonObject.optString("giftID");
        gift.title = jsonObject.optString("giftTitle");
        gift.icon = jsonObject.optString("giftIcon");
        gift.increase_num = jsonObject.optInt("increaseNum");
        gift.price = jsonObject.optInt("giftValue");
        gift.ticket = jsonObject.optInt("ticket");

        User user = new User();
        user.uid = jsonObject.optString("uid");
        user.nickname = jsonObject.optString("nickname");
        user.avatar = jsonObject.optString("avatar");
        user.level = jsonObject.optString("level");

        RoomGift roomGift = new RoomGift();
        roomGift.user = user;
        roomGift.gift = gift;
        roomGift.count = gift.increase_num;

        ChatEntity chatMessage = new ChatEntity();
        chatMessage.sendId = user.uid;
        chatMessage.level = Integer.parseInt(user.level);
        chatMessage.gender = jsonObject.optString("gender");
        chatMessage.setSenderName("" + user.nickname);
        chatMessage.setContent("送出了" + gift.increase_num + "个" + gift.title);
        chatMessage.setType(1001);

        // Game rooms update the ticket total and the top bar from the message's ticket; other
        // rooms update the ticket count and the sender's expenditure on the dialog instead.
        if (isGameRoom()) {
            if (liveRoomView != null) {
                liveRoomView.addChatMessage(chatMessage);
                liveRoomView.showRoomGift(roomGift);
                liveRoomView.setTickets(jsonObject.optInt("ticket"));
                liveRoomView.setTopBarInfo(user.uid, gift.ticket);
            }
        } else {
            if (null != roomDialog) {
                roomDialog.onKanpiaoChanged(jsonObject.optInt("ticket"));
                roomDialog.showGift(roomGift);
                roomDialog.addChatMessage(chatMessage);
                ((LiveRoomDialog) roomDialog).addExpenditure(user.uid, gift.ticket);
            }
        }
    }

    /**
     * Builds a type 6001 chat line; as with gifts, a non-numeric level makes parseInt throw and
     * the message is dropped.
     */
    private void onChatReceived(JSONObject jsonObject) {
        ChatEntity chatMessage = new ChatEntity();
        chatMessage.sendId = jsonObject.optString("uid");
        chatMessage.level = Integer.parseInt(jsonObject.optString("level"));
        chatMessage.setSenderName(jsonObject.optString("nickname"));
        chatMessage.setContent(jsonObject.optString("text"));
        chatMessage.gender = jsonObject.optString("gender");
        chatMessage.setType(6001);

        if (isGameRoom()) {
            if (liveRoomView != null) {
                liveRoomView.addChatMessage(chatMessage);
            }
        } else {
            if (roomDialog != null) {
                roomDialog.addChatMessage(chatMessage);
            }
        }
    }

    /**
     * The banner fields are read with getInt and getString, so a missing field throws
     * JSONException and the message is dropped in onCustomMessage.
     */
    private void showBanner(JSONObject jsonObject) throws JSONException {
        // Banners are skipped when the logged-in user owns userInfo, that is when isAnchor
        // returns true.
        if (isAnchor()) {
            return;
        }
        // "url" is passed as the banner's content argument and "duration" as the argument named
        // type.
        String content = jsonObject.optString("url");
        int type = jsonObject.getInt("duration");
        String url = jsonObject.getString("image_url");
        String magicId = jsonObject.getString("inner");

        if (isGameRoom()) {
            if (liveRoomView != null) {
                liveRoomView.showGiftImage(content, type, url, magicId);
            }
        } else {
            if (null != roomDialog) {
                roomDialog.showBanner(content, type, url, magicId);
            }
        }
    }

    //2002
    private void onLiveEndInfo(JSONObject jsonObject) {
        // Stops playback and shows a summary dialog with the viewer total, ticket count and
        // duration from the message; is_host is always false and vid always "0" here.
        stopPlayer(true);
        String audienceCount = jsonObject.optString("totalViewer");
        String voteCount = jsonObject.optString("ticket");
        long videoTime = jsonObject.optLong("duration_time");
        LiveEndInfoDialog dialog = new LiveEndInfoDialog();
        Bundle bundle = new Bundle();
        // The share URL goes under "shareurl" and the share title under "share_title", taken from
        // getShareUrl and getShareTitle.
        bundle.putString("shareurl", getShareUrl());
        bundle.putString("watch_count", audienceCount);
        bundle.putString("vid", "0");
        bundle.putString("gain_ticket_count", voteCount);
        bundle.putBoolean("is_host", false);
        bundle.putLong("video_time", videoTime);
        bundle.putString("share_title", getShareTitle());
        dialog.setArguments(bundle);
        dialog.setCancelable(false);
        // The dialog is shown on the activity's framework fragment manager and cannot be
        // cancelled, so the user must act inside it.
        dialog.show(getActivity().getFragmentManager(), "");
    }

    /**
     * 禁言
     */
    private void onUserForbidden(JSONObject jsonObject) {
        // Besides the toast, a type 2 chat line announces the change in the room UI and the local
        // forbid list is updated; the anchor's own screen shows the chat line but never the toast.
        User user = new User();
        user.uid = jsonObject.optString("uid");
        user.nickname = jsonObject.optString("nickname");
        user.avatar = jsonObject.optString("avatar");
        user.level = jsonObject.optString("level");
        String isForbidden = jsonObject.optString("isForbidden");
        // The toast is shown only to the user it concerns, and not when isAnchor is true; "0"
        // in isForbidden means a ban and anything else a lift.
        if (HkApplication.getInstance().getCurrentUserId().equals(user.uid) && !isAnchor()) {
            if (isForbidden.equals("0")) {
                {
                    CustomToast.makeText(getActivity(), "您已被禁止发言！", 2000).show();
                }

            } else {
                CustomToast.makeText(getActivity(), "您已被解除禁言！", 2000).show();
            }
        }

        ChatEntity chatMessage = new ChatEntity();
        chatMessage.sendId = user.uid;
        chatMessage.level = Integer.parseInt(user.level);

        chatMessage.setSenderName("" + user.nickname);
        if (isForbidden.equals("0")) {
            chatMessage.setContent("已被禁止发言");
            // The uid is added without checking for an existing entry.
            managerModel.getForbidList().add(user.uid);
        } else {
            if (managerModel.getForbidList().size() > 0 && managerModel.getForbidList().contains(user.uid)) {
                managerModel.getForbidList().remove(user.uid);
            }
            chatMessage.setContent("已被解除禁言");
        }
        chatMessage.setType(2);
        if (isGameRoom()) {
            if (liveRoomView != null) {
                liveRoomView.addChatMessage(chatMessage);
            }
        } else {
            if (roomDialog != null) {
                roomDialog.addChatMessage(chatMessage);
            }
        }
    }

    /**
     * Game rooms refresh the heart display through liveRoomView; otherwise sendHeart is called on
     * the dialog when one exists.
     */
    private void resetRoomState() {
        if (isGameRoom()) {
            if (null != liveRoomView) {
                liveRoomView.refreshHeart();
            }
        } else {
            if (null != roomDialog) {
                roomDialog.sendHeart();
            }
        }
    }

    /**
     * Builds a system message carrying the leaving user for the room UI's leave handling; no chat
     * line is posted.
     */
    private void onUserLeft(JSONObject jsonObject) {
        User user = new User();
        user.uid = jsonObject.optString("uid");
        user.nickname = jsonObject.optString("nickname");
        user.avatar = jsonObject.optString("avatar");
        user.level = jsonObject.optString("level");

        RoomSystemMsg model = new RoomSystemMsg();
        model.setUser(user);
        model.setMsg("退出直播间");

        if (isGameRoom()) {
            if (null != liveRoomView) {
                liveRoomView.onUserLeave(model);
            }
        } else {
            if (null != roomDialog) {
                roomDialog.onUserLeave(model);
            }
        }
    }

    /**
     * Missing vip, carid and billboard default to "0", "" and "", which keeps the billboard parse
     * below from ever seeing null.
     */
    private void onUserEntered(JSONObject jsonObject) {
        User user = new User();
        user.uid = jsonObject.optString("uid");
        user.nickname = jsonObject.optString("nickname");
        user.avatar = jsonObject.optString("avatar");
        user.level = jsonObject.optString("level");
        user.gender = jsonObject.optString("gender");
        user.vip = jsonObject.optString("vip", "0");
        user.carid = jsonObject.optString("carid", "");
        user.billboard = jsonObject.optString("billboard", "");
        user.expenditure_diamond = jsonObject.optInt("expenditure_diamond");
        user.is_guard = jsonObject.optInt("is_guard");
        user.guard_rank = jsonObject.optInt("guard_rank");

        RoomSystemMsg model = new RoomSystemMsg();
        model.setUser(user);
        model.setMsg("进入直播间");

        ChatEntity chatMessage = new ChatEntity();
        chatMessage.sendId = user.uid;
        chatMessage.gender = user.gender;
        chatMessage.level = Integer.parseInt(user.level);
        chatMessage.setSenderName("" + user.nickname);
        chatMessage.setContent("进入直播间");
        chatMessage.setType(6001);

        // The last decimal digit of billboard selects a rank banner, for example "23" gives 3;
        // only 1, 2 and 3 show one. An empty billboard, the default for a missing field, counts
        // as 0.
        int card = user.billboard.isEmpty() ? 0 : Integer.parseInt(user.billboard) % 10;
        if ((card == 1 || card == 2 || card == 3) && null != giftView) {
            giftView.showRank(card);
        }

        if (isGameRoom()) {
            if (null != liveRoomView) {
                liveRoomView.addChatMessage(chatMessage);
                liveRoomView.onUserEnter(model);
            }
        } else {
            if (null != roomDialog) {
                // Only the dialog path counts viewers, adding one per enter message.
                roomDialog.onWatchCountChanged(1);
                roomDialog.onUserEnter(model);
                roomDialog.addChatMessage(chatMessage);
            }
        }
    }

    /**
     * The text itself is JSON with uid, nickname, message, gender, level and cmdID, and cmdID
     * becomes the chat type; text that is not JSON is logged and dropped.
     */
    private void handleTextMessage(TIMTextElem textElem) {
        String content = textElem.getText();
        Log.e(tag, "TextMsg:" + content);
        try {
            JSONObject json = new JSONObject(content);
            ChatEntity chatMessage = new ChatEntity();
            chatMessage.sendId = json.optString("uid");
            chatMessage.setSenderName(json.optString("nickname"));
            chatMessage.setContent(json.optString("message"));
            chatMessage.gender = json.optString("gender");
            chatMessage.level = json.optInt("level");
            chatMessage.setType(json.optInt("cmdID"));

            // Type 1101 lines appear twice, once as span danmaku and once as chat.
            if (chatMessage.getType() == 1101 && spanDanmakuFragment != null) {
                spanDanmakuFragment.addSpanDanmaku(chatMessage, true);
            }
            if (isGameRoom()) {
                if (null != liveRoomView) {
                    liveRoomView.addChatMessage(chatMessage);
                }
            } else {
                if (null != roomDialog) {
                    roomDialog.addChatMessage(chatMessage);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //任务完成    刷新任务
    private void onTaskCompleted(JSONObject jsonObject) {
        // Shows progress as "[completed]-total"; for example, 2 of 5 tasks gives "[2]-5". Only the
        // game room view displays it.
        String taskid = jsonObject.optString("taskID");
        String completedNum = jsonObject.optString("completedNum");
        String taskNumers = jsonObject.optString("totalNum");
        if (liveRoomView != null) {
            liveRoomView.setDailyTaskInfo("[" + completedNum + "]-" + taskNumers);
        }
    }

    /**
     * Walks the list and applies every entry for the logged-in user, so when several match the
     * last one stays displayed.
     */
    private void onTaskListUpdated(JSONObject jsonObject) {
        JSONArray jsonArray = jsonObject.optJSONArray("list");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject mjsonobj = jsonArray.optJSONObject(i);
            String uid = mjsonobj.optString("uid");
            if (HkApplication.getInstance().getCurrentUserId().equals(uid)) {
                String taskid = mjsonobj.optString("taskID");
                String completedNum = mjsonobj.optString("completedNum");
                String taskNumers = mjsonobj.optString("totalNum");
                if (liveRoomView != null) {
                    liveRoomView.setDailyTaskInfo("[" + completedNum + "]-" + taskNumers);
                }
            }
        }
    }

    /**
     * The vote value and party parsed from the message go straight to liveRoomView.
     */
    private void onGambleResult(JSONObject jsonObject) {
        Log.e(tag, "gambling==" + jsonObject.toString());
        GameReceiveEntity mgameReceiveEntity = new GameReceiveEntity(jsonObject);
        liveRoomView.setGameResult(mgameReceiveEntity.voteValue, mgameReceiveEntity.voteParty);
    }

    /**
     * Derives myBonus with the same "uid-amount" rule as updateBonus, converts the first 15 cards
     * with AppUtils.toCardValue, and shows best users at once rather than after a delay; fewer
     * than 15 cards throw and the message is dropped.
     */
    private void onGameEnd(JSONObject jsonObject) {
        Log.e(tag, "game_orve" + jsonObject.toString());
        GameEndEntity gameEndEntity = new GameEndEntity(jsonObject);
        myBonus = "";
        ArrayList<String> bounslist = (ArrayList<String>) gameEndEntity.bonus;
        for (int i = 0; i < bounslist.size(); i++) {
            String[] values = bounslist.get(i).split("-");
            if (values[0].equals(HkApplication.getInstance().getCurrentUserId())) {
                myBonus = values[1];
            }
        }
        int carcvalues[] = new int[15];
        for (int i = 0; i < 15; i++) {
            carcvalues[i] = AppUtils.toCardValue(gameEndEntity.cards.get(i));
        }
        showBestUsers(gameEndEntity.getBestUserList());
        liveRoomView.setCattleResult(carcvalues, gameEndEntity.points, gameEndEntity.winner, gameEndEntity.bonus);
    }

    /**
     * Stores the start entity, converts its first three cards and refreshes gameReceiveEntity with
     * this round's code and the video id, then starts the card game and its countdown.
     */
    private void onGameStarted(JSONObject jsonObject) {
        Log.e(tag, "Game_start" + jsonObject.toString());
        gameStartEntity = new GameStartEntity(jsonObject);
        int[] cards = new int[]{
                AppUtils.toCardValue(gameStartEntity.cards.get(0)),
                AppUtils.toCardValue(gameStartEntity.cards.get(1)),
                AppUtils.toCardValue(gameStartEntity.cards.get(2))
        };
        gameReceiveEntity.gameCode = gameStartEntity.gameCode;
        gameReceiveEntity.vid = hotVideo.vid;
        if (null != liveRoomView) {
            liveRoomView.startCattleGame(cards[0], cards[1], cards[2], gameReceiveEntity, this);
            liveRoomView.setCountdown(gameStartEntity.beginTime, gameStartEntity.serverTime, gameStartEntity.endTime);
        }
    }

    @Override
    public UserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public String getAnchorId() {
        return hotVideo.uid;
    }

    @Override
    public String getAnchorAvatar() {
        return hotVideo.avatar;
    }

    @Override
    public String getAnchorTicket() {
        // Renders the ticket count as a string, or "" when userInfo is missing.
        if (null == userInfo) return "";
        return "" + userInfo.ticket;
    }

    @Override
    public String getFollowState() {
        // Falls back to "0" when userInfo is missing.
        if (null == userInfo) {
            return "0";
        }
        return userInfo.is_follow;
    }

    @Override
    public void setFollowState(String str) {
        // Assumes userInfo is set, since it is written without a null check.
        userInfo.is_follow = str;
    }

    @Override
    public boolean isAnchor() {
        // False whenever userInfo is missing.
        return null != userInfo && HkApplication.getInstance().getCurrentUserId().equals(userInfo.uid);
    }

    @Override
    public String getGroupId() {
        return groupId;
    }

    /**
     * Each call opens a new dialog for the given rank entry, bound to this fragment.
     */
    @Override
    public void showUserInfo(UserRank rank) {
        UserInfoDialog dialog = new UserInfoDialog(getHostActivityContext());
        dialog.setRank(rank);
        dialog.bindFragment(this);
        dialog.show();
    }

    /**
     * Looks the view up again when initViews has not run, for example after the early return for a
     * missing URL.
     */
    @Override
    public void showFullScreenGift(RoomGift gift) {
        if (null == giftView) {
            giftView = (FullScreenGiftView) findViewByIdCompat(R.id.full_screen_gift_view);
        }
        giftView.showGift(gift);
    }

    @Override
    public void playMount(String url) {
        if (null == mountView) {
            mountView = (FullScreenMountView) findViewByIdCompat(R.id.full_screen_mount_view);
        }
        mountView.playMount(url);
    }

    @Override
    public User getCurrentUser() {
        return HkApplication.getInstance().getCurrentUser();
    }

    @Override
    public int getUserRole() {
        // Returns 2 for an admin and 0 otherwise.
        return isAdmin ? 2 : 0;
    }

    @Override
    public String getShareUrl() {
        return null == hotVideo ? "" : hotVideo.share_url;
    }

    /**
     * Echoes the message locally through the same handlers used for incoming traffic, then sends
     * it, so the sender sees it at once. Custom echoes are still subject to the playStarted check
     * in onCustomMessage, and types other than Text and Custom do nothing.
     */
    @Override
    public void sendImMessage(TIMElemType type, String content) {
        if (type.equals(TIMElemType.Text)) {
            TIMTextElem tExt = new TIMTextElem();
            tExt.setText(content);
            onTextMessage(tExt, getCurrentUser().uid);
            imManager.sendText(content);
        }
        if (type.equals(TIMElemType.Custom)) {
            TIMCustomElem cEle = new TIMCustomElem();
            // getBytes uses the platform default charset, which on Android is UTF-8, matching the
            // decode in onCustomMessage.
            cEle.setData(content.getBytes());
            cEle.setDesc("");
            onCustomMessage(cEle, getCurrentUser().uid);
            imManager.sendCustom(content);
        }
    }

    /**
     * Requires the player to exist, since it is used without a null check.
     */
    @Override
    public void setPaused(boolean paused) {
        if (paused) {
            player.pause();
        } else {
            player.resume();
        }
    }

    @Override
    public void onSeekStart(SeekBar progress) {
        seeking = true;
    }

    /**
     * Seeks to the seek bar's value, which came from progress events, and restarts the 500 ms
     * throttle window so a progress event arriving right after the seek is dropped.
     */
    @Override
    public void onSeekStop(SeekBar progress) {
        player.seek(progress.getProgress());
        lastProgressTime = System.currentTimeMillis();
        seeking = false;
    }

    /**
     * The room counts as a game room whenever gameId differs from "0"; all isGameRoom branches in
     * this class depend on this test rather than on who the anchor is.
     */
    @Override
    public boolean isGameRoom() {
        return !"0".equals(gameId);
    }

    /**
     * type is parsed as an integer, so a non-numeric type throws NumberFormatException.
     */
    @Override
    public boolean isLive() {
        return Integer.parseInt(hotVideo.type) == 0;
    }

    /**
     * The dialog opens empty and is filled when loadGameHistory's response arrives.
     */
    @Override
    public void showGameHistory() {
        gameHistoryDialog = new GameHistoryDialog(getHostActivityContext());
        gameHistoryDialog.setCancelable(true);
        gameHistoryDialog.show();
        loadGameHistory();
    }

    @Override
    public String getVideoId() {
        return hotVideo.vid;
    }

    /**
     * Only state 0 fills the dialog; other states are ignored without a message, while request
     * errors show a network error.
     */
    private void loadGameHistory() {
        gameHistoryRequest = ApiClient.getInstance().gameWinHistory(hotVideo.vid, gameId, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (gameHistoryRequest != null) {
                    gameHistoryRequest.cancel();
                    gameHistoryRequest = null;
                }
                if (null != error) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onSuccess(JSONObject json) {
                int errno = json.optInt("state");
                if (errno == 0) {
                    GameHistory history = new GameHistory(json.optJSONObject("data"));
                    if (gameHistoryDialog != null) {
                        gameHistoryDialog.setHistory(history.win_list);
                    }
                }
            }
        });
        ApiClient.addRequest(gameHistoryRequest);
    }

    /**
     * Restores a round already in progress. For state 0 it builds a GameStartModel marked as
     * resumed and dispatches by gameID: "2", "3", "4" and "6" start with that model, "5" copies it
     * into a GameFlowerStartModel with cards and processTime, and any other id goes to the
     * card-game path below. Non-zero states are ignored.
     */
    public void requestCurrentGame() {
        userGameRequest = ApiClient.getInstance().currentGameStatus(HkApplication.getInstance().getCurrentUserId(), hotVideo.vid, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (null != userGameRequest) {
                    userGameRequest.cancel();
                    userGameRequest = null;
                }
                if (null != error) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                int i = jsonObject.optInt("state");
                switch (i) {
                    case 0:
                        GameStartEntity startEntity = new GameStartEntity(jsonObject.optJSONObject("data"));
                        GameStartModel gameStartModel = new GameStartModel();
                        gameStartModel.setGameID(startEntity.gameID);
                        gameStartModel.setGameCode(startEntity.gameCode);
                        gameStartModel.setEndTime(String.valueOf(startEntity.endTime));
                        gameStartModel.setBeginTime(String.valueOf(startEntity.beginTime));
                        gameStartModel.setServerTime(String.valueOf(startEntity.serverTime));
                        gameStartModel.setVoteValue(jsonObject.optJSONObject("data").optString("voteValue"));
                        gameStartModel.setResume(true);
                        // gameReceiveEntity is updated before liveRoomView is checked, so it must
                        // exist, as it does in game rooms.
                        gameReceiveEntity.gameCode = startEntity.gameCode;
                        gameReceiveEntity.vid = hotVideo.vid;
                        if (liveRoomView != null) {
                            if (startEntity.gameID.equals("2")) {
                                liveRoomView.startGame(gameStartModel, gameReceiveEntity, "2");
                                return;
                            }
                            if (startEntity.gameID.equals("3")) {//骰宝
                                liveRoomView.startGame(gameStartModel, gameReceiveEntity , "3");
                                return;
                            } else if (startEntity.gameID.equals("4")) {
                                liveRoomView.startGame(gameStartModel, gameReceiveEntity , "4");
                                return;
                            } else if (startEntity.gameID.equals("5")) {//炸金花
                                GameFlowerStartModel model = new GameFlowerStartModel();
                                model.setGameID(gameStartModel.getGameID());
                                model.setVoteValue(gameStartModel.getVoteValue());
                                model.setBeginTime(gameStartModel.getBeginTime());
                                model.setCmdID(gameStartModel.getCmdID());
                                model.setServerTime(gameStartModel.getServerTime());
                                model.setEndTime(gameStartModel.getEndTime());
                                model.setGameCode(gameStartModel.getGameCode());
                                model.setCards(jsonObject.optJSONObject("data").optString("cards"));
                                model.setProcessTime(jsonObject.optJSONObject("data").optString("processTime"));
                                liveRoomView.startGame(model, gameReceiveEntity , "5");
                                return;
                            } else if (startEntity.gameID.equals("6")) {
                                liveRoomView.startGame(gameStartModel, gameReceiveEntity,  "6");
                                return;
                            }
                            // A round that has not begun only gets a wait time; for example,
                            // beginTime 120 and serverTime 100 pass 20 to setCurrentGamestatus.
                            if (startEntity.beginTime >= startEntity.serverTime) {
                                long lastTime = startEntity.beginTime - startEntity.serverTime;
                                if (liveRoomView != null) {
                                    liveRoomView.setCurrentGamestatus(lastTime);
                                }
                                return;
                            }
                            // The card game starts unless cards is present with fewer than three
                            // entries; a null cards list starts it with all three values at 0.
                            if (!(startEntity.cards != null && startEntity.cards.size() < 3)) {
                                int card1 = 0;
                                int card2 = 0;
                                int card3 = 0;
                                if (startEntity.cards != null) {
                                    card1 = AppUtils.toCardValue(startEntity.cards.get(0));
                                }
                                if (startEntity.cards != null) {
                                    card2 = AppUtils.toCardValue(startEntity.cards.get(1));
                                }
                                if (startEntity.cards != null) {
                                    card3 = AppUtils.toCardValue(startEntity.cards.get(2));
                                }
                                gameReceiveEntity.gameCode = startEntity.gameCode;
                                gameReceiveEntity.vid = hotVideo.vid;
                                if (liveRoomView != null) {
                                    liveRoomView.startCattleGame(card1, card2, card3, gameReceiveEntity, LivePlayFragment.this);
                                    liveRoomView.setCountdown(startEntity.beginTime, startEntity.serverTime, startEntity.endTime + 1);
                                    liveRoomView.setVoteValue(startEntity.voteValue);
                                }
                            }
                        }
                        return;
                    default:
                        return;
                }

            }
        });
        ApiClient.addRequest(userGameRequest);
    }

    /**
     * On state 0, parses data into videoConfig and passes its multiple to liveRoomView; other
     * states go through onError(null), which clears the request field but logs nothing because
     * error is null.
     */
    private void requestVideoConfig() {
        videoConfigRequest = ApiClient.getInstance().videoConfig(gameId, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (null != videoConfigRequest) {
                    videoConfigRequest.cancel();
                    videoConfigRequest = null;
                }
                if (null != error) {
                    Log.e(tag, "onErrorResponse: " + error.getMessage());
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                int i = jsonObject.optInt("state");
                switch (i) {
                    case 0:
                        videoConfig = new GsonBuilder().create().fromJson(jsonObject.optString("data"), VideoConfigModel.class);
                        if (null != liveRoomView) {
                            GameMultipleModel gameMultipleModel = new GameMultipleModel();
                            gameMultipleModel.setMultiple(videoConfig.getMultiple());
                            liveRoomView.setGameMultiple(gameMultipleModel);
                        }
                        return;
                    default:
                        onError(null);
                }
            }
        });
        ApiClient.addRequest(videoConfigRequest);

    }

    /**
     * Only the game room view displays the balance.
     */
    @Override
    public void showBalance(String diamond) {
        if (null != liveRoomView) {
            liveRoomView.setMoney(diamond);
        }
    }

    @Override
    public String getShareTitle() {
        return hotVideo != null ? hotVideo.share_title : "";
    }

    /**
     * The anchor id is passed under DialogGuardFragment.HOST_ID_KEY, and the dialog lives in the
     * child fragment manager.
     */
    @Override
    public void showGuardDialog() {
        DialogGuardFragment fragment = new DialogGuardFragment();
        Bundle bundle = new Bundle();
        bundle.putString(DialogGuardFragment.HOST_ID_KEY, getAnchorId());
        fragment.setArguments(bundle);
        fragment.show(getChildFragmentManager(), DialogGuardFragment.class.getSimpleName());
    }

    /**
     * On state 0, reads guardian_uid from the data string; an empty uid, or data that fails to
     * parse, leaves guardUser unchanged and fetches nothing.
     */
    private void requestGuardian() {
        guardianRequest = ApiClient.getInstance().getGuardian(getAnchorId(), new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (null != guardianRequest) {
                    guardianRequest.cancel();
                    guardianRequest = null;
                }
                if (null != error) {
                    Log.e(tag, "onErrorResponse: " + error.getMessage());
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                int i = jsonObject.optInt("state");
                switch (i) {
                    case 0:
                        String uid = "";
                        try {
                            JSONObject data = new JSONObject(jsonObject.optString("data"));
                            uid = data.optString("guardian_uid");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (!StringUtils.isEmpty(uid)) {
                            guardUser.uid = uid;
                            fetchGuardianProfile(uid);
                        }
                        return;
                    default:
                        onError(null);
                }
            }
        });
        ApiClient.addRequest(guardianRequest);
    }

    /**
     * Asks the IM friendship manager for the single guardian profile; only its face URL is copied
     * into guardUser, which is then given to whichever room UI exists.
     */
    private void fetchGuardianProfile(String guardId) {
        List<String> uidList = new ArrayList<>();
        uidList.add(guardId);
        TIMFriendshipManager.getInstance().getUsersProfile(uidList, new TIMValueCallBack() {
            @Override
            public void onSuccess(Object o) {
                List<TIMUserProfile> result = (List<TIMUserProfile>) o;
                onProfilesLoaded(result);
            }

            @Override
            public void onError(int code, String desc) {
                Log.e(tag, "getUsersProfile failed: " + code + " desc");
            }

            public void onProfilesLoaded(List<TIMUserProfile> timUserProfiles) {
                Log.e(tag, "getUsersProfile succ");
                // The loop runs once per returned profile, and each pass pushes the same guardUser
                // object again.
                for (TIMUserProfile res : timUserProfiles) {
                    guardUser.avatar = res.getFaceUrl();
                    if (null != liveRoomView) {
                        liveRoomView.setGuard(guardUser);
                    }
                    if (null != roomDialog) {
                        roomDialog.setHostUser(guardUser);
                    }
                    Log.e(tag, "identifier: " + res.getIdentifier() + " nickName: " + res.getNickName()
                            + " remark: " + res.getRemark());
                }
            }
        });
    }


    /**
     * Mentions are inserted only into the game room view's input.
     */
    @Override
    public void insertMention(String name) {
        if (null != liveRoomView) {
            liveRoomView.insertText(name);
        }
    }

    @Override
    public String getMyBonus() {
        return myBonus;
    }

    @Override
    public UserManagerModel getManagerModel() {
        return managerModel;
    }

    /**
     * Runs after a successful join and cancels any earlier request first. Each returned id is
     * appended to the existing list without clearing it, and the room UI is refreshed after every
     * id rather than once at the end.
     */
    private void requestManagers() {
        if (null != managerRequest) {
            managerRequest.cancel();
        }
        managerRequest = ApiClient.getInstance().adminList(groupId, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (null != managerRequest) {
                    managerRequest.cancel();
                    managerRequest = null;
                }
                if (null != error) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                int i = jsonObject.optInt("state");
                switch (i) {
                    case 0:
                        try {
                            JSONArray array = new JSONArray(jsonObject.optString("data"));
                            for (int index = 0; index < array.length(); index++) {
                                managerModel.getManagerList().add(array.optString(index));
                                if (liveRoomView != null) {
                                    liveRoomView.setRankList(managerModel.getManagerList());
                                }
                                if (roomDialog != null) {
                                    ((LiveRoomDialog) roomDialog).setUsersRole(managerModel.getManagerList());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        // A non-zero state shows the mapped error text as a toast, then clears the
                        // request field through onError(null).
                        String message = ErrorMessages.getErrorMessage(i, getAppContext());
                        CustomToast.makeText(getHostActivityContext(), message, 2000).show();
                        onError(null);
                        break;
                }
            }
        });
        ApiClient.addRequest(managerRequest);
    }

    /**
     * Stores the reward count first, then arms the disk only when the count is positive and
     * user_uid is the logged-in user: it sets a click handler, shows and spins diskView, and asks
     * the dialog to show its cover.
     */
    public void onDiskRewardUpdate(JSONObject jsonObject) {
        rewardTimes = jsonObject.optInt("available_times");
        String uid = jsonObject.optString("user_uid");
        if (rewardTimes > 0 && uid.equals(HkApplication.getInstance().getCurrentUserId())) {
            diskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap opens DiskDialogFragment with the group id and current count and
                    // refreshes the balance when a bonus is reported; it then stops the spin,
                    // hides the disk and zeroes the count.
                    DiskDialogFragment dialogFragment = new DiskDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("group_id", groupId);
                    bundle.putInt("reward_times", rewardTimes);
                    dialogFragment.setArguments(bundle);
                    dialogFragment.setOnBonusListener(new DiskDialogFragment.OnBonusListener() {
                        @Override
                        public void onBonus(int total) {
                            refreshBalance();
                        }
                    });
                    dialogFragment.show(getActivityFragmentManager(), DiskDialogFragment.class.getSimpleName());
                    if (null != diskAnimator) {
                        diskAnimator.end();
                        diskAnimator = null;
                    }
                    diskView.setVisibility(View.GONE);
                    rewardTimes = 0;
                }
            });
            diskView.setVisibility(View.VISIBLE);
            // 500 ms per turn with 500 repeats gives 501 turns, about 250.5 s of spinning unless a
            // tap or onDestroy ends it first.
            diskAnimator = ObjectAnimator.ofFloat(diskView, View.ROTATION, 0f, 360f);
            diskAnimator.setInterpolator(new LinearInterpolator());
            diskAnimator.setDuration(500);
            diskAnimator.setRepeatCount(500);
            diskAnimator.start();
            if (roomDialog != null) {
                ((LiveRoomDialog) roomDialog).showDiskCover();
            }
        }
    }

    /**
     * Runs whatever click handler onDiskRewardUpdate installed; until then diskView has no
     * handler.
     */
    public void triggerDiskClick() {
        diskView.performClick();
    }

    /**
     * Cancels any balance request still pending so only the latest response updates the UI; state
     * 0 shows the parsed account, and other states toast the mapped error and clear the field.
     */
    public void refreshBalance() {
        if (null != balanceRequestHolder) {
            balanceRequestHolder.cancel();
            balanceRequestHolder = null;
        }
        balanceRequestHolder = ApiClient.getInstance().accountBalance(HkApplication.getInstance().getCurrentUserId(), new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (null != balanceRequestHolder) {
                    balanceRequestHolder.cancel();
                    balanceRequestHolder = null;
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                int errno = jsonObject.optInt("state");
                switch (errno) {
                    case 0:
                        Balance balance = (Balance) AppUtils.parseJson(jsonObject.optString("data"), Balance.class);
                        if (null != balance) {
                            showBalance(balance.account);
                        }
                        break;
                    default:
                        String message = ErrorMessages.getErrorMessage(errno, null);
                        CustomToast.makeText(getContext(), message, 2000).show();
                        onError(null);
                        break;
                }

            }
        });
        ApiClient.addRequest(balanceRequestHolder);
    }
}
