/*
 * Runs the screen where a user previews a local video, picks a cover image, writes a title with
 * #topic# tags, and starts the upload. onViewCreated reads the video path from the arguments,
 * finds the views, binds listeners and hands the path to the video view; onPrepared then sizes and
 * starts playback and begins a once-a-second message-1 tick that drives the seek bar. A cover
 * comes from the camera (request 4) or the gallery (request 5), then goes through a crop (request
 * 6) whose output lands in imageUri, which becomes coverUri. The upload button checks wifi and the
 * inputs, fetches a signature, compresses and uploads the cover, and on success (message 7) hands
 * an UploadVideoInfo to UploadService.
 */
package com.obdavex.haokanlive.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.AddTopicActivity;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.log.Logger;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.model.CosSignature;
import com.obdavex.haokanlive.model.UploadVideoInfo;
import com.obdavex.haokanlive.service.UploadService;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.bottomsheet.BottomSheetLayout;
import com.obdavex.haokanlive.view.superlink.SuperLinkTextView;
import com.obdavex.haokanlive.view.widget.SelectCoverView;
import com.obdavex.haokanlive.view.widget.TextureVideoView;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.FileUploadTask;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Description: 上传视频选取封面页
 */
public class UploadVideoFragment extends HkFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        SelectCoverView.OnCoverSelectListener, TextureVideoView.MediaPlayerListener {
    public static final String TAG = UploadVideoFragment.class.getSimpleName();
    /**
     * Set from checkPermissions when the view is created, and set true in
     * onRequestPermissionsResult when request code 2 comes back with no denial.
     */
    private boolean permissionsGranted;

    /**
     * Built anew by requestUploadSignature on each attempt with a non-empty user id;
     * uploadFileToCos uses it, so it must run after that.
     */
    private UploadManager uploadManager;

    /**
     * Collects upload data over the screen's life: blank coordinates at creation, duration in
     * onPrepared, and title, paths, file name and direction in startUploadService.
     */
    private UploadVideoInfo uploadInfo;

    // 封面选择View
    private SelectCoverView coverSelector;

    // 控件
    private TextView locationView;// 位置显示View
    private ImageView coverView;// 封面View
    private EditText titleEdit;// 标题编辑View
    private ImageView controlView;// 控制View
    private TextView uploadButton;// 上传按钮

    private String userId;
    private TextureVideoView videoView;// 视频播放View
    private SeekBar progressBar;// 进度条
    private BottomSheetLayout bottomSheet;

    // 数据
    private int currentPosition;
    /**
     * Toggled only by the control view; it starts false because onPrepared starts playback on its
     * own.
     */
    private boolean paused;

    private String videoPath;
    private String videoTitle;
    /**
     * Set in onPrepared; message 1 reads its position.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Video length in milliseconds from onPrepared; it is the divisor when turning a position into
     * a 0–100 seek bar value.
     */
    private int duration;
    private int screenWidth;
    private int screenHeight;
    private int videoWidth;
    private int videoHeight;

    /**
     * File Uri of the most recent temp file from createTempImageFile; the camera and the crop both
     * write their output into it.
     */
    private Uri imageUri;
    /**
     * Stays null until a crop returns with request 6; the upload button refuses to continue while
     * it is null or empty.
     */
    private Uri coverUri;
    private File tempImageFile;

    /**
     * The signature request in flight; it is cancelled before a new one starts, on error, and when
     * the view is destroyed.
     */
    private Request request;

    /**
     * Link-styled form of the title that was last written back into the title edit.
     */
    private CharSequence titleText;
    private SuperLinkTextView superLinkView;
    private String topic;
    /**
     * Set just before each programmatic setText so the watcher skips exactly the one onTextChanged
     * call it causes and clears the flag, which stops handleTitleInput from reacting to its own
     * edits.
     */
    private boolean ignoreTextChange = false;

    /**
     * Generated in uploadCover; used as the cover's remote name and passed on to the service.
     */
    private String fileName;

    /**
     * "1" when the video is wider than tall, otherwise "0" (square included); sent as the upload
     * direction.
     */
    private String orientation;


