/*
 * Stand-in for DanmakuFlameMaster's util.SystemClock (master.flame.danmaku): the monotonic clock
 * the danmaku engine measures its time with.
 */
package master.flame.danmaku.danmaku.util;

public class SystemClock {

    private SystemClock() {
    }

    /** Milliseconds since boot, not counting deep sleep. */
    public static long uptimeMillis() {
        return android.os.SystemClock.uptimeMillis();
    }

    public static void sleep(long ms) {
        android.os.SystemClock.sleep(ms);
    }
}
