/*
 * Turns a long press into a voice recording and the release of the finger into finishing,
 * discarding or cancelling it. A touch down only restyles the button. The long click asks
 * AudioRecordHelper to prepare, and its onPrepared callback posts a message whose handler shows
 * the dialog, sets isRecording and starts a timer thread. That thread adds 0.1 s to recordSeconds
 * every 100 ms and posts volume updates until isRecording turns false. Moves while recording
 * switch between the recording and want-cancel states by finger position, and the up or cancel
 * event decides the outcome and resets every flag.
 */
package com.obdavex.haokanlive.im.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.im.util.AudioRecordHelper;
import com.obdavex.haokanlive.im.util.AudioRecorder;

/**
 * 1.按下去显示dialog，开始进行录音
 * 2.上滑取消后dialog显示“取消”
 * 3.上滑取消后，松开手指，取消录音
 * 4.恢复按钮状态
 *
 * @description 音频录制
 */
public class AudioRecordButton extends AppCompatButton implements AudioRecordHelper.RecordCallback {

    /**
     * 按钮默认状态
     */
    private static final int RECORD_STATE_NORMAL = 1;
    /**
     * 正在录音
     */
    private static final int RECORD_STATE_RECORDING = 2;
    /**
     * 触发取消录音的状态
     */
    private static final int RECORD_STATE_WANT_CANCEL = 3;
    private static final int MSG_AUDIO_PREPARED = 272;
    private static final int MSG_VOICE_CHANGED = 273;
    private static final int MSG_DIALOG_DISMISS = 274;
    /**
     * 录音状态的默认值，即按钮状态
     */
    private int recordState = RECORD_STATE_NORMAL;
    /**
     * 是否已经开始录音了
     */
    private boolean isRecording = false;
    /**
     * 是否长按了按钮
     */
    private boolean isLongPressed;
    /**
     * recorder drives the dialog shown around a recording; volumeHelper is told to prepare,
     * release, cancel or discard, and supplies the voice level and the file path.
     */
    private AudioRecorder recorder;
    private AudioRecordHelper volumeHelper;
    /**
     * 录制的时长
     */
    private float recordSeconds;
    /**
     * 计时的线程
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop runs until resetState clears isRecording, so counting stops within one 100
            // ms tick of the release; six ticks reach the 0.6 s minimum checked on ACTION_UP.
            while (isRecording) {
                try {
                    Thread.sleep(100);
                    recordSeconds += 0.1f;
                    uiHandler.sendEmptyMessage(MSG_VOICE_CHANGED);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * 录音完成回调
     */
    private AudioFinishListener finishListener;
    /**
     * This Handler has no explicit looper, so these steps run on the looper of the thread that
     * built the view, not on the thread that delivered onPrepared.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUDIO_PREPARED:
                    recorder.showRecordingDialog();
                    isRecording = true;
                    new Thread(timerRunnable).start();
                    break;
                case MSG_VOICE_CHANGED:
                    //这里依据声音的音量来动态的改变界面上麦图片的等级
                    recorder.updateVoiceLevel(volumeHelper.getVoiceLevel(7));
                    break;

                case MSG_DIALOG_DISMISS:
                    recorder.dismissDialog();
                    break;

            }
        }
    };

    public AudioRecordButton(Context context) {
        this(context, null);
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioRecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        volumeHelper = new AudioRecordHelper();
        volumeHelper.setRecordCallback(this);
        recorder = new AudioRecorder(context);
        // Preparation starts on the long click, not on the touch down, so a quick tap never opens
        // the recorder; returning true consumes the long click.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isLongPressed = true;
                volumeHelper.prepareAudio();
                return true;
            }
        });
    }

    /**
     * Replaces the recorder built in the constructor with one bound to the given context.
     */
    public void setActivityContext(Context context) {
        recorder = new AudioRecorder(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Only restyles the button: isRecording is still false here, so setRecordState
                // does not call showRecording.
                setRecordState(RECORD_STATE_RECORDING);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves that arrive before preparation completes are ignored, so the want-cancel
                // state is only reachable while recording.
                if (isRecording) {
                    if (isOutOfRange(x, y)) {
                        setRecordState(RECORD_STATE_WANT_CANCEL);
                    } else {
                        setRecordState(RECORD_STATE_RECORDING);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Without a long press nothing was started, so the release is handled as an
                // ordinary click by the superclass.
                if (!isLongPressed) {
                    resetState();
                    return super.onTouchEvent(event);
                }
                //如果松开手指的时候录制时间短于0.6秒，算取消录音
                if (!isRecording || recordSeconds < 0.6f) {
                    recorder.showTooShort();
                    volumeHelper.discard();
                    uiHandler.sendEmptyMessageDelayed(MSG_DIALOG_DISMISS, 1300);
                } else if (recordState == RECORD_STATE_RECORDING) {//正在录音
                    recorder.dismissDialog();
                    // The recording is ended, and its file finished, before it is handed on;
                    // release() keeps the file path.
                    volumeHelper.release();
                    if (finishListener != null) {
                        finishListener.onRecordFinish(recordSeconds, volumeHelper.getCurrentFilePath());
                    }
                } else if (recordState == RECORD_STATE_WANT_CANCEL) {
                    recorder.dismissDialog();
                    volumeHelper.cancel();
                }
                resetState();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture, such as when a parent view takes over the touch, drops a
                // started recording; without a long press there is nothing to cancel.
                if (isLongPressed) {
                    recorder.dismissDialog();
                    volumeHelper.cancel();
                }
                resetState();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 恢复状态以及标志位
     */
    private void resetState() {
        recordSeconds = 0f;
        isRecording = false;
        isLongPressed = false;
        setRecordState(RECORD_STATE_NORMAL);
    }

    private boolean isOutOfRange(float x, float y) {
        // Horizontally the finger must stay within the view's width, but vertically it may drift
        // 50 pixels past the top or bottom; with a height of 100, y = -40 stays in range and y =
        // -60 means wanting to cancel.
        if (x < 0 || x > getWidth() || y < -50 || y > getHeight() + 50) {
            return true;
        }
        return false;
    }

    /**
     * 根据不同的状态来更改按钮的背景和文字
     *
     * @param state
     */
    private void setRecordState(int state) {
        // MOVE events report the same state many times; this early return keeps the background,
        // text and dialog calls from being redone on each one.
        if (recordState == state) return;
        recordState = state;
        switch (state) {
            case RECORD_STATE_NORMAL:
                setBackgroundResource(R.drawable.btn_recorder);
                setText(R.string.str_record_normal);
                break;
            case RECORD_STATE_RECORDING:
                setBackgroundResource(R.drawable.btn_recording);
                setText(R.string.str_record_redcording);
                if (isRecording) {
                    recorder.showRecording();
                }
                break;
            case RECORD_STATE_WANT_CANCEL:
                setBackgroundResource(R.drawable.btn_recording);
                setText(R.string.str_record_want_cancell);
                recorder.showWantToCancel();
                break;
            default:
                break;
        }
    }

    /**
     * 录音准备好后回调此方法，显示dialog并开始计时
     */
    @Override
    public void onPrepared() {
        // The dialog and timer start only when the handler processes this message, while
        // onRecordStart is called at once on the callback's own thread.
        uiHandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
        if (finishListener != null) {
            finishListener.onRecordStart();
        }
    }

    public void setAudioFinishListener(AudioFinishListener listener) {
        finishListener = listener;
    }

    public interface AudioFinishListener {
        void onRecordStart();

        /**
         * audioTime is recordSeconds at the release, at least 0.6; the file name comes from the
         * helper after release.
         */
        void onRecordFinish(float audioTime, String mAudioFileName);
    }
}