    /**
     * Callers must set arguments holding "upload_video_path", since onViewCreated reads
     * getArguments() without a null check.
     */
    public static UploadVideoFragment newInstance() {
        return new UploadVideoFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the child views are looked up later in initViews.
        View view = inflater.inflate(R.layout.upload_video_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        uploadInfo = new UploadVideoInfo();

        // 定位获取不到
        resetLocation();
        // The result is kept so the upload button can ask again if anything is still missing.
        permissionsGranted = checkPermissions();
        // 获取本地视频路径
        Bundle bundle = getArguments();
        // May be null, in which case initVideoView leaves the video view unset.
        videoPath = bundle.getString("upload_video_path");

        // 屏幕宽高信息
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // 自动弹出键盘
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                ((InputMethodManager) titleEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(titleEdit, 0);
            }
        }, 300); // 延迟300ms

        // Order matters: bindListeners and initVideoView both use the fields initViews assigns.
        initViews();
        bindListeners();
        initVideoView();
    }

    // 定位获取不到
    private void resetLocation() {
        // No position is gathered here, so both coordinates are sent as empty strings.
        uploadInfo.mLat = "";
        uploadInfo.mLong = "";
    }

    // 初始化视频View
    private void initVideoView() {
        // Without a path no listener is set, so no playback callbacks reach this fragment.
        if (videoPath == null) {
            return;
        }

        // 设置缩放类型
        videoView.setScaleType(TextureVideoView.ScaleType.TOP);
        // 设置视频数据源
        videoView.setDataSource(videoPath);
        // 设置视频监听回调
        videoView.setListener(this);
    }

    @Override
    public void onResumeState() {
        super.onResumeState();

        // A position of zero or less means playback never ticked, so there is nothing to restore.
        if (currentPosition <=0) {
            return;
        }

        videoView.start();
        // Multiplying before dividing keeps integer precision: position 15000 of 60000 gives
        // 15000*100/60000 = 25.
        progressBar.setProgress(currentPosition * 100 / duration);
        videoView.seekTo(currentPosition);
        // Restarts the one-second tick that onPauseCleanup removed.
        uiHandler.sendEmptyMessage(1);
    }

    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();
        if (uiHandler != null) {
            // Removes only the tick; queued upload results (messages 7 and 8) stay in the queue.
            uiHandler.removeMessages(1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (request != null) {
            // Cancels the signature request so it no longer runs against a torn-down view.
            request.cancel();
            request = null;
        }
    }

    // 初始化控件
    private void initViews() {
        locationView = (TextView) findViewByIdCompat(R.id.tv_location);// 位置显示
        coverView = (ImageView) findViewByIdCompat(R.id.iv_add_cover);// 封面View
        titleEdit = (EditText) findViewByIdCompat(R.id.et_live_title);// 标题编辑View
        controlView = (ImageView) findViewByIdCompat(R.id.iv_upload_control);// 控制View
        uploadButton = (TextView) findViewByIdCompat(R.id.tv_upload_video);// 上传按钮
        videoView = (TextureVideoView) findViewByIdCompat(R.id.tvv_video);// 视频播放View
        progressBar = (SeekBar) findViewByIdCompat(R.id.sb_upload_progress);// 进度条
        bottomSheet = (BottomSheetLayout) findViewByIdCompat(R.id.bottom_sheet_layout);// 底部
        // Both views are built in code rather than found in the layout: the cover selector is
        // shown inside the bottom sheet, and the link view is used only for its toLinkText
        // conversion.
        coverSelector = new SelectCoverView(getHostActivityContext());
        superLinkView = new SuperLinkTextView(getHostActivityContext());
    }

    // 绑定监听器
    private void bindListeners() {
        // All three clicks go to onClick, which tells them apart by reference.
        coverView.setOnClickListener(this);
        controlView.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(this);
        // The selector reports back through onTakePhoto, onPickPhoto and onCancel.
        coverSelector.setListener(this);

        // 光标监听
        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Each time the title gains focus the topic picker opens again.
                if (hasFocus) {
                    openTopicPicker();
                }
            }
        });

        // 输入监听
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Programmatic edits only consume the flag; only real typing reaches
                // handleTitleInput.
                if (!ignoreTextChange) {
                    handleTitleInput(s, before);
                } else {
                    ignoreTextChange = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    // 输入处理
    private void handleTitleInput(CharSequence s, int before) {
        // Rewrites the whole title as filtered, link-styled text and puts the cursor at the end;
        // that setText fires onTextChanged at once, which consumes the flag set just before.
        titleText = superLinkView.toLinkText(AppUtils.filterText(s.toString()));
        ignoreTextChange = true;
        titleEdit.setText(titleText);
        titleEdit.setSelection(titleText.length());
        // Length and '#' count come from the raw input s, not from the filtered text.
        int textLength = s.toString().length();

        String lastAppend = "";

        int twoFlagCount = countOccurrences(s.toString(), "#");
        if (textLength != 0) {
            lastAppend = s.toString().substring(textLength - 1, textLength);
        }

        // Opens the picker only when the last character is '#', the change inserted without
        // replacing (before is 0), and the '#' count is odd, so the mark opens a topic: "trip#"
        // has one and triggers it, "#beach#" has two and does not.
        if (lastAppend.equals("#") && (before == 0) && !(twoFlagCount % 2 == 0)) {
            // The typed '#' is dropped because onActivityResult appends the chosen topic with its
            // own pair of '#'.
            String cleanString = s.toString().substring(0, textLength - 1);
            titleText = superLinkView.toLinkText(AppUtils.filterText(cleanString));
            // A second programmatic write, so the flag is set again for its own onTextChanged
            // call.
            ignoreTextChange = true;
            titleEdit.setText(titleText);
            titleEdit.setSelection(titleText.length());
            openTopicPicker();
        }
    }

    /**
     * 统计单个字符串中出现某子串的个数
     *
     * @param src      原始字符串
     * @param pattern  子串
     * @return 出现的个数
     */
    public int countOccurrences(String src, String pattern) {
        // Compares each single character, as a one-character string, to the pattern, so only a
        // one-character pattern can match; "a#b#" with "#" gives 2, and an empty source gives 0.
        char[] chars = src.toCharArray();
        int index = 0;
        int count = 0;
        while (index < src.length()) {
            String ch = String.valueOf(chars[index]);
            if (ch.equals(pattern)) {
                count++;
            }
            index++;
        }
        return count;
    }

    // 打开话题选择界面
    public void openTopicPicker() {
        Intent intent = new Intent();
        intent.setClass(getHostActivityContext(), AddTopicActivity.class);
        // Request code 100; onActivityResult expects result code 1 with a "topic" extra.
        startActivityForResult(intent, 100);
    }

    @Override
    public void onClick(View v) {
        if (v == coverView) {
            // 隐藏键盘
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
            }
            bottomSheet.showSheet(coverSelector);
        }

        if (v == controlView) {
            // Swaps the icon to match the new state: the pause icon while playing, the play icon
            // while paused.
            if (paused) {
                videoView.start();
                controlView.setImageResource(R.drawable.ic_upload_pause);
                paused = false;
            } else {
                videoView.pause();
                controlView.setImageResource(R.drawable.ic_upload_play);
                paused = true;
            }
        }

        if (v == uploadButton) {
            // Uploads happen only on wifi; otherwise the dialog just offers to dismiss itself.
            if (!AppUtils.isWifiConnected(getHostActivityContext())) {
                SweetAlertDialog dialog = new SweetAlertDialog(getHostActivityContext());
                dialog.setContentText("请切换到wife网络后上传")
                        .setConfirmText("确定")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        });
                dialog.show();
            } else {
                if (!permissionsGranted) {
                    // The request is asynchronous, so the checks below go ahead without waiting
                    // for its answer.
                    checkPermissions();
                }
                videoTitle = titleEdit.getText().toString();

                // Checks run in order (video path, cover, title); the first failure shows a toast
                // and stops.
                if (TextUtils.isEmpty(videoPath)) {
                    CustomToast.makeText(getContext(), "视频不存在！", 2000).show();

                } else if (coverUri == null || TextUtils.isEmpty(coverUri.toString())) {
                    CustomToast.makeText(getContext(), "请选择图片哦！", 2000).show();

                } else if (TextUtils.isEmpty(videoTitle)) {
                    CustomToast.makeText(getContext(), "请输入标题文字哦！", 2000).show();

                } else {
                    requestUploadSignature();
                }
            }
        }
    }

    // 从Server获取腾讯上传视频的签名
    private void requestUploadSignature() {
        // The user id is stored because uploadCover also uses it to seed the cover file name.
        userId = HkApplication.getInstance().getCurrentUserId();

        // Only one signature request is kept in flight.
        if (request != null) {
            request.cancel();
        }

        // With no signed-in user nothing happens and no message is shown.
        if (!TextUtils.isEmpty(userId)) {
            uploadManager = new UploadManager(getHostActivityContext(), "YOUR_APP_ID", Const.FileType.File, "qcloudphoto");
            // The request is stored in the same expression that queues it, so the callbacks and
            // onDestroyView can cancel it.
            ApiClient.addRequest(request = ApiClient.getInstance().cosSignature(userId, "1", new ApiCallback<JSONObject>() {
                @Override
                public void onError(VolleyError error) {
                    cancelDialog(progressDialog);
                    if (request != null) {
                        request.cancel();
                        request = null;
                    }

                    // A null error comes from onSuccess on a nonzero state, which has already
                    // shown its own toast, so only cleanup runs.
                    if (error != null) {
                        showNetworkError(error);
                    }
                }

                @Override
                public void onSuccess(JSONObject response) {
                    // State 0 means success; any other state is mapped to a message by
                    // ErrorMessages, then the error path is reused for cleanup.
                    int state = response.optInt("state");
                    if (state == 0) {
                        CosSignature cosSignature = (CosSignature) AppUtils.parseJson(response.optString("data"),
                                CosSignature.class);

                        // If the data cannot be parsed, the chain stops here with no message.
                        if (cosSignature != null) {
                            uploadCover(cosSignature.signature);
                        }
                    } else {
                        String message = ErrorMessages.getErrorMessage(state, getAppContext());
                        CustomToast.makeText(getContext(), message, 2000).show();
                        onError((VolleyError) null);
                    }
                }
            }));

        }
    }


    // 上传封面
    private void uploadCover(String sign) {
        // coverUri is a file uri from createTempImageFile, so URI.create turns it back into a
        // local File.
        File coverFile = new File(URI.create(coverUri.toString()));
        // Seeded with the current time plus the user id, then hashed to get a name.
        fileName = System.currentTimeMillis() + userId;
        String middle = AppUtils.hashString(fileName);
        // Takes 16 characters: indexes 8 to 23 when the hash is longer than 24, otherwise the
        // first 16, so the hash must be at least 16 long; a 32-character hash uses its middle
        // slice.
        if (middle.length() > 24) {
            fileName = middle.substring(8, 24) + ".png";
        } else {
            fileName = middle.substring(0, 16) + ".png";
        }

        // Compresses in place to 640 by 640 bounds, so both the uploaded cover and the coverUri
        // later passed to the service refer to the compressed file.
        AppUtils.compressImage(coverFile.getAbsolutePath(), coverFile.getAbsolutePath(), 640, 640);
        uploadFileToCos(sign, coverFile, "cover", fileName);
    }

    private void uploadFileToCos(String sign, final File file, String type, String fileName) {
        // The remote path joins type and name, for example "/cover/<16 chars>.png".
        FileUploadTask coverUploadTask = new FileUploadTask("picture", file.getAbsolutePath(), "/" + type + "/" + fileName, null,
                new IUploadTaskListener() {
                    @Override
                    public void onUploadSucceed(FileInfo result) {
                        Log.e(TAG, result.toString());
                        // Upload callbacks may run off the main thread, so success is posted as
                        // message 7 and handled on the ui handler, which a closed screen has
                        // dropped.
                        if (uiHandler != null) {
                            uiHandler.sendEmptyMessage(7);
                        }
                    }

                    @Override
                    public void onUploadFailed(int errorCode, String errorMessage) {
                        // Posted as message 8 for the same reason as success, as a toast needs
                        // the main thread.
                        if (uiHandler != null) {
                            uiHandler.sendEmptyMessage(8);
                        }
                        Logger.log(TAG, errorMessage);
                    }

                    @Override
                    public void onUploadProgress(long totalSize, long sendSize) {
                        // Progress is only logged; the screen shows no cover upload progress.
                        Logger.log(TAG, totalSize + "  " + sendSize);
                    }

                    @Override
                    public void onUploadStateChange(ITask.TaskState currentState) {
                    }
                });

        // The signature must be attached before the task is queued.
        coverUploadTask.setAuth(sign);
        uploadManager.upload(coverUploadTask);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Kept so the message-1 tick can read the current position.
        mediaPlayer = mp;

        videoWidth = mp.getVideoWidth();// 视频原始宽
        videoHeight = mp.getVideoHeight();// 视频原始高
        if (videoWidth > videoHeight) {
            orientation = "1";
        } else {
            orientation = "0";
        }
        // Both stay zero when the player reports no size.
        int resultWidth = 0;
        int resultHeight = 0;

        if (videoHeight > 0 && videoWidth > 0) {
            // 竖向视频
            if (videoHeight > videoWidth) {
                // (screenHeight/videoHeight) > (screenWidth/videoWidth))
                if (screenHeight * videoWidth > screenWidth * videoHeight) {
                    resultHeight = screenHeight;
                    resultWidth = screenHeight * videoWidth / videoHeight;

                } else {
                    resultWidth = screenWidth;
                    // Otherwise the width fills the screen: a 720x1280 video on 1080x1920 gives
                    // 1080 by 1080*1280/720 = 1920.
                    resultHeight = screenWidth * videoHeight / videoWidth;
                }

            // 横向视频 旋转90°
            } else {
                // A landscape video is rotated so its long side runs along the screen height; a
                // 1920x1080 video on a 1080x1920 screen gets 1920 by 1920*1080/1920 = 1080.
                videoView.setRotation(90f);
                if (screenHeight * videoWidth > screenWidth * videoHeight) {
                    resultWidth = screenHeight;
                    resultHeight = screenHeight * videoHeight / videoWidth;
                }
            }
        }

        // Duration is in milliseconds and is stored in the upload info as a string.
        duration = videoView.getDuration();
        uploadInfo.duration = duration + "";
        Log.e(TAG, duration+"");
        videoView.setVideoSize(resultWidth, resultHeight);
        // Playback starts at once, matching paused starting out false.
        videoView.start();
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onVideoStop() {
    }

    @Override
    public boolean handleUiMessage(Message msg, int timeout, boolean triggerStopHandling) {
        switch (msg.what) {
            case 1:
                // Message 1 is the progress tick, 7 a finished cover upload and 8 a failed one.
                currentPosition = mediaPlayer.getCurrentPosition();
                progressBar.setProgress(currentPosition * 100 / duration);
                // The tick reschedules itself every 1000 ms; the chain stops only when
                // onPauseCleanup removes message 1.
                uiHandler.sendEmptyMessageDelayed(1, 1000);
                break;

            case 7:
                startUploadService();
                break;

            case 8:
                CustomToast.makeText(getContext(), "上传图片失败", 2000).show();
                break;

            default:
                break;
        }

        // Every message is still passed on to the base handler after local handling.
        return super.handleUiMessage(msg, timeout, triggerStopHandling);
    }

    private void startUploadService() {
        uploadButton.setBackgroundColor(Color.parseColor("#ff009a81"));
        CustomToast.makeText(getContext(), "视频正在上传中...", 3500).show();
        // The button is disabled so the same video cannot be submitted twice.
        uploadButton.setClickable(false);

        uploadInfo.videoTitle = videoTitle;
        uploadInfo.videoUri = videoPath;
        // coverUri here is the file Uri of the cover that uploadCover compressed and sent.
        uploadInfo.coverUri = coverUri.toString();
        uploadInfo.fileName = fileName;
        uploadInfo.direction = orientation;

        Intent intent = new Intent(getHostActivityContext(), UploadService.class);
        // UploadService receives the whole info object under "video_info" and does the video
        // upload; this fragment does not follow its progress.
        intent.putExtra("video_info", uploadInfo);
        getHostActivityContext().startService(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The topic picker returns the custom result code 1 rather than RESULT_OK, and a non-null
        // data intent.
        if (requestCode == 100 && resultCode == 1) {
            topic = "#" + data.getStringExtra("topic") + "#";// 添加的话题

            String oldTitle = titleEdit.getText().toString().trim();// 老标题
            // The topic is appended to the trimmed title: "my trip" and "beach" give "my
            // trip#beach#".
            String newTitle = oldTitle + topic;
            titleText = superLinkView.toLinkText(AppUtils.filterText(newTitle));
            // The flag keeps the watcher from treating the trailing '#' of the topic as a typed
            // one.
            ignoreTextChange = true;
            titleEdit.setText(titleText);
            titleEdit.setSelection(titleText.length());

        }

        // Codes 4 (camera), 5 (gallery) and 6 (crop) make up the cover flow, handled apart from
        // the topic result above.
        switch (requestCode) {
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    if (imageUri != null) {
                        // The camera wrote into imageUri, and the crop reads that same Uri and
                        // writes its output back into it.
                        cropImage(getHostActivityContext(), imageUri, 6);
                        if (bottomSheet != null) {
                            bottomSheet.dismissSheet();
                        }
                    }

                }
                break;

            case 5:
                if (resultCode == Activity.RESULT_OK) {
                    // The gallery returns a content Uri in data; the crop reads it and writes into
                    // the temp file behind imageUri, so createTempImageFile must have run.
                    if (imageUri != null && data.getData() != null) {
                        cropImage(getHostActivityContext(), data.getData(), 6);
                        if (bottomSheet != null) {
                            bottomSheet.dismissSheet();
                        }
                    }

                }
                break;

            case 6:
                if (resultCode == Activity.RESULT_OK) {
                    if (imageUri != null) {
                        // The crop output in imageUri becomes the cover that the upload button
                        // checks for.
                        coverView.setImageURI(imageUri);
                        coverUri = imageUri;
                        if (bottomSheet != null) {
                            bottomSheet.dismissSheet();
                        }
                    }

                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onTakePhoto() {
        // On API 23+ permission requests are asynchronous; without the camera permission, the
        // camera opens only once it is granted.
        if (Build.VERSION.SDK_INT >= 23) {
            requestStoragePermission();
            // The temp file is made before the camera check so imageUri is ready when the camera
            // opens later from the permission callback.
            createTempImageFile();
            if (getHostActivityContext().checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestCameraPermission();
                return;
            }
            openCamera();
        } else {
            createTempImageFile();
            openCamera();
        }

    }

    @Override
    public void onPickPhoto() {
        if (Build.VERSION.SDK_INT >= 23) {
            // The storage request is not awaited; the gallery opens right away.
            requestStoragePermission();
            createTempImageFile();
            openGallery();
        } else {
            createTempImageFile();
            openGallery();
        }
    }

    @Override
    public void onCancel() {
        bottomSheet.dismissSheet();
    }

    @TargetApi(23)
    private void requestStoragePermission() {
        // Both storage permissions must be held; either one missing asks for both, with request
        // code 2, shared with checkPermissions.
        int hasStoragePermission = getHostActivityContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasStorage2Permission = getHostActivityContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

        // 有权限
        if (hasStoragePermission == PackageManager.PERMISSION_GRANTED && hasStorage2Permission == PackageManager.PERMISSION_GRANTED) {
            return;
        }

        String permissionArray[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        requestPermissions(permissionArray, 2);
    }

    // 创建封面临时文件
    private void createTempImageFile() {
        File imageDir = AppUtils.getImageDir();
        // Named by the current time in milliseconds; a createNewFile failure is only logged, and
        // the Uri is still built.
        tempImageFile = new File(imageDir, System.currentTimeMillis() + ".png");
        if (!tempImageFile.exists()) {
            try {
                tempImageFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        imageUri = Uri.fromFile(tempImageFile);
    }

    @TargetApi(23)
    private void requestCameraPermission() {
        // Request code 3 brings the answer back to onRequestPermissionsResult, which opens the
        // camera once it is granted.
        int hasCameraPermission = getHostActivityContext().checkSelfPermission(Manifest.permission.CAMERA);

        // 有权限
        if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        String cameraPermissions[] = {Manifest.permission.CAMERA};
        // 请求相机权限
        requestPermissions(cameraPermissions, 3);
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to imageUri; case 4 does not read the returned data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 4);
    }

    // 从相册获取照片
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // Picks from external image storage; the chosen content Uri comes back in the result data.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 5);
    }

    public void cropImage(Context context, Uri uri, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");// 设置图片可裁剪的
        intent.putExtra("niu_scale", true);
        intent.putExtra("noFaceDetection", true); // no face detection
        // Equal aspect values give a square crop, scaled to 640x640 and saved as JPEG into
        // imageUri; with return-data false the image comes back through the file, not the intent.
        intent.putExtra("aspectX", 300);
        intent.putExtra("aspectY", 300);
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 640);
        intent.putExtra("niu_scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; the tick's setProgress reports fromUser false, so it never seeks.
        // Progress 25 of a 60000 ms video gives 15000.
        if (fromUser) {
            currentPosition = duration * progress / 100;
            videoView.seekTo(currentPosition);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    // 动态请求上传权限
    private boolean checkPermissions() {
        // Below API 23 permissions are granted at install, so this returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(getHostActivityContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(getHostActivityContext(), Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_PHONE_STATE);
            }

            if (permissionList.size() != 0) {
                // Asks through the activity with request code 2 and returns false without waiting
                // for the answer.
                ActivityCompat.requestPermissions(getActivity(), permissionList.toArray(new String[0]), 2);
                return false;
            }
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2:
                // Any denial returns and leaves the flag unchanged; an empty result array skips
                // the loop and sets it.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                permissionsGranted = true;
                break;
            case 3:
                // imageUri was already prepared in onTakePhoto, so the camera can open straight
                // away here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
                break;
            default:
                break;
        }
    }
}
