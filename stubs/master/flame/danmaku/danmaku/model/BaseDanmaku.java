/*
 * Stand-in for DanmakuFlameMaster's model.BaseDanmaku (master.flame.danmaku): one danmaku item,
 * its text and look, the play time it appears at and how long it stays on screen, plus the size
 * the cache stuffer measured for it.
 */
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {

    /** Scrolls from the right edge to the left. */
    public static final int TYPE_SCROLL_RL = 1;
    /** Stays centred at the bottom. */
    public static final int TYPE_FIX_BOTTOM = 4;
    /** Stays centred at the top. */
    public static final int TYPE_FIX_TOP = 5;
    /** Scrolls from the left edge to the right. */
    public static final int TYPE_SCROLL_LR = 6;

    /** The shown text; a Spanned text keeps its spans when drawn by a SpannedCacheStuffer. */
    public CharSequence text;
    /** Any object the app attaches to the item. */
    public Object tag;
    /** Space in px around the text inside the item. */
    public int padding;
    /** Higher-priority items are kept when items must be dropped. */
    public byte priority;
    /** Whether the item comes from a live source (e.g. sent by the current user). */
    public boolean isLive;
    /** Text size in px. */
    public float textSize = -1;
    public int textColor;
    /** Colour of the outline/shadow drawn according to the context's danmaku style; 0 for none. */
    public int textShadowColor;
    public int underlineColor;
    public int borderColor;
    /** Width in px the item takes, set when it is measured. */
    public float paintWidth = -1;
    /** Height in px the item takes, set when it is measured. */
    public float paintHeight = -1;
    /** Any object the cache stuffer keeps for the item (e.g. its text layout). */
    public Object obj;

    /** Time in ms on the play clock the item is due to appear. */
    private long time;
    /** How long the item stays on screen, in ms. */
    private long duration;
    private final int type;
    private DanmakuTimer timer;

    /**
     * The type is fixed when the item is made. In the library, BaseDanmaku is abstract and each
     * subclass reports its own type.
     */
    public BaseDanmaku(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public DanmakuTimer getTimer() {
        return timer;
    }

    public void setTimer(DanmakuTimer timer) {
        this.timer = timer;
    }

    public boolean isMeasured() {
        return paintWidth > 0 && paintHeight > 0;
    }

    /** Forgets the measured size, so the item is measured again before it is next drawn. */
    public void requestRemeasure() {
        paintWidth = -1;
        paintHeight = -1;
    }

    /** Whether the play clock has passed the item's end time. */
    public boolean isTimeOut() {
        return timer != null && isTimeOut(timer.currMillisecond);
    }

    public boolean isTimeOut(long ctime) {
        return ctime - time > duration;
    }

    /** Whether the play clock has not yet reached the item's time. */
    public boolean isLate(long ctime) {
        return ctime < time;
    }
}
