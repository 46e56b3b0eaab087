/*
 * Runs the full-screen live-room overlay. It inflates the room layout and wires the touch, share,
 * banner and disk clicks. It then passes room events (users entering or leaving, gifts, chat,
 * watch and ticket counts) on to the top bar, chat, system, gift, heart and danmaku views. Most
 * handlers act only once setFragment has stored a LiveHkFragment. The interactionHidden flag,
 * flipped by hideUi and restoreUi on a swipe, decides whether hearts, gifts, banners and entry
 * messages are shown. Banner hiding is delayed through the FragmentHandlerHelper handler as
 * message 2, which handleUiMessage consumes.
 */
package com.obdavex.haokanlive.view.room;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.BrowserActivity;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.common.FragmentHandlerHelper;
import com.obdavex.haokanlive.fragment.LiveHkFragment;
import com.obdavex.haokanlive.fragment.LivePlayFragment;
import com.obdavex.haokanlive.fragment.LivePushFragment;
import com.obdavex.haokanlive.protocol.ChatMessages;
import com.obdavex.haokanlive.model.ChatEntity;
import com.obdavex.haokanlive.model.RoomGift;
import com.obdavex.haokanlive.model.RoomSystemMsg;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.model.UserRank;
import com.obdavex.haokanlive.model.ValidShareMessage;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.utils.StringUtils;
import com.obdavex.haokanlive.view.bottomsheet.BottomSheetLayout;
import com.obdavex.haokanlive.view.danmaku.DanmakuView;
import com.obdavex.haokanlive.view.gift.GiftLayout;
import com.obdavex.haokanlive.view.heartview.HeartLayout;
import com.obdavex.haokanlive.view.mv.RoomAudioControlView;
import com.obdavex.haokanlive.view.widget.SwipeReceiveView;
import com.tencent.TIMElemType;

import java.util.List;

