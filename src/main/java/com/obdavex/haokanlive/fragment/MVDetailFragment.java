/*
 * Plays one music video inside a host activity and wraps it with details, comments, follow, share
 * and add-to-playlist actions. The host must implement MVHostCallback, which supplies the video
 * URL and the video's info record. Player events go through onPlayerEvent into both the portrait
 * and the landscape controller. The controllers call back into this fragment for play/pause,
 * seeking, fullscreen and back. Each network action keeps its own Request field: a new call
 * cancels the pending one, an error clears it, and onDestroy cancels them all. Back either leaves
 * landscape, asks for overlay permission, or hands playback to a floating window and leaves.
 */
package com.obdavex.haokanlive.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.adapter.MusicCollectAdapter;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.MVCommencement;
import com.obdavex.haokanlive.model.MVDetailInfo;
import com.obdavex.haokanlive.model.MusicCollect;
import com.obdavex.haokanlive.model.RecommendMV;
import com.obdavex.haokanlive.model.ResMVCommencemet;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.utils.PlayProgressStore;
import com.obdavex.haokanlive.utils.StringUtils;
import com.obdavex.haokanlive.utils.TimeFormatter;
import com.obdavex.haokanlive.view.mvcontroller.CommonVideoPreview;
import com.obdavex.haokanlive.view.mvcontroller.FloatingVideoWindow;
import com.obdavex.haokanlive.view.mvcontroller.HorizontalControllerView;
import com.obdavex.haokanlive.view.mvcontroller.VerticalControllerView;
import com.obdavex.haokanlive.view.widget.ConfirmDialog;
import com.obdavex.haokanlive.view.widget.EditContentDialog;
import com.ybao.pullrefreshview.view.PullableRecyclerView;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The fragment is the listener for three sources: sheet clicks from the playlist adapter,
 * operations from the landscape controller, and callbacks from the portrait controller.
 */
public class MVDetailFragment extends HkFragment implements MusicCollectAdapter.MusicCollectClickListener, HorizontalControllerView.ControllerOperationListener, VerticalControllerView.ControllerListener {

    public static final String TAG = MVFragment.class.getSimpleName();

    /**
     * Each Request field holds the in-flight call for one API action, so a repeated action can
     * cancel the previous call and onDestroy can cancel every pending one.
     */
    private Request musicCollectRequest;
    private Request createSheetRequest;
    private Request addSongRequest;
    private Request detailRequest;
    private Request commentListRequest;
    private Request sendCommentRequest;
    private Request favoriteRequest;

    /**
     * Takes no arguments because all video data is read from the host through MVHostCallback.
     */
    public static MVDetailFragment newInstance() {
        return new MVDetailFragment();
    }

    /**
     * Set in onAttach and read from onViewCreated onward, so attaching must happen before any view
     * or network work.
     */
    private MVHostCallback hostCallback;

    private CommonVideoPreview videoPreview;
    /**
     * Built once in initPlayer; the back path uses it to keep playback running after the fragment
     * leaves.
     */
    private FloatingVideoWindow floatingWindow;
    private VerticalControllerView verticalController;
    private HorizontalControllerView horizontalController;

    /**
     * Starts at 1 and is replaced by next_page from each comment-list response. loadMusicCollects
     * also sends it as the page of the sheet list.
     */
    private int nextPage = 1;
    /**
     * Set by the play-end event. Once it is true, back leaves without moving the player into the
     * floating window.
     */
    private boolean playEnded = false;
    private MVDetailInfo detailInfo;

    private FrameLayout videoContainer;
    /**
     * Portrait size of the video container, saved by onFullScreenClick and written back when back
     * is pressed in landscape.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * True in portrait and false in landscape; onControlsHidden re-applies fullscreen only while
     * it is false.
     */
    private boolean controlsVisible = true;

    private AlertDialog shareDialog, musicDialog, successDialog;

