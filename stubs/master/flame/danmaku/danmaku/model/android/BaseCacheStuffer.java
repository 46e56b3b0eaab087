/*
 * Stand-in for DanmakuFlameMaster's model.android.BaseCacheStuffer (master.flame.danmaku): the
 * part of the engine that measures a danmaku item (sets its paintWidth/paintHeight) and draws it
 * at a position; the app can plug in its own to change how items look.
 */
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public abstract class BaseCacheStuffer {

    /** Told when an item is about to be drawn for the first time and when it is let go. */
    public interface Proxy {
        void prepareDrawing(BaseDanmaku danmaku, boolean fromUIThread);

        void releaseResource(BaseDanmaku danmaku);
    }

    /** Sets the item's paintWidth and paintHeight for the given text paint. */
    public abstract void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread);

    /** Draws the measured item with its top-left corner at (left, top). */
    public abstract void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top,
                                     boolean fromWorkerThread, AndroidDisplayer.DisplayerConfig displayerConfig);

    /** Called once before the item is first measured and drawn. */
    public void prepare(BaseDanmaku danmaku, boolean fromWorkerThread) {
    }

    /** Called when the item leaves the screen or the view is released. */
    public void releaseResource(BaseDanmaku danmaku) {
        danmaku.obj = null;
    }

    /** Forgets anything kept for items. */
    public void clearCaches() {
    }
}
