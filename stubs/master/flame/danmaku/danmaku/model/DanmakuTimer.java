/*
 * Stand-in for DanmakuFlameMaster's model.DanmakuTimer (master.flame.danmaku): the play clock of a
 * danmaku view, in milliseconds since playback started; it only advances while playing.
 */
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {

    public long currMillisecond;

    private long lastInterval;

    public DanmakuTimer() {
    }

    public DanmakuTimer(long curr) {
        update(curr);
    }

    /** Moves the clock to the given time and returns how far it moved. */
    public long update(long curr) {
        lastInterval = curr - currMillisecond;
        currMillisecond = curr;
        return lastInterval;
    }

    /** Moves the clock forward by the given amount and returns the new time. */
    public long add(long mills) {
        return update(currMillisecond + mills);
    }

    public long lastInterval() {
        return lastInterval;
    }
}
