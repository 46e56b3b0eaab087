package com.obdavex.haokanlive.view.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Plays a local video with {@link MediaPlayer} on a TextureView, so the video can be rotated,
 * resized and cropped like any view. The player is opened as soon as both a data source is set
 * and the view's surface exists; {@link MediaPlayerListener#onPrepared(MediaPlayer)} is called
 * when it is ready. {@link #start()} and {@link #seekTo(int)} called before that are remembered and
 * applied once prepared. The video fills the view without distortion, cropped and aligned by the
 * {@link ScaleType}.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = "TextureVideoView";

    public enum ScaleType {
        /** Fill the view, crop evenly on both sides. */
        CENTER_CROP,
        /** Fill the view, keep the top (or left) edge, crop the rest. */
        TOP,
        /** Fill the view, keep the bottom (or right) edge, crop the rest. */
        BOTTOM
    }

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private String dataSource;
    private ScaleType scaleType = ScaleType.CENTER_CROP;
    private MediaPlayerListener listener;
    private boolean prepared;
    private boolean startWhenPrepared;
    /**
     * -1 means no seek is waiting. Any value of 0 or more is applied once the player is prepared.
     */
    private int pendingSeek = -1;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        updateTransform();
    }

    public void setListener(MediaPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the video file path (or URL) and opens it when the surface is ready.
     */
    public void setDataSource(String path) {
        dataSource = path;
        // The old player is released first, so its callbacks stop and onVideoStop fires if it was
        // playing. A queued start or seek is kept and applies to the new source.
        releasePlayer();
        // Without a surface, opening waits for onSurfaceTextureAvailable.
        if (surface != null) {
            openVideo();
        }
    }

    public void start() {
        if (prepared) {
            mediaPlayer.start();
        } else {
            startWhenPrepared = true;
        }
    }

    public void pause() {
        // Clears a queued start, so a pause before preparation wins over an earlier start().
        startWhenPrepared = false;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void seekTo(int msec) {
        if (prepared) {
            mediaPlayer.seekTo(msec);
        } else {
            pendingSeek = msec;
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    /**
     * @return the video length in ms, or -1 before the player is prepared
     */
    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : -1;
    }

    /**
     * Resizes the view to width x height pixels. Zero or negative sizes leave the current size.
     */
    public void setVideoSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        setLayoutParams(params);
    }

    private void openVideo() {
        if (dataSource == null || surface == null) {
            return;
        }
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Ignores a prepare callback from a player that has since been replaced.
                if (mp != mediaPlayer) {
                    return;
                }
                prepared = true;
                // The video size is only known after preparation, so the transform is applied
                // here.
                updateTransform();
                // The seek is applied before the start below, so playback begins at that position.
                if (pendingSeek >= 0) {
                    mp.seekTo(pendingSeek);
                    pendingSeek = -1;
                }
                if (listener != null) {
                    // The listener runs before the queued start, so it may call start() itself.
                    // The isPlaying check then avoids a second start.
                    listener.onPrepared(mp);
                }
                if (startWhenPrepared && !mp.isPlaying()) {
                    mp.start();
                }
                startWhenPrepared = false;
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                updateTransform();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (listener != null) {
                    listener.onVideoStop();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "playback error " + what + "/" + extra + " for " + dataSource);
                // Returning false makes MediaPlayer call the completion listener, so an error also
                // reaches onVideoStop.
                return false;
            }
        });
        try {
            player.setDataSource(dataSource);
            player.setSurface(surface);
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "cannot open " + dataSource, e);
            // After a failed open mediaPlayer is null, so the next onSurfaceTextureAvailable tries
            // the same path again.
            releasePlayer();
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            // Read before release(), because the player cannot be queried once released.
            boolean wasPlaying = prepared && mediaPlayer.isPlaying();
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
            if (wasPlaying && listener != null) {
                listener.onVideoStop();
            }
        }
    }

    /**
     * Scales the video (which TextureView stretches to the view) back to its own aspect ratio,
     * large enough to cover the view, and aligns it by the scale type.
     */
    private void updateTransform() {
        if (!prepared) {
            return;
        }
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float sx = viewWidth / videoWidth;
        float sy = viewHeight / videoHeight;
        // The larger factor makes the video cover the view on both axes. For example, a 1920x1080
        // video in a 1080x1920 view gives sx 0.5625, sy 1.778 and scale 1.778.
        float scale = Math.max(sx, sy);
        float pivotX;
        float pivotY;
        switch (scaleType) {
            case TOP:
                pivotX = 0;
                pivotY = 0;
                break;
            case BOTTOM:
                pivotX = viewWidth;
                pivotY = viewHeight;
                break;
            case CENTER_CROP:
            default:
                pivotX = viewWidth / 2f;
                pivotY = viewHeight / 2f;
                break;
        }
        Matrix matrix = new Matrix();
        // TextureView already stretches the frame to the view, so dividing by sx and sy undoes
        // that stretch. The axis that fits gets 1. In the example above the x factor is 1.778 /
        // 0.5625 = 3.16, so about two thirds of the width is cropped.
        matrix.setScale(scale / sx, scale / sy, pivotX, pivotY);
        setTransform(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTransform();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer == null) {
            openVideo();
        } else {
            // Reuses the existing player on the new surface instead of reopening it.
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        updateTransform();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player cannot outlive its surface. It is reopened from dataSource when a surface
        // returns, starting from the beginning.
        releasePlayer();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    public interface MediaPlayerListener {
        /**
         * The video is ready; size and duration can be read from the player.
         */
        void onPrepared(MediaPlayer mp);

        /**
         * Playback reached the end, or the player was released while playing.
         */
        void onVideoStop();
    }
}
