/*
 * Assembles the overlay drawn over a live video room and routes events between the room fragment
 * and its child views: top bar, chat, gift and heart animations, input box, bottom controller, the
 * share, gift and music sheets, and a column of game panels. setFragment needs the child views
 * that initViews looks up, and it fixes the anchor flag, share image and share URL that later
 * callbacks read. Game panels are built only when first needed, appended to gameContainer, and
 * then fed results through setters that pick the panel from the stored gameId. One handler carries
 * the delayed gift-image hide (message 2) and the second reward banner. cancelAnimations stops all
 * of this, drops the panels and releases the handler and the music player.
 */
package com.obdavex.haokanlive.view.room;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.BrowserActivity;
import com.obdavex.haokanlive.activity.LivePlayActivity;
import com.obdavex.haokanlive.activity.LivePushActivity;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.protocol.ChatMessages;
import com.obdavex.haokanlive.log.Logger;
import com.obdavex.haokanlive.common.FragmentHandlerHelper;
import com.obdavex.haokanlive.fragment.LiveHkFragment;
import com.obdavex.haokanlive.model.AudienceWinModel;
import com.obdavex.haokanlive.model.ChatEntity;
import com.obdavex.haokanlive.model.DiceEndModel;
import com.obdavex.haokanlive.model.DiskEndModel;
import com.obdavex.haokanlive.model.GameEndEntity;
import com.obdavex.haokanlive.model.GameEndModel;
import com.obdavex.haokanlive.model.GameFlowerStartModel;
import com.obdavex.haokanlive.model.GameMultipleModel;
import com.obdavex.haokanlive.model.GameReceiveEntity;
import com.obdavex.haokanlive.model.GameStartModel;
import com.obdavex.haokanlive.model.GoldFlowerEndModel;
import com.obdavex.haokanlive.model.HorseEndModel;
import com.obdavex.haokanlive.model.RoomGift;
import com.obdavex.haokanlive.model.RoomSystemMsg;
import com.obdavex.haokanlive.model.SharkEndModel;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.model.UserRank;
import com.obdavex.haokanlive.model.ValidShareMessage;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.utils.StringUtils;
import com.obdavex.haokanlive.view.bottomsheet.BottomSheetLayout;
import com.obdavex.haokanlive.view.gift.GiftLayout;
import com.obdavex.haokanlive.view.heartview.HeartLayout;
import com.obdavex.haokanlive.view.mv.RoomAudioControlView;
import com.obdavex.haokanlive.view.reward.GetRewardView;
import com.obdavex.haokanlive.view.widget.BaseRelativeLayout;
import com.obdavex.haokanlive.view.widget.DiceFlashLampView;
import com.obdavex.haokanlive.view.widget.SwipeReceiveView;
import com.tencent.TIMElemType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the controller, dice-lamp, popup and room-action listener interfaces, so each child
 * view calls straight back into this class instead of through separate listener objects.
 */
