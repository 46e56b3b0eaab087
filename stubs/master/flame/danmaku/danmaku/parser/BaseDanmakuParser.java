/*
 * Stand-in for DanmakuFlameMaster's parser.BaseDanmakuParser (master.flame.danmaku): supplies the
 * items a danmaku view starts with (from parse()), and carries the context, displayer and play
 * clock the view was prepared with.
 */
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;

public abstract class BaseDanmakuParser {

    protected DanmakuContext mContext;
    protected IDisplayer mDisp;
    protected DanmakuTimer mTimer;
    private IDanmakus mDanmakus;

    public BaseDanmakuParser setConfig(DanmakuContext config) {
        this.mContext = config;
        return this;
    }

    public DanmakuContext getConfig() {
        return mContext;
    }

    public BaseDanmakuParser setDisplayer(IDisplayer displayer) {
        this.mDisp = displayer;
        return this;
    }

    /** The displayer of the view this parser was prepared with; null before that. */
    public IDisplayer getDisplayer() {
        return mDisp;
    }

    public BaseDanmakuParser setTimer(DanmakuTimer timer) {
        this.mTimer = timer;
        return this;
    }

    public DanmakuTimer getTimer() {
        return mTimer;
    }

    /** The parsed items, parsing on first use; never null. */
    public IDanmakus getDanmakus() {
        if (mDanmakus == null) {
            IDanmakus parsed = parse();
            mDanmakus = parsed != null ? parsed : new Danmakus();
        }
        return mDanmakus;
    }

    /** Reads the initial items. */
    protected abstract IDanmakus parse();

    public void release() {
        mDanmakus = null;
    }
}
