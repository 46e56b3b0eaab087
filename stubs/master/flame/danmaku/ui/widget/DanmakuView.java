/*
 * Stand-in for DanmakuFlameMaster's ui.widget.DanmakuView (master.flame.danmaku): a view that
 * shows danmaku items over its area with the settings of its DanmakuContext. Scrolling items cross
 * the view in their duration on the first free line (up to the type's line limit, waiting for room
 * when overlapping is prevented); fixed items stay centred at the top or bottom. Items are measured
 * and drawn by the context's cache stuffer, optionally kept as bitmaps; taps are reported with the
 * items under them.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.util.SystemClock;

public class DanmakuView extends View implements IDanmakuView, DrawHandler.FrameListener {

    /** An item on screen and the line it runs on. */
    private static final class Placement {
        final BaseDanmaku item;
        final int line;

        Placement(BaseDanmaku item, int line) {
            this.item = item;
            this.line = line;
        }
    }

    private final Object lock = new Object();
    private final AndroidDisplayer displayer = new AndroidDisplayer();
    /** Items waiting for their time (or for room), in time order. */
    private final Danmakus pending = new Danmakus();
    /** Items on screen, in the order they appeared. */
    private final List<Placement> shown = new ArrayList<>();
    /** Items whose stuffer/proxy have been told they are about to be drawn. */
    private final Map<BaseDanmaku, Boolean> preparedItems = new IdentityHashMap<>();
    private final Map<BaseDanmaku, Bitmap> drawingCaches = new IdentityHashMap<>();
    private final Paint fpsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;

    private DanmakuContext context;
    private BaseDanmakuParser parser;
    private DrawHandler handler;
    private DrawHandler.Callback callback;
    private OnDanmakuClickListener clickListener;
    private boolean showFps;
    private boolean drawingCacheEnabled;
    private long lastDrawUptime;
    private float fps;

    public DanmakuView(Context context) {
        this(context, null);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        displayer.setDensities(dm.density, dm.densityDpi, dm.scaledDensity);
        fpsPaint.setColor(Color.RED);
        fpsPaint.setTextSize(12 * dm.scaledDensity);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return clickListener != null;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (clickListener == null) {
                    return false;
                }
                IDanmakus hits = itemsAt(e.getX(), e.getY());
                boolean handled = !hits.isEmpty() && clickListener.onDanmakuClick(hits);
                return handled || clickListener.onViewClick(DanmakuView.this);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (clickListener == null) {
                    return;
                }
                IDanmakus hits = itemsAt(e.getX(), e.getY());
                if (!hits.isEmpty()) {
                    clickListener.onDanmakuLongClick(hits);
                }
            }
        });
    }

    // ---- IDanmakuView ----

    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        if (handler != null) {
            handler.quit();
        }
        this.context = config;
        this.parser = parser;
        displayer.setSize(getWidth(), getHeight());
        displayer.getConfig().update(config);
        DanmakuTimer timer = config.getTimer();
        parser.setConfig(config).setDisplayer(displayer).setTimer(timer);
        for (BaseDanmaku item : parser.getDanmakus().toList()) {
            if (item.getTimer() == null) {
                item.setTimer(timer);
            }
            pending.addItem(item);
        }
        // This stub builds its DrawHandler on the main looper, so frame updates run on the UI
        // thread. DanmakuFlameMaster's DanmakuView instead drives its DrawHandler from a separate
        // handler thread.
        handler = new DrawHandler(Looper.getMainLooper(), timer, this);
        handler.setCallback(callback);
        handler.prepare();
    }

    @Override
    public boolean isPrepared() {
        return handler != null && handler.isPrepared();
    }

    @Override
    public boolean isPaused() {
        return handler == null || handler.isStop();
    }

    @Override
    public void start() {
        if (handler != null) {
            handler.start();
        }
    }

    @Override
    public void pause() {
        if (handler != null) {
            handler.pause();
        }
    }

    @Override
    public void resume() {
        if (handler != null) {
            handler.resume();
        }
    }

    @Override
    public void release() {
        if (handler != null) {
            handler.quit();
            handler = null;
        }
        synchronized (lock) {
            for (Placement placement : shown) {
                releaseItem(placement.item);
            }
            shown.clear();
            for (BaseDanmaku item : pending.toList()) {
                releaseItem(item);
            }
            pending.clear();
            for (Bitmap bitmap : drawingCaches.values()) {
                bitmap.recycle();
            }
            drawingCaches.clear();
            preparedItems.clear();
        }
        if (context != null) {
            context.getCacheStuffer().clearCaches();
        }
        if (parser != null) {
            parser.release();
        }
        postInvalidate();
    }

    @Override
    public void showFPS(boolean show) {
        this.showFps = show;
    }

    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
        this.drawingCacheEnabled = enable;
        if (!enable) {
            synchronized (lock) {
                for (Bitmap bitmap : drawingCaches.values()) {
                    bitmap.recycle();
                }
                drawingCaches.clear();
            }
        }
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        if (item == null) {
            return;
        }
        if (item.getTimer() == null && context != null) {
            item.setTimer(context.getTimer());
        }
        pending.addItem(item);
        DrawHandler h = handler;
        if (h != null) {
            h.requestFrames();
        }
    }

    @Override
    public void invalidateDanmaku(BaseDanmaku item, boolean remeasure) {
        synchronized (lock) {
            if (remeasure) {
                item.requestRemeasure();
            }
            Bitmap cache = drawingCaches.remove(item);
            if (cache != null) {
                cache.recycle();
            }
        }
        postInvalidate();
    }

    @Override
    public long getCurrentTime() {
        return context == null ? 0 : context.getTimer().currMillisecond;
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
        if (handler != null) {
            handler.setCallback(callback);
        }
    }

    @Override
    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
        this.clickListener = listener;
        setClickable(listener != null);
    }

    // ---- frames ----

    @Override
    public boolean onFrame(DanmakuTimer timer) {
        if (context == null) {
            return false;
        }
        long now = timer.currMillisecond;
        List<BaseDanmaku> newlyShown = new ArrayList<>();
        boolean more;
        synchronized (lock) {
            displayer.getConfig().update(context);
            for (int i = shown.size() - 1; i >= 0; i--) {
                BaseDanmaku item = shown.get(i).item;
                if (item.isTimeOut(now)) {
                    shown.remove(i);
                    releaseItem(item);
                }
            }
            for (BaseDanmaku item : pending.toList()) {
                if (item.isLate(now)) {
                    break;
                }
                if (item.isTimeOut(now) || isDuplicate(item)) {
                    // Waited past its whole showing time, or the same text is already on screen.
                    pending.removeItem(item);
                    releaseItem(item);
                    continue;
                }
                prepareItem(item);
                ensureMeasured(item);
                int line = findLine(item, now);
                if (line < 0) {
                    continue; // no room yet; tried again next frame
                }
                pending.removeItem(item);
                // It starts its run now, even if it had to wait for room.
                item.setTime(now);
                shown.add(new Placement(item, line));
                newlyShown.add(item);
            }
            more = !shown.isEmpty() || !pending.isEmpty();
        }
        DrawHandler h = handler;
        if (h != null) {
            for (BaseDanmaku item : newlyShown) {
                h.notifyDanmakuShown(item);
            }
        }
        invalidate();
        return more;
    }

    private boolean isDuplicate(BaseDanmaku item) {
        if (!context.isDuplicateMergingEnabled() || item.text == null) {
            return false;
        }
        for (Placement placement : shown) {
            if (TextUtils.equals(placement.item.text, item.text)) {
                return true;
            }
        }
        return false;
    }

    private void prepareItem(BaseDanmaku item) {
        if (preparedItems.containsKey(item)) {
            return;
        }
        preparedItems.put(item, Boolean.TRUE);
        BaseCacheStuffer.Proxy proxy = context.getCacheStufferProxy();
        if (proxy != null) {
            proxy.prepareDrawing(item, true);
        }
        context.getCacheStuffer().prepare(item, false);
    }

    private void ensureMeasured(BaseDanmaku item) {
        if (!item.isMeasured()) {
            TextPaint paint = displayer.getConfig().getPaint(item);
            context.getCacheStuffer().measure(item, paint, false);
        }
    }

    private void releaseItem(BaseDanmaku item) {
        preparedItems.remove(item);
        Bitmap cache = drawingCaches.remove(item);
        if (cache != null) {
            cache.recycle();
        }
        if (context != null) {
            context.getCacheStuffer().releaseResource(item);
            BaseCacheStuffer.Proxy proxy = context.getCacheStufferProxy();
            if (proxy != null) {
                proxy.releaseResource(item);
            }
        }
    }

    private static boolean isScrolling(BaseDanmaku item) {
        return item.getType() == BaseDanmaku.TYPE_SCROLL_RL || item.getType() == BaseDanmaku.TYPE_SCROLL_LR;
    }

    /** Same lane group: all scrolling items share lines; top and bottom items each have theirs. */
    private static boolean sameLaneGroup(BaseDanmaku a, BaseDanmaku b) {
        return isScrolling(a) ? isScrolling(b) : a.getType() == b.getType();
    }

    private float linePitch(BaseDanmaku item) {
        return item.paintHeight + context.getDanmakuMargin();
    }

    private int lineCount(BaseDanmaku item) {
        int fit = getHeight() > 0 ? (int) (getHeight() / Math.max(1f, linePitch(item))) : 0;
        int max = context.getMaximumLines(item.getType());
        if (max > 0) {
            return fit > 0 ? Math.min(max, fit) : max;
        }
        return Math.max(1, fit);
    }

    /** The first line the item can run on now without overlapping, or -1 to wait for room. */
    private int findLine(BaseDanmaku item, long now) {
        int lines = lineCount(item);
        int width = getWidth();
        int bestLine = 0;
        float bestRoom = -Float.MAX_VALUE;
        for (int line = 0; line < lines; line++) {
            float room = Float.MAX_VALUE;
            for (Placement placement : shown) {
                if (placement.line != line || !sameLaneGroup(placement.item, item)) {
                    continue;
                }
                room = Math.min(room, roomBehind(placement.item, item, now, width));
            }
            if (room >= 0) {
                return line;
            }
            if (room > bestRoom) {
                bestRoom = room;
                bestLine = line;
            }
        }
        return context.isOverlappingPrevented(item.getType()) ? -1 : bestLine;
    }

    /**
     * For an item starting now on the line of an earlier one: the smallest gap in px between them
     * over the time both are on screen (negative means they would overlap).
     */
    private static float roomBehind(BaseDanmaku earlier, BaseDanmaku item, long now, int width) {
        if (!isScrolling(item)) {
            return -1; // fixed items never share a line
        }
        // Gap right now: how far the earlier one has moved fully into the view.
        float travelled = progress(earlier, now) * (width + earlier.paintWidth);
        float gapNow = travelled - earlier.paintWidth;
        // Gap when the earlier one leaves: how far the new one still is from the far edge.
        long earlierEnd = earlier.getTime() + earlier.getDuration();
        float newTravelled = item.getDuration() <= 0 ? 0
                : (earlierEnd - now) / (float) item.getDuration() * (width + item.paintWidth);
        float gapAtEnd = width - newTravelled;
        return Math.min(gapNow, gapAtEnd);
    }

    private static float progress(BaseDanmaku item, long now) {
        if (item.getDuration() <= 0) {
            return 1f;
        }
        return Math.max(0f, Math.min(1f, (now - item.getTime()) / (float) item.getDuration()));
    }

    private RectF boundsOf(Placement placement, long now) {
        BaseDanmaku item = placement.item;
        int width = getWidth();
        float pitch = linePitch(item);
        float left;
        float top;
        switch (item.getType()) {
            case BaseDanmaku.TYPE_SCROLL_LR:
                left = -item.paintWidth + progress(item, now) * (width + item.paintWidth);
                top = placement.line * pitch;
                break;
            case BaseDanmaku.TYPE_FIX_TOP:
                left = (width - item.paintWidth) / 2f;
                top = placement.line * pitch;
                break;
            case BaseDanmaku.TYPE_FIX_BOTTOM:
                left = (width - item.paintWidth) / 2f;
                top = getHeight() - item.paintHeight - placement.line * pitch;
                break;
            case BaseDanmaku.TYPE_SCROLL_RL:
            default:
                left = width - progress(item, now) * (width + item.paintWidth);
                top = placement.line * pitch;
                break;
        }
        return new RectF(left, top, left + item.paintWidth, top + item.paintHeight);
    }

    private IDanmakus itemsAt(float x, float y) {
        Danmakus hits = new Danmakus();
        long now = getCurrentTime();
        synchronized (lock) {
            for (Placement placement : shown) {
                if (boundsOf(placement, now).contains(x, y)) {
                    hits.addItem(placement.item);
                }
            }
        }
        return hits;
    }

    // ---- drawing ----

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        displayer.setSize(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (context != null) {
            long now = getCurrentTime();
            BaseCacheStuffer stuffer = context.getCacheStuffer();
            AndroidDisplayer.DisplayerConfig config = displayer.getConfig();
            synchronized (lock) {
                for (Placement placement : shown) {
                    BaseDanmaku item = placement.item;
                    ensureMeasured(item);
                    RectF bounds = boundsOf(placement, now);
                    if (drawingCacheEnabled) {
                        Bitmap cache = drawingCacheOf(item, stuffer, config);
                        if (cache != null) {
                            canvas.drawBitmap(cache, bounds.left, bounds.top, null);
                            continue;
                        }
                    }
                    stuffer.drawDanmaku(item, canvas, bounds.left, bounds.top, false, config);
                }
            }
        }
        if (showFps) {
            long uptime = SystemClock.uptimeMillis();
            long interval = uptime - lastDrawUptime;
            lastDrawUptime = uptime;
            if (interval > 0) {
                fps = fps * 0.9f + (1000f / interval) * 0.1f;
            }
            canvas.drawText(String.format(java.util.Locale.US, "fps %.2f", fps), 10,
                    getHeight() - 10, fpsPaint);
        }
    }

    private Bitmap drawingCacheOf(BaseDanmaku item, BaseCacheStuffer stuffer,
                                  AndroidDisplayer.DisplayerConfig config) {
        Bitmap cache = drawingCaches.get(item);
        if (cache == null) {
            int w = (int) Math.ceil(item.paintWidth);
            int h = (int) Math.ceil(item.paintHeight);
            if (w <= 0 || h <= 0) {
                return null;
            }
            cache = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            stuffer.drawDanmaku(item, new Canvas(cache), 0, 0, false, config);
            drawingCaches.put(item, cache);
        }
        return cache;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickListener != null) {
            gestureDetector.onTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