    /**
     * True while the user drags a seek bar, so that progress events do not overwrite the position
     * being chosen.
     */
    private boolean isSeeking = false;
    private boolean isLoading = false;
    private boolean isFirstShow = true;
    /**
     * Shared by onStopSeek and the progress throttle in onPlayerEvent. Stamping it on release
     * delays the next bar refresh by at least 500 ms, so the bar does not jump back to a position
     * reported before the seek took effect.
     */
    private long lastSeekTime;

    /**
     * Null until the first sheet-list load succeeds; showMusicCollectDialog refuses to open while
     * it is null.
     */
    private List<MusicCollect.ResMusicCollect> musicCollectList;
    private MusicCollectAdapter musicCollectAdapter;

    /**
     * Whole seconds, as the minute and second split shows. It starts from the stored position for
     * this URL, is refreshed by every progress event, and is handed to the floating window.
     */
    private int playProgress;
    private String videoUrl;
    private RecommendMV mvInfo;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host does not implement the callback, instead of failing later at
        // the first call through hostCallback.
        if (!(context instanceof MVHostCallback)) {
            throw new IllegalArgumentException();
        }

        hostCallback = (MVHostCallback) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mv_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read once here and reused for the titles, sharing and the floating window. The request
        // methods read the host again for the video id.
        mvInfo = hostCallback.getMVInfo();

        // The preview is built in code to fill the container, so it can later be removed from the
        // container and passed to the floating window as a single view.
        videoPreview = new CommonVideoPreview(getAppContext());
        videoPreview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoContainer = (FrameLayout) findViewByIdCompat(R.id.fl_video);
        videoContainer.addView(videoPreview);

        verticalController = (VerticalControllerView) findViewByIdCompat(R.id.vcv);
        verticalController.setOnVerticalControllerOpreationLlistener(this);
        horizontalController = (HorizontalControllerView) findViewByIdCompat(R.id.hcv);
        horizontalController.setOnHorControllerOperationListener(this);

        videoUrl = hostCallback.getVideoUrl();
        // Resume position is looked up by video URL, so the same video starts where it was last
        // left.
        playProgress = PlayProgressStore.getInstance().getProgress(videoUrl);
        videoPreview.play(videoUrl, playProgress, true, mvInfo);
        // Only play events are forwarded; network status reports are ignored.
        videoPreview.setPlayerListener(new CommonVideoPreview.PlayerListener() {
            @Override
            public void onPlayEvent(int event, Bundle extra) {
                MVDetailFragment.this.onPlayerEvent(event, extra);
            }

            @Override
            public void onNetStatus(Bundle info) {

            }
        });

