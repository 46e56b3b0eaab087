/*
 * Stand-in for DanmakuFlameMaster's DanmakuFactory (master.flame.danmaku): makes danmaku items of
 * a given type, already tied to their context's play clock and with the context's on-screen
 * duration.
 */
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {

    /** How long a scrolling item takes to cross the view at speed factor 1, in ms. */
    public static final long COMMON_DANMAKU_DURATION = 3800;
    /** How long a fixed (top/bottom) item stays, in ms. */
    public static final long FIXED_DANMAKU_DURATION = 3800;

    private final DanmakuContext context;

    DanmakuFactory(DanmakuContext context) {
        this.context = context;
    }

    /**
     * A new item of the given type (BaseDanmaku.TYPE_*), or null for a type this engine does not
     * show.
     */
    public BaseDanmaku createDanmaku(int type) {
        long duration;
        switch (type) {
            case BaseDanmaku.TYPE_SCROLL_RL:
            case BaseDanmaku.TYPE_SCROLL_LR:
                duration = (long) (COMMON_DANMAKU_DURATION * context.scrollSpeedFactor);
                break;
            case BaseDanmaku.TYPE_FIX_TOP:
            case BaseDanmaku.TYPE_FIX_BOTTOM:
                duration = FIXED_DANMAKU_DURATION;
                break;
            // Special (positioned) items give null in this stub, unlike the library, whose factory
            // makes those as well.
            default:
                return null;
        }
        BaseDanmaku danmaku = new BaseDanmaku(type);
        danmaku.setDuration(duration);
        danmaku.setTimer(context.getTimer());
        return danmaku;
    }
}
