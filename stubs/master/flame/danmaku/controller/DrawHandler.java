/*
 * Stand-in for DanmakuFlameMaster's controller.DrawHandler (master.flame.danmaku): the frame loop
 * of a danmaku view. After prepare() it reports prepared(); while started and not paused it
 * advances the play clock by the real time passed and asks for a frame about every 16 ms, as long
 * as there is something to show, and reports each clock update and the end of drawing.
 */
package master.flame.danmaku.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.util.SystemClock;

public class DrawHandler extends Handler {

    /** Told about the life of the view's playback (on the main thread). */
    public interface Callback {
        /** The view is ready; start() may now be called. */
        void prepared();

        /** The play clock moved. */
        void updateTimer(DanmakuTimer timer);

        /** An item appeared on screen. */
        void danmakuShown(BaseDanmaku danmaku);

        /** Everything added so far has been shown and has left the screen. */
        void drawingFinished();
    }

    /** Draws one frame at the clock's time and tells whether more frames are needed. */
    public interface FrameListener {
        boolean onFrame(DanmakuTimer timer);
    }

    private static final int MSG_PREPARE = 1;
    private static final int MSG_FRAME = 2;
    private static final int MSG_WAKE = 3;
    private static final long FRAME_INTERVAL = 16;

    private final DanmakuTimer timer;
    private final FrameListener frameListener;
    private Callback callback;
    private volatile boolean prepared;
    private volatile boolean playing;
    private boolean idle = true;
    /** Whether anything has been on show since the frames last stopped. */
    private boolean busySinceIdle;
    private boolean quit;
    private long lastUptime;

    public DrawHandler(Looper looper, DanmakuTimer timer, FrameListener frameListener) {
        super(looper);
        this.timer = timer;
        this.frameListener = frameListener;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public DanmakuTimer getTimer() {
        return timer;
    }

    /** Becomes prepared on the next turn of the looper and then calls Callback.prepared(). */
    public void prepare() {
        sendEmptyMessage(MSG_PREPARE);
    }

    public boolean isPrepared() {
        return prepared;
    }

    /** Whether the clock is standing (not started yet, paused, or quit). */
    public boolean isStop() {
        return !playing;
    }

    public void start() {
        if (quit) {
            return;
        }
        playing = true;
        startFrames();
    }

    public void pause() {
        playing = false;
        removeMessages(MSG_FRAME);
    }

    public void resume() {
        if (prepared && !playing) {
            start();
        }
    }

    /** Something new is to be shown: restarts the frames if they had stopped for lack of work. */
    public void requestFrames() {
        sendEmptyMessage(MSG_WAKE);
    }

    public void quit() {
        quit = true;
        playing = false;
        removeCallbacksAndMessages(null);
    }

    /** Reports a newly shown item to the callback. */
    public void notifyDanmakuShown(BaseDanmaku danmaku) {
        if (callback != null) {
            callback.danmakuShown(danmaku);
        }
    }

    private void startFrames() {
        idle = false;
        lastUptime = SystemClock.uptimeMillis();
        removeMessages(MSG_FRAME);
        sendEmptyMessage(MSG_FRAME);
    }

    @Override
    public void handleMessage(Message msg) {
        if (quit) {
            return;
        }
        switch (msg.what) {
            case MSG_PREPARE:
                prepared = true;
                if (callback != null) {
                    callback.prepared();
                }
                break;
            case MSG_WAKE:
                if (playing && idle) {
                    startFrames();
                }
                break;
            case MSG_FRAME:
                if (!playing) {
                    break;
                }
                long now = SystemClock.uptimeMillis();
                timer.add(now - lastUptime);
                lastUptime = now;
                boolean more = frameListener.onFrame(timer);
                if (callback != null) {
                    callback.updateTimer(timer);
                }
                if (more) {
                    busySinceIdle = true;
                    sendEmptyMessageDelayed(MSG_FRAME, FRAME_INTERVAL);
                } else {
                    // Nothing left to show: the clock stands until something is added.
                    idle = true;
                    if (busySinceIdle && callback != null) {
                        callback.drawingFinished();
                    }
                    busySinceIdle = false;
                }
                break;
            default:
                break;
        }
    }
}