public class LiveRoomDialog extends RoomDialog implements FragmentHandlerHelper.UiMessageCallback,
        RoomControllerView.ControllerListener, KeyboardPopup.Listener,
        MorePopup.Listener {

    /**
     * Taken from messageHandler, which was built with this dialog as its UiMessageCallback;
     * showBanner posts its delayed hide message here.
     */
    private Handler uiHandler;
    private RoomControllerView controllerView;
    private RoomInputView inputView;
    private BottomSheetLayout bottomSheet;
    private FragmentHandlerHelper messageHandler;
    private GiftLayout giftLayout;
    private HeartLayout heartLayout;
    private DanmakuView danmakuView;
    private RoomTopBarView topBar;
    private RoomGiftPageSheetView giftSheet;
    private RoomShareSheetView shareSheet;
    private SwipeReceiveView swipeReceive;
    /**
     * Points at the same view as guardIcon once setupViews runs, so setHostUser draws the host
     * avatar into the guard icon.
     */
    private SimpleDraweeView hostAvatar;
    private RoomChatView chatView;
    private RoomSystemView systemView;
    private String shareText;
    private String avatarUrl;
    private RoomAudioControlView audioControl;
    private SimpleDraweeView giftBanner;
    /**
     * Set by showBanner and sent to BrowserActivity when the banner is tapped; while null, a tap
     * only hides the banner.
     */
    private String bannerLink;
    private String bannerInnerLink;
    private ImageView guardIcon;
    /**
     * Toggled by onFlashlightClick; it starts false, so the first click passes true to
     * setFlashlightOn.
     */
    private boolean micMuted;

    private LiveHkFragment fragment;
    private User hostUser;

    /**
     * Shown by showDiskCover and hidden again after a tap forwards the click to a
     * LivePlayFragment.
     */
    private View diskView;

    /**
     * 是否隐藏了互动界面
     */
    private boolean interactionHidden = false;
    private boolean isPlaying = true;

    /**
     * Video id put into every share message; it stays empty until setFragment stores the
     * fragment's id.
     */
    private String shareRoomId = "";

    public LiveRoomDialog(Context context, int theme) {
        super(context, theme);
        setupViews();
    }

    /**
     * Called once from the constructor, before any fragment can be set, so each listener below
     * reads the fragment field when the click happens, not at setup. setContentView has to come
     * first because every findViewById below searches that layout.
     */
    private void setupViews() {
        setContentView(R.layout.layout_normal_live_room);

        messageHandler = new FragmentHandlerHelper(this);
        uiHandler = messageHandler.getHandler();
        bottomSheet = (BottomSheetLayout) findViewById(R.id.bottom_sheet_layout);
        topBar = (RoomTopBarView) findViewById(R.id.room_top_bar_view);

        swipeReceive = (SwipeReceiveView) findViewById(R.id.view_add_heart);
        chatView = (RoomChatView) findViewById(R.id.room_chat_view);
        giftLayout = (GiftLayout) findViewById(R.id.gift_layout);
        heartLayout = (HeartLayout) findViewById(R.id.heart_layout);
        danmakuView = (DanmakuView) findViewById(R.id.danmakuView);
        controllerView = (RoomControllerView) findViewById(R.id.layout_bottom_bar);
        inputView = (RoomInputView) findViewById(R.id.room_input_view);
        inputView.setTopBar(topBar, false);
        systemView = (RoomSystemView) findViewById(R.id.layout_room_system);
        giftBanner = (SimpleDraweeView) findViewById(R.id.iv_room_gift);
        guardIcon = (ImageView) findViewById(R.id.iv_guard);
        // The guard icon shows the room's guard, whom setHostUser hands in.
        hostAvatar = (SimpleDraweeView) guardIcon;

        guardIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment != null) fragment.showGuardDialog();
            }
        });
        // A tap always tries to add a local heart, which sendHeart drops while the UI is hidden.
        // The uid request packet goes out at most once per second through throttle: taps at 0 ms,
        // 400 ms and 1200 ms send packets at 0 and 1200 only.
        swipeReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendHeart();
                if (fragment != null) {
                    if (throttle()) {
                        fragment.sendImMessage(TIMElemType.Custom, ChatMessages.uidRequestPacket(fragment.getCurrentUser().uid));
                    }
                }
            }
        });

        // A swipe toggles between the hidden and full interaction UI; start and end of the swipe
        // are ignored.
        swipeReceive.setSwipeStateListener(new SwipeReceiveView.SwipeStateListener() {
            @Override
            public void onSwipe() {
                if (interactionHidden) {
                    restoreUi();
                } else {
                    hideUi();
                }
            }

            @Override
            public void onSwipeStart() {
            }

            @Override
            public void onSwipeEnd() {
            }
        });
        // Hides the banner first, then opens the browser only if showBanner supplied a link. A
        // hide message still pending later finds the banner already gone and changes nothing.
        giftBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giftBanner.setVisibility(View.GONE);
                if (bannerLink != null) {
                    Intent intent = new Intent(getContext(), BrowserActivity.class);
                    intent.putExtra("extra-args-url", bannerLink);
                    intent.putExtra("is-inner-link", bannerInnerLink);
                    getContext().startActivity(intent);
                }
            }
        });
        controllerView.setListener(this);
        giftSheet = new RoomGiftPageSheetView(getContext());

        shareSheet = new RoomShareSheetView(getContext());
        audioControl = new RoomAudioControlView(getContext());

        if (null != fragment) {
            shareRoomId = fragment.getVideoId();
        }

        // Each platform callback builds a ValidShareMessage from the current user id, anchor id,
        // shareRoomId and a channel label. It then shares the share_content string, an image URL
        // derived from avatarUrl and shareText. Weibo, QQ and Qzone build the image with
        // ApiClient.coverUrl; the two WeChat targets use ApiClient.avatarUrl.
        shareSheet.setShareListener(new RoomShareSheetView.ShareListener() {
            @Override
            public void onWeibo() {
                ValidShareMessage message = new ValidShareMessage(HkApplication.getInstance().getCurrentUserId(),
                        fragment.getAnchorId(), shareRoomId, "weibo");
                AppUtils.share(getContext().getString(R.string.share_content),
                        ApiClient.coverUrl(avatarUrl), shareText,
                        SinaWeibo.NAME, fragment.getShareTitle(), message);
            }

            @Override
            public void onQq() {
                ValidShareMessage message = new ValidShareMessage(HkApplication.getInstance().getCurrentUserId(),
                        fragment.getAnchorId(), shareRoomId, "qq");
                if (fragment != null)
                    AppUtils.share(getContext().getString(R.string.share_content),
                            ApiClient.coverUrl(avatarUrl), shareText,
                            QQ.NAME, fragment.getShareTitle(), message);
            }

            @Override
            public void onSpace() {
                ValidShareMessage message = new ValidShareMessage(HkApplication.getInstance().getCurrentUserId(),
                        fragment.getAnchorId(), shareRoomId, "qzone");
                AppUtils.share(getContext().getString(R.string.share_content),
                        ApiClient.coverUrl(avatarUrl), shareText,
                        QZone.NAME, fragment.getShareTitle(), message);
            }

            @Override
            public void onWeChat() {
                ValidShareMessage message = new ValidShareMessage(HkApplication.getInstance().getCurrentUserId(),
                        fragment.getAnchorId(), shareRoomId, "");
                AppUtils.share(getContext().getString(R.string.share_content),
                        ApiClient.avatarUrl(avatarUrl), shareText,
                        Wechat.NAME, fragment.getShareTitle(), message);
            }

            @Override
            public void onFriendCircle() {
                ValidShareMessage message = new ValidShareMessage(HkApplication.getInstance().getCurrentUserId(),
                        fragment.getAnchorId(), shareRoomId, "wx_timeline");
                AppUtils.share(getContext().getString(R.string.share_content),
                        ApiClient.avatarUrl(avatarUrl), shareText,
                        WechatMoments.NAME, fragment.getShareTitle(), message);

            }
        });
        // Only onHidden acts. It pairs with onChatClick, which hides the bottom bar before opening
        // the input, and brings the bar back once the input has hidden.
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
                controllerView.setVisibility(View.VISIBLE);
            }
        });

        diskView = findViewById(R.id.iv_disk);
        // Only a LivePlayFragment receives the disk click; for other fragments the tap does
        // nothing and the disk stays visible.
        diskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment instanceof LivePlayFragment) {
                    ((LivePlayFragment) fragment).triggerDiskClick();
                    diskView.setVisibility(View.GONE);
                }
            }
        });

        // Outside touches don't close the dialog, and the keyboard pans the window instead of
        // resizing it. The window fills the screen so the overlay covers the whole video.
        setCanceledOnTouchOutside(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * fragment数据赋值
     */
    @Override
    public void setFragment(LiveHkFragment frag) {
        // A null argument is ignored and keeps any earlier fragment. Otherwise the fragment is
        // handed to each child view that needs it, and the anchor and game-room flags choose the
        // bottom bar's layout.
        if (frag != null) {
            this.fragment = frag;
            shareRoomId = frag.getVideoId();
            giftSheet.setFragment(frag);
            giftLayout.setFragment(frag);
            controllerView.setLayoutState(frag.isAnchor(), frag.isGameRoom());
            isPlaying = frag.isAnchor();
            inputView.setFragment(fragment);
            topBar.setFragment(fragment);
            topBar.setIsGameLive(fragment.isGameRoom());
            chatView.setFragment(fragment);
            audioControl.setFragment(fragment);

            // Role 0 shares the anchor's avatar and role 1 the current user's. Any other role
            // leaves avatarUrl and shareText at their earlier values, which are null if never set.
            if (fragment.getUserRole() == 0) {
                avatarUrl = fragment.getAnchorAvatar();
                shareText = fragment.getShareUrl();
            } else if (1 == fragment.getUserRole()) {
                avatarUrl = fragment.getCurrentUser().avatar;
                shareText = fragment.getShareUrl();
            }

            // The guard icon is made visible only for push and play fragments; otherwise it keeps
            // its layout visibility.
            if (fragment instanceof LivePushFragment || fragment instanceof LivePlayFragment) {
                guardIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onInputText(String text) {
        inputView.insertText(text);
    }

    /**
     * 显示横幅，dur秒后自动隐藏
     */
    @Override
    public void showBanner(String schema, int dur, String img, String slink) {
        // Ignored while interaction is hidden. The hide is posted as message 2 after dur seconds,
        // so dur 5 gives a 5000 ms delay before handleUiMessage clears the banner.
        if (!interactionHidden) {
            giftBanner.setVisibility(View.VISIBLE);
            giftBanner.setImageURI(img);
            this.bannerLink = schema;
            this.bannerInnerLink = slink;
            uiHandler.sendEmptyMessageDelayed(2, dur * 1000);
        }
    }

    /**
     * 重新呈现整个界面
     */
    public void restoreUi() {
        // Also closes the input view, so the bottom bar shows instead of the input. The gift
        // banner is not brought back.
        interactionHidden = false;
        topBar.show();
        chatView.open();
        guardIcon.setVisibility(View.VISIBLE);
        controllerView.show();
        inputView.hide();

        giftLayout.show();
        heartLayout.show();
        danmakuView.show();
    }

    /**
     * 隐藏整个页面
     */
    public void hideUi() {
        // The flag is set first so that hearts, gifts, banners and entry messages are dropped
        // while hidden. Chat, counts and the top bar's member list still update.
        interactionHidden = true;
        topBar.hide();
        chatView.hide();
        guardIcon.setVisibility(View.GONE);
        controllerView.hide();
        inputView.hide();

        giftLayout.hide();
        heartLayout.hide();
        danmakuView.hide();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open input first. Otherwise the fragment decides what back means, and
        // only without a fragment does the dialog handle it itself.
        if (inputView.getVisibility() == View.VISIBLE) {
            inputView.hide();
        } else if (fragment != null) {
            fragment.handleBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void release() {
        // RoomDialog.onShow runs this method. It marks messageHandler paused, clears the heart and
        // gift layers and enables danmaku. Then it calls each child view's onShow or onPause hook
        // and refreshes the gift sheet.
        messageHandler.setPaused(true);

        heartLayout.reset();
        giftLayout.reset();
        danmakuView.enable();
        topBar.onShow();

        chatView.onShow();
        controllerView.onShow();
        giftSheet.refresh();
        inputView.onPause();
        systemView.onPause();
        audioControl.onShow();
    }

    @Override
    public void sendHeart() {
        // Adds one heart in a random colour; nothing happens while the UI is hidden.
        if (!interactionHidden) {
            heartLayout.addHeart(heartLayout.randomColor());
        }
    }

    @Override
    public void onUserEnter(RoomSystemMsg enter) {
        // Copies the entering user into a UserRank for the top bar list, which updates even while
        // the UI is hidden. The level is read with Integer.parseInt, so it must be a decimal
        // integer string.
        UserRank rank = new UserRank();
        rank.uid = enter.user.uid;
        rank.avatar = enter.user.avatar;
        rank.level = Integer.parseInt(enter.user.level);
        rank.nickname = enter.user.nickname;
        rank.vip = enter.user.vip;
        rank.expenditure_diamond = enter.user.expenditure_diamond;
        rank.is_guard = enter.user.is_guard;
        rank.guard_rank = enter.user.guard_rank;
        topBar.addRankUser(rank);
        if (!interactionHidden) {
            systemView.addMessage(enter);
            // A guard with a positive guard_rank plays the mount keyed by the negated rank, so
            // guard_rank 3 gives "-3". Failing that, a non-empty carid picks the mount. Both need
            // a fragment.
            if (rank.is_guard == 1 && rank.guard_rank > 0 && fragment != null) {
                fragment.playMount(String.valueOf(-rank.guard_rank));
            } else if (!StringUtils.isEmpty(enter.user.carid) && fragment != null) {
                fragment.playMount(enter.user.carid);
            }
        }
    }

    @Override
    public void onUserLeave(RoomSystemMsg userLeave) {
        // The leaving user is taken out of the top bar list by uid; nothing changes until that
        // list has loaded.
        String uid = userLeave.user.uid;
        topBar.removeRankUser(uid);
    }

    @Override
    public void showGift(RoomGift gift) {
        // Null gifts and gifts arriving while the UI is hidden are dropped, not queued.
        if (!interactionHidden && gift != null) {
            giftLayout.showRoomGift(gift);
        }
    }

    @Override
    public void onWatchCountChanged(int diff) {
        // diff is a change, not a total: the top bar adds it to the count it shows.
        topBar.setWatchCountChanged(diff);
    }

    @Override
    public void onKanpiaoChanged(int diff) {
        topBar.setKanpiao(diff);
    }

    @Override
    public void addChatMessage(ChatEntity addChatMessage) {
        // Chat is queued whether or not the UI is hidden.
        chatView.enqueueChatEntity(addChatMessage);
    }

    @Override
    public boolean onFlashlightClick(View v) {
        // Passes the negation of micMuted and then flips it, so successive calls pass true, false,
        // true. Without a fragment the flag stays unchanged. The method returns false on every
        // call.
        if (fragment != null) {
            fragment.setFlashlightOn(!micMuted);
            micMuted = !micMuted;
        }
        return false;
    }

    @Override
    public int onCameraClick(View v) {
        // Returns -1 whether or not a camera switch happened.
        if (fragment != null) fragment.switchCamera();
        return -1;
    }

    @Override
    public int onMirrorClick(View v) {
        if (fragment != null) {
            // The mirror setting follows the tapped view's selected state.
            if (v.isSelected()) {
                fragment.setMirror(true);
            } else {
                fragment.setMirror(false);
            }
        }
        return -1;
    }

    @Override
    public boolean onPopupShown(boolean shown) {
        // Tells the bottom bar whether the popup is open and returns the same flag.
        controllerView.setOperateOpen(shown);
        return shown;
    }

    @Override
    public void onChatClick(View v) {
        // Hides the bottom bar while the input is open; the input's onHidden callback shows it
        // again.
        controllerView.setVisibility(View.GONE);
        inputView.open();
    }

    @Override
    public void onMusicClick(View v) {
        // The bottom sheet shows one of the three sheet views created in setupViews: audio control
        // here, gift or share in the next two handlers.
        bottomSheet.showSheet(audioControl);
    }

    @Override
    public void onGiftClick(View v) {
        bottomSheet.showSheet(giftSheet);
    }

    @Override
    public void onShareClick(View v) {
        bottomSheet.showSheet(shareSheet);
    }

    @Override
    public void onOperateClick(View v) {
        // A new MorePopup is built on each click, with this dialog as its listener, and placed
        // above the tapped view.
        MorePopup.create(getContext()).setListener(this).showAbove(v);
    }

    @Override
    public void onExitClick(View v) {
        // Exit takes the same route as the back key.
        onBackPressed();
    }

    /**
     * 根据按钮选中状态开关美颜
     */
    @Override
    public void onFilterClick(View v) {
        // A selected button turns beauty on with an empty selection array; an unselected one turns
        // it off.
        if (fragment != null) {
            if (!v.isSelected()) {
                fragment.setBeautyFilter(false, new int[0]);
            } else {
                fragment.setBeautyFilter(true, new int[0]);
            }
        }
    }

    @Override
    public void onFilterToggle() {
        // Opens a KeyboardPopup anchored to the focused view, with this dialog as the listener
        // that receives onInputText.
        KeyboardPopup popup = KeyboardPopup.create(getContext());
        popup.setListener(this);
        popup.show(getCurrentFocus());
    }

    @Override
    public int onFilterChanged(int[] toSendSelection) {
        // Any selection change turns beauty on with the chosen values; the method returns -1.
        if (fragment != null) {
            fragment.setBeautyFilter(true, toSendSelection);
        }
        return -1;
    }

    @Override
    public boolean handleUiMessage(Message msg, int what, boolean ready) {
        // Only what == 2, the banner timeout posted by showBanner, is handled. false is returned
        // for every message.
        switch (what) {
            case 2:
                if (giftBanner.getVisibility() == View.VISIBLE) {
                    giftBanner.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void setHostUser(User userInfo) {
        // Stores the user. An empty avatar keeps the current image; otherwise the avatar goes into
        // hostAvatar, which is the guard icon view.
        this.hostUser = userInfo;
        if (!StringUtils.isEmpty(userInfo.avatar)) {
            hostAvatar.setImageURI(userInfo.avatar);
        }

    }

    /**
     * Marks these uids in the top bar list; ignored until that list has loaded.
     */
    public void setUsersRole(List<String> uids) {
        topBar.setRoleForUids(uids);
    }

    public void setAdminUser(String uid) {
        topBar.setAdminUser(uid);
    }

    public void clearAdminUser(String uid) {
        topBar.clearAdminUser(uid);
    }

    /**
     * Adds price to the user's spending in the top bar list, which may re-sort it.
     */
    public void addExpenditure(String uid, int price) {
        topBar.addExpenditure(uid, price);
    }

    /**
     * Shows the disk again after a tap has hidden it.
     */
    public void showDiskCover() {
        diskView.setVisibility(View.VISIBLE);
    }
}
