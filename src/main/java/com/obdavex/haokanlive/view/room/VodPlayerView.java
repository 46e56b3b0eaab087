/*
 * A full-screen dialog that lays the room overlay over recorded-video playback, holding chat,
 * gifts, hearts, danmaku, system messages, the bottom controller and a text input, plus bottom
 * sheets for gifts and sharing. Room events such as users joining, gifts and chat arrive through
 * the overridden callbacks and go to child views. Controller events such as seeking and play
 * toggling go back to the fragment. The paused flag hides the overlay and makes hearts, gifts and
 * join or leave messages be dropped, and a swipe flips it.
 */
package com.obdavex.haokanlive.view.room;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.protocol.ChatMessages;
import com.obdavex.haokanlive.fragment.LiveHkFragment;
import com.obdavex.haokanlive.model.ChatEntity;
import com.obdavex.haokanlive.model.RoomGift;
import com.obdavex.haokanlive.model.RoomSystemMsg;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.model.UserRank;
import com.obdavex.haokanlive.model.ValidShareMessage;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.bottomsheet.BottomSheetLayout;
import com.obdavex.haokanlive.view.danmaku.DanmakuView;
import com.obdavex.haokanlive.view.gift.GiftLayout;
import com.obdavex.haokanlive.view.heartview.HeartLayout;
import com.obdavex.haokanlive.view.widget.SwipeReceiveView;
import com.tencent.TIMElemType;

/**
 * Serves at once as listener for the record controller, the room controller and MorePopup. Many of
 * those callbacks are empty or return fixed values here.
 */
public class VodPlayerView extends RoomDialog implements RecordViewControllerView.RecordControllerListener, RoomControllerView.ControllerListener, MorePopup.Listener, LiveRoomActionCallback {
    /**
     * These are copied from the fragment in setFragment and read by the share handlers when a
     * share runs.
     */
    private String anchorAvatar;
    private String shareUrl;

    private RoomTopBarView topBar;
    private SwipeReceiveView swipeReceive;
    private RoomChatView chatView;
    private GiftLayout giftLayout;
    private HeartLayout heartLayout;
    private DanmakuView danmakuView;

    private RecordViewControllerView bottomBar;

    private RoomInputView inputView;
    private RoomSystemView systemView;

    private RoomGiftPageSheetView giftSheet;
    private RoomShareSheetView shareSheet;
    private BottomSheetLayout sheetLayout;

    private LiveHkFragment fragment;
    /**
     * This is overlay state, not playback state. pause and resume set it, while the video itself
     * is paused through onVideoControlToggled.
     */
    private boolean paused;

    private String videoId = "";

    public VodPlayerView(Context context, int theme) {
        super(context, theme);
        initView();
    }

