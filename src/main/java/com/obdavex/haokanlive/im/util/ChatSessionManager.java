package com.obdavex.haokanlive.im.util;

import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.IOException;

/**
 * 语音消息播放
 *
 * Plays the voice messages of the open chat, one at a time. The chat screen pauses playback when it
 * pauses (or its input is dismissed), resumes it when it comes back, and releases the player when
 * it closes. Called on the main thread only.
 */
public class ChatSessionManager {

    /**
     * Static, so one player serves the whole app: playing in any chat stops whatever was playing
     * before.
     */
    private static MediaPlayer player;
    private static String playingPath;
    // Set only by pause(), so resume() restarts just what pause() stopped.
    private static boolean pausedBySession;

    private ChatSessionManager() {
    }

    /**
     * Plays the recording at path. Asking again for the recording that is playing stops it, and
     * any other recording that was playing is stopped first.
     */
    public static void play(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Checked before stop() clears playingPath. Only a recording that is actually playing
        // toggles off; a paused one is started again from its start.
        boolean wasPlaying = path.equals(playingPath) && player != null && player.isPlaying();
        stop();
        if (wasPlaying) {
            return;
        }
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On completion the player is freed and the path cleared, so tapping the same
                    // message again plays it anew rather than toggling.
                    stop();
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
            // Kept only after start succeeded. On failure both stay null, as stop() left them.
            player = mediaPlayer;
            playingPath = path;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            mediaPlayer.release();
        }
    }

    /**
     * Pauses the recording that is playing, if any.
     */
    public static void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            pausedBySession = true;
        }
    }

    /**
     * Goes on with the recording that pause() stopped.
     */
    public static void resume() {
        if (player != null && pausedBySession) {
            // The flag is cleared first, so a second resume with no pause in between does nothing.
            pausedBySession = false;
            player.start();
        }
    }

    /**
     * Stops playback and frees the player.
     */
    public static void release() {
        stop();
    }

    private static void stop() {
        if (player != null) {
            try {
                // stop throws IllegalStateException in some player states. It is logged and the
                // player is still released.
                player.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            player.release();
            player = null;
        }
        playingPath = null;
        pausedBySession = false;
    }
}
