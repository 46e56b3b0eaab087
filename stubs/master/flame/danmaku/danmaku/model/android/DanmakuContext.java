/*
 * Stand-in for DanmakuFlameMaster's model.android.DanmakuContext (master.flame.danmaku): the
 * settings a danmaku view draws with (outline style, bold text, speed, text scale, line limits and
 * overlap rules per type, line margin, duplicate merging, the cache stuffer that measures and
 * draws items) and the factory that makes items for it.
 */
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;

public class DanmakuContext {

    /** Makes items with this context's duration and play clock. */
    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory(this);

    int danmakuStyle = IDisplayer.DANMAKU_STYLE_NONE;
    float[] danmakuStyleValues = new float[0];
    boolean danmakuBold;
    boolean duplicateMergingEnabled;
    float scrollSpeedFactor = 1.0f;
    float scaleTextSize = 1.0f;
    int danmakuMargin;
    BaseCacheStuffer cacheStuffer = new SimpleTextCacheStuffer();
    BaseCacheStuffer.Proxy cacheStufferProxy;
    private final Map<Integer, Integer> maximumLines = new HashMap<>();
    private final Map<Integer, Boolean> overlappingPrevented = new HashMap<>();
    private final DanmakuTimer timer = new DanmakuTimer();

    protected DanmakuContext() {
    }

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    /**
     * The outline drawn around text in each item's textShadowColor: IDisplayer.DANMAKU_STYLE_*,
     * with the stroke width / shadow radius / projection offsets as values.
     */
    public DanmakuContext setDanmakuStyle(int style, float... values) {
        this.danmakuStyle = style;
        this.danmakuStyleValues = values == null ? new float[0] : values;
        return this;
    }

    public DanmakuContext setDanmakuBold(boolean bold) {
        this.danmakuBold = bold;
        return this;
    }

    /** Whether an item is dropped while an item with the same text is still on screen. */
    public DanmakuContext setDuplicateMergingEnabled(boolean enable) {
        this.duplicateMergingEnabled = enable;
        return this;
    }

    /** Multiplies the time a scrolling item takes to cross the view: larger is slower. */
    public DanmakuContext setScrollSpeedFactor(float factor) {
        this.scrollSpeedFactor = factor;
        return this;
    }

    /** Multiplies every item's text size. */
    public DanmakuContext setScaleTextSize(float scale) {
        this.scaleTextSize = scale;
        return this;
    }

    /** The stuffer that measures and draws items, and an optional proxy told about their life. */
    public DanmakuContext setCacheStuffer(BaseCacheStuffer cacheStuffer, BaseCacheStuffer.Proxy proxy) {
        this.cacheStuffer = cacheStuffer == null ? new SimpleTextCacheStuffer() : cacheStuffer;
        this.cacheStufferProxy = proxy;
        return this;
    }

    /** Per item type, the most lines its items may use; null clears the limits. */
    public DanmakuContext setMaximumLines(Map<Integer, Integer> pairs) {
        maximumLines.clear();
        if (pairs != null) {
            maximumLines.putAll(pairs);
        }
        return this;
    }

    /** Per item type, whether its items must not overlap (they wait for room instead). */
    public DanmakuContext preventOverlapping(Map<Integer, Boolean> pairs) {
        overlappingPrevented.clear();
        if (pairs != null) {
            overlappingPrevented.putAll(pairs);
        }
        return this;
    }

    /** Space in px between two lines of items. */
    public DanmakuContext setDanmakuMargin(int margin) {
        this.danmakuMargin = margin;
        return this;
    }

    public int getDanmakuStyle() {
        return danmakuStyle;
    }

    public float[] getDanmakuStyleValues() {
        return danmakuStyleValues;
    }

    public boolean isDanmakuBold() {
        return danmakuBold;
    }

    public boolean isDuplicateMergingEnabled() {
        return duplicateMergingEnabled;
    }

    public float getScrollSpeedFactor() {
        return scrollSpeedFactor;
    }

    public float getScaleTextSize() {
        return scaleTextSize;
    }

    public int getDanmakuMargin() {
        return danmakuMargin;
    }

    public BaseCacheStuffer getCacheStuffer() {
        return cacheStuffer;
    }

    public BaseCacheStuffer.Proxy getCacheStufferProxy() {
        return cacheStufferProxy;
    }

    /** The most lines items of the type may use, or 0 for no limit. */
    public int getMaximumLines(int type) {
        Integer lines = maximumLines.get(type);
        return lines == null ? 0 : lines;
    }

    public boolean isOverlappingPrevented(int type) {
        Boolean prevented = overlappingPrevented.get(type);
        return prevented != null && prevented;
    }

    /** The play clock shared by this context's items and the view playing them. */
    public DanmakuTimer getTimer() {
        return timer;
    }

}
