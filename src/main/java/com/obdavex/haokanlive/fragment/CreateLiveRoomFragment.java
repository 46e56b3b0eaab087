/*
 * Runs the screen shown before a live broadcast, where the user enters a title, may add topics,
 * picks one share channel and a video quality, and, when games exist, chooses a game from a
 * banner. The host activity must implement LiveRoomDataSource, which supplies the video id, share
 * URL and game list once the view is created. Starting live either shares first through the
 * selected channel and sets shouldContinueRtmp so that onResumeState launches LivePushActivity on
 * return, or launches it at once when no channel is selected. The share title starts as a string
 * resource and is replaced by a server value if one arrives.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.AddTopicActivity;
import com.obdavex.haokanlive.activity.LivePushActivity;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.model.LiveGameInfo;
import com.obdavex.haokanlive.model.ValidShareMessage;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.superlink.SuperLinkTextView;
import com.zhouwei.mzbanner.MZBannerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateLiveRoomFragment extends HkFragment implements View.OnClickListener {

    /**
     * Indexed by game id minus one, so game id "3" shows the third icon; ids must be in 1..6 for
     * the lookup to stay in range.
     */
    public static final int[] gameIconResIds = {
            R.drawable.ic_game_cattle,
            R.drawable.ic_game_horse,
            R.drawable.ic_game_dice,
            R.drawable.ic_game_disk,
            R.drawable.ic_game_flower,
            R.drawable.ic_game_shark
    };

    private ImageView iv_cancel;
    private TextView tv_addTopic;
    private TextView tv_start_live;
    private TextView tv_start_game_live;
    private View view_idle;
    private CheckBox cb_share_liveroom_weibo;
    private CheckBox cb_share_liveroom_qq;
    private CheckBox cb_share_liveroom_space;
    private CheckBox cb_share_liveroom_weichat;
    private CheckBox cb_share_liveroom_friendscircle;
    private RadioGroup rg_liveroom;

    /**
     * Channel codes 0 to 4 are Weibo, QQ, QZone, WeChat and WeChat Moments, and -1 means no
     * channel, so by default the WeChat Moments share runs before the push.
     */
    private int channel = 4;
    private EditText et_liveroom_houtai;
    private LiveRoomDataSource dataSource;
    /**
     * Set by shareOrStartLive, read in onResumeState, and cleared by startLivePush so that the
     * push is launched once.
     */
    private boolean shouldContinueRtmp = false;
    private String videoID = "";
    private MZBannerView banner;
    private String shareUrl;
    private String shareTitle;
    /**
     * Ends onViewCreated holding the last game's id, is forced to "0" by the plain live button,
     * and is swapped in startLivePush for the id under the banner's current page.
     */
    private String gameId;
    private List<LiveGameInfo> games;
    /**
     * Same order as the banner pages, so banner.getCurrentItem() indexes straight into it.
     */
    private List<String> game_gameIdList = new ArrayList<>();
    /**
     * 1 is standard, 2 high and 3 super definition; the default 2 is high.
     */
    private int video_quality = 2;
    /**
     * Kept so that a pending request can be cancelled on reload or when the view is destroyed.
     */
    private Request shareTitleRequest;

    public static CreateLiveRoomFragment newInstance() {
        return new CreateLiveRoomFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement LiveRoomDataSource; any other host fails at attach time.
        if (!(context instanceof LiveRoomDataSource)) {
            throw new IllegalArgumentException();
        }
        dataSource = (LiveRoomDataSource) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pre_live, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        videoID = dataSource.getVideoId();
        shareUrl = dataSource.getShareUrl();

        games = dataSource.getGames();
        // Default share text, used until loadShareTitle gets a server title.
        shareTitle = getString(R.string.share_content);

        iv_cancel = (ImageView) findViewByIdCompat(R.id.iv_close);
        view_idle = findViewByIdCompat(R.id.view_idle);

        tv_start_live = (TextView) findViewByIdCompat(R.id.tv_start_live);
        tv_start_game_live = (TextView) findViewByIdCompat(R.id.tv_start_game_live);

        et_liveroom_houtai = (EditText) findViewByIdCompat(R.id.et_live_title);

        tv_addTopic = (TextView) findViewByIdCompat(R.id.tv_add_topic);
        cb_share_liveroom_weibo = (CheckBox) findViewByIdCompat(R.id.cb_share_liveroom_weibo);
        cb_share_liveroom_qq = (CheckBox) findViewByIdCompat(R.id.cb_share_liveroom_qq);
        cb_share_liveroom_space = (CheckBox) findViewByIdCompat(R.id.cb_share_liveroom_space);
        cb_share_liveroom_weichat = (CheckBox) findViewByIdCompat(R.id.cb_share_liveroom_weichat);
        cb_share_liveroom_friendscircle = (CheckBox) findViewByIdCompat(R.id.cb_share_liveroom_friendscircle);
        superLinkTextView = new SuperLinkTextView(getHostActivityContext());
        banner = (MZBannerView) view.findViewById(R.id.banner);
        banner.setIndicatorVisible(false);
        rg_liveroom = (RadioGroup) view.findViewById(R.id.rg_group);

        et_liveroom_houtai.setFocusable(true);
        et_liveroom_houtai.setFocusableInTouchMode(true);
        et_liveroom_houtai.requestFocus();
        // Shows the soft keyboard for the title 300 ms later, from a Timer thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) et_liveroom_houtai.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_liveroom_houtai, 0);
            }
        }, 300);

        // With a null or empty list the game button, its divider view and the banner are hidden,
        // leaving only plain live.
        if (games != null && games.size() != 0) {
            final List<Integer> resIds = new ArrayList<>();
            for (int i = 0; i < games.size(); i++) {
                gameId = games.get(i).game_id;
                game_gameIdList.add(gameId);
                // A non-numeric game id throws NumberFormatException here.
                int gIdInt = Integer.parseInt(gameId);
                resIds.add(gameIconResIds[gIdInt - 1]);
            }
            initBanner(resIds);
        } else {
            tv_start_game_live.setVisibility(View.GONE);
            view_idle.setVisibility(View.GONE);
            banner.setVisibility(View.GONE);
        }

        tv_start_live.setOnClickListener(this);
        tv_start_game_live.setOnClickListener(this);
        iv_cancel.setOnClickListener(this);
        tv_addTopic.setOnClickListener(this);
        cb_share_liveroom_weibo.setOnClickListener(this);
        cb_share_liveroom_qq.setOnClickListener(this);
        cb_share_liveroom_space.setOnClickListener(this);
        cb_share_liveroom_weichat.setOnClickListener(this);
        cb_share_liveroom_friendscircle.setOnClickListener(this);
        et_liveroom_houtai.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each setText from code fires this watcher again. settingTextFromCode is set before such a
                // setText, so the echoed change is skipped once and the watcher does not loop.
                if (!settingTextFromCode) {
                    onTitleChanged(s, before);
                } else {
                    settingTextFromCode = false;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Ids other than the three quality buttons leave video_quality unchanged.
        rg_liveroom.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.rb_standard) {
                    video_quality = 1;               //标清
                }
                if (checkedId == R.id.rb_high) {
                    video_quality = 2;               // 高清
                }
                if (checkedId == R.id.rb_super) {
                    video_quality = 3;               // 超清
                }
            }
        });

        // Runs after the game loop, so the request carries the last game's id, or null when there
        // are no games.
        loadShareTitle();
    }

    private void initBanner(final List<Integer> res) {
        banner.setPages(res, new com.zhouwei.mzbanner.holder.MZHolderCreator() {
            @Override
            public com.zhouwei.mzbanner.holder.MZViewHolder createViewHolder() {
                return new BannerViewHolder();
            }
        });
    }

    /**
     * Cancels any earlier request, then asks for a share title for the current user and gameId.
     * Only a reply with state 0 is used: its "data" string is parsed as JSON and share_title is
     * read, falling back to the current title when the key is absent. Parse errors and network
     * errors leave the default title in place.
     */
    private void loadShareTitle() {
        if (shareTitleRequest != null) {
            shareTitleRequest.cancel();
        }

        String userId = HkApplication.getInstance().getCurrentUserId();
        ApiClient.addRequest(shareTitleRequest = ApiClient.getInstance().createShare(userId, gameId, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError volleyError) {
                Log.e("CreateLiveRoomFragment", "获取分享标题失败:" + volleyError.getMessage());
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (jsonObject.optInt("state") == 0) {
                    String data=jsonObject.optString("data");
                    try {
                        shareTitle = new JSONObject(data).optString("share_title",shareTitle);
                        Log.e("CreateLiveRoomFragment","获取分享标题成功: "+shareTitle);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }));
    }

    // set while the title text is replaced from code, so the watcher skips that change
    private boolean settingTextFromCode = false;

    private SuperLinkTextView superLinkTextView;
    private CharSequence charSequence;

    /**
     * Filters and linkifies the typed text, then writes it back with the cursor at the end. If the
     * last character is '#', the change inserted text only (before == 0) and the count of '#' is
     * odd, the unpaired '#' is dropped and the topic picker opens. For example, "hi #" has one '#'
     * and opens the picker, while "hi #a#" has two and is kept as a closed topic. Each setText
     * here is preceded by setting settingTextFromCode so that the watcher skips its echo.
     */
    private void onTitleChanged(CharSequence s, int before) {
        charSequence = superLinkTextView.linkify(AppUtils.filterText(s.toString()));
        settingTextFromCode = true;
        et_liveroom_houtai.setText(charSequence);
        et_liveroom_houtai.setSelection(charSequence.length());
        int length = s.toString().length();
        int num = countOccurrences(s.toString(), "#");
        String lastChar = length != 0 ? s.toString().substring(length - 1, length) : "";
        // a newly typed unpaired '#' is removed and opens the topic picker instead
        if (lastChar.equals("#") && before == 0 && num % 2 != 0) {
            String withoutHash = s.toString().substring(0, length - 1);
            charSequence = superLinkTextView.linkify(AppUtils.filterText(withoutHash));
            settingTextFromCode = true;
            et_liveroom_houtai.setText(charSequence);
            et_liveroom_houtai.setSelection(charSequence.length());
            openTopicPage();
        }
    }

    /**
     * Returning from a share screen resumes this fragment, and that is when the push starts.
     */
    @Override
    public void onResumeState() {
        super.onResumeState();

        if (shouldContinueRtmp) {
            startLivePush(videoID, shareUrl);
        }
    }

    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (shareTitleRequest != null) {
            shareTitleRequest.cancel();
            shareTitleRequest = null;
        }
    }

    /**
     * Hands back handling to the activity and reports the event as consumed.
     */
    @Override
    public boolean handleBackPressed() {
        super.handleActivityBack();
        return true;
    }


    @Override
    public void onClick(View v) {
        if (v == tv_start_live) {
            // "0" marks a non-game stream, so startLivePush skips the banner lookup.
            gameId = "0";
            shareOrStartLive();
        } else if (v == tv_start_game_live) {
            shareOrStartLive();
        } else if (v == iv_cancel) {
            handleBackPressed();
        } else if (v == tv_addTopic) {
            openTopicPage();
        } else if (v == cb_share_liveroom_weibo) {
            selectShareChannel(cb_share_liveroom_weibo, 0);
        } else if (v == cb_share_liveroom_qq) {
            selectShareChannel(cb_share_liveroom_qq, 1);
        } else if (v == cb_share_liveroom_space) {
            selectShareChannel(cb_share_liveroom_space, 2);
        } else if (v == cb_share_liveroom_weichat) {
            selectShareChannel(cb_share_liveroom_weichat, 3);
        } else if (v == cb_share_liveroom_friendscircle) {
            selectShareChannel(cb_share_liveroom_friendscircle, 4);
        }
    }

    /**
     * Works like a deselectable radio group. Clicking the selected channel sets -1 and unchecks
     * it; any other click unchecks all five boxes and checks only the chosen one. For example,
     * with channel 4 a click on Moments gives -1, and a later click on QQ gives 1 with only QQ
     * checked.
     */
    private void selectShareChannel(CheckBox checkBox, int channel) {
        if (this.channel == channel) {
            this.channel = -1;
            checkBox.setChecked(false);
        } else {
            this.channel = channel;
            cb_share_liveroom_weibo.setChecked(false);
            cb_share_liveroom_qq.setChecked(false);
            cb_share_liveroom_space.setChecked(false);
            cb_share_liveroom_weichat.setChecked(false);
            cb_share_liveroom_friendscircle.setChecked(false);
            checkBox.setChecked(true);
        }
    }

    /**
     * Clears shouldContinueRtmp first so that a later resume does not launch a second push. It
     * passes the video id, quality, share URL, title (an empty title is sent as "") and share
     * title. A game stream takes its id from the banner's current page. The host activity is then
     * finished, so back from the push screen does not return here.
     */
    private void startLivePush(String videoId, String shareUrl) {
        shouldContinueRtmp = false;

        Intent intent = new Intent();
        intent.setClass(getHostActivityContext(), LivePushActivity.class);
        intent.putExtra("extra-args-vid", videoId);
        intent.putExtra("video_quality", video_quality);
        intent.putExtra("extra-args-share-url", shareUrl);
        String title = et_liveroom_houtai.getText().toString();
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("extra-args-title", title);
        } else {
            intent.putExtra("extra-args-title", "");
        }
        intent.putExtra("share_title", shareTitle);

        if (!gameId.equals("0")) {
            gameId = game_gameIdList.get(banner.getCurrentItem());
        }
        intent.putExtra("extra-args-game-id", gameId);

        startActivity(intent);


        getBaseActivity().finish();
    }


    public void openTopicPage() {
        Intent intent = new Intent();
        intent.setClass(getHostActivityContext(), AddTopicActivity.class);
        // Request code 100 is matched in onActivityResult.
        startActivityForResult(intent, 100);
    }

    /**
     * Compares each character with needle as a one-character string, so a longer needle never
     * matches; "#a#b" with "#" gives 2.
     */
    public int countOccurrences(String haystack, String needle) {
        int count = 0;
        for (int i = 0; i < haystack.length(); i++) {
            if (String.valueOf(haystack.toCharArray()[i]).equals(needle)) {
                count += 1;
            }
        }
        return count;
    }

    private String topicString;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 from the topic picker is used. The topic is wrapped in a '#' pair and
        // appended to the trimmed title, so "my show " with topic "music" becomes "my
        // show#music#", which is then linkified and written back.
        if (requestCode == 100 && resultCode == 1) {
            topicString = "#" + data.getStringExtra("topic") + "#";
            String changeString = et_liveroom_houtai.getText().toString().trim() + topicString;
            charSequence = superLinkTextView.linkify(AppUtils.filterText(changeString));
            settingTextFromCode = true;
            et_liveroom_houtai.setText(charSequence);
            et_liveroom_houtai.setSelection(charSequence.length());
        }
    }

    /**
     * For channels 0 to 4 it shares through AppUtils.share with the user's avatar as cover and a
     * ValidShareMessage tagged with that platform. The push then waits for onResumeState. With -1
     * it pushes at once, and startLivePush clears the flag set just above.
     */
    private void shareOrStartLive() {
        // the push starts on resume once the share screen returns
        shouldContinueRtmp = true;
        String userId = HkApplication.getInstance().getCurrentUserId();
        if (channel == 0) {
            ValidShareMessage message = new ValidShareMessage(userId, userId, videoID, "weibo");
            AppUtils.share(shareTitle, ApiClient.coverUrl(HkApplication.getInstance().getCurrentUser().avatar), shareUrl, SinaWeibo.NAME, shareTitle, message);
        } else if (channel == 1) {
            ValidShareMessage message = new ValidShareMessage(userId, userId, videoID, "qq");
            AppUtils.share(shareTitle, ApiClient.coverUrl(HkApplication.getInstance().getCurrentUser().avatar), shareUrl, QQ.NAME, shareTitle, message);
        } else if (channel == 2) {
            ValidShareMessage message = new ValidShareMessage(userId, userId, videoID, "qzone");
            AppUtils.share(shareTitle, ApiClient.coverUrl(HkApplication.getInstance().getCurrentUser().avatar), shareUrl, QZone.NAME, shareTitle, message);
        } else if (channel == 3) {
            ValidShareMessage message = new ValidShareMessage(userId, userId, videoID, "wx");
            AppUtils.share(shareTitle, ApiClient.coverUrl(HkApplication.getInstance().getCurrentUser().avatar), shareUrl, Wechat.NAME, shareTitle, message);
        } else if (channel == 4) {
            ValidShareMessage message = new ValidShareMessage(userId, userId, videoID, "wx_timeline");
            AppUtils.share(shareTitle, ApiClient.coverUrl(HkApplication.getInstance().getCurrentUser().avatar), shareUrl, WechatMoments.NAME, shareTitle, message);
        } else {
            startLivePush(videoID, shareUrl);
        }

    }

    /**
     * Implemented by the host activity; onViewCreated reads each value once.
     */
    public interface LiveRoomDataSource {
        String getVideoId();

        String getShareUrl();

        List<LiveGameInfo> getGames();
    }

    /**
     * Banner pages are drawable resource ids. createView inflates the item without a parent and
     * keeps its ImageView, and onBind sets the page's drawable on it.
     */
    private class BannerViewHolder implements com.zhouwei.mzbanner.holder.MZViewHolder<Integer> {
        private ImageView bannerImage;

        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.game_banner_item, null);
            bannerImage = (ImageView) view.findViewById(R.id.banner_image);

            return view;
        }

        @Override
        public void onBind(Context context, int i, Integer data) {
            bannerImage.setImageResource(data);
        }
    }
}