public class LiveRoomView extends BaseRelativeLayout implements View.OnClickListener,
        FragmentHandlerHelper.UiMessageCallback,
        RoomControllerView.ControllerListener,
        RoomDiceGameView.FlashEnterListener,
        KeyboardPopup.Listener,
        MorePopup.Listener,
        LiveRoomActionCallback {
    private final String logTag = LiveRoomView.class.getSimpleName();
    private BottomSheetLayout bottomSheetLayout;
    private RoomTopBarView topBarView;
    private SwipeReceiveView swipeReceiveView;
    private RoomChatView chatView;
    private GiftLayout giftLayout;
    private HeartLayout heartLayout;
    private LinearLayout gameContainer;
    private RoomControllerView controllerView;
    private RoomInputView inputView;
    private RoomSystemView systemView;
    private LiveHkFragment liveFragment;
    private FragmentActivity activity;
    /**
     * True between hideViews and showViews. While it is set, room gifts, hearts, the gift image,
     * entry messages and mounts are dropped, not queued.
     */
    private boolean viewsHidden = false;
    /**
     * Starts true and is replaced from the fragment in setFragment. Until then playBgMusic never
     * plays anything.
     */
    private boolean isAnchor = true;
    /**
     * True while gameContainer is at its resting position and false after a swipe has slid it down
     * by 216 dp. The open and close handlers check it so that a repeated gesture does not animate
     * twice.
     */
    private boolean bottomPanelOpen = true;
    /**
     * Local torch state. It starts false and is changed only by onFlashlightClick.
     */
    private boolean flashlightOn;
    /**
     * Time in milliseconds of the last click accepted by isClickAllowed. Zero means no click has
     * been accepted yet.
     */
    private long lastClickTime;
    private RoomShareSheetView shareSheetView;
    private RoomAudioControlView audioControlView;
    private RoomGiftPageSheetView giftSheetView;
    private FragmentHandlerHelper lifecycleHelper;
    private Handler uiHandler;
    private SimpleDraweeView giftImageView;
    private SimpleDraweeView guardIcon;
    private DiceFlashLampView diceFlashLampView;
    /**
     * Passed to the browser intent together with giftLinkUrl. Both are set by showGiftImage.
     */
    private String isInnerLink;
    /**
     * Looping background track for a game. playBgMusic creates it, onResume restarts it, and
     * cancelAnimations releases it and sets it to null.
     */
    private MediaPlayer bgMusicPlayer;
    /**
     * Image used by the share callbacks. It is filled in setFragment for user roles 0 and 1 only.
     */
    private String avatarUrl;
    private String shareUrl;
    /**
     * Video id of the room. It is sent in every share record and stays empty until a fragment is
     * set.
     */
    private String roomId = "";

    public LiveRoomView(Context context) {
        super(context);
    }

    public LiveRoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_live_room;
    }

    /**
     * Looks up every child view and wires their listeners. setFragment and most public methods use
     * these fields without null checks, so they rely on this method having run.
     */
    @Override
    protected void initViews() {
        // The helper is created with this class as its UiMessageCallback, so messages posted to
        // its handler arrive in handleUiMessage.
        lifecycleHelper = new FragmentHandlerHelper(this);
        uiHandler = lifecycleHelper.getHandler();
        // liveFragment is assigned only in setFragment, which also sets roomId. This covers a
        // fragment that was already set when this runs.
        if (liveFragment != null) {
            roomId = liveFragment.getVideoId();
        }
        bottomSheetLayout = (BottomSheetLayout) findViewById(R.id.bottom_sheet_layout);
        topBarView = (RoomTopBarView) findViewById(R.id.room_top_bar_view);
        swipeReceiveView = (SwipeReceiveView) findViewById(R.id.view_add_heart);
        chatView = (RoomChatView) findViewById(R.id.room_chat_view);
        giftLayout = (GiftLayout) findViewById(R.id.gift_layout);
        heartLayout = (HeartLayout) findViewById(R.id.heart_layout);
        controllerView = (RoomControllerView) findViewById(R.id.layout_bottom_bar);
        inputView = (RoomInputView) findViewById(R.id.room_input_view);
        inputView.setTopBar(topBarView, true);
        systemView = (RoomSystemView) findViewById(R.id.layout_room_system);
        giftImageView = (SimpleDraweeView) findViewById(R.id.iv_room_gift);
        gameContainer = (LinearLayout) findViewById(R.id.ll_chat_game);
        guardIcon = (SimpleDraweeView) findViewById(R.id.iv_guard);
        guardIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (liveFragment != null) {
                    liveFragment.showGuardDialog();
                }
            }
        });
        giftSheetView = (RoomGiftPageSheetView) findViewById(R.id.gift_sheet_view);
        // Two reward banners. setGetReward splits the winners between them by even and odd
        // position.
        getRewardView = (GetRewardView) findViewById(R.id.get_reward_layout);
        secondRewardView = (GetRewardView) findViewById(R.id.get_reward_layout_2);
        // Draws gift animations above their siblings. showRoomGift calls this again for every gift
        // shown.
        giftLayout.bringToFront();

        // A tap always adds a heart locally. The IM packet carrying the current uid goes out at
        // most once per second, and only when a fragment is set.
        swipeReceiveView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshHeart();
                if (liveFragment != null && isClickAllowed()) {
                    liveFragment.sendImMessage(TIMElemType.Custom, ChatMessages.uidRequestPacket(liveFragment.getCurrentUser().uid));
                }
            }
        });
        // Swipe-up toggles the whole overlay. Panel close and open slide the game column by 216 dp
        // and the dice lamp by 314 dp, each over 300 ms.
        swipeReceiveView.setSwipeStateListener(new SwipeReceiveView.SwipeStateListener() {
            @Override
            public void onSwipeUp() {
                if (viewsHidden) {
                    showViews();
                } else {
                    hideViews();
                }
            }

            @Override
            public void onPanelClose() {
                // Because of this guard, a second close while the panel is already closed does
                // nothing, so the column never moves past 216 dp.
                if (bottomPanelOpen) {
                    bottomPanelOpen = false;
                    ObjectAnimator animationDown = ObjectAnimator.ofFloat(gameContainer, "translationY", 0, AppUtils.dpToPx(getContext(), 216));
                    animationDown.setDuration(300);
                    animationDown.start();
                    // The lamp exists only after a dice game has inflated its ViewStub in
                    // startGame.
                    if (diceFlashLampView != null) {
                        ObjectAnimator dice_animationUp = ObjectAnimator.ofFloat(diceFlashLampView, "translationY", 0, AppUtils.dpToPx(getContext(), 314));
                        dice_animationUp.setDuration(300);
                        dice_animationUp.start();
                    }
                }
            }

            @Override
            public void onPanelOpen() {
                if (!bottomPanelOpen) {
                    bottomPanelOpen = true;
                    ObjectAnimator animationUp = ObjectAnimator.ofFloat(gameContainer, "translationY", AppUtils.dpToPx(getContext(), 216), 0);
                    animationUp.setDuration(300);
                    animationUp.start();
                    if (diceFlashLampView != null) {
                        ObjectAnimator dice_animationUp = ObjectAnimator.ofFloat(diceFlashLampView, "translationY", AppUtils.dpToPx(getContext(), 314), 0);
                        dice_animationUp.setDuration(300);
                        dice_animationUp.start();
                    }
                }
            }
        });
        // Hides the image at once. If a link is set, it opens the in-app browser with the link and
        // the inner-link flag from the last showGiftImage call.
        giftImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                giftImageView.setVisibility(GONE);
                if (giftLinkUrl != null) {
                    Intent intent = new Intent(getContext(), BrowserActivity.class);
                    intent.putExtra("extra-args-url", giftLinkUrl);
                    intent.putExtra("is-inner-link", isInnerLink);
                    getContext().startActivity(intent);
                }
            }
        });
        controllerView.setListener(this);
        // The share and music sheets are built in code, not found in the layout. They appear only
        // when passed to bottomSheetLayout.showSheet.
        shareSheetView = new RoomShareSheetView(getContext());
        audioControlView = new RoomAudioControlView(getContext());
        // Each target builds a ValidShareMessage from the current user, the anchor, roomId and a
        // channel tag, then shares the same text, title and shareUrl. The weibo, qq and qzone
        // targets pass the image through ApiClient.coverUrl, while the wx and wx_timeline targets
        // use ApiClient.avatarUrl. Nothing is shared without a fragment.
        shareSheetView.setShareListener(new RoomShareSheetView.ShareListener() {
            @Override
            public void onWeibo() {
                if (liveFragment != null) {
                    ValidShareMessage validShareMessage = new ValidShareMessage(HkApplication.getInstance().getCurrentUserId(), liveFragment.getAnchorId(), roomId, "weibo");
                    AppUtils.share(getContext().getString(R.string.share_content), ApiClient.coverUrl(avatarUrl), shareUrl, SinaWeibo.NAME, liveFragment.getShareTitle(), validShareMessage);
                }
            }

            @Override
            public void onQq() {
                if (liveFragment != null) {
                    ValidShareMessage validShareMessage = new ValidShareMessage(HkApplication.getInstance().getCurrentUserId(), liveFragment.getAnchorId(), roomId, "qq");
                    if (liveFragment != null) {
                        AppUtils.share(getContext().getString(R.string.share_content), ApiClient.coverUrl(avatarUrl), shareUrl, QQ.NAME, liveFragment.getShareTitle(), validShareMessage);
                    }
                }
            }

            @Override
            public void onSpace() {
                if (liveFragment != null) {
                    ValidShareMessage validShareMessage = new ValidShareMessage(HkApplication.getInstance().getCurrentUserId(), liveFragment.getAnchorId(), roomId, "qzone");
                    AppUtils.share(getContext().getString(R.string.share_content), ApiClient.coverUrl(avatarUrl), shareUrl, QZone.NAME, liveFragment.getShareTitle(), validShareMessage);
                }
            }

            @Override
            public void onWeChat() {
                if (liveFragment != null) {
                    ValidShareMessage validShareMessage = new ValidShareMessage(HkApplication.getInstance().getCurrentUserId(), liveFragment.getAnchorId(), roomId, "wx");
                    AppUtils.share(getContext().getString(R.string.share_content), ApiClient.avatarUrl(avatarUrl), shareUrl, Wechat.NAME, liveFragment.getShareTitle(), validShareMessage);
                }
            }

            @Override
            public void onFriendCircle() {
                if (liveFragment != null) {
                    ValidShareMessage validShareMessage = new ValidShareMessage(HkApplication.getInstance().getCurrentUserId(), liveFragment.getAnchorId(), roomId, "wx_timeline");
                    AppUtils.share(getContext().getString(R.string.share_content), ApiClient.avatarUrl(avatarUrl), shareUrl, WechatMoments.NAME, liveFragment.getShareTitle(), validShareMessage);
                }
            }
        });
        // Registered with empty callbacks, so showing and hiding the input box starts nothing
        // here.
        inputView.setOnVisibilityChangeListener(new RoomViewListener() {
            @Override
            public void onShowStart(View v) {
            }

            @Override
            public void onShown(View v) {
            }

            @Override
            public void onHideStart(View v) {
            }

            @Override
            public void onHidden(View v) {
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onClick(View v) {
    }

    // Allows at most one click per second
    private boolean isClickAllowed() {
        boolean clickAllowed = true;
        // Because a zero stamp means no click yet, the very first call only records the time and
        // is allowed.
        if (0 == lastClickTime) {
            lastClickTime = System.currentTimeMillis();
        } else {
            long now = System.currentTimeMillis();
            // Example: after a click accepted at t=5000, a call at 5600 is refused and the stamp
            // stays at 5000. A call at 6000 is allowed and becomes the new stamp.
            if (now < lastClickTime + 1000) {
                clickAllowed = false;
            } else {
                lastClickTime = now;
            }
        }
        return clickAllowed;
    }

    public void setFragment(LiveHkFragment liveHkFragment) {
        // A null fragment is ignored, and any fragment set earlier stays in place.
        if (liveHkFragment == null) {
            return;
        }
        this.liveFragment = liveHkFragment;
        roomId = liveFragment.getVideoId();
        // The fragment is handed to every child that talks to the room. The anchor flag and the
        // game-room flag together choose the controller bar's layout.
        giftSheetView.setFragment(liveHkFragment);
        giftLayout.setFragment(liveHkFragment);
        getRewardView.setFragment(liveHkFragment);
        secondRewardView.setFragment(liveHkFragment);
        controllerView.setLayoutState(liveFragment.isAnchor(), liveFragment.isGameRoom());
        // isAnchor is captured once here, and playBgMusic reads it later.
        isAnchor = liveFragment.isAnchor();
        inputView.setFragment(liveHkFragment);
        topBarView.setFragment(liveHkFragment);
        topBarView.setIsGameLive(liveHkFragment.isGameRoom());
        chatView.setFragment(liveHkFragment);
        // The activity is kept only for the guard-icon check below.
        activity = liveHkFragment.getActivity();
        audioControlView.setFragment(liveHkFragment);
        // The share image and URL are set only for user roles 0 and 1. Any other role leaves
        // them as they were, which may be null.
        if (liveFragment.getUserRole() == 0) {
            avatarUrl = liveFragment.getAnchorAvatar();
            shareUrl = liveFragment.getShareUrl();
        } else if (1 == liveFragment.getUserRole()) {
            avatarUrl = liveFragment.getCurrentUser().avatar;
            shareUrl = liveFragment.getShareUrl();
        }
        // The guard icon is made visible only inside these two activities. showViews makes it
        // visible regardless.
        if (activity instanceof LivePushActivity || activity instanceof LivePlayActivity) {
            guardIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * Link opened when the gift image is tapped. When it is null, the tap only hides the image.
     */
    private String giftLinkUrl;

    /**
     * Does nothing while views are hidden. time is in seconds: with time 5, message 2 is posted
     * 5000 ms later, and handleUiMessage then hides the image if it is still visible.
     */
    public void showGiftImage(String linkurl, int time, String coverImage, String isInnerlink) {
        if (!viewsHidden) {
            giftImageView.setVisibility(VISIBLE);
            giftImageView.setImageURI(coverImage);
            giftLinkUrl = linkurl;
            isInnerLink = isInnerlink;
            uiHandler.sendEmptyMessageDelayed(2, time * 1000);
            Log.e("LiveRoom", "sendEmptyMessageDelayed");
        }
    }

    /**
     * Clears viewsHidden and restores the overlay. The input box is hidden rather than shown, so
     * the bottom controller is what comes back in its place.
     */
    public void showViews() {
        viewsHidden = false;
        guardIcon.setVisibility(VISIBLE);
        topBarView.show();
        chatView.show();
        controllerView.show();
        inputView.hide();
        Logger.log(logTag, "showViews()");
        giftLayout.show();
        heartLayout.show();
    }

    /**
     * Sets viewsHidden first, so gifts, hearts and entry effects that arrive afterwards are
     * dropped. The game panels in gameContainer are not touched.
     */
    public void hideViews() {
        viewsHidden = true;
        guardIcon.setVisibility(GONE);
        topBarView.hide();
        chatView.hide();
        controllerView.hide();
        Logger.log(logTag, "hideViews()");
        inputView.hide();
        giftLayout.hide();
        heartLayout.hide();
    }

    @Override
    public void open() {
        super.open();
    }

    /**
     * Activates the handler helper, resumes or refreshes each child, and restarts the background
     * track if a game has already created one.
     */
    @Override
    public void onResume() {
        lifecycleHelper.setActive(true);
        heartLayout.onResume();
        giftLayout.loadCachedGifts();
        topBarView.onShow();
        chatView.onResume();
        controllerView.onResume();
        giftSheetView.refresh();
        inputView.onPause();
        audioControlView.onResume();
        systemView.onPause();
        if (bgMusicPlayer != null) {
            bgMusicPlayer.start();
        }
    }

    /**
     * Stops every child's animations and sets each game panel field to null, so the next startGame
     * or startCattleGame builds a new panel. The dice lamp is only stopped, and its field is kept.
     */
    @Override
    public void cancelAnimations() {
        heartLayout.cancelAnimations();
        giftLayout.cancelAnimations();
        topBarView.cancelAnimations();
        chatView.cancelAnimations();
        controllerView.cancelAnimations();
        giftSheetView.cancelAnimations();
        inputView.cancelAnimations();
        audioControlView.cancelAnimations();
        systemView.cancelAnimations();
        if (diceFlashLampView != null) {
            diceFlashLampView.cancelAnimations();
        }
        if (cattleGameView != null) {
            cattleGameView.cancelAnimations();
            cattleGameView = null;
        }
        if (horseGameView != null) {
            horseGameView.cancelAnimations();
            horseGameView = null;
        }
        if (diceGameView != null) {
            diceGameView.cancelAnimations();
            diceGameView = null;
        }
        if (diskGameView != null) {
            diskGameView.cancelAnimations();
            diskGameView = null;
        }
        if (flowerGameView != null) {
            flowerGameView.cancelAnimations();
            flowerGameView = null;
        }
        if (sharkGameView != null) {
            sharkGameView.cancelAnimations();
            sharkGameView = null;
        }
        // The pending gift-image hide is removed while uiHandler is still set. The helper and
        // handler are dropped right after, so showGiftImage and setGetReward need initViews to
        // have run again before they are called.
        uiHandler.removeMessages(2);
        if (lifecycleHelper != null)
            lifecycleHelper.setActive(false);
        lifecycleHelper = null;
        uiHandler = null;
        // Releasing the player and setting it to null lets the next playBgMusic create a new one.
        if (bgMusicPlayer != null) {
            bgMusicPlayer.release();
            bgMusicPlayer = null;
        }
    }

    @Override
    public void onReset() {
        if (horseGameView != null) {
        }
    }

    /**
     * Adds one heart using the layout's current heart id. Ignored while views are hidden.
     */
    public void refreshHeart() {
        if (!viewsHidden) {
            heartLayout.addHeart((heartLayout.getHeartId()));
        }
    }

    public void onUserEnter(RoomSystemMsg roomSystemMsg) {
        // The entering user is copied into a UserRank and added to the top-bar list even while
        // views are hidden. level goes through Integer.parseInt, so a non-numeric level throws
        // NumberFormatException.
        UserRank userRank = new UserRank();
        User user = roomSystemMsg.user;
        userRank.uid = user.uid;
        userRank.avatar = user.avatar;
        userRank.level = Integer.parseInt(user.level);
        userRank.nickname = user.nickname;
        userRank.vip = user.vip;
        userRank.expenditure_diamond = user.expenditure_diamond;
        userRank.is_guard = user.is_guard;
        userRank.guard_rank = user.guard_rank;
        topBarView.addRankUser(userRank);
        if (!viewsHidden) {
            systemView.addMessage(roomSystemMsg);
            // A guard with a positive rank plays a mount keyed by the negated rank; for example,
            // guard_rank 3 plays "-3". Otherwise a non-empty carid is played. Guard status takes
            // priority over a car.
            if (userRank.is_guard == 1 && userRank.guard_rank > 0 && liveFragment != null) {
                liveFragment.playMount(String.valueOf(-user.guard_rank));
            } else if (!StringUtils.isEmpty(roomSystemMsg.user.carid) && liveFragment != null) {
                liveFragment.playMount(roomSystemMsg.user.carid);
            }
        }
    }

    public void onUserLeave(RoomSystemMsg roomSystemMsg) {
        // Removes the user from the top bar by uid only. No leave message is shown.
        String uid = roomSystemMsg.user.uid;
        topBarView.removeRankUser(uid);
    }

    public void showRoomGift(RoomGift roomGift) {
        // Gifts are dropped, not queued, while views are hidden. Null gifts are skipped.
        if (!viewsHidden) {
            if (roomGift != null) {
                giftLayout.showRoomGift(roomGift);
                giftLayout.bringToFront();
            }
        }
    }

    public void setWatchCount(int watchCount) {
        topBarView.setWatchCountChanged(watchCount);
    }

    public void setTickets(int Kapiao) {
        topBarView.setKanpiao(Kapiao);
    }

    /**
     * The entity is queued, and chatView decides when it is drawn.
     */
    public void addChatMessage(ChatEntity entity) {
        chatView.enqueueChatEntity(entity);
    }

    @Override
    public boolean onFlashlightClick(View view) {
        if (liveFragment != null) {
            // The flashlight goes on when flashlightOn was false, then the flag flips, so the first
            // click passes true. The return value is always false.
            liveFragment.setFlashlightOn(!flashlightOn);
            flashlightOn = !flashlightOn;
        }
        return false;
    }

    /**
     * Returns -1 whether or not a fragment is set. onFilterChanged and onMirrorClick do the same.
     */
    @Override
    public int onCameraClick(View view) {
        if (liveFragment != null) {
            liveFragment.switchCamera();
        }
        return -1;
    }

    public void insertText(String content) {
        inputView.insertText(content);
    }

    @Override
    public int onFilterChanged(int[] status) {
        // Always turns the beauty filter on, using the level array supplied by the controller.
        if (liveFragment != null) {
            liveFragment.setBeautyFilter(true, status);
        }
        return -1;
    }

    @Override
    public int onMirrorClick(View view) {
        if (liveFragment != null) {
            // A selected view turns mirroring on and an unselected one turns it off.
            if (view.isSelected()) {
                liveFragment.setMirror(true);
                Logger.log(logTag, "setMirror:" + "true");
            } else {
                liveFragment.setMirror(false);
                Logger.log(logTag, "setMirror:" + "false");
            }
        }
        return -1;
    }

    @Override
    public void onFilterToggle() {
        // Opens a KeyboardPopup anchored to this view with this class as its listener, so popup
        // callbacks such as onPopupShown come back here.
        KeyboardPopup op = KeyboardPopup.create(getContext());
        op.setListener(this);
        op.show(this);
    }

    @Override
    public boolean onPopupShown(boolean shown) {
        // Copies the popup's visibility onto the controller's operate state and returns the flag
        // unchanged.
        controllerView.setOperateOpen(shown);
        return shown;
    }

    @Override
    public void onChatClick(View view) {
        inputView.open();
    }

    @Override
    public void onGiftClick(View view) {
        bottomSheetLayout.showSheet(giftSheetView);
    }

    @Override
    public void onShareClick(View view) {
        bottomSheetLayout.showSheet(shareSheetView);
    }

    @Override
    public void onOperateClick(View view) {
        // Shows a MorePopup above the clicked view, with this class as its listener.
        MorePopup.create(getContext()).setListener(this).showAbove(view);
    }

    @Override
    public void onMusicClick(View view) {
        // The sheet is shown first and then resumed, so it refreshes each time it opens.
        bottomSheetLayout.showSheet(audioControlView);
        audioControlView.onResume();
    }

    @Override
    public void onFilterClick(View view) {
        if (liveFragment != null) {
            if (!view.isSelected()) {
                // The two level arrays are sent as given: the first when the toggle is not
                // selected, the second when it is.
                liveFragment.setBeautyFilter(false, new int[]{0, 0, 0, 0});
            } else {
                liveFragment.setBeautyFilter(true, new int[]{0, 9, 9, 1});
            }
        }
    }

    /**
     * True while onExitClick has the game panels hidden. Panels created while it is set start out
     * GONE.
     */
    private boolean gameViewsHidden = false;

    @Override
    public void onExitClick(View view) {
        // The gift sheet and the game panels are toggled in opposite directions. On the first call
        // (flag false) the gift sheet becomes visible and every existing panel is hidden, then the
        // flag flips; the next call reverses both.
        giftSheetView.setVisibility(gameViewsHidden ? GONE : VISIBLE);
        if (cattleGameView != null) {
            cattleGameView.setVisibility(gameViewsHidden ? VISIBLE : GONE);
        }
        if (horseGameView != null) {
            horseGameView.setVisibility(gameViewsHidden ? VISIBLE : GONE);
        }
        if (diceGameView != null) {
            diceGameView.setVisibility(gameViewsHidden ? VISIBLE : GONE);
        }
        if (diskGameView != null) {
            diskGameView.setVisibility(gameViewsHidden ? VISIBLE : GONE);
        }
        if (flowerGameView != null) {
            flowerGameView.setVisibility(gameViewsHidden ? VISIBLE : GONE);
        }
        if (sharkGameView != null) {
            sharkGameView.setVisibility(gameViewsHidden ? VISIBLE : GONE);
        }
        // The controller receives the value from before the flip below.
        controllerView.setGameView(gameViewsHidden);
        gameViewsHidden = !gameViewsHidden;
        // Slides the game column back up if a swipe had closed it. Unlike onPanelOpen, it leaves
        // the dice lamp's translation as it is.
        if (!bottomPanelOpen) {
            bottomPanelOpen = true;
            ObjectAnimator animationUp = ObjectAnimator.ofFloat(gameContainer, "translationY", AppUtils.dpToPx(getContext(), 216), 0);
            animationUp.setDuration(300);
            animationUp.start();
        }
    }

    @Override
    public boolean handleUiMessage(Message msg, int msgId, boolean msgDataSet) {
        switch (msgId) {
            case 2:
                // delayed hide of the gift image
                if (giftImageView.getVisibility() == VISIBLE) {
                    giftImageView.setVisibility(GONE);
                }
                break;
        }
        return false;
    }

    public void setCountdown(long countdown, long startTime, long endTime) {
        // Forwards to the cattle panel, so startCattleGame must have built it first.
        cattleGameView.startGame(countdown, startTime, endTime);
    }

    /**
     * Panel for the cattle game. createCattleGame builds it rather than addGameView, and
     * cancelAnimations sets it to null.
     */
    private RoomGameView cattleGameView;

    public void startCattleGame(int gameLevel, int cardStatus, int gameStatus, GameReceiveEntity receiveEntity, LiveHkFragment liveHkFragment) {
        // The panel is created on the first call only. Card data is passed on every call.
        if (cattleGameView == null) {
            createCattleGame();
        }
        cattleGameView.setCardData(gameLevel, cardStatus, gameStatus, receiveEntity, liveHkFragment);
    }

    //游戏结算
    public void setCattleResult(int[] cardStatus, List<String> names, String content, List<String> rankings) {
        // Forwards the settlement unchanged to the cattle panel, which must already exist.
        cattleGameView.showGameResult(cardStatus, names, content, rankings);
    }

    private void playBgMusic(String assetsmusic) {
        // Music plays only while isAnchor is false, meaning the user was not the anchor at
        // setFragment time, and only when the context is neither a live push nor a live play
        // activity.
        if (!isAnchor && !(context instanceof LivePlayActivity) && !(context instanceof LivePushActivity)) {
            // Only the first call gets its track played. While a player exists, later calls with
            // other assets are ignored until cancelAnimations releases it. The asset is opened by
            // name from the app's assets, prepared on the calling thread and looped. An
            // IOException is printed and the player stays assigned.
            if (bgMusicPlayer == null) {
                bgMusicPlayer = new MediaPlayer();
                try {
                    AssetFileDescriptor assetFileDescriptor = getContext().getAssets().openFd(assetsmusic);
                    bgMusicPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                    bgMusicPlayer.setLooping(true);
                    bgMusicPlayer.prepare();
                    bgMusicPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Set by setGameId and read by setGameResult, setAudienceList and createCattleGame to choose a
     * panel. startGame takes its own id and does not change this field.
     */
    private String gameId = "";
    private RoomHorseGameView horseGameView;
    private GetRewardView getRewardView;
    private GetRewardView secondRewardView;

    public void startGame(GameStartModel gameStartModel, GameReceiveEntity gameReceiveEntity, String gameid) {
        // Handles ids "2" to "6" only, and the cattle game goes through startCattleGame instead.
        // Each branch builds its panel on first use, binds the start data and starts that game's
        // music. A null gameid throws NullPointerException.
        if (gameid.equals("2")) {
            // The horse view is rebuilt when the start model says it is a resume. The old horse
            // view is removed first so that addGameView can attach the new one.
            if (horseGameView == null || gameStartModel.isResume()) {
                if (horseGameView != null) {
                    gameContainer.removeView(horseGameView);
                }
                horseGameView = null;
                horseGameView = new RoomHorseGameView(getContext());
                addGameView(horseGameView, 214, "2");
            }
            bindHorseGame(gameStartModel, gameReceiveEntity);
            playBgMusic("bg_horse_music.mp3");
        }
        if (gameid.equals("3")) {
            if (diceGameView == null) {
                diceGameView = new RoomDiceGameView(getContext());
                diceGameView.setOnFlashEnterListener(this);
                // The lamp is inflated from a ViewStub, and inflate replaces the stub in the tree.
                // The diceGameView null check keeps this to a single inflate.
                diceFlashLampView = (DiceFlashLampView) ((ViewStub) findViewById(R.id.dice_flash_import)).inflate();
                addGameView(diceGameView, 214, "3");
            }
            bindDiceGame(gameStartModel, gameReceiveEntity);
            playBgMusic("bg_dice_music.mp3");
        }
        if (gameid.equals("4")) {
            if (diskGameView == null) {
                diskGameView = new RoomDiskGameView(getContext());
                addGameView(diskGameView, 214, "4");
            }
            bindDiskGame(gameStartModel, gameReceiveEntity);
            playBgMusic("bg_disk_music.mp3");
        }
        if (gameid.equals("5")) {
            if (flowerGameView == null) {
                flowerGameView = new RoomFGFGameView(getContext());
                addGameView(flowerGameView, 216, "5");
            }
            // A start model that is not a GameFlowerStartModel returns here, after the panel is
            // created but with no binding and no music.
            if (!(gameStartModel instanceof GameFlowerStartModel)) {
                return;
            }
            GameFlowerStartModel gameFlowerStartModel = (GameFlowerStartModel) gameStartModel;
            bindFlowerGame(gameFlowerStartModel, gameReceiveEntity);
            playBgMusic("bg_flower_music.mp3");
        }
        if (gameid.equals("6")) {
            if (sharkGameView == null) {
                sharkGameView = new RoomSharkGameView(getContext());
                // Panel heights are 214 dp for ids 2 to 4, and 216 dp for ids 5 and 6 and the
                // cattle game.
                addGameView(sharkGameView, 216, "6");
            }
            bindSharkGame(gameStartModel, gameReceiveEntity);
            playBgMusic("bg_shark_music.mp3");
        }
    }

    private void bindHorseGame(GameStartModel gameStartModel, GameReceiveEntity gameReceiveEntity) {
        horseGameView.onGameStart(gameStartModel, gameReceiveEntity);
    }

    public void setHorseEnd(HorseEndModel horseEndModel) {
        horseGameView.setHorseGameEnd(horseEndModel);
    }

    private RoomDiceGameView diceGameView;

    private void bindDiceGame(GameStartModel gameStartModel, GameReceiveEntity gameReceiveEntity) {
        diceGameView.onGameStart(gameStartModel, gameReceiveEntity);
    }

    public void setDiceEnd(DiceEndModel diceEndModel) {
        diceGameView.setDiceGameEnd(diceEndModel);
    }

    @Override
    public void onResult(String message) {
        if (diceFlashLampView != null && diceGameView != null) {
            diceFlashLampView.showMessage(message);
        }

    }

    private RoomDiskGameView diskGameView;

    private void bindDiskGame(GameStartModel gameStartModel, GameReceiveEntity gameReceiveEntity) {
        diskGameView.onGameStart(gameStartModel, gameReceiveEntity);
    }

    public void setDiskEnd(DiskEndModel diskEndModel) {
        diskGameView.setDiskEnd(diskEndModel);
    }

    private RoomSharkGameView sharkGameView;

    private void bindSharkGame(GameStartModel gameStartModel, GameReceiveEntity gameReceiveEntity) {
        sharkGameView.startGame(gameStartModel, gameReceiveEntity);
    }

    public void setSharkEnd(GameEndModel sharkEndModel) {
        // Any end model other than SharkEndModel is ignored.
        if (sharkEndModel instanceof SharkEndModel) {
            SharkEndModel sharkEndMode = (SharkEndModel) sharkEndModel;
            sharkGameView.setGameEnd(sharkEndMode);
        }
    }

    private RoomFGFGameView flowerGameView;

    private void bindFlowerGame(GameFlowerStartModel gameStartModel, GameReceiveEntity gameReceiveEntity) {
        flowerGameView.startGame(gameStartModel, gameReceiveEntity);
    }

    public void setGoldFlowerEnd(GoldFlowerEndModel goldFlowerEndModel) {
        flowerGameView.setGameEnd(goldFlowerEndModel);
    }

    private void createCattleGame() {
        // A new cattle panel is built on every call, but it is attached only when the last child
        // of gameContainer is not already a RoomGameView; otherwise the new panel is kept in the
        // field without being added.
        cattleGameView = new RoomGameView(getContext());
        View lastChild = gameContainer.getChildAt(gameContainer.getChildCount() - 1);
        if (!(lastChild instanceof RoomGameView)) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(getContext(), 216));
            gameContainer.addView(cattleGameView, gameContainer.getChildCount(), lp);
            if (liveFragment != null) {
                cattleGameView.setFragment(liveFragment);
            }
            if (giftSheetView != null) {
                cattleGameView.setGiftPageView(giftSheetView);
            }
            // The multiplier is applied only when the stored gameId is "1". addGameView applies it
            // for any game.
            if (gameId.equals("1") && gameMultiple != null) {
                cattleGameView.setGameMultiple(gameMultiple);
            }
            if (gameViewsHidden) {
                cattleGameView.setVisibility(GONE);
            }
            if (winGiftGone) {
                cattleGameView.enableAllDayMode();
            }
            playBgMusic("bg_cattle_music.mp3");
        }
    }

    // Adds the game view below the chat unless a game view is already the last child
    private void addGameView(BaseGameView baseGameView, int height, String tag) {
        if (baseGameView != null) {
            // Only the last child is checked, so a game view earlier in the container does not
            // prevent the add. height is in dp; for example, 214 is converted with dpToPx before
            // the panel is laid out at full width.
            View view = gameContainer.getChildAt(gameContainer.getChildCount() - 1);
            if (!(view instanceof BaseGameView)) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(getContext(), height));
                gameContainer.addView(baseGameView, gameContainer.getChildCount(), lp);
                if (liveFragment != null) {
                    // The setup order is fragment, gift sheet, multiplier, hidden state and then
                    // all-day mode. Each step is skipped when its source value is unset.
                    baseGameView.setFragment(liveFragment);
                }
                if (giftSheetView != null) {
                    baseGameView.setGiftPageView(giftSheetView);
                }
                if (gameMultiple != null) {
                    baseGameView.setGameMultiple(gameMultiple);
                }
                if (gameViewsHidden) {
                    baseGameView.setVisibility(GONE);
                }
                if (winGiftGone) {
                    baseGameView.enableAllDayMode();
                }
            }
        }
    }

    public void setGetReward(List<GameEndEntity.GameBestUser> gameBestUsers) {
        Log.e("GetReward", "setGetReward");
        // A null or empty list shows neither banner.
        if (gameBestUsers == null || gameBestUsers.size() == 0) {
            return;
        }
        final List<GameEndEntity.GameBestUser> evenUsers = new ArrayList<>();
        final List<GameEndEntity.GameBestUser> oddUsers = new ArrayList<>();
        // Winners are split by position: indexes 0, 2 and 4 go to the first banner at once, and 1
        // and 3 go to the second one 2500 ms later. With a single winner, the second banner is
        // handed an empty list.
        for (int i = 0; i < gameBestUsers.size(); i++) {
            if (i % 2 == 0) {
                evenUsers.add(gameBestUsers.get(i));
            } else {
                oddUsers.add(gameBestUsers.get(i));
            }
        }
        getRewardView.showGetReward(evenUsers);
        // Posted on uiHandler, so this needs the handler that initViews set up and
        // cancelAnimations releases.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                secondRewardView.showGetReward(oddUsers);
            }
        }, 2500);
    }

    public void setGameResult(int value, String text) {
        // Dispatches on gameId. Ids 3, 4 and 6 have no total display here, and the chosen panel
        // must already exist.
        if (gameId.equals("1")) {
            cattleGameView.setCardSumValue(value, text);
        }
        if (gameId.equals("2")) {
            horseGameView.onTotalChanged(value, text);
        }
        if (gameId.equals("5")) {
            flowerGameView.showBetAmount(value, text);
        }
    }

    public void setDailyTaskInfo(String info) {

    }

    public void setCurrentGamestatus(long gameStatus) {
        // Only the cattle panel receives game status, and it is skipped when it does not exist.
        if (cattleGameView != null) {
            cattleGameView.setCurrentGamestatus(gameStatus);
        }
    }

    public void setVoteValue(List<String> values) {
        cattleGameView.setVoteValue(values);
    }

    public void setMoney(String total_cash) {
        // The balance string goes to every existing panel and to the gift sheet, whatever the
        // current gameId is.
        if (cattleGameView != null) {
            cattleGameView.setMoney(total_cash);
        }
        if (horseGameView != null) {
            horseGameView.setMoney(total_cash);
        }
        if (diceGameView != null) {
            diceGameView.setMoney(total_cash);
        }
        if (diskGameView != null) {
            diskGameView.setMoney(total_cash);
        }
        if (flowerGameView != null) {
            flowerGameView.setMoney(total_cash);
        }
        if (sharkGameView != null) {
            sharkGameView.setMoney(total_cash);
        }
        if (giftSheetView != null) {
            giftSheetView.setBalance(total_cash);
        }
    }

    public void setAudienceList(ArrayList<AudienceWinModel> audienceList) {
        // Only the panel for the current gameId gets the list, and that panel must already exist.
        if (gameId.equals("1")) {
            cattleGameView.setAudienceList(audienceList);
        }
        if (gameId.equals("2")) {
            horseGameView.setAudienceList(audienceList);
        }
        if (gameId.equals("3")) {
            diceGameView.setAudienceList(audienceList);
        }
        if (gameId.equals("4")) {
            diskGameView.setAudienceList(audienceList);
        }
        if (gameId.equals("5")) {
            flowerGameView.setAudienceList(audienceList);
        }
        if (gameId.equals("6")) {
            sharkGameView.setAudienceList(audienceList);
        }
    }

    /**
     * Stored for panels created later. Setting it does not update panels that already exist.
     */
    private GameMultipleModel gameMultiple;

    public void setGameMultiple(GameMultipleModel gameMultiple) {
        this.gameMultiple = gameMultiple;
    }

    public void setGameId(String gameid) {
        // An empty id is only logged. It is stored anyway, and the id setters compare against it
        // with equals.
        if (StringUtils.isEmpty(gameid)) {
            Logger.log(logTag, "GameId为null,有问题");
        }
        this.gameId = gameid;
    }

    public void resetController() {
        controllerView.onReset();
    }

    /**
     * Read only when a panel is created. Panels that already exist keep their current mode.
     */
    public void setWinGiftGone(boolean winGiftGone) {
        this.winGiftGone = winGiftGone;
    }

    private boolean winGiftGone;

    public void setGuard(User user) {

    }

    public void setRankList(List<String> list) {
        topBarView.setRoleForUids(list);
    }

    /**
     * The string goes unchanged to the top bar's setAdminUser. The gold count below goes to
     * clearAdminUser in the same way.
     */
    public void setDiamondCount(String diamond_count) {
        topBarView.setAdminUser(diamond_count);
    }

    public void setGoldCount(String gold_count) {
        topBarView.clearAdminUser(gold_count);
    }

    public void setTopBarInfo(String action, int count) {
        topBarView.addExpenditure(action, count);
    }
}
