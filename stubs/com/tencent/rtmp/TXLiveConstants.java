// Stand-in for the Tencent live video SDK's TXLiveConstants: render settings, the event codes the
// player and pusher report (the same numbers the app's listeners test), and the event bundle key.
package com.tencent.rtmp;

public class TXLiveConstants {
    public static final int RENDER_MODE_FULL_FILL_SCREEN = 0;
    public static final int RENDER_ROTATION_PORTRAIT = 0;

    /** Pushing to the server has begun. */
    public static final int PUSH_EVT_PUSH_BEGIN = 1002;
    /** Playback has begun. */
    public static final int PLAY_EVT_PLAY_BEGIN = 2004;
    /** Playback has ended. */
    public static final int PLAY_EVT_PLAY_END = 2006;

    /** Bundle key of an event's description. */
    public static final String EVT_MSG = "EVT_MSG";

    private TXLiveConstants() {
    }
}