    private void initView() {
        setContentView(R.layout.layout_record_video);
        sheetLayout = (BottomSheetLayout) findViewById(R.id.bottom_sheet_layout);

        topBar = (RoomTopBarView) findViewById(R.id.room_top_bar_view);
        swipeReceive = (SwipeReceiveView) findViewById(R.id.view_add_heart);
        chatView = (RoomChatView) findViewById(R.id.room_chat_view);
        giftLayout = (GiftLayout) findViewById(R.id.gift_layout);
        heartLayout = (HeartLayout) findViewById(R.id.heart_layout);
        danmakuView = (DanmakuView) findViewById(R.id.danmakuView);
        bottomBar = (RecordViewControllerView) findViewById(R.id.layout_bottom_bar);
        inputView = (RoomInputView) findViewById(R.id.room_input_view);
        systemView = (RoomSystemView) findViewById(R.id.layout_room_system);

        // A tap adds a local heart while the overlay is shown. When throttle returns true, it also
        // sends a custom IM packet carrying the current user's uid. Without a fragment, only the
        // local heart appears.
        swipeReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!paused) {
                    sendHeart();
                    if (fragment != null && throttle()) {
                        fragment.sendImMessage(TIMElemType.Custom, ChatMessages.uidRequestPacket(fragment.getCurrentUser().uid));
                    }
                }
            }
        });
        swipeReceive.setSwipeStateListener(new SwipeReceiveView.SwipeStateListener() {
            @Override
            public void onSwipeClose() {

            }

            @Override
            public void onSwipeMove() {
            }

            // Each completed swipe toggles the overlay, hiding it if it is shown and showing it if
            // it is hidden.
            @Override
            public void onSwipeOpen() {
                if (paused) {
                    resume();
                } else {
                    pause();
                }
            }
        });
        // Bottom bar events land in the RecordControllerListener methods further down.
        bottomBar.setListener(this);

        giftSheet = new RoomGiftPageSheetView(getContext());
        shareSheet = new RoomShareSheetView(getContext());
        // This runs from the constructor, before setFragment can be called, so fragment is still
        // null here and videoId keeps its initial value until setFragment fills it in.
        if (fragment != null) {
            videoId = fragment.getVideoId();
        }
        // These handlers read fragment, anchorAvatar and shareUrl, which are all filled in by
        // setFragment. Weibo, QQ and QZone pass coverUrl, while both WeChat targets pass
        // avatarUrl. The last argument names the channel.
        shareSheet.setListener(new RoomShareSheetView.ShareListener() {
            @Override
            public void onWeibo() {
                // videoId is read from the field when the handler runs, so it holds what
                // setFragment stored, not the value present when this listener was built.
                ValidShareMessage msg = new ValidShareMessage(HkApplication.getInstance().getCurrentUserId(), fragment.getAnchorId(), videoId, "weibo");
                AppUtils.share(getContext().getString(R.string.share_content), ApiClient.coverUrl(anchorAvatar), shareUrl, SinaWeibo.NAME, fragment.getShareTitle(), msg);
            }

            @Override
            public void onWeChat() {
                ValidShareMessage msg = new ValidShareMessage(HkApplication.getInstance().getCurrentUserId(), fragment.getAnchorId(), videoId, "wx");
                AppUtils.share(getContext().getString(R.string.share_content), ApiClient.avatarUrl(anchorAvatar), shareUrl, Wechat.NAME, fragment.getShareTitle(), msg);
            }

            @Override
            public void onFriendCircle() {
                ValidShareMessage msg = new ValidShareMessage(HkApplication.getInstance().getCurrentUserId(), fragment.getAnchorId(), videoId, "wx_timeline");
                AppUtils.share(getContext().getString(R.string.share_content), ApiClient.avatarUrl(anchorAvatar), shareUrl, WechatMoments.NAME, fragment.getShareTitle(), msg);
            }

            @Override
            public void onQq() {
                ValidShareMessage msg = new ValidShareMessage(HkApplication.getInstance().getCurrentUserId(), fragment.getAnchorId(), videoId, "qq");
                if (fragment != null) {
                    AppUtils.share(getContext().getString(R.string.share_content), ApiClient.coverUrl(anchorAvatar), shareUrl, QQ.NAME, fragment.getShareTitle(), msg);
                }
            }

            @Override
            public void onSpace() {
                ValidShareMessage msg = new ValidShareMessage(HkApplication.getInstance().getCurrentUserId(), fragment.getAnchorId(), videoId, "qzone");
                AppUtils.share(getContext().getString(R.string.share_content), ApiClient.coverUrl(anchorAvatar), shareUrl, QZone.NAME, fragment.getShareTitle(), msg);
            }
        });
        inputView.setOnVisibilityChangeListener(new RoomViewListener() {

            @Override
            public void onShowStart(View view) {
            }

            @Override
            public void onShown(View view) {

            }

            @Override
            public void onHideStart(View view) {

            }

            @Override
            public void onHidden(View view) {
                bottomBar.show();
            }
        });

        // Touches outside do not cancel the dialog. The window fills the screen, and the soft
        // keyboard pans it rather than resizing the layout.
        setCanceledOnTouchOutside(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * Call this before any share, seek or video-control event arrives, because those handlers use
     * fragment without checking for null.
     */
    @Override
    public void setFragment(LiveHkFragment fragment) {
        // The fragment must not be null, because its getters below are called without a check. The
        // child views that talk to the fragment get it before the share data is copied.
        this.fragment = fragment;
        giftSheet.setFragment(this.fragment);
        giftLayout.setFragment(this.fragment);
        inputView.setFragment(this.fragment);
        topBar.setFragment(this.fragment);
        chatView.setFragment(this.fragment);
        anchorAvatar = fragment.getAnchorAvatar();
        shareUrl = fragment.getShareUrl();
        videoId = fragment.getVideoId();
    }


    /**
     * Shows every overlay view again but keeps the input closed, so the bottom bar is what appears
     * at the bottom.
     */
    public void resume() {
        paused = false;
        topBar.show();
        chatView.open();
        bottomBar.show();
        inputView.hide();
        giftLayout.show();
        heartLayout.show();
        danmakuView.show();
    }

    /**
     * Hides all overlay views. Hearts, gifts and system messages arriving while paused are dropped
     * rather than queued, but chat entries are still enqueued.
     */
    public void pause() {
        paused = true;
        topBar.hide();
        chatView.hide();
        bottomBar.hide();
        inputView.hide();
        giftLayout.hide();
        heartLayout.hide();
        danmakuView.hide();
    }

    @Override
    public void release() {
        heartLayout.release();
        giftLayout.release();
        danmakuView.enable();
        topBar.onPause();
        chatView.onPause();
        bottomBar.onPause();
        giftSheet.refresh();
        inputView.onPause();
        systemView.onPause();
    }

    @Override
    public void onBackPressed() {
        // The first back only closes an open input. Otherwise the dialog's default back handling
        // runs first, and then the fragment's, if one is set.
        if (inputView.getVisibility() == View.VISIBLE) {
            inputView.hide();
        } else if (fragment != null) {
            super.onBackPressed();
            fragment.handleBackPressed();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void sendHeart() {
        if(!paused){
            // Nothing is added while paused, the same rule the tap handler already checks.
            heartLayout.add(heartLayout.randomHeart());
        }
    }

    @Override
    public void onWatchCountChanged(int watchCount) {
        topBar.setWatchCountChanged(watchCount);
    }

    @Override
    public void onKanpiaoChanged(int kanpiao) {
        topBar.setKanpiao(kanpiao);
    }

    @Override
    public void onUserEnter(RoomSystemMsg msg) {
        if (!paused) {
            systemView.addMessage(msg);
        }
        // The rank list is updated even while paused. level arrives as a string, and
        // Integer.parseInt throws NumberFormatException if it is not a whole number, after the
        // system message may already have been added.
        UserRank user = new UserRank();
        user.uid = msg.user.uid;
        user.avatar = msg.user.avatar;
        user.level = Integer.parseInt(msg.user.level);
        user.nickname = msg.user.nickname;

        topBar.addRankUser(user);
    }

    @Override
    public void onUserLeave(RoomSystemMsg msg) {
        if (!paused) {
            systemView.addMessage(msg);
        }
        // Leaving users are removed from the rank list by uid, whether paused or not.
        String uid = msg.user.uid;
        topBar.removeRankUser(uid);
    }


    /**
     * These MorePopup.Listener methods are fixed stubs. Because onFlashlightClick returns false,
     * MorePopup leaves its flashlight item unselected, and MorePopup does not read the int
     * results.
     */
    @Override
    public boolean onPopupShown(boolean shown) {
        return false;
    }

    @Override
    public int onCameraClick(View view) {
        return 0;
    }

    @Override
    public int onMirrorClick(View view) {
        return 0;
    }

    @Override
    public boolean onFlashlightClick(View view) {
        return false;
    }

    @Override
    public void addChatMessage(ChatEntity entity) {
        // Chat is queued even while paused, unlike gifts and system messages.
        chatView.enqueueChatEntity(entity);
    }

    @Override
    public void setHostUser(User uniqueData) {

    }

    @Override
    public void showBanner(String msg, int uid, String coverUrl, String nickName) {

    }

    @Override
    public void showGift(RoomGift msg) {
        // Gifts are dropped when null or when they arrive while paused.
        if (!paused && msg != null) {
            giftLayout.showRoomGift(msg);
        }
    }

    /**
     * Swaps the bottom bar for the input view. The input's onHidden reverses this.
     */
    @Override
    public void onChatClicked(View view) {
        bottomBar.hide();
        inputView.open();
    }

    @Override
    public void onGiftClicked(View view) {
        sheetLayout.show(giftSheet);
    }

    @Override
    public void onShareClicked(View view) {
        sheetLayout.show(shareSheet);
    }

    @Override
    public void onOperateClick(View view) {

    }

    @Override
    public void onMusicClick(View view) {

    }

    @Override
    public void onExitClicked(View view) {
        // Goes through onBackPressed, so an open input is closed first instead of the room being
        // left.
        onBackPressed();
    }

    @Override
    public void onFilterClick(View view) {

    }

    @Override
    public void onFilterToggle() {

    }

    // RoomControllerView.ControllerListener's chat, gift, share and exit share the handlers above.
    @Override
    public void onChatClick(View view) {
        onChatClicked(view);
    }

    @Override
    public void onGiftClick(View view) {
        onGiftClicked(view);
    }

    @Override
    public void onShareClick(View view) {
        onShareClicked(view);
    }

    @Override
    public void onExitClick(View view) {
        onExitClicked(view);
    }

    /**
     * The pause state is passed through to the fragment's setPaused.
     */
    @Override
    public void onVideoControlToggled(View view, boolean pauseState) {
        fragment.setPaused(pauseState);
    }

    /**
     * Drag positions are not forwarded, so the fragment hears only the touch start and stop.
     */
    @Override
    public void onProgressDragged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onProgressTouchStart(SeekBar seekBar) {
        fragment.onSeekStart(seekBar);
    }

    @Override
    public void onProgressTouchStop(SeekBar seekBar) {
        fragment.onSeekStop(seekBar);
    }

    /**
     * These setters only forward the playback position, length and time text to the bottom bar.
     */
    public void updateProgress(int progress) {
        bottomBar.setSeekBarProgress(progress);
    }

    public void updateMax(int total) {
        bottomBar.setSeekBarMax(total);
    }

    public void updateVideoTime(String tv) {
        bottomBar.setVideoTime(tv);
    }

}