        verticalController.setTitle(mvInfo.title);
        horizontalController.setTitle(mvInfo.title);
        // The floating window exists before any back press can need it. The detail and first
        // comment-page requests then run at the same time.
        initPlayer();
        loadData();
    }

    private void loadData() {
        loadMVDetail();
        loadComments();
    }

    /**
     * Cancels any pending comment request and fetches page nextPage for this video. On success it
     * advances nextPage and hands the list, average star and count to the portrait controller.
     */
    private void loadComments() {
        if (commentListRequest != null) {
            commentListRequest.cancel();
        }

        commentListRequest = ApiClient.getInstance().mvCommentList(hostCallback.getMVInfo().vid, nextPage, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                // Clears the field so the request is not cancelled again later. A null error means
                // onSuccess called this after a server error code had already been toasted, so no
                // second network message is shown.
                if (commentListRequest != null) {
                    commentListRequest.cancel();
                    commentListRequest = null;
                }
                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                int state = response.optInt("state");
                if (state == 0) {
                    ResMVCommencemet mvCommencemet = new ResMVCommencemet(response.optJSONObject("data"));
                    nextPage = mvCommencemet.next_page;
                    verticalController.loadItems(mvCommencemet.comment_list, mvCommencemet.avg_star, mvCommencemet.comment_num);
                } else {
                    // A non-zero state is turned into a readable message, then onError(null) runs
                    // only for the cleanup.
                    String error = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), error, 2000).show();
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(commentListRequest);
    }

    /**
     * Posts the rating and text for the current user. On success it builds the new entry locally
     * instead of reloading the list.
     */
    private void sendComment(final int rate, final String comment) {
        if (sendCommentRequest != null) {
            sendCommentRequest.cancel();
        }

        sendCommentRequest = ApiClient.getInstance().mvComment(HkApplication.getInstance().getCurrentUserId(), hostCallback.getMVInfo().vid, comment, rate, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (sendCommentRequest != null) {
                    sendCommentRequest.cancel();
                    sendCommentRequest = null;
                }
                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                int state = response.optInt("state");
                if (state == 0) {
                    MVCommencement mvCommencement = new MVCommencement();
                    // The local entry takes its id and avatar from the signed-in user and a
                    // client-side timestamp of now. It is inserted through setCommencement, so it
                    // shows before any reload.
                    mvCommencement.uid = HkApplication.getInstance().getCurrentUserId();
                    mvCommencement.avatar = HkApplication.getInstance().getCurrentUser().avatar;
                    mvCommencement.comment = comment;
                    mvCommencement.star = rate;
                    mvCommencement.time = TimeFormatter.format(System.currentTimeMillis());
                    verticalController.setCommencement(mvCommencement);
                    CustomToast.makeText(getHostActivityContext(), "", 2000).show();
                } else {
                    String error = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), error, 2000).show();
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(sendCommentRequest);
    }

    /**
     * Fetches the details for the current user and video; the data field is parsed from its string
     * form into MVDetailInfo.
     */
    private void loadMVDetail() {
        if (detailRequest != null) {
            detailRequest.cancel();
        }

        String userId = HkApplication.getInstance().getCurrentUserId();
        detailRequest = ApiClient.getInstance().mvInfo(userId, hostCallback.getMVInfo().vid, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (detailRequest != null) {
                    detailRequest.cancel();
                    detailRequest = null;
                }
                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                int state = response.optInt("state");
                if (state == 0) {
                    String jsonData = response.optString("data");
                    // detailInfo stays null until this succeeds. addFavorite checks for null
                    // before flipping the follow flag.
                    detailInfo = (MVDetailInfo) AppUtils.parseJson(jsonData, MVDetailInfo.class);
                    verticalController.setMVCommenceHead(detailInfo);
                } else {
                    String error = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), error, 2000).show();
                    onError(null);
                }

            }
        });
        ApiClient.addRequest(detailRequest);
    }


    private void initPlayer() {
        // Created once per view. The second argument is passed through unchanged.
        floatingWindow = new FloatingVideoWindow(getAppContext(), 0);
    }

    @Override
    public void onResumeState() {
        super.onResumeState();
        // The sheet list is reloaded on every resume, so the playlist dialog shows current data
        // when it is next opened.
        loadMusicCollects();
    }

    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both controllers are hidden, then all seven request fields are cancelled. Cancelled
        // Volley requests do not deliver, so no callback runs against the destroyed views.
        horizontalController.hide();
        verticalController.hide();

        if (addSongRequest != null) {
            addSongRequest.cancel();
            addSongRequest = null;
        }

        if (commentListRequest != null) {
            commentListRequest.cancel();
            commentListRequest = null;
        }

        if (createSheetRequest != null) {
            createSheetRequest.cancel();
            createSheetRequest = null;
        }
        if (detailRequest != null) {
            detailRequest.cancel();
            detailRequest = null;
        }
        if (favoriteRequest != null) {
            favoriteRequest.cancel();
            favoriteRequest = null;
        }
        if (musicCollectRequest != null) {
            musicCollectRequest.cancel();
            musicCollectRequest = null;
        }
        if (sendCommentRequest != null) {
            sendCommentRequest.cancel();
            sendCommentRequest = null;
        }
    }

    @Override
    public boolean handleBackPressed() {

        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // The container's existing params object is edited in place with the size saved by
            // onFullScreenClick. For example, a 1080x608 portrait container is set back to
            // 1080x608.
            ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
            params.width = videoWidth;
            params.height = videoHeight;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getAppContext())) {
            Toast.makeText(getAppContext(), "当前无权限，请授权！", Toast.LENGTH_SHORT).show();
            // The package URI opens the overlay settings page for this app. NEW_TASK is required
            // because the activity is started from the application context. The fragment stays on
            // screen, so back must be pressed again after permission is granted.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getAppContext().getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getAppContext().startActivity(intent);
        } else {
            // the stored mode is read, but video mode is always used
            AppUtils.getString(getAppContext(), "show_mode");
            String showMode = "show_video";
            if (showMode == null || TextUtils.isEmpty(showMode)) {
                // The first-time choice dialog: confirm stores video mode and deny stores audio
                // mode. Each choice then hands over to the floating window and leaves.
                final ConfirmDialog dialog = new ConfirmDialog(getHostActivityContext());
                dialog.setTitle("");
                dialog.setContent("");
                dialog.setConfirmAction("", new ConfirmDialog.OnConfirmClickListener() {
                    @Override
                    public void onConfirm() {
                        dialog.dismiss();
                        AppUtils.putString(getAppContext(), "show_mode", "show_video");
                        floatingWindow.show(playProgress, videoUrl, mvInfo, true, videoPreview);
                        handleActivityBack();
                    }
                });
                dialog.setDenyAction("", new ConfirmDialog.OnDenyClickListener() {
                    @Override
                    public void onDeny() {
                        dialog.dismiss();
                        AppUtils.putString(getAppContext(), "show_mode", "show_audio");
                        floatingWindow.show(playProgress, videoUrl, mvInfo, false, videoPreview);
                        handleActivityBack();
                    }
                });
                dialog.show();
            } else {
                if ("show_video".equals(showMode)) {
                    if (!playEnded) {
                        // The preview is detached from this fragment's container before the
                        // floating window receives it.
                        videoContainer.removeAllViews();
                        floatingWindow.show(playProgress, videoUrl, mvInfo, true, videoPreview);
                    }
                    // The screen is left even after playback ended; only the handoff is skipped.
                    handleActivityBack();
                } else if ("show_audio".equals(showMode)) {
                    if (!playEnded) {
                        videoContainer.removeAllViews();
                        floatingWindow.show(playProgress, videoUrl, mvInfo, false, videoPreview);
                    }
                    handleActivityBack();
                }
            }
        }

        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
        }
    }

    /**
     * Portrait shows the system UI and the portrait controller. Any other orientation hides the
     * system UI and shows the landscape controller. controlsVisible mirrors the choice.
     */
    public void onOrientationChanged(int requestedOrientation) {
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            controlsVisible = true;
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            verticalController.show();
            horizontalController.hide();
        } else {
            controlsVisible = false;
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            verticalController.hide();
            horizontalController.show();
        }
    }

    @Override
    public void onBackClick() {
        handleBackPressed();
    }

    @Override
    public void onPlayToggle(boolean playing) {
        // Both controllers are updated first so their play buttons match. The player then pauses
        // or resumes if it exists.
        horizontalController.setPlayState(playing);
        verticalController.setPlayState(playing);

        if (videoPreview != null) {
            if (!playing) {
                videoPreview.pause();
            } else {
                videoPreview.resume();
            }
        }
    }

    /**
     * Requests landscape, reads the display size, saves the container's current measured size, and
     * stretches the container params to the display size.
     */
    @Override
    public void onFullScreenClick() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        WindowManager windowManager = getActivity().getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int heightPixels = outMetrics.heightPixels;
        int widthPixels = outMetrics.widthPixels;
        Log.e("metrics", "heightPixels" + heightPixels);
        Log.e("metrics", "widthPixels" + widthPixels);

        ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
        int height = params.height;
        int width = params.width;
        int h = videoContainer.getMeasuredHeight();
        int w = videoContainer.getMeasuredWidth();

        Log.e("mTXCloudView", "width" + w);
        Log.e("mTXCloudView", "height" + h);
        // Measured sizes are saved rather than the params, because params may hold MATCH_PARENT or
        // WRAP_CONTENT instead of pixels.
        videoWidth = w;
        videoHeight = h;


        params.width = widthPixels;
        params.height = heightPixels;
    }

    @Override
    public void onCloseClick() {
        // Playback is released and the screen is left directly, without the floating-window
        // handoff that back performs.
        if (videoPreview != null) {
            videoPreview.release();
        }
        handleActivityBack();
    }

    @Override
    public void onStartSeek(SeekBar seekBar) {
        isSeeking = true;
    }

    @Override
    public void onProgressChange(SeekBar seekBar, int progress, boolean fromUser) {
        // Seconds are split into minutes and seconds for both labels. For example, 125 gives 2 and
        // 5, and a max of 250 gives 4 and 10.
        verticalController.setTimeText(String.format(Locale.CHINA, "", progress / 60, progress % 60), String.format(Locale.CHINA, "", seekBar.getMax() / 60, seekBar.getMax() % 60));
        horizontalController.setTimeText(String.format(Locale.CHINA, "", progress / 60, progress % 60), String.format(Locale.CHINA, "", seekBar.getMax() / 60, seekBar.getMax() % 60));
    }

    @Override
    public void onStopSeek(SeekBar seekBar) {
        if (videoPreview != null) {
            // The chosen position is applied first, then the stamp is set and the seeking flag
            // cleared, so progress events resume only after the new position is requested.
            videoPreview.setProgress(seekBar.getProgress());
        }
        lastSeekTime = System.currentTimeMillis();
        isSeeking = false;
    }

    @Override
    public void onCommentSend(int rate, String comment) {
        sendComment(rate, comment);
    }

    @Override
    public void onLoadMore() {
        // Opens the share sheet.
        showShareDialog();
    }

    private void onPlaybackEnded() {

    }

    private void setLoading(boolean loading) {

    }

    @Override
    public void onHeadInfo(MVDetailInfo detailInfo) {
        // Opens the add-to-playlist dialog.
        showMusicCollectDialog();
    }

    @Override
    public void onItemClick(String uid) {
        // Follows the given user.
        addFavorite(uid);
    }

    @Override
    public void onTagClick(String tag) {

    }

    @Override
    public void onOtherClick() {
        // Fetches the next comment page using the nextPage stored from the last response.
        loadComments();
    }

    /**
     * A full-width bottom sheet 114 dp tall. Its content is set after show(), so it replaces the
     * layout the dialog installs when it is shown.
     */
    private void showShareDialog() {
        View shareView = getActivity().getLayoutInflater().inflate(R.layout.layout_room_share, null);
        shareDialog = new AlertDialog.Builder(getActivity()).create();
        shareDialog.show();
        Window window = shareDialog.getWindow();
        if (window != null) {
            window.setContentView(shareView);
            WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
            windowLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            windowLayoutParams.height = AppUtils.dpToPx(getContext(), 114);
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawableResource(android.R.color.white);
            window.setAttributes(windowLayoutParams);
        }

        View ll_share_weibo = shareView.findViewById(R.id.ll_share_weibo);
        View ll_share_qq = shareView.findViewById(R.id.ll_share_qq);
        View ll_share_space = shareView.findViewById(R.id.ll_share_space);
        View ll_share_weichat = shareView.findViewById(R.id.ll_share_weichat);
        View ll_share_friendcircle = shareView.findViewById(R.id.ll_share_friendcircle);

        ll_share_weibo.setOnClickListener(shareClickListener);
        ll_share_qq.setOnClickListener(shareClickListener);
        ll_share_space.setOnClickListener(shareClickListener);
        ll_share_weichat.setOnClickListener(shareClickListener);
        ll_share_friendcircle.setOnClickListener(shareClickListener);
    }

    /**
     * A centered dialog on a transparent background. Callers dismiss it 1500 ms later through
     * uiHelper.
     */
    private void showSuccessDialog() {
        View successView = getActivity().getLayoutInflater().inflate(R.layout.layout_succesful_dialog, null);
        successDialog = new AlertDialog.Builder(getActivity()).create();
        successDialog.show();
        Window window = successDialog.getWindow();
        if (window != null) {
            window.setContentView(successView);
            WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
            windowLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            windowLayoutParams.height = AppUtils.dpToPx(getContext(), (float) -1);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setAttributes(windowLayoutParams);
        }
    }

    /**
     * Maps the tapped row's id to a share platform name. An unknown id leaves the name empty and
     * does nothing. A match closes the sheet and passes the video's uid, vid, cover URL, share
     * URL, share text and title to AppUtils.shareMv.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String platform = "";

            switch (view.getId()) {
                case R.id.ll_share_weibo:
                    platform = SinaWeibo.NAME;
                    break;
                case R.id.ll_share_qq:
                    platform = QQ.NAME;
                    break;
                case R.id.ll_share_space:
                    platform = QZone.NAME;
                    break;
                case R.id.ll_share_weichat:
                    platform = Wechat.NAME;
                    break;
                case R.id.ll_share_friendcircle:
                    platform = WechatMoments.NAME;
                    break;
            }

            if (!StringUtils.isEmpty(platform)) {
                CustomToast.makeText(getContext(), "", 2000).show();
                shareDialog.dismiss();
                //分享
                AppUtils.shareMv(mvInfo.uid, mvInfo.vid, platform, ApiClient.coverUrl(mvInfo.avatar), mvInfo.share_url, getResources().getString(R.string.share_content), mvInfo.share_title);
            }
        }
    };

    @Override
    public void onControlsHidden() {
        // Fullscreen is re-applied each time the controller hides, but only in landscape, because
        // the system can clear that flag after user interaction.
        if (!controlsVisible) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onLandscapeBackClick() {
        // Landscape back and exit-fullscreen both go through handleBackPressed, whose first branch
        // returns to portrait.
        handleBackPressed();
    }

    @Override
    public void onExitFullScreenClick() {
        handleBackPressed();
    }

    /**
     * Loads the current user's sheets and replaces musicCollectList. If the dialog has been opened
     * before, its adapter is updated in place.
     */
    private void loadMusicCollects() {
        if (musicCollectRequest != null) {
            musicCollectRequest.cancel();
        }

        musicCollectRequest = ApiClient.getInstance().sheetList(HkApplication.getInstance().getCurrentUser().uid, nextPage, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (musicCollectRequest != null) {
                    musicCollectRequest.cancel();
                    musicCollectRequest = null;
                }
                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                int state = response.optInt("state");
                if (state == 0) {
                    MusicCollect musicCollect = new MusicCollect(response);
                    musicCollectList = musicCollect.resMusicCollectList;
                    if (musicCollectAdapter != null) {
                        musicCollectAdapter.updateData(musicCollectList, true);
                    }
                } else {
                    String error = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), error, 2000).show();
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(musicCollectRequest);
    }

    private void addSongToSheet(String vid, String sheetId) {
        if (addSongRequest != null) {
            addSongRequest.cancel();
        }

        // The single video id is wrapped as a JSON array string; for example, abc becomes ["abc"].
        String vids = "[\"" + vid + "\"]";
        addSongRequest = ApiClient.getInstance().addSheetVideo(HkApplication.getInstance().getCurrentUser().uid, sheetId, vids, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (addSongRequest != null) {
                    addSongRequest.cancel();
                    addSongRequest = null;
                }
                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                int state = response.optInt("state");
                if (state == 0) {
                    // The playlist dialog is open here, because this call is reached only from a
                    // sheet click inside it. It closes before the success dialog appears.
                    musicDialog.dismiss();
                    showSuccessDialog();
                    uiHelper.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            successDialog.dismiss();
                        }
                    }, 1500);
                } else {
                    String error = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), error, 2000).show();
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(addSongRequest);
    }

    /**
     * Creates a sheet with the given name and null for the third argument.
     */
    private void createSheet(final String sheetName) {
        if (createSheetRequest != null) {
            createSheetRequest.cancel();
        }

        createSheetRequest = ApiClient.getInstance().createSheet(HkApplication.getInstance().getCurrentUser().uid, sheetName, null, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (createSheetRequest != null) {
                    createSheetRequest.cancel();
                    createSheetRequest = null;
                }
                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                int state = response.optInt("state");
                if (state == 0) {
                    showSuccessDialog();
                    uiHelper.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            successDialog.dismiss();
                        }
                    }, 1500);
                    // showCreateSheetDialog dismissed the playlist dialog. It is reloaded and
                    // shown again so the new sheet appears once the reload's updateData arrives.
                    if (musicDialog != null) {
                        loadMusicCollects();
                        musicDialog.show();
                    }

                } else {
                    String error = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), error, 2000).show();
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(createSheetRequest);
    }

    private void showMusicCollectDialog() {
        // The dialog will not open until a sheet list has loaded; a toast is shown instead.
        if (musicCollectList == null) {
            CustomToast.makeText(getContext(), "", 2000).show();
        } else {
            View musicView = getActivity().getLayoutInflater().inflate(R.layout.layout_choose_musicc_dailog, null);
            musicDialog = new AlertDialog.Builder(getActivity()).create();
            musicDialog.show();
            Window window = musicDialog.getWindow();
            if (window != null) {
                window.setContentView(musicView);
                WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
                windowLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                windowLayoutParams.height = AppUtils.dpToPx(getContext(), (float) -1);
                window.setGravity(Gravity.BOTTOM);
                window.setBackgroundDrawableResource(android.R.color.white);
                window.setAttributes(windowLayoutParams);
            }
            LinearLayout newMusicCollect = (LinearLayout) musicView.findViewById(R.id.ll_add_music_collect);
            PullableRecyclerView pull_recycler_view = (PullableRecyclerView) musicView.findViewById(R.id.pull_recycler_view);
            TextView tvCancel = (TextView) musicView.findViewById(R.id.tv_cancel);
            pull_recycler_view.setLayoutManager(new LinearLayoutManager(getContext()));
            // A new adapter is built each time the dialog opens. loadMusicCollects always updates
            // the latest one.
            musicCollectAdapter = new MusicCollectAdapter(getHostActivityContext(), musicCollectList);
            musicCollectAdapter.setListener(this);
            pull_recycler_view.setAdapter(musicCollectAdapter);
            pull_recycler_view.setItemAnimator(new DefaultItemAnimator());
            newMusicCollect.setOnClickListener(dialogClickListener);
            tvCancel.setOnClickListener(dialogClickListener);
        }
    }

    private void showCreateSheetDialog() {
        // The playlist dialog is only dismissed, not discarded, so createSheet can show it again.
        if (musicDialog != null && musicDialog.isShowing()) {
            musicDialog.dismiss();
        }
        final EditContentDialog dialog = new EditContentDialog(getContext());
        dialog.setTitle("");
        dialog.setHint("");
        dialog.setDenyAction("", new EditContentDialog.OnEditCancelListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });

        dialog.setConfirmAction("", new EditContentDialog.OnEditConfirmListener() {
            @Override
            public void onConfirm(String sheetName) {
                // A null or empty name keeps the dialog open with a toast; only a non-empty name
                // closes it and creates the sheet.
                if (sheetName == null || sheetName.length() == 0) {
                    CustomToast.makeText(getContext(), "", 2000).show();
                } else {
                    dialog.dismiss();
                    createSheet(sheetName);
                }
            }
        });
        dialog.show();
    }

    private View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The two clickable views are told apart by type: the add-sheet row is a LinearLayout
            // and cancel is a TextView.
            if (view instanceof LinearLayout) {
                showCreateSheetDialog();
            } else if (view instanceof TextView) {
                musicDialog.dismiss();
            }
        }
    };

    @Override
    public void onMusicCollectClick(MusicCollect.ResMusicCollect resMusicCollect) {
        // Adds the current video to the tapped sheet, using the video id read from the host.
        addSongToSheet(hostCallback.getMVInfo().vid, resMusicCollect.sheet_id);
    }


    private void onPlayerEvent(int event, Bundle extra) {

        // 2005: play progress, -2301: network disconnected, 2006: play end
        if (event == 2005) {
            // playProgress is stored on every event even when the UI update is throttled, so the
            // floating window always receives the latest position.
            if (!isSeeking) {
                playProgress = extra.getInt("EVT_PLAY_PROGRESS");
                int playDuration = extra.getInt("EVT_PLAY_DURATION");
                long time = System.currentTimeMillis();
                // Bars and labels refresh at most once per 500 ms. For example, events 200 ms and
                // then 600 ms after the last refresh update only on the second. Math.abs keeps the
                // check working if the clock steps backward.
                if (Math.abs(time - lastSeekTime) >= 500) {
                    lastSeekTime = time;
                    verticalController.setSeekBarProgress(playProgress);
                    verticalController.setSeekBarMax(playDuration);
                    horizontalController.setSeekBarProgress(playProgress);
                    horizontalController.setSeekBarMax(playDuration);
                    verticalController.setTimeText(String.format(Locale.CHINA, "", playProgress / 60, playProgress % 60), String.format(Locale.CHINA, "", playDuration / 60, playDuration % 60));
                    horizontalController.setTimeText(String.format(Locale.CHINA, "", playProgress / 60, playProgress % 60), String.format(Locale.CHINA, "", playDuration / 60, playDuration % 60));
                }
            }
        } else if (event != -2301 && event == 2006) {
            // Marks the end so back skips the floating-window handoff, and clears the loading
            // state.
            playEnded = true;
            setLoading(false);
            isLoading = false;
            onPlaybackEnded();
        }

    }


    /**
     * Cancels any pending follow request, then returns without a new one if either user id is
     * empty. Failures are silent: onError only clears the field.
     */
    public void addFavorite(final String uid) {

        if (favoriteRequest != null) {
            favoriteRequest.cancel();
        }

        if (StringUtils.isEmpty(uid) || StringUtils.isEmpty(HkApplication.getInstance().getCurrentUserId())) {
            return;
        }

        favoriteRequest = ApiClient.getInstance().follow(HkApplication.getInstance().getCurrentUserId(), uid, new ApiCallback<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                if (favoriteRequest != null) {
                    favoriteRequest.cancel();
                    favoriteRequest = null;
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                int state = response.optInt("state");
                if (state == 0) {
                    // The head row is redrawn from the details, so their flag flips with the label
                    // ("0" reads as followed).
                    if (detailInfo != null) {
                        detailInfo.follow = "0".equals(detailInfo.follow) ? "1" : "0";
                    }
                    // The portrait controller flips its follow label to match the flipped flag.
                    verticalController.toggleFollow();
                } else {
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(favoriteRequest);
    }

    /**
     * The host contract: the URL to play and the video's info record. Both are read in
     * onViewCreated, and getMVInfo is read again by each request that needs the video id.
     */
    public interface MVHostCallback {

        String getVideoUrl();

        RecommendMV getMVInfo();
    }
}
