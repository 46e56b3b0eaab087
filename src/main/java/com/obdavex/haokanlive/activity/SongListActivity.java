/*
 * Switches one container between a collection of song sheets and the playlist of a single sheet.
 * initFragments reuses fragments restored by tag, or else adds both fresh, and then registers this
 * activity as their callback. hide and show are used instead of replace, so both fragments stay
 * alive. Choosing a sheet gives its id and name to the playlist fragment and loads it before
 * showing it, and pressing back from the playlist returns to the collection.
 */
package com.obdavex.haokanlive.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.fragment.MusicCollectFragment;
import com.obdavex.haokanlive.fragment.PlaylistFragment;

public class SongListActivity extends HkActivity
    implements MusicCollectFragment.SheetSelectListener, PlaylistFragment.PlaylistListener {

  private FragmentManager fragmentManager;
  private MusicCollectFragment musicCollectFragment;
  private PlaylistFragment playlistFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_songlist);

    initFragments();

    showMusicCollect();
  }

  private void initFragments() {
    fragmentManager = getSupportFragmentManager();

    musicCollectFragment =
        (MusicCollectFragment) fragmentManager.findFragmentByTag("MusicCollectFragment");
    playlistFragment = (PlaylistFragment) fragmentManager.findFragmentByTag("PlaylistFragment");

    // Restored instances found by tag are reused after recreation, so a new pair is added only
    // when one of them is missing.
    if (musicCollectFragment == null || playlistFragment == null) {
      musicCollectFragment = MusicCollectFragment.newInstance();
      playlistFragment = PlaylistFragment.newInstance();

      fragmentManager
          .beginTransaction()
          .add(R.id.activity_songlist, playlistFragment, "PlaylistFragment")
          .add(R.id.activity_songlist, musicCollectFragment, "MusicCollectFragment")
          .commit();
    }
    // Callbacks are set whether the fragments are new or restored.
    musicCollectFragment.setCallback(this);
    playlistFragment.setCallback(this);
  }

  public void showMusicCollect() {
    fragmentManager
        .beginTransaction()
        .hide(playlistFragment)
        .show(musicCollectFragment)
        .commit();
  }

  public void showPlaylist(String sheetId, String sheetName) {
    // The sheet id and name are assigned before loadPlaylist runs, so the load has them to work
    // with.
    playlistFragment.sheetId = sheetId;
    playlistFragment.sheetName = sheetName;
    playlistFragment.loadPlaylist();
    fragmentManager
        .beginTransaction()
        .hide(musicCollectFragment)
        .show(playlistFragment)
        .commit();
  }

  /**
   * Lets a fragment ask for the inherited back behaviour; super.onBackPressed skips the override
   * below, which would switch fragments.
   */
  @Override
  public boolean onActivityBackPressed() {
    super.onBackPressed();
    return true;
  }

  @Override
  public void onBackPressed() {
    // A hidden collection means the playlist is showing, so back returns to the collection;
    // otherwise the activity finishes.
    if (musicCollectFragment.isHidden()) {
      showMusicCollect();
    } else {
      finish();
    }
  }

  @Override
  public void onSheetSelected(String sheetId, String sheetName) {
    showPlaylist(sheetId, sheetName);
  }

  @Override
  public void onBackToCollect() {
    showMusicCollect();
  }
}
