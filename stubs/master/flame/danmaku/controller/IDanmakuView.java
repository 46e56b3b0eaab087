/*
 * Stand-in for DanmakuFlameMaster's controller.IDanmakuView (master.flame.danmaku): what the app
 * does with a danmaku view: prepare it with a parser and context, start/pause/resume/release the
 * playback, add items, and listen for playback events and taps on items.
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {

    /** Taps on the view. Each method returns whether it handled the tap. */
    interface OnDanmakuClickListener {
        /** Items under the tap, earliest first. */
        boolean onDanmakuClick(IDanmakus danmakus);

        /** Items under a long press, earliest first. */
        boolean onDanmakuLongClick(IDanmakus danmakus);

        /** A tap that hit no item. */
        boolean onViewClick(IDanmakuView view);
    }

    /** Sets up playback; DrawHandler.Callback.prepared() follows once the view is ready. */
    void prepare(BaseDanmakuParser parser, DanmakuContext config);

    boolean isPrepared();

    /** Whether playback is standing (not started, or paused). */
    boolean isPaused();

    void start();

    void pause();

    void resume();

    /** Stops playback for good and lets go of all items. */
    void release();

    void showFPS(boolean show);

    /** Whether drawn items are kept as bitmaps and reused until they change. */
    void enableDanmakuDrawingCache(boolean enable);

    /** Queues an item; it appears when the play clock reaches its time. May be called from any thread. */
    void addDanmaku(BaseDanmaku item);

    /** The item changed: redraw it, measuring it again if remeasure. May be called from any thread. */
    void invalidateDanmaku(BaseDanmaku item, boolean remeasure);

    /** The play clock in ms. */
    long getCurrentTime();

    void setCallback(DrawHandler.Callback callback);

    void setOnDanmakuClickListener(OnDanmakuClickListener listener);
}
