package com.obdavex.haokanlive.view.mv;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdavex.haokanlive.adapter.MusicListAdapter;
import com.obdavex.haokanlive.fragment.LiveHkFragment;
import com.obdavex.haokanlive.model.MediaEntity;
import com.obdavex.haokanlive.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Background-music sheet of the live room: the songs on the device, of which one can be chosen
 * to play, and the music volume. Both go to the fragment (playBgm, setBgmVolume).
 * The song list is read again each time the sheet is resumed or shown.
 */
public class RoomAudioControlView extends LinearLayout implements MusicListAdapter.OnMusicSelectListener {

    /**
     * The scan thread posts its result through this, so the list and empty view are only touched
     * on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MusicListAdapter adapter;
    private TextView emptyView;
    private SeekBar volumeBar;
    private LiveHkFragment fragment;
    private String selectedPath;
    /**
     * Bumped for every scan and by cancelAnimations; a scan whose number is no longer current
     * drops its result.
     */
    private int scanGeneration;

    public RoomAudioControlView(Context context) {
        this(context, null);
    }

    public RoomAudioControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        TextView title = new TextView(getContext());
        title.setText("背景音乐");
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.parseColor("#333333"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(44)));

        emptyView = new TextView(getContext());
        emptyView.setText("手机里没有找到音乐");
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextColor(Color.parseColor("#999999"));
        emptyView.setVisibility(GONE);
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(60)));

        RecyclerView musicList = new RecyclerView(getContext());
        musicList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MusicListAdapter(getContext(), null);
        adapter.setOnMusicSelectListener(this);
        musicList.setAdapter(adapter);
        addView(musicList, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(240)));

        LinearLayout volumeRow = new LinearLayout(getContext());
        volumeRow.setOrientation(HORIZONTAL);
        volumeRow.setGravity(Gravity.CENTER_VERTICAL);
        volumeRow.setPadding(DensityUtils.dpToPx(16), DensityUtils.dpToPx(8), DensityUtils.dpToPx(16), DensityUtils.dpToPx(12));
        TextView volumeLabel = new TextView(getContext());
        volumeLabel.setText("音量");
        volumeLabel.setTextColor(Color.parseColor("#333333"));
        volumeRow.addView(volumeLabel);
        volumeBar = new SeekBar(getContext());
        volumeBar.setMax(100);
        // Progress 0..100 maps to volume 0..1; the default 50 is 0.5.
        volumeBar.setProgress(50);
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are sent; setProgress from code does not reach the fragment.
                if (fromUser && fragment != null) {
                    fragment.setBgmVolume(progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Zero width with weight 1 gives the bar all the width the label leaves.
        volumeRow.addView(volumeBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(volumeRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setFragment(LiveHkFragment fragment) {
        this.fragment = fragment;
    }

    public void onResume() {
        loadMusic();
    }

    /**
     * Same as {@link #onResume()}.
     */
    public void onShow() {
        loadMusic();
    }

    /**
     * Drops the result of a scan still running.
     */
    public void cancelAnimations() {
        // The scan thread itself runs to its end. Only its posted result is dropped, by the
        // removed callbacks or the outdated number.
        scanGeneration++;
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onMusicSelected(MediaEntity selectMusic) {
        // Kept so a later scan marks the same song again. The bar's current volume is applied to
        // the new song.
        selectedPath = selectMusic.path;
        if (fragment != null) {
            fragment.playBgm(selectMusic);
            fragment.setBgmVolume(volumeBar.getProgress() / 100f);
        }
    }

    /**
     * Reads the device's music from the media store off the main thread.
     */
    private void loadMusic() {
        // Each call starts its own thread; when scans overlap, only the newest one's result is
        // shown.
        final int generation = ++scanGeneration;
        // The worker holds the application context rather than the view's.
        final Context appContext = getContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<MediaEntity> songs = queryMusic(appContext);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A newer scan or cancelAnimations has run since, so this list is
                        // outdated.
                        if (generation != scanGeneration) {
                            return;
                        }
                        for (MediaEntity song : songs) {
                            // Matched by path; songs without a path are never marked.
                            song.selected = song.path != null && song.path.equals(selectedPath);
                        }
                        adapter.setData(songs, true);
                        emptyView.setVisibility(songs.isEmpty() ? VISIBLE : GONE);
                    }
                });
            }
        }, "room-music-scan").start();
    }

    private static List<MediaEntity> queryMusic(Context context) {
        List<MediaEntity> songs = new ArrayList<>();
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE
        };
        Cursor cursor = null;
        try {
            // Only entries flagged as music, sorted by title.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, MediaStore.Audio.Media.IS_MUSIC + " != 0", null,
                    MediaStore.Audio.Media.TITLE);
            // A null cursor leaves the list empty.
            while (cursor != null && cursor.moveToNext()) {
                MediaEntity song = new MediaEntity();
                // These indices follow the projection order, so reordering the projection means
                // changing them too.
                song.id = cursor.getInt(0);
                song.title = cursor.getString(1);
                song.artist = cursor.getString(2);
                song.singer = song.artist;
                song.albums = cursor.getString(3);
                song.display_name = cursor.getString(4);
                song.path = cursor.getString(5);
                song.duration = cursor.getInt(6);
                song.size = cursor.getLong(7);
                // Duration is in milliseconds: 185000 ms gives "03:05". Minutes are not capped at
                // 59, so 3725 s gives "62:05".
                int seconds = song.duration / 1000;
                song.durationStr = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
                songs.add(song);
            }
        } catch (RuntimeException e) {
            // No storage permission, or no media provider: the list stays empty.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return songs;
    }
}
