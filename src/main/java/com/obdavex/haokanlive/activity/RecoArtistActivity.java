/*
 * Hosts RecoArtistFragment: onCreate inflates a layout and replaces the content of its container
 * with a new fragment instance tagged RecoArtistFragment.TAG.
 */
package com.obdavex.haokanlive.activity;

import android.os.Bundle;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.fragment.RecoArtistFragment;

public class RecoArtistActivity extends HkActivity implements RecoArtistFragment.RecoArtistCallback {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reco_artist);
		RecoArtistFragment fragment = RecoArtistFragment.newInstance();
		getSupportFragmentTransaction()
				.replace(R.id.container, fragment, RecoArtistFragment.TAG)
				.commit();
	}
}
